package app.context.provider;

import kotlin.coroutines.CoroutineContext;

/**
 * Callers obtain their CoroutineContext through this, leaving its source to implementations.
 */
public interface ContextProvider {
    CoroutineContext getContext();
}
