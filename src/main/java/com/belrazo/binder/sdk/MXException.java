package com.belrazo.binder.sdk;

/**
 * Checked errors thrown by the chat calls.
 */
public class MXException extends Exception {

    /**
     * Protected, so instances come from this package or from subclasses. Each nested subclass
     * supplies a fixed message.
     */
    protected MXException(String message) {
        super(message);
    }

    /**
     * The account manager is missing or not initialized.
     */
    public static class AccountManagerIsNotValid extends MXException {
        public AccountManagerIsNotValid() {
            super("MXAccountManager isn't initialized");
        }
    }

    /**
     * A fragment call needs the open-chat listener, and none is set.
     */
    public static class OpenChatEventListenerMissed extends MXException {
        public OpenChatEventListenerMissed() {
            super("OpenChatEventListener isn't set");
        }
    }
}
