package app.context;

import g8.Function2;

import h8.Intrinsics;

/**
 * Base for context elements: the key is fixed and final at construction, and the four context
 * operations all go to the shared default implementations, so subclasses only choose the key.
 */
public abstract class ContextElement implements Context2.Element {
    public final Context2.Key key;

    public ContextElement(Context2.Key key) {
        Intrinsics.f(key, "key");
        this.key = key;
    }

    @Override // app.context.Context2.Element
    public Context2.Element get(Context2.Key key) {
        return Context2.Element.DefaultImpls.get(this, key);
    }

    @Override // app.context.Context2.Element
    public Context2 plus(Context2 context2) {
        return Context2.Element.DefaultImpls.plus(this, context2);
    }

    @Override // app.context.Context2.Element
    public Context2 minusKey(Context2.Key key) {
        return Context2.Element.DefaultImpls.minusKey(this, key);
    }

    @Override // app.context.Context2.Element
    public Object fold(Object initial, Function2 operation) {
        return Context2.Element.DefaultImpls.fold(this, initial, operation);
    }

    /**
     * Returns the same key object on every call; key matching that uses identity depends on this.
     */
    @Override // app.context.Context2.Element
    public Context2.Key getKey() {
        return this.key;
    }
}
