/*
 * Declares access to the logged-in user and org, logout, name and picture updates, and
 * access-token issue. release drops the shared instance.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.AccessToken;

/**
 * The logged-in user's profile and session.
 */
public interface MyProfileInteractor extends Interactor {

    UserObject getCurrentUser();

    String getOrgId();

    void logout(Callback<Void> callback);

    void updateUserInfo(String firstName, String lastName, String title, Callback<Void> callback);

    void updateUserProfilePicture(String path1x, String path2x, String path4x, Callback<Void> callback);

    /**
     * Fails when no user is logged in.
     */
    void fetchAccessToken(Callback<AccessToken> callback);

    void release();
}
