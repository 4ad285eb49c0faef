package com.belrazo.binder.model;

import com.belrazo.isdk.MxBinderSdk;

/**
 * Holds the process's one core client.
 */
public class SdkFactory {
    /**
     * Created lazily and never reset, so every caller shares one client.
     */
    private static MxBinderSdk binderSdk;

    private SdkFactory() {
    }

    /**
     * Returns the process's client, created on first use.
     */
    public static synchronized MxBinderSdk getBinderSdk() {
        if (binderSdk == null) {
            binderSdk = new MxBinderSdk();
        }
        return binderSdk;
    }
}
