package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * Told when the SDK wants a chat opened.
 */
public interface OpenChatEventListener {
    /**
     * binderId names the chat to open; extras travel with it.
     */
    void intentToOpenBinder(String binderId, Bundle extras);
}
