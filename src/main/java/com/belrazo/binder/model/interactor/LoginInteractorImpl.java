/*
 * Both logins call the shared core client and pass its numeric result to done. A result of 0 means
 * success.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.MxBinderSdk;

public class LoginInteractorImpl implements LoginInteractor {

    @Override
    public void loginWithOrgId(String appId, String appSecret, String orgId, String uniqueId, Callback<Void> callback) {
        done(SdkFactory.getBinderSdk().loginWithOrgId(appId, orgId, uniqueId), callback);
    }

    @Override
    public void loginWithAccessToken(String accessToken, Callback<Void> callback) {
        done(SdkFactory.getBinderSdk().loginWithAccessToken(accessToken), callback);
    }

    /**
     * On a non-zero code, onError gets that same code. On 0, the logged-in user's id is saved
     * locally through ApplicationDelegate before the caller is told of success.
     */
    private void done(int code, Callback<Void> callback) {
        if (code != 0) {
            callback.onError(code, "Login failed");
            return;
        }
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        ApplicationDelegate.saveUserIdToLocal(ApplicationDelegate.getContext(), sdk.getUserId());
        callback.onCompleted(null);
    }
}
