/*
 * Declares the callback a coroutine resumes: its context, and resumeWith receiving the outcome.
 */
package app.context;

import kotlin.coroutines.CoroutineContext;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
