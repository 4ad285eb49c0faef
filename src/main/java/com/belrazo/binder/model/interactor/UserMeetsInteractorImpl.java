/*
 * Lists the logged-in user's meets by filtering the core's binders on their meet flag and wrapping
 * each one in a UserBinder; the callback runs before retrieveMeets returns.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The logged-in user's meets, ended ones included.
 */
public class UserMeetsInteractorImpl implements Interactor {

    public void retrieveMeets(Callback<Collection<UserBinder>> callback) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        if (!sdk.isLoggedIn()) {
            callback.onError(MxBinderSdk.ERROR_NOT_LOGGED_IN, "User not login.");
            return;
        }
        List<UserBinder> meets = new ArrayList<>();
        for (MxBinderSdk.Binder b : sdk.getBinders()) {
            // Binders that are not meets are left out, so a user with none gets an empty list, not
            // an error.
            if (b.meet) {
                meets.add(new UserBinder(sdk, b));
            }
        }
        callback.onCompleted(meets);
    }
}
