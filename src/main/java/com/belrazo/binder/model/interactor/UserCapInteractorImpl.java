/*
 * Keeps the plan limits read from the core in one shared instance. fetchUserCap copies the
 * logged-in user's board and session member limits, and fetchSessionOwnerCap copies the session
 * limit of the given meet's owner. The getters return whatever the last successful fetch stored.
 * Each fetch answers its callback before returning, with onCompleted(null) on success or onError
 * when there is no user or no such meet.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;

/**
 * Fetches the plan limits of the user and of a meet's owner.
 */
public class UserCapInteractorImpl implements Interactor {
    private static UserCapInteractorImpl instance;

    /**
     * All three limits are 0 until their fetch succeeds, and a failed fetch leaves the previous
     * value in place.
     */
    private long boardUsersMax;
    private long sessionUserMax;
    private long sessionOwnerUserMax;

    public static synchronized UserCapInteractorImpl getInstance() {
        if (instance == null) {
            instance = new UserCapInteractorImpl();
        }
        return instance;
    }

    public void fetchUserCap(Callback<Void> callback) {
        MxBinderSdk.User me = SdkFactory.getBinderSdk().getMe();
        if (me == null) {
            callback.onError(MxBinderSdk.ERROR_NOT_LOGGED_IN, "User not login.");
            return;
        }
        boardUsersMax = me.boardUsersMax;
        sessionUserMax = me.sessionUserMax;
        callback.onCompleted(null);
    }

    public void fetchSessionOwnerCap(String sessionKey, Callback<Void> callback) {
        MxBinderSdk.Binder meet = MxBinderSdk.findMeet(sessionKey);
        if (meet == null) {
            callback.onError(MxBinderSdk.ERROR_NOT_FOUND, "Meet not found: " + sessionKey);
            return;
        }
        sessionOwnerUserMax = meet.owner.sessionUserMax;
        callback.onCompleted(null);
    }

    public long getBoardUsersMax() {
        return boardUsersMax;
    }

    public long getSessionUserMax() {
        return sessionUserMax;
    }

    public long getSessionOwnerUserMax() {
        return sessionOwnerUserMax;
    }
}
