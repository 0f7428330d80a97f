/*
 * Represents a coroutine context with no elements, shared through INSTANCE: lookups find nothing,
 * adding another context returns that context unchanged, removing a key returns itself, and
 * folding returns the initial value without calling the operation.
 */
package app.context;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override // kotlin.coroutines.CoroutineContext
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        // Fixed at zero because there is no content to hash; equals is not overridden, so equality
        // stays identity-based.
        return 0;
    }

    @Override // kotlin.coroutines.CoroutineContext
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context;
    }

    @Override // kotlin.coroutines.CoroutineContext
    public Object fold(Object initial, Function2 operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        return initial;
    }

    @Override // kotlin.coroutines.CoroutineContext
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
