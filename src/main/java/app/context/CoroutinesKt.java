/*
 * Starts a suspending block on a receiver at once.
 */
package app.context;

import T7.Result;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public abstract class CoroutinesKt {
    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        // Creates the coroutine without dispatching, wraps it with its context's interceptor, then
        // resumes it with Unit so the block begins; completion gets the final result.
        IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion)).resumeWith(Result.b(Unit.INSTANCE));
    }
}
