/*
 * Robolectric tests that drive MXChatManager against the binder SDK from SdkFactory and check what
 * the user sees. They cover opening a chat as an activity or a fragment, the error codes for
 * failed opens, creating chats, importing files into the open chat, global search and
 * long-connection notifications. setup must run first in each test, because it links the user and
 * fills the shared chat and sdk fields. screen flattens a view's title and list rows into one
 * string for the assertions, and attach hosts a fragment in a bare FragmentActivity so that it has
 * a view.
 */
package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.RemoteService;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.search.global.GlobalSearchActivity;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.MxBinderSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * link, app and otherClient are not declared here and come from SdkTestBase.
 */
public class ChatScreensTest extends SdkTestBase {
    /**
     * JUnit creates the folder before each test and deletes it afterwards, so imported files never
     * leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both fields stay null until setup runs.
     */
    private MXChatManager chat;
    private MxBinderSdk sdk;

    /** Records what an open/create listener got: "ok", "ok <binderId>" or the error code. */
    private static class Result implements MXChatManager.OnOpenChatListener,
            MXChatManager.OnOpenChatForFragmentListener, MXChatManager.OnCreateChatForFragmentListener {
        /**
         * Each callback overwrites this, so an assertion only sees the latest outcome; a failure
         * code is stored as its decimal text, e.g. 50101 becomes "50101".
         */
        String got;
        /**
         * Only success sets this, so after a failure it still holds the previous success's
         * fragment.
         */
        Fragment fragment;

        public void onOpenChatSuccess() {
            got = "ok";
        }

        public void onOpenChatFailed(int code, String message) {
            got = "" + code;
        }

        public void onOpenChatForFragmentSuccess(String binderId, Fragment f) {
            got = "ok " + binderId;
            fragment = f;
        }

        public void onOpenChatForFragmentFailed(int code, String message) {
            got = "" + code;
        }

        public void onCreateChatForFragmentSuccess(String binderId, Fragment f) {
            // Reuses the open-for-fragment path, so a created chat is recorded in the same "ok
            // <binderId>" form.
            onOpenChatForFragmentSuccess(binderId, f);
        }

        public void onCreateChatForFragmentFailed(int code, String message) {
            got = "" + code;
        }
    }

    /** Links me (Ann Lee) and gives a chat of mine with one message. */
    private MxBinderSdk.Binder setup(String topic, String message) {
        // If linking fails, the test stops here before any chat call is made.
        assertTrue(link("ann", "Ann", "Lee"));
        chat = MXChatManager.getInstance();
        sdk = SdkFactory.getBinderSdk();
        MxBinderSdk.Binder b = sdk.createBinder(topic);
        // The tests expect this binder's feed to read "Ann Lee: created the chat" followed by "Ann
        // Lee: <message>".
        sdk.addComment(b, message);
        return b;
    }

    /** The screen's title (if any) and list lines, joined by '|'. */
    private static String screen(View v) {
        TextView title = (TextView) v.findViewById(R.id.title);
        // Screens without a title view, such as search, start with an empty string, so a single
        // search hit reads "|Trip".
        StringBuilder s = new StringBuilder(title == null ? "" : title.getText());
        // The view must contain a ListView with id list, or this throws a NullPointerException.
        ListAdapter a = ((ListView) v.findViewById(R.id.list)).getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Each row is appended through its toString.
            s.append('|').append(a.getItem(i));
        }
        return s.toString();
    }

    private static View attach(Fragment f) {
        // setup() drives the activity to resumed, so the fragment transaction can commit.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        // Runs the add synchronously, so getView is non-null when this returns.
        a.getSupportFragmentManager().executePendingTransactions();
        return f.getView();
    }

    @Test
    public void openChatShowsChatScreen() throws Exception {
        MxBinderSdk.Binder b = setup("Trip", "see you at nine");
        Result r = new Result();
        // The listener is called before openChat returns, and a BinderActivity start is recorded.
        chat.openChat(b.id, r);
        assertEquals("ok", r.got);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BinderActivity.class.getName(), intent.getComponent().getClassName());
        BinderActivity a = Robolectric.buildActivity(BinderActivity.class, intent).setup().get();
        assertEquals("Trip|Ann Lee: created the chat|Ann Lee: see you at nine", screen(a.findViewById(R.id.container)));

        // The fragment's BinderFeedVO carries feed id "42", padded into UUID form as asserted
        // below.
        chat.openChat(b.id, "42", 0, r);
        a = Robolectric.buildActivity(BinderActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Bundle args = a.getSupportFragmentManager().findFragmentById(R.id.container).getArguments();
        BinderFeedVO feed = Parcels.unwrap(args.getParcelable("BinderFeedVO"));
        assertEquals("00000000-0000-0000-0000-000000000042", feed.getId());
    }

    @Test
    public void openChatReportsWhyItFails() throws Exception {
        setup("Trip", "hi");
        Result r = new Result();
        // Each case fails differently: an empty id gives 50101, an unknown id 50102 and the
        // fragment form 501.
        chat.openChat("", r);
        assertEquals("50101", r.got);
        chat.openChat("no-such-binder", r);
        assertEquals("50102", r.got);
        chat.openChatForFragment("no-such-binder", null, r);
        assertEquals("501", r.got);
        // With the network off, the same unknown id reports 50103 instead of 50102.
        sdk.setNetworkAvailable(false);
        chat.openChat("no-such-binder", r);
        assertEquals("50103", r.got);
        // None of the failed opens started an activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void chatFragmentShowsBinderAndGoesBackFromFiles() throws Exception {
        MxBinderSdk.Binder b = setup("Trip", "see you at nine");
        Result r = new Result();
        // With argument 1 the attached fragment first shows only the title; the first back press
        // returns true and shows the feed, and the second returns false.
        chat.openChatForFragment(b.id, 1, null, r);
        assertEquals("ok " + b.id, r.got);
        assertTrue(r.fragment instanceof BinderFragment);
        UserBinderVO vo = Parcels.unwrap(r.fragment.getArguments().getParcelable("UserBinderVO"));
        assertEquals(b.id, vo.getObjectId());
        View v = attach(r.fragment);
        assertEquals("Trip", screen(v));
        assertTrue(chat.onBackPressed(r.fragment));
        assertEquals("Trip|Ann Lee: created the chat|Ann Lee: see you at nine", screen(v));
        assertFalse(chat.onBackPressed(r.fragment));

        chat.createChatForFragment("Plans", r);
        // Index 1 is the new chat because setup created index 0, so this relies on creation order.
        MxBinderSdk.Binder created = sdk.getBinders().get(1);
        assertEquals("ok " + created.id, r.got);
        vo = Parcels.unwrap(r.fragment.getArguments().getParcelable("UserBinderVO"));
        assertEquals(created.id, vo.getObjectId());
        // Creating a chat leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Plans|Ann Lee: created the chat", screen(attach(r.fragment)));
        // The individual chat with "bob" becomes the third binder, at index 2.
        chat.createIndividualChatForFragment("bob", r);
        assertEquals("ok " + sdk.getBinders().get(2).id, r.got);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void importLocalFilesUploadsIntoOpenChat() throws Exception {
        MxBinderSdk.Binder b = setup("Trip", "hi");
        // A null listener is accepted; only the started intent is used.
        chat.openChat(b.id, null);
        // The controller is kept so the test can pause, stop and destroy the chat later.
        ActivityController<BinderActivity> c =
                Robolectric.buildActivity(BinderActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        String plan = tmp.newFile("plan.pdf").getPath();
        chat.importLocalFiles(Collections.singletonList(plan));
        // The upload goes to the root folder "" under the file's base name.
        assertEquals(1, b.files.size());
        assertEquals("", b.files.get(0).folder);
        assertEquals("plan.pdf", b.files.get(0).name);
        // the open chat shows it at once
        assertTrue(screen(c.get().findViewById(R.id.container)).endsWith("|Ann Lee: uploaded plan.pdf"));

        // a file picker's result comes while the chat is paused
        c.pause().stop();
        // Importing while the activity is stopped still uploads and appends a FEED_FILE_UPLOAD
        // feed.
        chat.importLocalFiles(Collections.singletonList(tmp.newFile("map.png").getPath()));
        assertEquals("map.png", b.files.get(1).name);
        assertEquals(MxBinderSdk.FEED_FILE_UPLOAD, b.feeds.get(b.feeds.size() - 1).type);

        // An empty list adds nothing.
        chat.importLocalFiles(Collections.<String>emptyList());
        c.destroy();
        // After destroy there is no open chat, so the count stays at 2.
        chat.importLocalFiles(Collections.singletonList(plan));
        assertEquals(2, b.files.size());
    }

    @Test
    public void globalSearchFindsChatByMessageAndOpensIt() throws Exception {
        MxBinderSdk.Binder b = setup("Trip", "see you at nine");
        // This second binder must not match the search.
        sdk.createBinder("Work");
        GlobalSearchActivity a = Robolectric.buildActivity(GlobalSearchActivity.class,
                chat.getGlobalSearchActivityIntent()).setup().get();
        TextView search = (TextView) a.findViewById(R.id.search);
        View root = a.findViewById(android.R.id.content);
        search.setText("zebra");
        assertEquals("", screen(root));
        // "Nine" matches the message "see you at nine", so the search ignores case and looks at
        // message text as well as topics.
        search.setText("Nine");
        assertEquals("|Trip", screen(root));

        ListView list = (ListView) a.findViewById(R.id.list);
        // Clicking the first row opens that chat with its UserBinderVO as an extra.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BinderActivity.class.getName(), intent.getComponent().getClassName());
        UserBinderVO vo = Parcels.unwrap(intent.getParcelableExtra("UserBinderVO"));
        assertEquals(b.id, vo.getObjectId());
    }

    @Test
    public void longConnectionNotifiesOthersMessages() throws Exception {
        MxBinderSdk.Binder b = setup("Trip", "hi");
        MxBinderSdk bob = otherClient("bob");
        // Bob must be a member for his comments to reach me.
        sdk.invite(b, Arrays.asList(bob.getMe()));
        // Long-connection mode starts RemoteService and names the host activity that notifications
        // open.
        chat.setRemoteNotificationType(MXChatManager.PushNotificationType.LONG_CONNECTION, "com.host.Main");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RemoteService.class.getName(), start.getComponent().getClassName());
        // The test creates and starts the service itself, because Robolectric only records the
        // start request.
        Robolectric.buildService(RemoteService.class, start).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // One comment from Bob gives exactly one notification, whose tap opens com.host.Main with
        // the binder id.
        bob.addComment(bob.getBinder(b.id), "on my way");
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        Intent open = shadowOf(all.get(0).contentIntent).getSavedIntent();
        assertEquals("com.host.Main", open.getComponent().getClassName());
        assertEquals(b.id, open.getStringExtra("binder_id"));

        nm.cancelAll();
        sdk.addComment(b, "see you");
        chat.setBinderNotificationEnabled(b.id, false);
        bob.addComment(bob.getBinder(b.id), "muted");
        // Zero means neither my own comment nor Bob's comment in the muted chat posted a
        // notification.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
