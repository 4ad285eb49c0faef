package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.meetsdk.internal.MxSessionProvider;

/**
 * The plan limits last fetched by {@link UserCapInteractorImpl}; 0 means no limit.
 */
public class UserCapUtil {

    public static long getBoardUsersMax() {
        return UserCapInteractorImpl.getInstance().getBoardUsersMax();
    }

    public static long getSessionUserMax() {
        return UserCapInteractorImpl.getInstance().getSessionUserMax();
    }

    /** The session user limit of the running meet's owner. */
    public static long getSessionUserMaxValue() {
        return UserCapInteractorImpl.getInstance().getSessionOwnerUserMax();
    }

    /** True for the meet engine's session user limit error, after telling the exceeded callback. */
    public static boolean checkMeetLimitationErrorCode(int errorCode) {
        if (errorCode != MxSessionProvider.ERROR_SESSION_USER_LIMIT) {
            return false;
        }
        if (MXUICustomizer.getUserActionExceededCallback() != null) {
            MXUICustomizer.getUserActionExceededCallback().onNumberOfMeetMemberExceeded(getSessionUserMaxValue());
        }
        return true;
    }
}
