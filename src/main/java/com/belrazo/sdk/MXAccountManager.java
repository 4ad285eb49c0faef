/*
 * Manages one process-wide SDK account session. The static createInstance overloads build a single
 * instance; its constructor picks server endpoints, wires application-wide trackers and, unless
 * told not to, starts the login manager, which marks the instance initialized. Callers then link a
 * user with setupUser, which fills the pending account and hands it to linkAccount. There a
 * main-thread timeout races the login callback, and on success the linked account becomes
 * currentAccount. unlinkAccount releases and recreates the login manager and clears shared session
 * state, and many public methods return early or report failure until initialized is true.
 */
package com.belrazo.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.lifecycle.ActivityTracker;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.app.BizServerProvider;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.isdk.MxBinderSdk;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MXAccountManager {
    private static Logger logger = LoggerFactory.getLogger(MXAccountManager.class);
    /**
     * Set by the first createInstance call and returned unchanged by later calls until
     * releaseInstance clears it.
     */
    private static MXAccountManager instance = null;
    /**
     * Becomes true only at the end of initLoginManager, and cleanup sets it back to false.
     */
    private boolean initialized = false; //标识SDK是否已完成初始化过程
    private Context context;
    private MXSDKConfig.MXClientAppInfo clientAppInfo;
    private MXSDKConfig.MXAccount account;//也就是社交账号注册信息
    private MXSDKConfig.MXAccount currentAccount;//也就是onLoginSuccess之后变更成的信息
    /**
     * Created by initLoginManager; unlinkAccount releases and rebuilds it, and cleanup sets it to
     * null.
     */
    private MXSdkLoginManager loginManager;
    /**
     * Latest push token given to setupUser or updateDeviceToken; onLoginSuccess registers it once
     * a link succeeds.
     */
    private String deviceToken;
    /**
     * Timeout in seconds applied by linkAccount; the longer setupUser overload replaces it for
     * one call only, and linkAccount puts it back to 150 afterwards.
     */
    private int timeOutSeconds = 150;

    /**
     * Posted to the main looper by linkAccount. If it runs before the login callback, it reports
     * failure and raises isTimeOut. A late success is then undone by unlinking, and a late failure
     * is not reported a second time.
     */
    private static class TimeOutCallback implements Runnable {

        public TimeOutCallback(MXAccountLinkListener listener) {
            this.listener = listener;
        }

        /**
         * Read by linkAccount's login callbacks after they have cancelled the pending handler
         * messages.
         */
        public boolean isTimeOut = false;
        private MXAccountLinkListener listener;
        @Override
        public void run() {
            logger.error("Timeout when setup user.");
            isTimeOut = true;
            if (listener != null) {
                listener.onLinkAccountDone(false);
            }
        }
    }

    /**
     * Delegates with initialize true, so the login manager is started during construction.
     */
    private MXAccountManager(Context appContext, MXSDKConfig.MXClientAppInfo appInfo) {
        this(appContext, appInfo, true);
    }

    private MXAccountManager(Context appContext, MXSDKConfig.MXClientAppInfo appInfo, boolean initialize) {

        // Sandbox mode rewrites the static SDKConstant endpoints, so it changes them for the whole
        // process and not just for this instance.
        if (appInfo.isSandBox) {
            SDKConstant.BOARD_DOMAIN_URL = SDKConstant.SANDBOX_BOARD_DOMAIN_URL;
            SDKConstant.BOARD_DOMAIN_WSS = SDKConstant.SANDBOX_BOARD_DOMAIN_WSS;
        }

        // Cross-data-center mode is on only when both the URL and the WSS endpoint match one of
        // the two known pairs; a matching URL paired with a different WSS leaves it off.
        if ((SDKConstant.MX_BOARD_DOMAIN_URL.equals(SDKConstant.BOARD_DOMAIN_URL)
             && SDKConstant.MX_BOARD_DOMAIN_WSS.equals(SDKConstant.BOARD_DOMAIN_WSS))

                || (SDKConstant.GH_BOARD_DOMAIN_URL.equals(SDKConstant.BOARD_DOMAIN_URL)
                && SDKConstant.GH_BOARD_DOMAIN_WSS.equals(SDKConstant.BOARD_DOMAIN_WSS))) {
            SDKConstant.CROSSDC_ENABLED = true;
        } else {
            SDKConstant.CROSSDC_ENABLED = false;
        }

        synchronized (this) {
            if (isInitialized()) { //防止重复初始化
                logger.warn("MXAccountManager, already initialized");
                return;
            }

            clientAppInfo = appInfo;
            if (appContext instanceof Activity) {
                // 注意，这里要使用ApplicationContext，而不是Activity Context
                this.context = appContext.getApplicationContext();
            } else {
                this.context = appContext;
            }

            // Here and below, context is cast to Application, so a non-Activity Context that is
            // not the application object fails with ClassCastException.
            Flaggr.getInstance().initialize((Application) context);

            Foreground.init((Application) context);

            initApplicationDelegate(initialize);

            // In a remote-service process the activity tracker is not registered.
            // initApplicationDelegate has already skipped the login manager there, so initialized
            // stays false.
            if (AndroidUtils.isRemoteService(appContext)) {
                logger.warn("MXAccountManager, is remoteService");
                return;
            }

            // Registered only in the main process; releaseInstance unregisters these callbacks.
            ActivityTracker.getInstance().setApplication((Application) appContext);
            ActivityTracker.getInstance().registerCallbacks();

        }

        logger.warn("MXAccountManager(), initialize is done!");
    }

    /**
     * Creates the app data folder and installs the server factory. Then it either fully
     * initializes the delegate and the login manager, or, with initialize false, only restores the
     * saved user ID and application reference. In that case initialized stays false until
     * initialize(listener) connects.
     */
    private void initApplicationDelegate(boolean initialize) {
        BizServerFactory bizServerFactory = null;
        if (clientAppInfo == null) {
            clientAppInfo.isSandBox = false;
        } else {
            bizServerFactory = new SDKBizServerFactory();
        }
        synchronized(this) {
            ApplicationDelegate.getInstance().createAppDataFolder(context);
            ApplicationDelegate.getInstance().setBizServerFactory(bizServerFactory);
            if (AndroidUtils.isRemoteService(context)) {
                logger.warn("initApplicationDelegate, RemoteService Progress ignore below steps!");
                return;
            }

            if(initialize) {
                ApplicationDelegate.getInstance().initialize((Application) context);
                initLoginManager();
            } else {
                ApplicationDelegate.readUserIdFromLocal(context);
                ApplicationDelegate.getInstance().setApplication((Application) context);
            }

        }
    }

    /**
     * Gives ApplicationDelegate endpoint and certificate settings read live from SDKConstant, so
     * later changes to those statics are seen on every call.
     */
    private class SDKBizServerFactory implements BizServerFactory {

        private BizServerProviderImpl providerImpl;

        private class BizServerProviderImpl implements BizServerProvider {
            @Override
            public String getDomainUrl() {
                return SDKConstant.BOARD_DOMAIN_URL;
            }

            @Override
            public String getWssUrl() {
                return SDKConstant.BOARD_DOMAIN_WSS;
            }

            @Override
            public String getUserAgent() {
                return"Example SDK";
            }

            @Override
            public int getVersionCode() {
                return 20181013;
            }

            @Override
            public boolean isCrossDCEnabled() {
                return SDKConstant.CROSSDC_ENABLED;
            }

            @Override
            public String getResourceServerCN() {
                // A null or empty configured server falls back to the built-in default;
                // getResourceServerUS below does the same.
                if (TextUtils.isEmpty(SDKConstant.RSC_SERVER_CN)) {
                    return "https://rscn.vendor.example";
                }
                return SDKConstant.RSC_SERVER_CN;
            }

            @Override
            public String getResourceServerUS() {
                if (TextUtils.isEmpty(SDKConstant.RSC_SERVER_US)) {
                    return "https://rsc.vendor.example";
                }
                return SDKConstant.RSC_SERVER_US;
            }

            @Override
            public String getDomainEmail() {
                return SDKConstant.BELRAZO_BINDER_EMAIL_DOMAIN;
            }


            @Override
            public String getCertCommonName() {
                return SDKConstant.CERT_COMMON_NAME;
            }

            @Override
            public String getCertOrganization() {
                return SDKConstant.CERT_ORGANIZATION;
            }

            @Override
            public boolean isIgnoreBadCert() {
                return SDKConstant.IS_IGNORE_BAD_CERT;
            }
        }

        @Override
        public BizServerProvider getProvider() {
            // Lazily creates one provider per factory, locking on the provider class.
            if (providerImpl == null) {
                synchronized (BizServerProviderImpl.class) {
                    if (providerImpl == null) {
                        providerImpl = new BizServerProviderImpl();
                    }
                }
            }
            return providerImpl;
        }
    }

    /**
     * Set by the connected listener in initialize(listener) and returned as that task's result;
     * cleanup resets it.
     */
    private boolean connected = false;
    /**
     * Reuses an existing loginManager. When the binder SDK already has a logged-in session, it
     * restores both currentAccount and the pending account from it, so a restarted app counts as
     * linked without calling setupUser. initialized is set last, so isInitialized turns true only
     * after this state is ready.
     */
    private void initLoginManager() {
        logger.warn("initLoginManager");

        if(loginManager == null) {
            loginManager = MXSdkLoginManager.createInstance(context);
        }

        if (SdkFactory.getBinderSdk().isLoggedIn()) {
            currentAccount = loginManager.getCurrentAccount();
            account = new MXSDKConfig.MXAccount(currentAccount);
        }
        initialized = true;
    }

    static MXAccountManager peekInstance() {
        return instance;
    }

    static Activity getTopActivity() {
        return ActivityTracker.getInstance().getCurrentActivity();
    }

    /**
     * Returns null before createInstance and after releaseInstance.
     */
    static Context getAppContext() {
        if (instance == null) {
            return null;
        }
        return instance.context;
    }

    /**
     * Ignored while no login manager exists, as in a remote-service process.
     */
    void updateTopActivity(Activity topActivity) {
        if (loginManager != null) {
            loginManager.updateTopActivity(topActivity);
        }
    }

    /**
     * Called from linkAccount's success callback. For unique-ID identities, currentAccount becomes
     * a linked copy of the pending account. For any other type, or when account is null, it is
     * taken from the login manager. A stored device token is then registered, which
     * updateDeviceToken does only while isLinked is true.
     */
    private void onLoginSuccess() {
        logger.warn("onLoginSuccess deviceToken=" + deviceToken);
        if (account == null || account.identityType != MXSDKConfig.MXUserIdentityType.IdentityUniqueId) {
            currentAccount = loginManager.getCurrentAccount();
            logger.warn("onLoginSuccess none uniqueId or acct is null");
        } else {
            currentAccount = new MXSDKConfig.MXAccount(account);
            currentAccount.isLinked = true;
            logger.warn("onLoginSuccess uniqueID");
        }
        if (!TextUtils.isEmpty(deviceToken))
            updateDeviceToken(deviceToken);
    }

    /**
     * @param appClientID, indicated the client identity
     * @param appClientSecret, indicated the client password
     * @param isSandBox, indicates debug environment or release environment. true is debug environment, otherwise is false.
     */
    public static MXAccountManager createInstance(Context context, String appClientID, String appClientSecret, boolean isSandBox, MXAccountInitializeListener listener) throws MXSDKException.InvalidParameter{
        // An already-initialized instance is reported as success right away. An existing but
        // uninitialized instance is kept as it is, with the new client ID and secret ignored, and
        // the listener receives isInitialized(); in a remote-service process that is false.
        if (instance != null && instance.isInitialized()) {
            if (listener != null) {
                listener.onInitializeAccountDone(true);
            }
            return instance;
        }

        if (context instanceof Activity) {
            // 注意，这里要使用ApplicationContext，而不是Activity Context
            context = context.getApplicationContext();
        }

        if (instance == null) {
            instance = new MXAccountManager(context, new MXSDKConfig.MXClientAppInfo(appClientID, appClientSecret, isSandBox));
        }

        if (listener != null) {
            listener.onInitializeAccountDone(instance.isInitialized());
        }
        return instance;
    }

    /**
     * @param appClientID, indicated the client identity
     * @param appClientSecret, indicated the client password
     */
    @Deprecated
    public static MXAccountManager createInstance(Context context, String appClientID, String appClientSecret, MXAccountInitializeListener listener) throws MXSDKException.InvalidParameter{
        // Defaults to the production environment (isSandBox false).
        return createInstance(context, appClientID, appClientSecret, false, listener);
    }

    @Deprecated
    public static MXAccountManager createInstance(Context context, String appClientID, String appClientSecret) throws MXSDKException.InvalidParameter{
        // Uses production, and no listener is notified.
        return createInstance(context, appClientID, appClientSecret, false);
    }

    /**
     * @param appClientID, indicated the client identity
     * @param appClientSecret, indicated the client password
     * @param isSandBox, indicates debug environment or release environment. true is debug environment, otherwise is false.
     */
    public static MXAccountManager createInstance(Context context, String appClientID, String appClientSecret, boolean isSandBox) throws MXSDKException.InvalidParameter{
        if (instance != null && instance.isInitialized()) {
            return instance;
        }

        if (context instanceof Activity) {
            // 注意，这里要使用ApplicationContext，而不是Activity Context
            context = context.getApplicationContext();
        }

        if (instance == null) {
            instance = new MXAccountManager(context, new MXSDKConfig.MXClientAppInfo(appClientID, appClientSecret, isSandBox));
        }

        return instance;
    }

    /**
     * With initialize false the constructor skips the login manager, so the returned instance
     * stays uninitialized until initialize(listener) is called.
     */
    public static MXAccountManager createInstance(Context context, String appClientID, String  appClientSecret, boolean isSandBox, boolean initialize) throws MXSDKException.InvalidParameter {

        if (instance != null && instance.isInitialized()) {
            return instance;
        }

        if (context instanceof Activity) {
            // 注意，这里要使用ApplicationContext，而不是Activity Context
            context = context.getApplicationContext();
        }

        if (instance == null) {
            instance = new MXAccountManager(context, new MXSDKConfig.MXClientAppInfo(appClientID, appClientSecret, isSandBox), initialize);
        }

        return instance;
    }

    public static MXAccountManager getInstance() {
        return instance;
    }

    /**
     * Drops only the reference, without calling cleanup. A later createInstance builds a fresh
     * object and reruns the constructor's global setup.
     */
    public static void releaseInstance() {
        synchronized (MXAccountManager.class) {
            instance = null;
            ActivityTracker.getInstance().unregisterCallbacks();
        }
    }

    public void initialize(MXAccountInitializeListener mxAccountInitializeListener) throws MXSDKException.InvalidParameter{

        synchronized(this) {

            // If the delegate is already initialized, success is reported at once without waiting
            // for a connection.
            if (ApplicationDelegate.isInitialized()) {
                if (mxAccountInitializeListener != null) {
                    mxAccountInitializeListener.onInitializeAccountDone(true);
                }
                return;
            }

            ApplicationDelegate.getInstance().initialize();

            // A background task waits up to 60 seconds for the delegate's connected callback,
            // which runs initLoginManager. The result is the connected flag, so a timeout or
            // interruption reports false unless an earlier call already set it.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    final CountDownLatch signal = new CountDownLatch(1);
                    ApplicationDelegate.getInstance().setOnConnectedListener(new ApplicationDelegate.OnConnectedListener() {
                        @Override
                        public void onConnected() {
                            initLoginManager();
                            connected = true;
                            signal.countDown();
                        }
                    });

                    try {
                        signal.await(60, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    return connected;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    // The listener is detached on the main thread before reporting, so a
                    // connection arriving after a timeout no longer reaches this callback.
                    ApplicationDelegate.getInstance().setOnConnectedListener(null);
                    if (mxAccountInitializeListener != null) {
                        mxAccountInitializeListener.onInitializeAccountDone(aBoolean);
                    }
                }
            }.execute();
        }
    }

    /**
     * The timeout applies to the next link attempt only; linkAccount resets it to 150 seconds.
     */
    public boolean setupUser(MXSDKConfig.MXUserInfo userInfo, MXSDKConfig.MXProfileInfo profileInfo, String orgId, String deviceToken, MXAccountLinkListener listener, int timeOutSeconds) {
        // If setupUser returns before reaching linkAccount, this value stays in place for a later
        // link.
        this.timeOutSeconds = timeOutSeconds;
        return setupUser(userInfo, profileInfo, orgId, deviceToken, listener);
    }

    /**
     *
     * @param userInfo: mandatory, assure that both of fields are valid while type is uniqueId
     */
    public boolean setupUser(MXSDKConfig.MXUserInfo userInfo, MXSDKConfig.MXProfileInfo profileInfo, String orgId, String deviceToken, MXAccountLinkListener listener) {
        logger.warn("setupUser() userInfo=" + userInfo);

        if (!isInitialized()) {
            logger.error("setupUser(), MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (listener != null)
                listener.onLinkAccountDone(false);
            return false;
        }

        if (userInfo == null || userInfo.identityType == null) {
            logger.error("setupUser(), userInfo is null");
            if (listener != null)
                listener.onLinkAccountDone(false);
            return false;
        }

        // Linked to a different identity: unlink first, then retry this same call from the unlink
        // callback. The method returns true now, and the listener hears the outcome later. A null
        // old user means nothing was unlinked, so the link is reported as failed.
        if (currentAccount != null && currentAccount.isLinked
                && ! TextUtils.equals(currentAccount.userIdentity, userInfo.userIdentity)) {
            logger.warn("setupUser(), switch account from " + currentAccount.userIdentity);
            unlinkAccount(new MXAccountUnlinkListener() {
                @Override
                public void onUnlinkAccountDone(MXSDKConfig.MXUserInfo oldUserInfo) {
                    logger.warn("setupUser(), unlink done and start logging...");
                    if (oldUserInfo != null) {
                        setupUser(userInfo, profileInfo, orgId, deviceToken, listener);
                    } else {
                        logger.error("setupUser(), unlink previous account which is null!!!");
                        if (listener != null)
                            listener.onLinkAccountDone(false);
                    }
                }
            });
            return true;
        }

        // The same identity is already linked, or a session was restored at startup. The listener
        // is told success, but the method returns false because no new link started.
        if(isLinked()){
            if(listener != null)
                listener.onLinkAccountDone(true);

            logger.warn("setupUser already setup.");
            return false;
        }

        // Identity fields are written before validation, so a call rejected below still leaves
        // them on the pending account.
        if (account == null)
            account = new MXSDKConfig.MXAccount();
        account.userIdentity = userInfo.userIdentity;
        account.identityType = userInfo.identityType;

        // A token given earlier through updateDeviceToken is kept when none is passed here.
        if (!TextUtils.isEmpty(deviceToken))
            this.deviceToken = deviceToken;
        // A unique ID requires the app's client ID and secret and throws without them; they are
        // passed with orgId to the login manager before userIdentity is checked. An SSO access
        // token is carried in userIdentity and must be non-empty. Other identity types are not
        // checked.
        switch (userInfo.identityType) {
            case IdentityUniqueId:
                if (TextUtils.isEmpty(clientAppInfo.clientId) || TextUtils.isEmpty(clientAppInfo.clientSecret)) {
                    throw new RuntimeException("InvalidParameter, need clientId and clientSecret!");
                }
                if (loginManager != null) {
                    loginManager.setClientInfo(clientAppInfo.clientId, clientAppInfo.clientSecret, orgId, null);
                }
                if (TextUtils.isEmpty(userInfo.userIdentity)) {
                    logger.error("setupUser(), userIdentity is empty");
                    if (listener != null)
                        listener.onLinkAccountDone(false);
                    return false;
                }

                break;
            case IdentityTypeSSOAccessToken:
                if (TextUtils.isEmpty(userInfo.userIdentity)) {
                    logger.error("setupUser(), access token is empty");
                    if (listener != null)
                        listener.onLinkAccountDone(false);
                    return false;
                }
                break;
            default:
                // do nothing
                break;
        }

        if (profileInfo != null) {
            account.firstName = profileInfo.firstName;
            account.lastName = profileInfo.lastName;
            // A file path takes priority over a bitmap. A live bitmap is written to a randomly
            // named file in the temp folder and then recycled, so the caller must not reuse it.
            // With no temp folder the bitmap is left untouched and no avatar is set.
            if (!TextUtils.isEmpty(profileInfo.avatarPath)) {
                account.userAvatarPath = profileInfo.avatarPath;
            } else if (profileInfo.avatarBitmap != null && !profileInfo.avatarBitmap.isRecycled()) {
                String dist = ApplicationDelegate.getTempFolder();
                if (!TextUtils.isEmpty(dist)) {
                    File f = new File(dist, UUID.randomUUID().toString());
                    account.userAvatarPath  = BitmapHelper.saveImage(profileInfo.avatarBitmap, f);
                    profileInfo.avatarBitmap.recycle();
                }
            }
        }

        // Returns true once the attempt starts; success or failure arrives through the listener.
        linkAccount(listener);

        return true;
    }

    public void updateDeviceToken(String deviceToken) {

        if (!isInitialized()) {
            logger.error("updateDeviceToken(), MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return;
        }

        if(TextUtils.isEmpty(deviceToken)) {
            logger.error("updateDeviceToken deviceToken is null");
            return;
        }

        logger.warn("updateDeviceToken(), deviceToken="+deviceToken);
        this.deviceToken = deviceToken;
        // Registers for push only while linked; otherwise onLoginSuccess registers the stored
        // token after the next successful link.
        if(isLinked() && this.deviceToken != null){
            loginManager.registerGCMBelrazoNotification(deviceToken);
        }
    }

    public boolean updateUserProfile(MXSDKConfig.MXProfileInfo profileInfo) {

        logger.warn("updateUserProfile() profile=" + profileInfo);

        if (!isInitialized()) {
            logger.error("updateUserProfile(), MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return false;
        }

        if(account == null || profileInfo == null)
        {
            logger.error("updateUserProfile account or profile is null!");
            return false;
        }

        // Names are copied to the local account before the logged-in check, so a false return
        // still changes them. Only the names are stored locally; the whole profile, avatar
        // included, goes to the login manager.
        account.firstName = profileInfo.firstName;
        account.lastName = profileInfo.lastName;

        if(SdkFactory.getBinderSdk().isLoggedIn())
            loginManager.updateUserProfile(profileInfo);
        else
        {
            logger.warn("updateUserProfile, not only, please make sure account is setup successfully!");
            return false;
        }

        return true;
    }

    protected void linkAccount(MXAccountLinkListener listener) {

        logger.warn("linkAccount");
        if (account == null) {
            logger.error("linkAccount(), account object is null");
            if (listener != null) {
                listener.onLinkAccountDone(false);
            }
            return;
        }

        // Both this return and the already-linked return below exit without notifying the
        // listener; only a null account is reported.
        if (!isInitialized()) {
            logger.error("linkAccount(), MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return;
        }

        if(isLinked())
        {
            logger.warn("linkAccount, the account is already linked!");
            return;
        }
        // The timeout is armed before login starts, and the field is reset right away, so a custom
        // value from setupUser covers exactly this attempt. For example, 30 seconds posts a
        // callback delayed by 30000 ms.
        TimeOutCallback timeOutCallback = new TimeOutCallback(listener);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(timeOutCallback, timeOutSeconds * 1000);
        timeOutSeconds = 150; //reset default value
        loginManager.doLogin(account, new MXSdkLoginManager.SDKLoginSignUpListener() {
            @Override
            public void onUserLoginSuccess() {
                // Clearing all messages on this handler cancels the pending timeout. If the
                // timeout already fired, the listener has already heard failure, so the late
                // session is unlinked instead of reported.
                handler.removeCallbacksAndMessages(null);
                if (timeOutCallback.isTimeOut) {
                    unlinkAccount(null);
                    return;
                }
                // Pushes the names and avatar gathered in setupUser to the server for non-BelrazoId
                // identities.
                if (account.identityType != MXSDKConfig.MXUserIdentityType.IdentityBelrazoId) {
                    // to update the user profile after login successfully.
                    MXSDKConfig.MXProfileInfo profileInfo = new MXSDKConfig.MXProfileInfo(
                            account.firstName,
                            account.lastName,
                            account.userAvatarPath
                    );

                    updateUserProfile(profileInfo);
                }

                // Runs after the profile push, so currentAccount and the device token are in place
                // before the listener hears success.
                onLoginSuccess();

                if(listener != null)
                    listener.onLinkAccountDone(true);
            }

            @Override
            public void onUserLoginFailed(int code, String reason) {
                handler.removeCallbacksAndMessages(null);
                if (timeOutCallback.isTimeOut) {
                    return;
                }
                if(listener != null)
                    listener.onLinkAccountDone(false);
                // After a failed attempt, isLinked depends on the binder SDK session alone.
                currentAccount = null;
            }
        });
    }

    /**
     * Returns true once the request is sent; the result arrives through the listener, where null
     * means nothing was unlinked.
     */
    public boolean unlinkAccount(MXAccountUnlinkListener listener) {
        logger.warn("unlinkAccount listener="+listener);

        if (!isInitialized()) {
            logger.error("unlinkAccount(), MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if(listener != null)
                listener.onUnlinkAccountDone(null);
            return false;
        }

        if(!isLinked() || loginManager == null)
        {
            logger.warn("unlinkAccount, there isn't account linked or loginManager isn't valid!");
            if(listener != null)
                listener.onUnlinkAccountDone(null);
            return false;
        }

        loginManager.unlinkAccount(context, new MXSdkLoginManager.SDKUnlinkListener(){
            @Override
            public void onUnlinkedSuccess() {
                // With no cached account, the success is ignored and the listener is never called.
                if(currentAccount == null)
                    return;

                logger.warn("unlinkAccount, link account isn't null!");
                // The old manager is released and a new one built, then the pending account is
                // reset. currentAccount keeps the old identity, which is reported to the listener
                // after chat and delegate state are cleared.
                currentAccount.isLinked = false;
                loginManager.release();
                loginManager = null;
                initLoginManager();
                account.reset();

                MXChatManager.getInstance().unlink();
                ApplicationDelegate.getInstance().cleanupWhenLogout();
                if(listener != null)
                    listener.onUnlinkAccountDone(new MXSDKConfig.MXUserInfo(currentAccount.userIdentity, currentAccount.identityType));
            }

            @Override
            public void onUnLinkedFailed(int errCode, String errMsg) {
                // The failure is logged only when a listener exists.
                if(listener == null)
                    return;

                listener.onUnlinkAccountDone(null);
                logger.warn("unlinkAccount, done with code:"+errCode+":msg"+errMsg);
            }
        });

        return true;
    }

    public boolean isLinked() {
        if (!isInitialized()) {
            logger.error("isLinked(), MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return false;
        }
        // A live binder SDK session counts as linked even when currentAccount is null or not
        // marked linked; otherwise the cached flag decides.
        if(SdkFactory.getBinderSdk().isLoggedIn())
            return true;
        else if(currentAccount != null)
            return  currentAccount.isLinked;

        return false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Deprecated
    public void setAccountInitializeListener(MXAccountInitializeListener listener) {
    }

    public MXSDKConfig.MXAccount getUserInfo() {

        if (!isInitialized()) {
            logger.error("getUserInfo(), MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return null;
        }

        MxBinderSdk mxBinderSdk = SdkFactory.getBinderSdk();
        if (!mxBinderSdk.isLoggedIn())
            return null;

        // Identity comes from currentAccount, while names and avatar are replaced with the current
        // user's profile from the interactor.
        MXSDKConfig.MXAccount ret = new MXSDKConfig.MXAccount(currentAccount);

        UserObject userObject = MyProfileInteractorImpl.getInstance().getCurrentUser();

        if (mxBinderSdk != null) {
            ret.firstName = userObject.getFirstName();
            ret.lastName = userObject.getLastName();
            ret.userAvatarPath = userObject.getPicture4x();
        }

        return ret;
    }

    public String getMyUserID(){

        if (!isInitialized()) {
            logger.error("getMyUserID(), MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return null;
        }

        // Null before initialization and after cleanup has dropped the login manager.
        if(loginManager != null)
            return loginManager.getMyUserId();

        return null;
    }

    public String getMyToken() {

        return  null;
    }

    public void getUserAccessToken(MXFetchUserTokenListener listener) {

        if (!isInitialized()) {
            logger.error("getMyToken(), MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return;
        }

        // Without a login manager, or before initialization, the call returns without notifying
        // the listener.
        if(loginManager != null)
            loginManager.getCurrentToken(new MXSdkLoginManager.FetchAccessTokenListener() {
                @Override
                public void onFetchSuccess(String token) {
                    if (listener != null) {
                        listener.onFetchSuccess(token);
                    }
                }

                @Override
                public void onFetchFailed(int code, String reason) {
                    if (listener != null) {
                        listener.onFetchFailed(code, reason);
                    }
                }
            });
    }

    /**
     * Clears delegate and binder SDK state but leaves the instance registered, so createInstance
     * later returns this same object, uninitialized, instead of building a new one.
     */
    public void cleanup() {
        initialized = false;
        connected = false;
        loginManager = null;
        ApplicationDelegate.getInstance().cleanup();
        SdkFactory.getBinderSdk().cleanup();
    }




    /**
     * success is false on validation failure, timeout or login failure.
     */
    public interface MXAccountLinkListener {
        void onLinkAccountDone(boolean success);
    }

    /**
     * userinfo is the user that was unlinked, or null when nothing was unlinked or the unlink
     * failed.
     */
    public interface MXAccountUnlinkListener {
        void onUnlinkAccountDone(MXSDKConfig.MXUserInfo userinfo);
    }

    public interface MXAccountInitializeListener {
        void onInitializeAccountDone(boolean success);
    }

    public interface MXFetchUserTokenListener {
        void onFetchSuccess(String token);
        void onFetchFailed(int errorCode, String msg);
    }
}
