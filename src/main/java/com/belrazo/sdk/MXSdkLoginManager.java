/*
 * Keeps one shared login manager that drives login, logout, profile edits, push-token registration
 * and access-token fetches against the binder SDK returned by SdkFactory. Most public calls first
 * ask that SDK whether a user is logged in, and they return early or report failure when none is.
 * Login stores the caller's listener in a field and picks a path by the account's identity type.
 * It then passes the app id, secret and org id stored by setClientInfo to the login interactor,
 * whose callbacks report back through that field. Profile, token and logout calls go through the
 * shared MyProfileInteractorImpl instance, and release drops the login interactor and the static
 * instance.
 */
package com.belrazo.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.AccessToken;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.isdk.MxBinderSdk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MXSdkLoginManager is a class to manage the user actions , including
 * login/unlink/register
 *
 */
public class MXSdkLoginManager {
    private static Logger logger = LoggerFactory.getLogger(MXSdkLoginManager.class);

    /**
     * Stays null until createInstance runs and is reset to null by release, so getInstance returns
     * null in both of those windows.
     */
    private static MXSdkLoginManager instance = null;

    /**
     * Read by logout to choose between the OAuth branch and the interactor logout; doLogin and
     * loginWithUniqueId set it to false before each login.
     */
    private boolean authLogin;
    private String serviceDomain;
    /**
     * Created in the constructor and cleared by release; both login paths check it for null and
     * report -3000 instead of calling it.
     */
    private LoginInteractor loginInteractor;
    /**
     * Filled lazily by updateUserProfile, and only after the logged-in check passes; updateAvatar
     * returns silently while it is still null.
     */
    private MyProfileInteractor profileInteractor;
    private Activity topActivity;
    private Context context;
    /**
     * These three are null until setClientInfo runs, and loginWithUniqueId sends them as they are.
     */
    private String appId;
    private String appSecret;
    private String orgId;

    /**
     * Replaced on every doLogin, and the interactor callbacks read this field when they finish. A
     * second doLogin made before the first completes therefore routes the first login's result to
     * the newer listener.
     */
    private SDKLoginListener loginListener;
    /**
     * The logout callbacks report to their own captured listener, not to this field.
     */
    private SDKUnlinkListener unlinkListener;

    public static MXSdkLoginManager getInstance() {
        return instance;
    }

    /**
     * The instance is built only on the first call, so the context passed to any later call is
     * ignored while an instance exists.
     */
    public static MXSdkLoginManager createInstance(Context context) {
        if (null == instance) {
            instance = new MXSdkLoginManager(context);
        }
        return instance;
    }

    /**
     * Each manager built here gets its own LoginInteractorImpl; the shared profile interactor is
     * obtained later.
     */
    public MXSdkLoginManager(Context context) {
        this.context = context;
        this.loginInteractor = new LoginInteractorImpl();
    }

    /**
     * Must run before a unique-id login so that the credentials are set. The secret is masked in
     * the log line, and the service domain is reset to an empty string.
     */
    public void setClientInfo(String appId, String appSecret, String orgId, String callbackUrl) {
        logger.debug(String.format(
                "setClientInfo(), appId = %s, appSecret = %s, orgId = %s, callbackUrl = %s",
                appId, "******", orgId, callbackUrl));
        this.appId = appId;
        this.appSecret = appSecret;
        this.orgId = orgId;
        this.serviceDomain = "";
    }

    /**
     * Names are sent only when at least one of them is non-empty after null is turned into "". For
     * example, firstName "Ann" with lastName null sends ("Ann", ""), while two empty names skip
     * the name request. The avatar path takes precedence over the bitmap.
     */
    public void updateUserProfile(MXSDKConfig.MXProfileInfo profileInfo) {
        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        if (!binderSdk.isLoggedIn()) {
            return;
        }

        // This is the only place profileInteractor gets set, and updateAvatar needs it.
        if (null == profileInteractor) {
            profileInteractor = MyProfileInteractorImpl.getInstance();
        }

        if (null == profileInfo) {
            return;
        }

        logger.debug("updateUserProfile(), firstName={}, lastName={}, avatar={}",
                profileInfo.firstName, profileInfo.lastName, profileInfo.avatarPath);

        // These assignments change the caller's profileInfo object in place.
        if (TextUtils.isEmpty(profileInfo.firstName))
            profileInfo.firstName = "";
        if (TextUtils.isEmpty(profileInfo.lastName))
            profileInfo.lastName = "";
        if (!TextUtils.isEmpty(profileInfo.firstName) || !TextUtils.isEmpty(profileInfo.lastName)) {
            profileInteractor.updateUserInfo(profileInfo.firstName, profileInfo.lastName, null,
                    new Interactor.Callback<Void>() {

                        @Override
                        public void onCompleted(Void result) {
                            logger.debug("updateUserName(), success!");
                        }

                        public void onError(int errorCode, final String errorMessage) {
                            logger.debug("updateUserName(), errorCode={}, message={}", errorCode,
                                    errorMessage);
                        }
                    });
        }

        // A non-empty path is used even if it fails to decode, in which case avatarBitmap is not
        // tried as a fallback.
        if (!TextUtils.isEmpty(profileInfo.avatarPath)) {
            updateAvatarFromPath(profileInfo.avatarPath);
        } else {
            updateAvatar(profileInfo.avatarBitmap);
        }
    }

    private void updateAvatarFromPath(String avatarPath) {
        if (TextUtils.isEmpty(avatarPath)) {
            return;
        }

        // decodeFile returns null for a file it cannot decode, and updateAvatar then does nothing.
        Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
        updateAvatar(bitmap);
    }

    /**
     * Writes 1x, 2x and 4x avatar files from the bitmap, then requests the upload with callbacks
     * that report nothing. The bitmap is recycled as soon as the request is issued, so the caller
     * must not use it afterward. Any Throwable is caught and printed, so failures never reach the
     * caller.
     */
    private void updateAvatar(Bitmap bitmap) {
        if (null == profileInteractor || null == bitmap) {
            return;
        }

        try {
            String path1x = BitmapHelper.create1xAvatar(bitmap);
            String path2x = BitmapHelper.create2xAvatar(bitmap);
            String path4x = BitmapHelper.create4xAvatar(bitmap);
            profileInteractor.updateUserProfilePicture(path1x, path2x, path4x,
                    new Interactor.Callback<Void>() {

                        @Override
                        public void onCompleted(Void result) {

                        }

                        public void onError(int errorCode, final String errorMessage) {

                        }
                    });
            ImageRecycler.recycle(bitmap);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    interface SDKSignupListener {

        void onSignUpped(boolean signedUp);
    }

    public interface SdkLoginCallback {
        void onLoginSuccess();

        void onLoginFailed();

        void onLogout(int errorCode);
    }

    /**
     * This interface is package-private while doLogin is public, so callers in other packages pass
     * an implementation of the public SDKLoginSignUpListener below.
     */
    interface SDKLoginListener {
        void onUserLoginSuccess();

        void onUserLoginFailed(int errCode, String errMsg);
    }

    public interface SDKLoginSignUpListener extends SDKLoginListener {

    }

    /**
     * Receives the result of unlinkAccount; a failure with code 110 means no user was logged in.
     */
    public interface SDKUnlinkListener {
        void onUnlinkedSuccess();

        void onUnLinkedFailed(int errCode, String errMsg);
    }

    public void release() {
        logger.debug("release()");
        // With the login interactor cleared, a login on this object reports -3000 instead of
        // throwing.
        loginInteractor = null;
        // After this, getInstance returns null, and createInstance builds a fresh manager with a
        // new login interactor.
        instance = null;
        if (profileInteractor != null) {
            profileInteractor.release();
        }
    }

    public void updateTopActivity(Activity topActivity) {
        this.topActivity = topActivity;
    }

    /**
     * Returns null whenever the binder SDK reports no logged-in user.
     */
    public String getMyUserId() {
        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        if (!binderSdk.isLoggedIn())
            return null;
        return binderSdk.getUserId();
    }

    /**
     * Fetch the current access token in SDK.
     *
     */
    public void getCurrentToken(final FetchAccessTokenListener listener) {
        // Reports -1 when no user is logged in. A success whose token object is null produces no
        // callback at all.
        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        if (!binderSdk.isLoggedIn()) {
            if (listener != null) {
                listener.onFetchFailed(-1, "User not login.");
            }
            return;
        }

        MyProfileInteractorImpl.getInstance().fetchAccessToken(new Interactor.Callback<AccessToken>() {
            @Override public void onCompleted(AccessToken result) {
                logger.debug("Fetch access token success!");
                if (listener != null && result != null) {
                    listener.onFetchSuccess(result.getToken());
                }
            }

            public void onError(int errorCode, String errorMessage) {
                logger.error("Fetch access token failed with errCode : "
                        + errorCode
                        + ", errMsg : "
                        + errorMessage);
                if (listener != null) {
                    listener.onFetchFailed(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * The error code is -1 for "not logged in"; otherwise it is whatever the profile interactor
     * reports.
     */
    public interface FetchAccessTokenListener {
        void onFetchSuccess(String token);
        void onFetchFailed(int errorCode, String errorMsg);
    }

    /**
     * Login certain belrazo user
     *
     * @param account:
     *          the account info used for login
     * @param loginListener:
     *          the listener used for receiving login state.
     */
    public void doLogin(MXSDKConfig.MXAccount account, SDKLoginListener loginListener) {
        logger.debug("doLogin(), account = " + account);
        // The listener is stored before validation, so the early failures below and the later
        // asynchronous results all go to it.
        this.loginListener = loginListener;

        // A null account or identity type fails at once with code -1000.
        if (account == null || account.identityType == null) {
            if (this.loginListener != null) {
                this.loginListener.onUserLoginFailed(-1000, "MXAccount or MXAccount.identityType is null!");
            }
            return;
        }

        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        // A session that already exists counts as success, whatever account was passed in.
        if (binderSdk.isLoggedIn()) {
            // If already logged in, just post login success
            if (this.loginListener != null) {
                this.loginListener.onUserLoginSuccess();
            }
            return;
        }

        this.authLogin = false;
        switch (account.identityType) {
            case IdentityUniqueId:
                loginWithUniqueId(account);
                break;

            // An empty access token fails with code 0 before the interactor is called.
            case IdentityTypeSSOAccessToken:
                if (TextUtils.isEmpty(account.userIdentity)) {
                    if (loginListener != null) {
                        loginListener.onUserLoginFailed(0, "Empty access token");
                    }
                    return;
                }
                loginWithAccessToken(account.userIdentity);
                break;

            // Any other identity type returns without calling the listener.
            default:
                break;
        }
    }

    private void loginWithUniqueId(final MXSDKConfig.MXAccount account) {
        logger.warn("loginWithUniqueId acct=" + account.toString());
        this.authLogin = false;

        if (loginInteractor == null) {
            if (loginListener != null) {
                loginListener.onUserLoginFailed(-3000, "Login Interactor is null!");
            }
            return;
        }
        // Sends the stored app credentials together with the account's userIdentity as the unique
        // id.
        loginInteractor.loginWithOrgId(appId, appSecret, orgId, account.userIdentity, new Interactor.Callback<Void>() {
            @Override public void onCompleted(Void object) {
                if (loginListener != null) {
                    loginListener.onUserLoginSuccess();
                }
            }

            public void onError(int errorCode, String errorMessage) {
                if (loginListener != null) {
                    loginListener.onUserLoginFailed(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Not-logged-in fails at once with code 110; otherwise authLogin decides which logout branch
     * runs.
     */
    private void logout(final Context context, final SDKUnlinkListener listener) {
        logger.warn("logout(), authLogin=" + this.authLogin);
        this.unlinkListener = listener;

        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        if (!binderSdk.isLoggedIn()) {
            if (listener != null) {
                listener.onUnLinkedFailed(110, "Account not login!");
            }
            return;
        }

        if (this.authLogin) {
            // OAuth logout
            logoutWithOAuth(context);

        } else {
            // Normal logout
            final MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();

            myProfileInteractor.logout(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void object) {
                    if (listener != null) {
                        listener.onUnlinkedSuccess();
                    }
                }

                public void onError(int errorCode, String errorMessage) {
                    if (listener != null) {
                        listener.onUnLinkedFailed(errorCode, errorMessage);
                    }
                }
            });
        }
    }

    /**
     * The context matters only to the OAuth branch of logout.
     */
    public void unlinkAccount(final Context context, final SDKUnlinkListener listener) {
        logger.warn("unlinkAccount()");
        logout(context, listener);
    }

    /**
     * Returns null when no user is logged in. Otherwise it builds a new account marked as linked
     * from the profile interactor's current user.
     */
    public MXSDKConfig.MXAccount getCurrentAccount() {
        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        if (!binderSdk.isLoggedIn()) {
            return null;
        }

        MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
        MXSDKConfig.MXAccount curAcct = new MXSDKConfig.MXAccount();
        curAcct.isLinked = true;

        UserObject userObject = myProfileInteractor.getCurrentUser();
        // A user with a unique id is reported as a unique-id identity; otherwise the email is used
        // with the Belrazo-id type.
        if (userObject.getUniqueId() != null) {
            logger.warn("getCurrentAccount uniqueId");
            curAcct.identityType = MXSDKConfig.MXUserIdentityType.IdentityUniqueId;
            curAcct.userIdentity = userObject.getUniqueId();
        } else {
            curAcct.identityType = MXSDKConfig.MXUserIdentityType.IdentityBelrazoId;
            curAcct.userIdentity = userObject.getEmail();
        }
        curAcct.firstName = userObject.getFirstName();
        curAcct.lastName = userObject.getLastName();
        // When the user has no 4x picture, userAvatarPath keeps MXAccount's default.
        if (userObject.getPicture4x() != null) {
            curAcct.userAvatarPath = userObject.getPicture4x();
        }

        logger.warn("getCurrentAccount curAcct=" + curAcct.toString());
        return curAcct;
    }

    /**
     * The registration id is dropped without notice when no user is logged in or the id is empty.
     */
    public void registerGCMBelrazoNotification(String appRegID) {
        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        if (!binderSdk.isLoggedIn())
            return;
        if (TextUtils.isEmpty(appRegID))
            return;
        binderSdk.updateDeviceToken(appRegID);
    }

    /**
     * Account Login
     */

    private int loginWithAccessToken(String accessToken) {
        logger.warn("loginWithAccessToken()");
        if (loginInteractor == null) {
            if (loginListener != null) {
                loginListener.onUserLoginFailed(-3000, "Login Interactor is null!");
            }
            return 0;
        }
        loginInteractor.loginWithAccessToken(accessToken,
                new Interactor.Callback<Void>() {

                    @Override
                    public void onCompleted(Void object) {
                        if (loginListener != null) {
                            loginListener.onUserLoginSuccess();
                        }
                    }

                    public void onError(int errorCode, String errorMessage) {
                        if (loginListener != null) {
                            loginListener.onUserLoginFailed(errorCode, errorMessage);
                        }
                    }
                });

        return 0;
    }

    /**
     * Returns an empty string every time.
     */
    public String getServiceDomainName() {
        return "";
    }

    /**
     * OAuth logout
     */

    private void logoutWithOAuth(final Context context) {
        logger.warn("logoutWithOAuth(), authLogin=" + this.authLogin);
        return;
    }
}
