package com.belrazo.binder.ui.app;

/**
 * Hands out the {@link BizServerProvider} that {@link ApplicationDelegate} connects the core with.
 */
public interface BizServerFactory {

    /**
     * May return null; ApplicationDelegate.initialize then skips connecting.
     */
    BizServerProvider getProvider();
}
