package com.belrazo.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * Starts the SDK as a host app does, on the in-memory stand-in service, and resets it after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Application app;
    protected MXAccountManager account;
    /** A fresh org per test, so users of earlier tests never meet. */
    protected final String org = "org-" + UUID.randomUUID();

    @Before
    public void startSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a fresh account manager; resetSdk releases it again afterwards.
        account = MXAccountManager.createInstance(app, "client", "secret", false);
    }

    @After
    public void resetSdk() {
        // Ends any meet a test left running. Both callbacks are empty, so a failed leave is
        // ignored.
        if (LiveMeetManager.isMeetInProgress()) {
            LiveMeetManager.getInst().leaveOrEndMeet(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onFailed(SessionError error) {
                }
            });
        }
        // These customizer settings are set through static calls, so they would otherwise carry
        // into the next test.
        MXChatCustomizer.getCustomizeUIConfig().resetLocalMeetFlags();
        MXUICustomizer.setUserActionExceededCallback(null);
        MXUICustomizer.setResourceUploader(null);
        // Can be null if the test has already released the manager.
        MXAccountManager mgr = MXAccountManager.getInstance();
        if (mgr != null) {
            mgr.unlinkAccount(null);
            mgr.cleanup();
            MXAccountManager.releaseInstance();
        }
        // A test may have switched the network off, so it is switched back on for the next test.
        SdkFactory.getBinderSdk().setNetworkAvailable(true);
    }

    /** Links a user of this test's org by unique id; returns what the link listener got. */
    protected boolean link(String uniqueId, String firstName, String lastName) {
        // A one-element array, because the lambda can only capture effectively final locals.
        boolean[] done = new boolean[1];
        account.setupUser(new MXSDKConfig.MXUserInfo(uniqueId, MXSDKConfig.MXUserIdentityType.IdentityUniqueId),
                new MXSDKConfig.MXProfileInfo(firstName, lastName, (String) null), org, null,
                success -> done[0] = success);
        // Runs the main looper so a listener posted to it fires first. If it never fires, this
        // returns false.
        idle();
        return done[0];
    }

    /** A second client of the stand-in service, logged in as another user of this test's org. */
    protected MxBinderSdk otherClient(String uniqueId) {
        MxBinderSdk other = new MxBinderSdk();
        other.connect("other");
        other.loginWithOrgId("client", org, uniqueId);
        return other;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
