/*
 * Drives MXChatManager after linking the user "me" (Mia Moss), then checks the binders the binder
 * SDK holds, the activities started, and the events recorded by one Rec that implements every
 * listener. otherClient acts as another user or another device of the same user, so tests can
 * check how the session callback, unread counts and session fields follow changes made elsewhere.
 * Each callback becomes a short string such as "created <id>" or "inviteFailed 50201", so one list
 * assertion checks both which callbacks ran and their order.
 */
package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.MxBinderSdk;

import org.junit.After;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The chat jobs through MXChatManager, on the stand-in service.
 */
public class ChatManagerTest extends SdkTestBase {

    /**
     * The chat manager is reached through getInstance, so listeners set in one test are cleared
     * here before the next test runs.
     */
    @After
    public void dropListeners() {
        MXChatManager.getInstance().setGroupChatSessionCallback(null);
        MXChatManager.getInstance().setOnInviteListener(null);
    }

    @Test
    public void createChatInvitesTheUsersAndOpensTheChat() throws Exception {
        Rec r = new Rec();
        // The member from another org is given as an org-to-ids map; the binder lists the owner
        // first, then the plain ids, then the org members.
        start().createChat("Plan", Arrays.asList("ann"), Collections.singletonMap("org2", Arrays.asList("bob")), r);
        idle();
        MxBinderSdk.Binder b = sdk().getBinder(r.id);
        assertEquals("Plan", b.topic);
        assertEquals(Arrays.asList("me", "ann", "bob"), ids(b));
        assertEquals("org2", b.members.get(2).user.orgId);
        // Creating a chat also opens it: the next started activity is BinderActivity, carrying the
        // new binder's id in a parcelled UserBinderVO.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BinderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(r.id, Parcels.<UserBinderVO>unwrap(open.getParcelableExtra("UserBinderVO")).getObjectId());
    }

    @Test
    public void createChatKeepsTheOwnersSeatAndNeedsTheNetwork() throws Exception {
        MXChatManager chat = start();
        // A limit of three counts the owner's seat, so only two others fit: a, b and c make four
        // with me and fail; a plus org members b and c also make four; a and b make three and fit.
        sdk().getMe().boardUsersMax = 3;
        Rec r = new Rec();
        chat.setOnInviteListener(r);
        // Without a limit callback the overflow reaches the invite listener as 50201; once
        // setUserActionExceededCallback is set, the next overflow goes to that callback as
        // chatExceeded instead.
        chat.createChat("Big", Arrays.asList("a", "b", "c"), r);
        MXUICustomizer.setUserActionExceededCallback(r);
        chat.createChat("Big", Arrays.asList("a"), Collections.singletonMap(org, Arrays.asList("b", "c")), r);
        chat.createChat("Fits", Arrays.asList("a", "b"), r);
        idle();
        assertEquals(Arrays.asList("inviteFailed 50201", "chatExceeded", "created " + r.id), r.events);
        assertEquals(Arrays.asList("me", "a", "b"), ids(sdk().getBinder(r.id)));

        // Offline, createChat shows an alert and calls no listener, so the binder count and the
        // event count stay as they were.
        sdk().setNetworkAvailable(false);
        chat.createChat("Offline", null, r);
        idle();
        assertEquals(app.getString(R.string.Can_t_create_a_new_binder_when_you_are_offline),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, sdk().getBinders().size());
        assertEquals(3, r.events.size());
    }

    @Test
    public void individualChatIsReusedForTheSameUser() throws Exception {
        MXChatManager chat = start();
        Rec r = new Rec();
        chat.createIndividualChat("ann", r);
        idle();
        String first = r.id;
        MxBinderSdk.Binder b = sdk().getBinder(first);
        // createIndividualChat makes a conversation binder with just the two users.
        assertTrue(b.conversation);
        assertEquals(Arrays.asList("me", "ann"), ids(b));
        // Asking again for the same user, with or without the org, reports the same binder instead
        // of making a new one; an empty id fails with 500.
        chat.createIndividualChat("ann", org, r);
        chat.createIndividualChat("", r);
        idle();
        assertEquals(Arrays.asList("created " + first, "created " + first, "createFailed 500"), r.events);
        assertEquals(1, sdk().getBinders().size());
    }

    @Test
    public void deleteChatRemovesTheBinderAndReportsCodes() throws Exception {
        String id = otherClient("me").createBinder("Made on another device").id;
        MXChatManager chat = start();
        // deleteChat returns a code: 504 when the binder is removed, 50401 when it is already
        // gone, 50402 for an empty id, and 600 once the account is unlinked and cleaned up.
        assertEquals(504, chat.deleteChat(id));
        assertTrue(sdk().getBinders().isEmpty());
        assertEquals(50401, chat.deleteChat(id));
        assertEquals(50402, chat.deleteChat(""));
        account.unlinkAccount(null);
        account.cleanup();
        assertEquals(600, chat.deleteChat(id));
    }

    @Test
    public void inviteAddsMembersWithinTheLimitButNotToOneOnOneChats() throws Exception {
        MXChatManager chat = start();
        String id = create("Team");
        // The limit is set after creation; three seats including the owner leave room for two
        // invitees.
        sdk().getMe().boardUsersMax = 3;
        Rec r = new Rec();
        chat.inviteByUniqueIds(id, Arrays.asList("ann", "bob", "cat"), r);
        MXUICustomizer.setUserActionExceededCallback(r);
        // With the callback set, the same overflow reports chatExceeded; then ann alone fits, and
        // bob from org2 takes the last seat, each reported as invited.
        chat.inviteByUniqueIds(id, Arrays.asList("ann", "bob", "cat"), r);
        chat.inviteByUniqueIds(id, Arrays.asList("ann"), r);
        chat.inviteByUniqueIdsWithOrgId(id, Collections.singletonMap("org2", Arrays.asList("bob")), r);
        idle();
        MxBinderSdk.Binder b = sdk().getBinder(id);
        assertEquals(Arrays.asList("me", "ann", "bob"), ids(b));
        assertEquals("org2", b.members.get(2).user.orgId);
        chat.createIndividualChat("dan", r);
        idle();
        // Inviting into a one-on-one chat fails with 502 and leaves it at two members; the event
        // is checked without idle(), so it is reported during the call.
        chat.inviteByUniqueIds(r.id, Arrays.asList("eve"), r);
        assertEquals(Arrays.asList("inviteFailed 50201", "chatExceeded", "invited", "invited", "created " + r.id,
                "inviteFailed 502"), r.events);
        assertEquals(Arrays.asList("me", "dan"), ids(sdk().getBinder(r.id)));
    }

    @Test
    public void sessionsDescribeEachChat() throws Exception {
        MXChatManager chat = start();
        String id = create("Crew", "a1", "a2", "a3", "a4", "a5");
        MXGroupChatSession s = chat.getGroupChatSessions().get(0);
        // Right after creation the last feed is the final invite, prefixed with the actor's full
        // name.
        assertEquals("Mia Moss invited a5", s.getLastFeedContent());
        MxBinderSdk ann = otherClient("a1");
        ann.updateProfile("Ann", "Lee");
        MxBinderSdk.Feed hi = ann.addComment(ann.getBinder(id), "hi");
        // A draft stored under "C_" plus the binder id shows as the session's chat draft.
        GlobalSettings.write("C_" + id, "unsent");

        s = chat.getGroupChatSessions().get(0);
        assertEquals(id, s.getSessionID());
        assertEquals("Crew", s.getTopic());
        assertTrue(new File(s.getCoverImagePath()).isFile());
        List<String> others = new ArrayList<>();
        for (MXGroupChatMember m : s.getMembers()) {
            others.add(m.getUniqueId());
        }
        // Five were invited, but the session lists only the first four, and never the current
        // user.
        assertEquals(Arrays.asList("a1", "a2", "a3", "a4"), others);
        // ann's comment, made after her profile update, becomes the last feed as "First Last:
        // text", carries the comment's time, and counts as one unread message.
        assertEquals("Ann Lee: hi", s.getLastFeedContent());
        assertEquals(hi.time, s.getLastFeedTimeStamp());
        assertEquals(1, s.getUnreadMessageCount());
        assertTrue(s.getCategoryInfo().isDefault());
        assertFalse(s.isMuted());
        assertEquals("unsent", s.getChatDraft());
    }

    @Test
    public void unreadCountsOthersCommentsUntilRead() throws Exception {
        MXChatManager chat = start();
        String news = create("News", "ann");
        String chatter = create("Chatter", "ann");
        // The user's own actions add nothing; each comment by ann adds one, so 2 plus 1 gives 3,
        // and marking News read drops only its two, leaving 1.
        assertEquals(0, chat.getTotalNumberOfUnreadMessages());
        MxBinderSdk ann = otherClient("ann");
        ann.addComment(ann.getBinder(news), "one");
        ann.addComment(ann.getBinder(news), "two");
        ann.addComment(ann.getBinder(chatter), "three");
        assertEquals(3, chat.getTotalNumberOfUnreadMessages());
        chat.markAsRead(news);
        assertEquals(1, chat.getTotalNumberOfUnreadMessages());
    }

    @Test
    public void sessionCallbackFollowsAnotherUsersChanges() throws Exception {
        MXChatManager chat = start();
        Rec r = new Rec();
        // Changes made by another user reach the callback in order: the invite creates the
        // session, a comment updates it, deleting the binder deletes it.
        chat.setGroupChatSessionCallback(r);
        MxBinderSdk ann = otherClient("ann");
        MxBinderSdk.Binder b = ann.createBinder("From Ann");
        ann.invite(b, Collections.singletonList(sdk().getMe()));
        ann.addComment(b, "hello");
        ann.deleteBinder(b);
        MxBinderSdk.Binder left = ann.createBinder("Left");
        ann.invite(left, Collections.singletonList(sdk().getMe()));
        // Deleting a binder that ann created still returns 504 and fires sessionDeleted, but the
        // binder keeps ann as its only member, so the current user only left it.
        assertEquals(504, chat.deleteChat(left.id));
        assertEquals(Arrays.asList("sessionCreated From Ann", "sessionUpdated ann: hello", "sessionDeleted " + b.id,
                "sessionCreated Left", "sessionDeleted " + left.id), r.events);
        assertEquals(Arrays.asList("ann"), ids(left));
    }

    @Test
    public void chatMembersCarryNamesStatusAndOrg() throws Exception {
        MXChatManager chat = start();
        String id = create("Pair", "ann");
        otherClient("ann").updateProfile("Ann", "Lee");
        Rec r = new Rec();
        // Both results are checked without idle(), so the listener answers during the call; an
        // empty id fails with 506.
        chat.getChatMembers(id, r);
        chat.getChatMembers("", r);
        assertEquals(Arrays.asList("members", "membersFailed 506"), r.events);
        List<String> members = new ArrayList<>();
        for (MXGroupChatMember m : r.members) {
            members.add(m.getFirstName() + " " + m.getLastName() + " " + m.getStatus() + " " + m.getOrgId());
        }
        // Each member carries its status and org: 0 for Mia, who made the chat, 10 for ann, who
        // was invited.
        assertEquals(Arrays.asList("Mia Moss 0 " + org, "Ann Lee 10 " + org), members);
    }

    @Test
    public void tagsShowInTheSession() throws Exception {
        MXChatManager chat = start();
        String id = create("Tagged");
        // The tag shows in the session at once, with no idle() between.
        chat.setTags(id, Collections.singletonMap("team", "blue"));
        assertEquals(Collections.singletonMap("team", "blue"), chat.getGroupChatSessions().get(0).getBoardTags());
    }

    @Test
    public void notificationsOffMutesTheSession() throws Exception {
        MXChatManager chat = start();
        String id = create("Quiet");
        // Turning notifications off mutes the session, and turning them back on unmutes it.
        chat.setBinderNotificationEnabled(id, false);
        assertTrue(chat.getGroupChatSessions().get(0).isMuted());
        chat.setBinderNotificationEnabled(id, true);
        assertFalse(chat.getGroupChatSessions().get(0).isMuted());
    }

    @Test
    public void openChatRefusesAMeet() throws Exception {
        MXChatManager chat = start();
        MxBinderSdk ann = otherClient("ann");
        MxBinderSdk.Binder meet = ann.createMeet("Standup");
        ann.invite(meet, Collections.singletonList(sdk().getMe()));
        Rec r = new Rec();
        // A meet cannot be opened as a chat: the listener gets 50105 and no activity starts.
        chat.openChat(meet.id, r);
        assertEquals(Arrays.asList("openFailed 50105"), r.events);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Links "me" (Mia Moss) and returns the chat manager, subscribed to her binders. */
    private MXChatManager start() {
        assertTrue(link("me", "Mia", "Moss"));
        return MXChatManager.getInstance();
    }

    /**
     * Creates a chat, then takes the BinderActivity launch that createChat causes, so a later
     * getNextStartedActivity in a test sees only newer launches.
     */
    private String create(String topic, String... uniqueIds) throws Exception {
        Rec r = new Rec();
        MXChatManager.getInstance().createChat(topic, Arrays.asList(uniqueIds), r);
        idle();
        shadowOf(app).getNextStartedActivity();
        return r.id;
    }

    private static MxBinderSdk sdk() {
        return SdkFactory.getBinderSdk();
    }

    /**
     * The members' unique ids in binder order, owner first.
     */
    private static List<String> ids(MxBinderSdk.Binder b) {
        List<String> ids = new ArrayList<>();
        for (MxBinderSdk.Member m : b.members) {
            ids.add(m.user.uniqueId);
        }
        return ids;
    }

    /** Records what every listener is told, in order. */
    private static class Rec implements MXChatManager.OnCreateChatListener, MXChatManager.OnInviteListener,
            MXChatManager.OnOpenChatListener, MXChatManager.OnGetChatMembersListener,
            MXChatManager.MXGroupChatSessionCallback, MXUICustomizer.UserActionExceededCallback {
        final List<String> events = new ArrayList<>();
        /**
         * The id of the last chat reported as created; after a reused individual chat it stays the
         * same id.
         */
        String id;
        /**
         * The list from the last successful getChatMembers call.
         */
        List<MXGroupChatMember> members;

        public void onCreateChatSuccess(String binderId) {
            id = binderId;
            events.add("created " + binderId);
        }

        public void onCreateChatFailed(int errorCode, String message) {
            events.add("createFailed " + errorCode);
        }

        public void onInviteSuccess() {
            events.add("invited");
        }

        public void onInviteFailed(int errorCode, String message) {
            events.add("inviteFailed " + errorCode);
        }

        public void onOpenChatSuccess() {
            events.add("opened");
        }

        public void onOpenChatFailed(int errorCode, String message) {
            events.add("openFailed " + errorCode);
        }

        public void onGetChatMembersDone(List<MXGroupChatMember> list) {
            members = list;
            events.add("members");
        }

        public void onGetChatMembersFailed(int errorCode, String message) {
            events.add("membersFailed " + errorCode);
        }

        public void onGroupChatSessionCreated(MXGroupChatSession s) {
            events.add("sessionCreated " + s.getTopic());
        }

        public void onGroupChatSessionUpdated(MXGroupChatSession s) {
            events.add("sessionUpdated " + s.getLastFeedContent());
        }

        public void onGroupChatSessionDeleted(MXGroupChatSession s) {
            events.add("sessionDeleted " + s.getSessionID());
        }

        public void onNumberOfMeetMemberExceeded(long max) {
            events.add("meetExceeded " + max);
        }

        public void onNumberOfChatMemberExceeded() {
            events.add("chatExceeded");
        }
    }
}
