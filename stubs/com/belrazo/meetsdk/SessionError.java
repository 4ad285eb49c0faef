/*
 * STAND-IN for the vendor's meeting engine (com.belrazo.meetsdk), which no registry serves: the error
 * a failed call reports.
 */
package com.belrazo.meetsdk;

public class SessionError {
    private final int errorCode;
    private final String errorMessage;

    public SessionError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
