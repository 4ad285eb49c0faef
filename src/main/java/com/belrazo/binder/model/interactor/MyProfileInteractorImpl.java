/*
 * Provides a process-wide singleton over the shared core client. Each method reads the client's
 * current user or login state at call time and answers before returning. The class holds no state
 * of its own, so an instance obtained before release still works after it.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.AccessToken;
import com.belrazo.isdk.MxBinderSdk;

public class MyProfileInteractorImpl implements MyProfileInteractor {
    private static MyProfileInteractorImpl instance;

    /**
     * Creates the instance lazily under the class lock and keeps it until release clears it.
     */
    public static synchronized MyProfileInteractorImpl getInstance() {
        if (instance == null) {
            instance = new MyProfileInteractorImpl();
        }
        return instance;
    }

    /** The logged-in user, or null. */
    @Override
    public UserObject getCurrentUser() {
        MxBinderSdk.User me = SdkFactory.getBinderSdk().getMe();
        // Wraps the core user in a new UserObject on each call.
        return me == null ? null : new UserObject(me);
    }

    @Override
    public String getOrgId() {
        MxBinderSdk.User me = SdkFactory.getBinderSdk().getMe();
        return me == null ? null : me.orgId;
    }

    @Override
    public void logout(Callback<Void> callback) {
        SdkFactory.getBinderSdk().logout();
        // Completes whatever the core logout did.
        callback.onCompleted(null);
    }

    @Override
    public void updateUserInfo(String firstName, String lastName, String title, Callback<Void> callback) {
        // Checks login before changing anything and fails with ERROR_NOT_LOGGED_IN otherwise.
        if (!SdkFactory.getBinderSdk().isLoggedIn()) {
            callback.onError(MxBinderSdk.ERROR_NOT_LOGGED_IN, "User not login.");
            return;
        }
        // Only the first and last names reach the core.
        SdkFactory.getBinderSdk().updateProfile(firstName, lastName);
        callback.onCompleted(null);
    }

    @Override
    public void updateUserProfilePicture(String path1x, String path2x, String path4x, Callback<Void> callback) {
        if (!SdkFactory.getBinderSdk().isLoggedIn()) {
            callback.onError(MxBinderSdk.ERROR_NOT_LOGGED_IN, "User not login.");
            return;
        }
        SdkFactory.getBinderSdk().updatePictures(path1x, path2x, path4x);
        callback.onCompleted(null);
    }

    @Override
    public void fetchAccessToken(Callback<AccessToken> callback) {
        String token = SdkFactory.getBinderSdk().issueAccessToken();
        // A null token from the core is reported as not logged in.
        if (token == null) {
            callback.onError(MxBinderSdk.ERROR_NOT_LOGGED_IN, "User not login.");
            return;
        }
        callback.onCompleted(new AccessToken(token));
    }

    @Override
    public void release() {
        // The next getInstance call builds a new instance.
        instance = null;
    }
}
