/*
 * Tests MXAccountManager through its public calls, checking both what each listener reports and
 * the binder SDK's current user afterward. Small helpers wrap the asynchronous calls: each stores
 * the listener's value in a one-element array, runs idle() where needed, and returns that value,
 * so a null return means the listener never ran. The tests cover start-up on the production and
 * sandbox endpoints, linking by unique id or by an SSO token the service issued, profile and
 * device-token updates, unlinking, teardown with cleanup and releaseInstance, top-activity
 * tracking, and the refusal of bad input.
 */
package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.lifecycle.ActivityTracker;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.MXSDKConfig.MXProfileInfo;
import com.belrazo.sdk.MXSDKConfig.MXUserIdentityType;
import com.belrazo.sdk.MXSDKConfig.MXUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

public class AccountManagerTest extends SdkTestBase {

    /**
     * The current user as the binder SDK sees it; the unlink tests assert it is null once nobody
     * is linked.
     */
    private static MxBinderSdk.User me() {
        return SdkFactory.getBinderSdk().getMe();
    }

    /** setupUser as a host calls it; returns what the listener got (null when it was not called). */
    private Boolean setup(String identity, MXUserIdentityType type, MXProfileInfo profile, String deviceToken) {
        // The lambda can only write into an array element; the element stays null if the listener
        // is never called.
        Boolean[] done = new Boolean[1];
        account.setupUser(new MXUserInfo(identity, type), profile, org, deviceToken, success -> done[0] = success);
        idle();
        return done[0];
    }

    /**
     * Returns the token on success, or the error code as text on failure, for example "-1" when
     * nobody is linked. It does not call idle(), so the result is only set if the listener runs
     * during the call; otherwise the string "null" comes back.
     */
    private String fetchToken() {
        Object[] got = new Object[1];
        account.getUserAccessToken(new MXAccountManager.MXFetchUserTokenListener() {
            @Override
            public void onFetchSuccess(String token) {
                got[0] = token;
            }

            @Override
            public void onFetchFailed(int errorCode, String msg) {
                got[0] = errorCode;
            }
        });
        return String.valueOf(got[0]);
    }

    private MXUserInfo unlink() {
        // Seeded with a marker object so a caller can tell "listener not called" (the marker) from
        // "called with null" (nobody was linked, as unlinksAndReportsOldUser asserts).
        MXUserInfo[] old = {new MXUserInfo("not called", null)};
        account.unlinkAccount(userinfo -> old[0] = userinfo);
        idle();
        return old[0];
    }

    /**
     * Writes a 300 by 300 PNG to the cache directory and returns its absolute path, so profile
     * calls get a real image file.
     */
    private String avatarFile() throws Exception {
        File f = new File(app.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /**
     * Polls up to 500 rounds, each running idle() and sleeping 10 ms, so it waits about five
     * seconds at most. It gives up without throwing, and the caller's assertion then reports the
     * failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
    }

    /**
     * cleanup leaves the manager uninitialized, then releaseInstance makes getInstance return
     * null, so the next createInstance builds a new manager.
     */
    private void restart() {
        account.cleanup();
        MXAccountManager.releaseInstance();
    }

    @Test
    public void startsSdkOnEndpointsAndInitializesLater() throws Exception {
        assertTrue(account.isInitialized());
        assertEquals(SDKConstant.BOARD_DOMAIN_URL, SdkFactory.getBinderSdk().getDomain());

        // Creating with the sandbox flag overwrites these static endpoint fields. They are saved
        // here and restored in finally, or later tests would run against the sandbox domain.
        String url = SDKConstant.BOARD_DOMAIN_URL, wss = SDKConstant.BOARD_DOMAIN_WSS;
        try {
            restart();
            account = MXAccountManager.createInstance(app, "client", "secret", true);
            assertTrue(account.isInitialized());
            assertEquals(SDKConstant.SANDBOX_BOARD_DOMAIN_URL, SdkFactory.getBinderSdk().getDomain());
            assertEquals(SDKConstant.SANDBOX_BOARD_DOMAIN_WSS, SDKConstant.BOARD_DOMAIN_WSS);
        } finally {
            SDKConstant.BOARD_DOMAIN_URL = url;
            SDKConstant.BOARD_DOMAIN_WSS = wss;
        }

        restart();
        // The extra false makes createInstance skip initialization, so initialize must be called,
        // and its listener is awaited because it can fire later.
        account = MXAccountManager.createInstance(app, "client", "secret", false, false);
        assertFalse(account.isInitialized());
        Boolean[] done = new Boolean[1];
        account.initialize(success -> done[0] = success);
        await(() -> done[0] != null);
        assertEquals(Boolean.TRUE, done[0]);
        assertTrue(account.isInitialized());
        assertTrue(link("ann", "Ann", "Lee"));

        restart();
        done[0] = null;
        // With a listener, createInstance reports success before it returns; the result is checked
        // without any idle() or waiting.
        account = MXAccountManager.createInstance(app, "client", "secret", false, success -> done[0] = success);
        assertEquals(Boolean.TRUE, done[0]);
    }

    @Test
    public void linksByUniqueIdAndSwitchesUser() throws Exception {
        assertEquals(Boolean.TRUE, setup("ann", MXUserIdentityType.IdentityUniqueId,
                new MXProfileInfo("Ann", "Lee", avatarFile()), null));
        assertTrue(account.isLinked());
        assertEquals("ann", me().uniqueId);
        assertEquals(org, me().orgId);
        MXSDKConfig.MXAccount info = account.getUserInfo();
        assertEquals("Ann", info.firstName);
        assertEquals("Lee", info.lastName);
        // The account keeps the service's 4x picture path, not the temp file passed in.
        assertEquals(me().picture4x, info.userAvatarPath);
        assertTrue(new File(info.userAvatarPath).isFile());

        String annId = me().id;
        assertTrue(link("bob", "Bob", "Ray"));
        assertEquals("bob", me().uniqueId);
        // Linking another user replaces the SDK user, so the user id changes without an explicit
        // unlink.
        assertNotEquals(annId, account.getMyUserID());
        assertEquals("bob", account.getUserInfo().userIdentity);
        assertEquals("Bob", account.getUserInfo().firstName);
        // the service keeps its own copy of the picture, though the unlink emptied the temp folder
        assertTrue(link("ann", "Ann", "Lee"));
        assertTrue(new File(account.getUserInfo().userAvatarPath).isFile());
    }

    @Test
    public void linksBySsoTokenTheServiceIssued() {
        // Before any link the token fetch fails with -1.
        assertEquals("-1", fetchToken());
        assertTrue(link("ann", "Ann", "Lee"));
        String annId = me().id;
        String token = fetchToken();
        assertEquals("ann", unlink().userIdentity);

        // A token issued for ann logs her back in as the same user id, with her names restored,
        // even though no profile is passed.
        assertEquals(Boolean.TRUE, setup(token, MXUserIdentityType.IdentityTypeSSOAccessToken, null, null));
        assertEquals(annId, me().id);
        assertTrue(account.isLinked());
        assertEquals("Ann", account.getUserInfo().firstName);

        unlink();
        // An unknown token fails the setup and leaves nobody linked.
        assertEquals(Boolean.FALSE, setup("no-such-token", MXUserIdentityType.IdentityTypeSSOAccessToken, null, null));
        assertFalse(account.isLinked());
        assertNull(me());
    }

    @Test
    public void updatesProfileNamesAndAvatarOnService() throws Exception {
        assertTrue(link("ann", "Ann", "Lee"));
        assertTrue(account.updateUserProfile(new MXProfileInfo("Anna", "Long", avatarFile())));
        // updateUserProfile returns true at once, and the SDK user is read only after idle().
        idle();
        assertEquals("Anna", me().firstName);
        assertEquals("Long", me().lastName);
        // All three picture sizes must exist as files.
        for (String p : new String[]{me().picture, me().picture2x, me().picture4x}) {
            assertTrue(p, new File(p).isFile());
        }
        assertEquals(me().picture4x, account.getUserInfo().userAvatarPath);
        assertEquals("Anna", account.getUserInfo().firstName);
    }

    @Test
    public void registersDeviceTokenNowOrAfterNextLink() {
        // A token given while nobody is linked is registered at the next link; once linked, a new
        // token shows on the user at once.
        account.updateDeviceToken("t-before");
        assertTrue(link("ann", "Ann", "Lee"));
        assertEquals("t-before", me().deviceToken);
        account.updateDeviceToken("t-now");
        assertEquals("t-now", me().deviceToken);

        unlink();
        // A token passed to setupUser is registered for the user it links.
        assertEquals(Boolean.TRUE, setup("bob", MXUserIdentityType.IdentityUniqueId, null, "t-setup"));
        assertEquals("t-setup", me().deviceToken);
    }

    @Test
    public void unlinksAndReportsOldUser() {
        // With nobody linked, unlink still calls its listener, with null.
        assertNull(unlink());
        assertTrue(link("ann", "Ann", "Lee"));
        MXUserInfo old = unlink();
        assertEquals("ann", old.userIdentity);
        assertEquals(MXUserIdentityType.IdentityUniqueId, old.identityType);
        assertFalse(account.isLinked());
        assertNull(account.getUserInfo());
        assertNull(me());
    }

    @Test
    public void userIdCleanupAndRelease() {
        assertTrue(link("ann", "Ann", "Lee"));
        assertEquals(me().id, account.getMyUserID());
        account.cleanup();
        assertFalse(account.isInitialized());
        assertFalse(account.isLinked());
        MXAccountManager.releaseInstance();
        assertNull(MXAccountManager.getInstance());
        // A second release on an already released manager must not throw.
        MXAccountManager.releaseInstance();

        // After release, starting a new activity leaves the tracker's current activity unchanged.
        Activity top = ActivityTracker.getInstance().getCurrentActivity();
        Robolectric.buildActivity(Activity.class).setup();
        assertSame(top, ActivityTracker.getInstance().getCurrentActivity());
    }

    @Test
    public void tracksTopActivityForChatAndLoginManagers() throws Exception {
        MXChatManager chat = MXChatManager.getInstance();
        ActivityController<Activity> ctl = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = ctl.get();
        // One started activity becomes the top activity for the account manager, the chat
        // manager's context, and the login manager's private topActivity field, read here by
        // reflection.
        assertSame(activity, MXAccountManager.getTopActivity());
        assertSame(activity, chat.getContext());
        Field top = MXSdkLoginManager.class.getDeclaredField("topActivity");
        top.setAccessible(true);
        assertSame(activity, top.get(MXSdkLoginManager.getInstance()));

        // Once the activity is destroyed, no top activity remains.
        ctl.pause().stop().destroy();
        assertNull(MXAccountManager.getTopActivity());
    }

    @Test
    public void rejectsMissingInfoEmptyIdsAndUninitializedManager() {
        // An empty identity fails for both identity types.
        assertEquals(Boolean.FALSE, setup("", MXUserIdentityType.IdentityUniqueId, null, null));
        assertEquals(Boolean.FALSE, setup("", MXUserIdentityType.IdentityTypeSSOAccessToken, null, null));
        Boolean[] done = new Boolean[1];
        // A null user info makes setupUser return false, and it still calls the listener with
        // false.
        assertFalse(account.setupUser(null, null, org, null, success -> done[0] = success));
        assertEquals(Boolean.FALSE, done[0]);
        assertFalse(account.isLinked());

        // After cleanup the manager refuses to link, and no SDK user appears.
        account.cleanup();
        assertEquals(Boolean.FALSE, setup("ann", MXUserIdentityType.IdentityUniqueId, null, null));
        assertNull(me());
    }
}
