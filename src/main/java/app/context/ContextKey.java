package app.context;

import g8.Function1;

import h8.Intrinsics;

public abstract class ContextKey implements Context2.Key {
    public final Function1 safeCast;
    public final Context2.Key topKey;

    public ContextKey(Context2.Key baseKey, Function1 safeCast) {
        Intrinsics.f(baseKey, "baseKey");
        Intrinsics.f(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Nested keys always resolve to the innermost base key
        this.topKey = baseKey instanceof ContextKey ? ((ContextKey) baseKey).topKey : baseKey;
    }

    /**
     * Identity only: with base K, B over K and C over B, C matches C and K but not B, because C's
     * topKey is K.
     */
    public final boolean isSubKeyOf(Context2.Key key) {
        Intrinsics.f(key, "key");
        return this == key || this.topKey == key;
    }

    /**
     * A null result from safeCast is returned unchanged; a non-element result throws
     * ClassCastException.
     */
    public final Context2.Element tryCast(Context2.Element element) {
        Intrinsics.f(element, "element");
        return (Context2.Element) this.safeCast.invoke(element);
    }
}
