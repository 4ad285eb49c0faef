/*
 * Robolectric tests of MXChatManager's meet API: starting, joining and ending meets, invites and
 * limits, members, audio, the meet fragment, a meet ended elsewhere, and an incoming ring. Rec
 * turns every callback into one line in arrival order, so a test can assert a whole sequence at
 * once. A meet is located through its binder, the one flagged meet whose sessionKey equals the
 * meet id. roster lists that binder's users as uniqueId, or email when there is none, with "+" for
 * a true entry, which the tests treat as joined. idle, inherited from SdkTestBase, is called
 * before reading callbacks that arrive later.
 */
package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.OnEndMeetListener;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.binder.ui.meet.ring.RingActivity;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class MeetTest extends SdkTestBase {

    /** Records every callback it gets as one line. */
    private static class Rec implements MXChatManager.OnStartMeetListener, MXChatManager.OnJoinMeetListener,
            OnEndMeetListener, MXChatManager.OnInviteListener, MXChatManager.OnGetMeetMembersListener,
            MXUICustomizer.UserActionExceededCallback, ApiCallback {
        /**
         * Lines are added in callback order; members and id are stored separately and add no line.
         */
        final List<String> got = new ArrayList<>();
        List<MXGroupMeetMember> members;
        String id;

        public void onStartMeetDone(String meetId, String url) {
            // The meet id is kept so that later calls and lookups can name this meet.
            id = meetId;
            got.add("started " + meetId + " " + url);
        }

        public void onStartMeetFailed(int code, String message) {
            got.add("startFailed " + code);
        }

        public void onJoinMeetDone(String meetId, String url) {
            got.add("joined " + meetId);
        }

        public void onJoinMeetFailed() {
            got.add("joinFailed");
        }

        public void onMeetEnded(String meetId) {
            got.add("ended " + meetId);
        }

        public void onMeetEndFailed(int code, String message) {
            got.add("endFailed " + code);
        }

        public void onInviteSuccess() {
            got.add("invited");
        }

        public void onInviteFailed(int code, String message) {
            got.add("inviteFailed " + code);
        }

        public void onGetMeetMembersDone(List<MXGroupMeetMember> list) {
            // The list is kept as is, so tests read its order and states directly.
            members = list;
        }

        public void onGetMeetMembersFailed(int code, String message) {
            got.add("membersFailed " + code);
        }

        public void onNumberOfMeetMemberExceeded(long max) {
            got.add("exceeded " + max);
        }

        /**
         * Left empty: no test here checks chat member limits.
         */
        public void onNumberOfChatMemberExceeded() {
        }

        /**
         * MxSessionProvider calls report here; a non-null result, such as startSession's, becomes
         * the id, and a null result leaves it unchanged.
         */
        public void onCompleted(Object result) {
            if (result != null) {
                id = result.toString();
            }
        }

        public void onFailed(SessionError error) {
            // Any provider failure ends the test at once.
            fail(error.getErrorMessage());
        }
    }

    private MXChatManager chat() {
        return MXChatManager.getInstance();
    }

    /** Links me (Ann Lee) if not yet and starts an ad-hoc meet with the invitees; returns what the listener got. */
    private Rec linkAndStart(List<String> emails, List<String> uniqueIds) throws Exception {
        // The isLinked check lets a test call this after linking without linking again.
        assertTrue(account.isLinked() || link("ann", "Ann", "Lee"));
        Rec rec = new Rec();
        // The empty topic tests the default name, and exactly one callback must have arrived after
        // idle.
        chat().startMeet("", emails, uniqueIds, rec);
        idle();
        assertEquals(1, rec.got.size());
        return rec;
    }

    /** A second client's started meet; the recorder's id is its session key. */
    private Rec otherMeet(MxSessionProvider provider) {
        Rec rec = new Rec();
        // The meet is titled "Standup", and its id arrives through onCompleted.
        provider.startSession("Standup", rec);
        return rec;
    }

    private MxBinderSdk.Binder meetBinder(String meetId) {
        for (MxBinderSdk.Binder b : SdkFactory.getBinderSdk().getBinders()) {
            // Only meet binders whose session key equals the id match; if none does, the
            // AssertionError fails the test.
            if (b.meet && meetId.equals(b.sessionKey)) {
                return b;
            }
        }
        throw new AssertionError("no meet " + meetId);
    }

    private List<String> roster(String meetId) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<MxBinderSdk.User, Boolean> e : meetBinder(meetId).roster.entrySet()) {
            MxBinderSdk.User u = e.getKey();
            ids.add((u.uniqueId != null ? u.uniqueId : u.email) + (e.getValue() ? "+" : ""));
        }
        // Tests compare whole lists, so they depend on the roster map's iteration order.
        return ids;
    }

    private void assertStarted(Class<?> activity) {
        // Fails with a NullPointerException if no activity was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    // An empty topic is named after me, invitees land on the roster, the meet screen opens.
    @Test
    public void startMeetNamesEmptyTopicInvitesAndOpensMeetScreen() throws Exception {
        Rec rec = linkAndStart(Arrays.asList("guest@example.com"), Arrays.asList("bob"));
        // The reported url equals getMeetUrl, which ends with "/meet/<id>".
        assertEquals("started " + rec.id + " " + chat().getMeetUrl(), rec.got.get(0));
        assertTrue(chat().getMeetUrl().endsWith("/meet/" + rec.id));
        // With an empty topic, the topic is built from my name.
        assertEquals("Ann Lee's Meet", meetBinder(rec.id).topic);
        assertEquals(Arrays.asList("ann+", "guest@example.com", "bob"), roster(rec.id));
        assertStarted(LiveMeetActivity.class);
    }

    // The fragment form opens no screen; the auto recording option starts the recording.
    @Test
    public void startMeetForFragmentOpensNothingAndAutoRecordingStarts() throws Exception {
        assertTrue(link("ann", "Ann", "Lee"));
        Bundle options = new Bundle();
        options.putBoolean("local_meet_option_auto_meet_recording", true);
        Rec rec = new Rec();
        // The null arguments mean no topic-free invitees; the Bundle option turns on recording at
        // start.
        chat().startMeetForFragment("Plan", null, null, null, options, rec);
        idle();
        assertEquals(1, rec.got.size());
        assertTrue(rec.got.get(0).startsWith("started "));
        assertEquals(MxSessionProvider.MxRecordingStatus.STARTED, LiveMeetManager.getInst().getMxRecordingStatus());
        assertNull(shadowOf(app).getNextStartedActivity());
        chat().endMeet(rec); // resets the local meet flags
    }

    // By meet id: unknown -> 201, an ended meet starts again, a running one -> MeetIsInProgress.
    @Test
    public void startMeetByIdRestartsEndedMeet() throws Exception {
        Rec rec = linkAndStart(null, null);
        chat().endMeet(rec);
        Rec again = new Rec();
        // "123" names no meet, so it fails with 201, while the ended meet restarts under its old
        // id; lines follow call order.
        chat().startMeet("123", again);
        chat().startMeet(rec.id, again);
        idle();
        assertEquals(Arrays.asList("startFailed 201", "started " + rec.id + " " + chat().getMeetUrl()), again.got);
        assertTrue(chat().isAMeetingInProgress());
        assertTrue(meetBinder(rec.id).meetStarted);
        try {
            // With a meet running, this form throws MeetIsInProgress at once instead of calling
            // the listener.
            chat().startMeet("Another", null, null, again);
            fail();
        } catch (MXSDKException.MeetIsInProgress expected) {
        }
    }

    // Not logged in -> Unauthorized; the session user limit keeps a seat for me -> 50201.
    @Test
    public void startMeetRefusedWhenNotLoggedInOrOverSessionLimit() throws Exception {
        Rec rec = new Rec();
        try {
            // Before linking, the call throws Unauthorized rather than calling the listener.
            chat().startMeet("Plan", null, null, rec);
            fail();
        } catch (MXSDKException.Unauthorized expected) {
        }
        assertTrue(link("ann", "Ann", "Lee"));
        // With a cap of 2, me plus bob and cid make 3 and fail with 50201; me plus bob make 2 and
        // fit.
        SdkFactory.getBinderSdk().getMe().sessionUserMax = 2;
        chat().startMeet("Plan", null, Arrays.asList("bob", "cid"), rec);
        idle();
        assertEquals(Arrays.asList("startFailed 50201"), rec.got);
        assertFalse(chat().isAMeetingInProgress());
        chat().startMeet("Plan", null, Arrays.asList("bob"), rec);
        idle();
        assertEquals(Arrays.asList("ann+", "bob"), roster(rec.id));
    }

    // Another user's meet is joined by its id (I'm not its host); an unknown id fails.
    @Test
    public void joinMeetByIdOfAnotherUsersMeet() throws Exception {
        assertTrue(link("ann", "Ann", "Lee"));
        Rec meet = otherMeet(new MxSessionProvider(otherClient("bob")));
        Rec rec = new Rec();
        chat().joinMeet("123", "Ann", rec);
        chat().joinMeet(meet.id, "Ann", rec);
        idle();
        assertEquals(Arrays.asList("joinFailed", "joined " + meet.id), rec.got);
        assertFalse(chat().isHost());
        assertEquals(Arrays.asList("bob+", "ann+"), roster(meet.id));
        assertStarted(LiveMeetActivity.class);
    }

    // Ending reports the meet id and stops it for everyone; with none running -> 203.
    @Test
    public void endMeetEndsItAndReports203WhenNone() throws Exception {
        Rec rec = linkAndStart(null, null);
        chat().endMeet(rec);
        chat().endMeet(rec);
        assertEquals(Arrays.asList("ended " + rec.id, "endFailed 203"), rec.got.subList(1, 3));
        assertFalse(chat().isAMeetingInProgress());
        // The binder also records that the meet stopped.
        assertFalse(meetBinder(rec.id).meetStarted);
    }

    // The running meet's id, url, host and members; 700 when none runs.
    @Test
    public void meetStateAndMembers() throws Exception {
        assertTrue(link("ann", "Ann", "Lee"));
        Rec rec = new Rec();
        // With no meet running, members fail with 700 and getMeetId is null.
        chat().getMeetMembers(rec);
        assertEquals(Arrays.asList("membersFailed 700"), rec.got);
        assertFalse(chat().isAMeetingInProgress());
        assertNull(chat().getMeetId());
        // linkAndStart skips linking because it is already done.
        rec = linkAndStart(null, Arrays.asList("bob"));
        assertTrue(chat().isAMeetingInProgress());
        assertEquals(rec.id, chat().getMeetId());
        assertTrue(chat().getMeetUrl().endsWith("/meet/" + rec.id));
        assertTrue(chat().isHost());
        chat().getMeetMembers(rec);
        assertEquals(2, rec.members.size());
        assertEquals("ann", rec.members.get(0).getIdentifyId());
        assertEquals(org, rec.members.get(0).getOrgId());
        assertEquals(1, rec.members.get(0).getInviteState());
        assertEquals("bob", rec.members.get(1).getIdentifyId());
        assertEquals(0, rec.members.get(1).getInviteState());
    }

    // Invitees of every form go on the roster; the limit counts joined members; no meet -> 203.
    @Test
    public void inviteParticipantsToTheRunningMeet() throws Exception {
        assertTrue(link("ann", "Ann", "Lee"));
        Rec rec = new Rec();
        chat().inviteParticipants(Arrays.asList("bob"), null, "hi", rec);
        assertEquals(Arrays.asList("inviteFailed 203"), rec.got);
        rec = linkAndStart(null, null);
        chat().inviteParticipants(Arrays.asList("guest@example.com"), Arrays.asList("bob"), "hi");
        chat().inviteParticipants(Collections.singletonMap(org, Arrays.asList("cid")), "hi");
        chat().inviteParticipants(Arrays.asList("dan"), null, "hi", rec);
        assertEquals("invited", rec.got.get(1));
        assertEquals(Arrays.asList("ann+", "guest@example.com", "bob", "cid", "dan"), roster(rec.id));

        // 2 joined + 2 invitees pass a limit of 3 only if joined members were not counted.
        new MxSessionProvider(otherClient("eve")).joinSession(rec.id, new Rec());
        SdkFactory.getBinderSdk().getMe().sessionUserMax = 3;
        List<String> two = Arrays.asList("fay", "gil");
        // With no exceeded callback set, passing the limit fails with 502.
        chat().inviteParticipants(two, null, "hi", rec);
        MXUICustomizer.setUserActionExceededCallback(rec);
        // Once a callback is set, the same overflow reports "exceeded 3" instead of an invite
        // failure, and the size check proves no extra line was added.
        chat().inviteParticipants(two, null, "hi", rec);
        assertEquals(Arrays.asList("inviteFailed 502", "exceeded 3"), rec.got.subList(2, 4));
        assertEquals(4, rec.got.size());
        // the meet's owner cap can't be fetched once its binder is gone
        SdkFactory.getBinderSdk().deleteBinder(meetBinder(rec.id));
        // Without the binder the cap lookup fails, and the invite fails with 500.
        chat().inviteParticipants(two, null, "hi", rec);
        assertEquals(Arrays.asList("inviteFailed 500"), rec.got.subList(4, rec.got.size()));
    }

    // Audio and voice in the engine; joinVoip does nothing with VOIP off.
    @Test
    public void voipAndVoiceInTheEngine() throws Exception {
        linkAndStart(null, null);
        LiveMeetManager engine = LiveMeetManager.getInst();
        // Joining VOIP also enables voice; disabling voice keeps the audio joined.
        chat().joinVoip();
        assertTrue(engine.isAudioJoined() && engine.isVoiceEnabled());
        chat().disableVoiceInMeeting();
        assertTrue(engine.isAudioJoined() && !engine.isVoiceEnabled());
        chat().enableVoiceInMeeting();
        assertTrue(engine.isVoiceEnabled());
        // Leaving drops both the audio and the voice.
        chat().leaveVoip();
        assertFalse(engine.isAudioJoined() || engine.isVoiceEnabled());
        // With VOIP turned off in MXUIFeatureConfig, joinVoip leaves the audio unjoined.
        MXUIFeatureConfig.setVOIP(false);
        chat().joinVoip();
        assertFalse(engine.isAudioJoined());
    }

    // The start option and the host's auto join VOIP flag join the audio; the option ends with the meet.
    @Test
    public void startMeetJoinsAudioAsOptionsAndFlagsAsk() throws Exception {
        assertTrue(link("ann", "Ann", "Lee"));
        LiveMeetManager engine = LiveMeetManager.getInst();
        Rec rec = new Rec();
        // The first boolean set to true joins the audio at start; the plain form afterwards does
        // not.
        chat().startMeet("Audio", null, null, true, false, rec);
        assertTrue(engine.isAudioJoined());
        chat().endMeet(rec);
        chat().startMeet("Plain", null, null, rec);
        assertFalse(engine.isAudioJoined());
        chat().endMeet(rec);
        // The host's auto join flag makes even the plain start join the audio.
        MXUIFeatureConfig.setAutoJoinVOIP(true);
        chat().startMeet("Voip", null, null, rec);
        assertTrue(engine.isAudioJoined());
    }

    // The meet fragment shows the running meet's topic, id and roster, and takes imported files.
    @Test
    public void meetFragmentShowsTheRunningMeet() throws Exception {
        Rec rec = linkAndStart(null, Arrays.asList("bob"));
        // The fragment is created after the meet starts, so it shows that meet.
        Fragment fragment = chat().createMeetFragment();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = screen.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Lets pending work fill the fragment before its views are read.
        idle();
        assertEquals("Ann Lee's Meet", ((TextView) fragment.getView().findViewById(R.id.meet_topic)).getText().toString());
        assertTrue(((TextView) fragment.getView().findViewById(R.id.meet_id)).getText().toString().contains(rec.id));
        LinearLayout roster = (LinearLayout) fragment.getView().findViewById(R.id.meet_roster);
        // Two rows, me and bob, each shown as "name: STATE".
        assertEquals(2, roster.getChildCount());
        assertEquals("Ann Lee: JOINED", ((TextView) roster.getChildAt(0)).getText().toString());
        assertEquals("bob: INVITED", ((TextView) roster.getChildAt(1)).getText().toString());
        // The open screen follows members joining and audio changes made through the SDK
        new MxSessionProvider(otherClient("bob")).joinSession(rec.id, new Rec());
        // Bob joining from another client updates his row in place.
        assertEquals("bob: JOINED", ((TextView) roster.getChildAt(1)).getText().toString());
        chat().joinVoip();
        // Joining audio through the SDK updates the audio label on the open screen.
        assertEquals(app.getString(R.string.meet_audio_joined),
                ((TextView) fragment.getView().findViewById(R.id.meet_audio)).getText().toString());
        // With the meet screen paused for the host's file picker, an imported file is shared in the meet
        screen.pause();
        File deck = File.createTempFile("deck", ".pdf");
        // The file lands in the meet binder's files under its own name.
        chat().importLocalFiles(Collections.singletonList(deck.getPath()));
        assertEquals(deck.getName(), meetBinder(rec.id).files.get(0).name);
    }

    // The host ending my meet elsewhere posts the end event once: the meet screen closes, flags reset.
    @Test
    public void meetEndedElsewhereClosesMeetScreen() throws Exception {
        assertTrue(link("ann", "Ann", "Lee"));
        MxSessionProvider bob = new MxSessionProvider(otherClient("bob"));
        Rec meet = otherMeet(bob);
        chat().joinMeet(meet.id, "Ann", new Rec());
        idle();
        LiveMeetActivity activity = Robolectric.buildActivity(LiveMeetActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The flags are set just before the remote end, so the assertion below shows that the end
        // resets them.
        MXChatCustomizer.getCustomizeUIConfig().setLocalMeetFlags(true, true, false);
        List<Integer> events = new ArrayList<>();
        // The anonymous Otto subscriber collects MeetSelfEvent ids; it is registered only around
        // endSession, so only that end is counted.
        Object counter = new Object() {
            @Subscribe
            public void on(MxMeetBusProvider.MeetSelfEvent event) {
                events.add(event.getId());
            }
        };
        MxMeetBusProvider.register(counter);
        bob.endSession(new Rec());
        MxMeetBusProvider.unregister(counter);
        // Exactly one event, with id 257, proves the end was posted once.
        assertEquals(Collections.singletonList(257), events);
        assertTrue(activity.isFinishing());
        assertFalse(MXChatCustomizer.getCustomizeUIConfig().isLocalAutoJoinAudio());
        assertFalse(chat().isAMeetingInProgress());
    }

    // Another user starting a meet that invites me rings; Join joins it.
    @Test
    public void incomingMeetRingsAndJoinJoinsIt() throws Exception {
        assertTrue(link("ann", "Ann", "Lee"));
        // A callback is registered before Bob's invite; its handlers ignore every session change.
        chat().setGroupChatSessionCallback(new MXChatManager.MXGroupChatSessionCallback() {
            public void onGroupChatSessionCreated(MXGroupChatSession session) {
            }

            public void onGroupChatSessionUpdated(MXGroupChatSession session) {
            }

            public void onGroupChatSessionDeleted(MXGroupChatSession session) {
            }
        });
        MxSessionProvider bob = new MxSessionProvider(otherClient("bob"));
        Rec meet = otherMeet(bob);
        // Bob inviting me while his meet runs starts RingActivity.
        bob.invite(Arrays.asList(SdkFactory.getBinderSdk().getMe()), new Rec());
        idle();
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(RingActivity.class.getName(), ring.getComponent().getClassName());
        RingActivity activity = Robolectric.buildActivity(RingActivity.class, ring).setup().get();
        // The ring title ends with the meet's topic.
        assertTrue(((TextView) activity.findViewById(R.id.ring_title)).getText().toString().endsWith("Standup"));
        // Join joins Bob's meet, opens LiveMeetActivity and finishes the ring screen.
        activity.findViewById(R.id.ring_join).performClick();
        idle();
        assertTrue(chat().isAMeetingInProgress());
        assertEquals(meet.id, chat().getMeetId());
        assertStarted(LiveMeetActivity.class);
        assertTrue(activity.isFinishing());
    }
}
