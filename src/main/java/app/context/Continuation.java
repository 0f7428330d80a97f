package app.context;

public interface Continuation {
    Context2 getContext();

    /**
     * The result arrives as an untyped Object, so callers and implementations must agree on how it
     * is encoded.
     */
    void resumeWith(Object result);
}
