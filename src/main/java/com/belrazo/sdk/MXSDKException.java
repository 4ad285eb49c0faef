package com.belrazo.sdk;

/**
 * Checked errors thrown by the public SDK calls.
 */
public class MXSDKException extends Exception {

    /**
     * Protected, so outside this package only the subclasses below create instances. Catching
     * MXSDKException covers all three.
     */
    protected MXSDKException(String message) {
        super(message);
    }

    /**
     * A parameter the call needs is missing or invalid.
     */
    public static class InvalidParameter extends MXSDKException {
        /**
         * Each subclass carries a fixed message and takes no detail.
         */
        public InvalidParameter() {
            super("Invalid parameter");
        }
    }

    /**
     * No user is logged in.
     */
    public static class Unauthorized extends MXSDKException {
        public Unauthorized() {
            super("The user is not logged in");
        }
    }

    /**
     * A meet is already running on this device.
     */
    public static class MeetIsInProgress extends MXSDKException {
        public MeetIsInProgress() {
            super("A meet is in progress");
        }
    }
}
