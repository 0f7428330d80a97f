package app.context;

import g8.Function2;

import h8.Intrinsics;

import java.io.Serializable;

/**
 * Shared singleton for the context with no elements: lookups find nothing, adding yields the other
 * context, and removing or folding changes nothing.
 */
public final class EmptyContext implements Context2, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override // app.context.Context2
    public Context2.Element get(Context2.Key key) {
        Intrinsics.f(key, "key");
        return null;
    }

    /**
     * Constant 0. equals is not overridden, so equality is by identity.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override // app.context.Context2
    public Context2 plus(Context2 context) {
        Intrinsics.f(context, "context");
        return context;
    }

    @Override // app.context.Context2
    public Object fold(Object initial, Function2 operation) {
        // The operation is never invoked, and initial comes back unchanged.
        Intrinsics.f(operation, "operation");
        return initial;
    }

    @Override // app.context.Context2
    public Context2 minusKey(Context2.Key key) {
        Intrinsics.f(key, "key");
        return this;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
