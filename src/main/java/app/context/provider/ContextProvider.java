package app.context.provider;

import app.context.Context2;

/**
 * Callers obtain their Context2 through this, leaving its source to implementations.
 */
public interface ContextProvider {
    Context2 getContext();
}
