package com.belrazo.binder.model.interactor;

/**
 * Common types of the interactors, which run the core's requests for the UI.
 */
public interface Interactor {

    /**
     * Implementations here call exactly one of the two methods per request.
     */
    interface Callback<T> {
        void onCompleted(T response);

        void onError(int errorCode, String message);
    }
}
