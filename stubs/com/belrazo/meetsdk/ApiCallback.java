/*
 * STAND-IN for the vendor's meeting engine (com.belrazo.meetsdk), which no registry serves: the
 * callback of its asynchronous calls.
 */
package com.belrazo.meetsdk;

public interface ApiCallback<T> {
    void onCompleted(T result);

    void onFailed(SessionError error);
}
