/*
 * Declares a login either by org and unique id or by access token, answered through a callback.
 */
package com.belrazo.binder.model.interactor;

/**
 * Logs a user in.
 */
public interface LoginInteractor extends Interactor {

    void loginWithOrgId(String appId, String appSecret, String orgId, String uniqueId, Callback<Void> callback);

    void loginWithAccessToken(String accessToken, Callback<Void> callback);
}
