package com.belrazo.binder.sdk;

/**
 * Told how ending the running meet went.
 */
public interface OnEndMeetListener {
    void onMeetEnded(String meetId);

    /**
     * errorCode and message describe why ending the meet failed.
     */
    void onMeetEndFailed(int errorCode, String message);
}
