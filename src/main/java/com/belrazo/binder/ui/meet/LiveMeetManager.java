/*
 * Wraps an MxSessionProvider over the binder SDK behind one lazily created instance for starting,
 * joining, leaving or ending a meet, and for its roster, invitations, audio, video, recording and
 * sharing. Each successful start or join runs onMeetEntered, which records the entered binder,
 * applies pending MeetFlags once and runs the local auto-audio, screen-share and recording
 * options. A binder listener watches that binder. While it reports meetStarted it posts update
 * 258; when it stops, it clears the binder and posts end 257.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.app.BizServerProvider;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.MXChatCustomizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the current user's one meet over the meeting engine: start, join, leave or end, the roster,
 * invitations, audio and sharing.
 */
public class LiveMeetManager {
    private static Logger logger = LoggerFactory.getLogger(LiveMeetManager.class);
    private static LiveMeetManager inst;
    /**
     * Any id other than 257 only makes subscribers refresh; LiveMeetActivity finishes on 257
     * alone.
     */
    private static final int MEET_UPDATED = 258;

    private final MxBinderSdk sdk;
    private final MxSessionProvider provider;
    // Flags for the next meet started or joined; consumed when applied.
    private MXUIFeatureCustomizeConfigure.MeetFlags meetFlags;
    /**
     * True once flags have been applied to the current meet; onMeetEntered resets it so the next
     * meet can take flags.
     */
    private boolean meetFlagsApplied;
    // The meet this client is in, followed on the service until this client leaves or ends it.
    private MxBinderSdk.Binder enteredMeet;

    public interface OnMeetStartCallback {
        void onMeetStarted(String meetId);

        void onMeetStartFailed(int errorCode, String message);
    }

    public interface OnMeetJoinCallback {
        void onMeetJoined(String meetId);

        void onMeetJoinFailed(int errorCode, String message);
    }

    private LiveMeetManager() {
        sdk = SdkFactory.getBinderSdk();
        provider = new MxSessionProvider(sdk);
        // Added once, since the constructor runs only through getInst's first call.
        sdk.addListener(new MxBinderSdk.BinderListener() {
            @Override
            public void onBindersCreated(List<MxBinderSdk.Binder> binders) {
            }

            @Override
            public void onBindersUpdated(List<MxBinderSdk.Binder> binders) {
                for (MxBinderSdk.Binder b : binders) {
                    // Compared by identity with the binder recorded at entry; other binders are
                    // ignored, and nothing is followed while enteredMeet is null.
                    if (b != enteredMeet) {
                        continue;
                    }
                    if (b.meetStarted) {
                        postMeetUpdated();
                    } else {
                        // ended elsewhere: the same end event as a local end
                        enteredMeet = null;
                        MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(257));
                    }
                }
            }

            @Override
            public void onBindersDeleted(List<MxBinderSdk.Binder> binders) {
            }
        });
    }

    public static synchronized LiveMeetManager getInst() {
        if (inst == null) {
            inst = new LiveMeetManager();
        }
        return inst;
    }

    /**
     * Static but goes through getInst, so it creates the manager on first use.
     */
    public static boolean isMeetInProgress() {
        return getInst().provider.isInSession();
    }

    /**
     * Starts an ad-hoc meet and invites the emails; autoRecording starts its recording.
     */
    public void startMeet(String topic, final List<String> emails, final boolean autoRecording,
                          final OnMeetStartCallback callback) {
        provider.startSession(topic, new ApiCallback<String>() {
            @Override
            public void onCompleted(String meetId) {
                // Invitations go out only after the session exists; an invite failure is only
                // logged and does not fail the start. onMeetEntered runs without waiting for the
                // invite.
                if (emails != null && !emails.isEmpty()) {
                    provider.invite(resolveUsers(emails, null, null, null), new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            logger.warn("startMeet: invite failed, {}", error.getErrorMessage());
                        }
                    });
                }
                onMeetEntered(autoRecording);
                if (callback != null) {
                    callback.onMeetStarted(meetId);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                logger.warn("startMeet failed: {} {}", error.getErrorCode(), error.getErrorMessage());
                if (callback != null) {
                    callback.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * Starts an existing meet binder again, an ended one too.
     */
    public void startScheduledMeet(UserBinder meet, final OnMeetStartCallback callback) {
        provider.startSession(meet == null ? null : meet.getBinder(), new ApiCallback<String>() {
            @Override
            public void onCompleted(String meetId) {
                // Recording here follows the local auto-recording option instead of a parameter.
                onMeetEntered(MXChatCustomizer.getCustomizeUIConfig().isLocalAutoRecording());
                if (callback != null) {
                    callback.onMeetStarted(meetId);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                logger.warn("startScheduledMeet failed: {} {}", error.getErrorCode(), error.getErrorMessage());
                if (callback != null) {
                    callback.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    public void joinMeet(String meetId, final OnMeetJoinCallback callback) {
        provider.joinSession(meetId, new ApiCallback<String>() {
            @Override
            public void onCompleted(String key) {
                // A join never starts recording.
                onMeetEntered(false);
                if (callback != null) {
                    callback.onMeetJoined(key);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                logger.warn("joinMeet failed: {} {}", error.getErrorCode(), error.getErrorMessage());
                if (callback != null) {
                    callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * The host ends the meet for everyone; any other member leaves it.
     */
    public void leaveOrEndMeet(ApiCallback<Void> callback) {
        // With a null callback, failures are still logged by the no-op replacement.
        ApiCallback<Void> cb = orNoop(callback);
        if (!provider.isInSession()) {
            cb.onFailed(new SessionError(MxSessionProvider.ERROR_NO_SESSION, "No meet in progress"));
            return;
        }
        // the caller tells the end of a meet it leaves or ends itself
        enteredMeet = null;
        // Audio is released before the session call, whichever of end or leave follows.
        provider.leaveAudio();
        // The host ends the session and any other member leaves it, both reporting to the same
        // callback.
        if (provider.isHost()) {
            provider.endSession(cb);
        } else {
            provider.leaveSession(cb);
        }
    }

    /** The session key of the running meet, or null. */
    public String getMeetId() {
        MxBinderSdk.Binder meet = provider.getBinder();
        return meet == null ? null : meet.sessionKey;
    }

    /** The running meet's link on the server domain, or null. */
    public String getMeetUrl() {
        String meetId = getMeetId();
        if (meetId == null) {
            return null;
        }
        String domain = null;
        // The business server's domain is tried first, then the SDK's own domain. Only one
        // trailing slash is removed, so domain "D/" and key "K" give "D/meet/K".
        BizServerFactory factory = ApplicationDelegate.getInstance().getBizServerFactory();
        BizServerProvider server = factory == null ? null : factory.getProvider();
        if (server != null) {
            domain = server.getDomainUrl();
        }
        if (StringUtils.isEmpty(domain)) {
            // Connected some other way: the core knows its domain.
            domain = sdk.getDomain();
        }
        if (StringUtils.isEmpty(domain)) {
            logger.warn("getMeetUrl: no domain");
            return null;
        }
        if (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        return domain + "/meet/" + meetId;
    }

    /** The running meet's binder, or null. */
    public UserBinder getMeetBinder() {
        MxBinderSdk.Binder meet = provider.getBinder();
        // A new UserBinder wrapper is built on every call.
        return meet == null ? null : new UserBinder(sdk, meet);
    }

    public boolean isHost() {
        return provider.isHost();
    }

    /** The running meet's roster as SessionRosters; empty when there is no meet. */
    public List<Participant> getAllParticipants() {
        List<Participant> participants = new ArrayList<>();
        MxBinderSdk.Binder meet = provider.getBinder();
        if (meet == null) {
            return participants;
        }
        for (Map.Entry<MxBinderSdk.User, Boolean> e : meet.roster.entrySet()) {
            // Boolean.TRUE.equals turns a null roster value into false.
            participants.add(new SessionRoster(e.getKey(), Boolean.TRUE.equals(e.getValue())));
        }
        return participants;
    }

    /**
     * Flags for the next meet started or joined; a meet already entered without flags takes them
     * at once (the join path sets them after joining).
     */
    public void setMeetFlags(MXUIFeatureCustomizeConfigure.MeetFlags flags) {
        meetFlags = flags;
        // Applied at once only if no flags were applied at entry. onMeetEntered leaves
        // meetFlagsApplied false when it had no flags, so these apply now. Otherwise they wait for
        // the next onMeetEntered.
        if (provider.isInSession()) {
            applyMeetFlags();
        }
    }

    public MxSessionProvider.MxRecordingStatus getMxRecordingStatus() {
        return provider.getRecordingStatus();
    }

    public void setRecordingStatus(MxSessionProvider.MxRecordingStatus status) {
        provider.setRecordingStatus(status);
    }

    /**
     * Invites users to the running meet: by email, by unique id (of orgId, or of my org when null)
     * and by unique ids per org. The service has no phone numbers nor invitation message, so those
     * are only logged.
     */
    public void inviteToMeet(List<String> emails, List<String> phoneNumbers, List<String> uniqueIds, String orgId,
                             Map<String, List<String>> orgUniqueIds, String message, ApiCallback<Void> callback) {
        ApiCallback<Void> cb = orNoop(callback);
        if (!provider.isInSession()) {
            cb.onFailed(new SessionError(MxSessionProvider.ERROR_NO_SESSION, "No meet in progress"));
            return;
        }
        // Phone numbers and the message are only logged; only emails and unique ids become
        // invitees.
        if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
            logger.warn("inviteToMeet: phone numbers not supported, skipped {}", phoneNumbers);
        }
        logger.debug("inviteToMeet: message = {}", message);
        // resolveUsers can return an empty list when every input is null or blank; it is passed to
        // invite as is.
        provider.invite(resolveUsers(emails, uniqueIds, orgId, orgUniqueIds), cb);
    }

    public void joinAudio(boolean muted) {
        provider.joinAudio(muted);
        // Each audio or voice change posts 258 so open meet screens redraw their audio line.
        postMeetUpdated();
    }

    public void leaveAudio() {
        provider.leaveAudio();
        postMeetUpdated();
    }

    public boolean isAudioJoined() {
        return provider.isAudioJoined();
    }

    public boolean isVoiceEnabled() {
        return provider.isVoiceEnabled();
    }

    public void enableVoiceInMeeting() {
        provider.setVoiceEnabled(true);
        postMeetUpdated();
    }

    public void disableVoiceInMeeting() {
        provider.setVoiceEnabled(false);
        postMeetUpdated();
    }

    /** Shares a local file in the running meet. */
    public void startShareWithFile(String path, ApiCallback<Void> callback) {
        provider.shareFile(path, callback);
    }

    // Applies the MeetFlags and the local meet flags to the meet just started or joined.
    private void onMeetEntered(boolean autoRecording) {
        // Recorded before anything else so the binder listener follows this meet from here on.
        enteredMeet = provider.getBinder();
        // Reset so MeetFlags can be applied to this meet, whether set earlier or later while in
        // it.
        meetFlagsApplied = false;
        applyMeetFlags();
        MXUIFeatureCustomizeConfigure config = MXChatCustomizer.getCustomizeUIConfig();
        // The isAudioJoined check skips a second join when the flags already joined audio; both
        // paths need VOIP.
        if (config.isLocalAutoJoinAudio() && MXUIFeatureConfig.hasVOIP() && !provider.isAudioJoined()) {
            provider.joinAudio(false);
        }
        if (config.isLocalAutoStartDS()) {
            provider.startScreenShare();
        }
        if (autoRecording) {
            // Recording starts last, after audio, screen sharing and the flags.
            provider.setRecordingStatus(MxSessionProvider.MxRecordingStatus.STARTED);
        }
    }

    // Any id but 257 (ended): the open meet screens refresh.
    private static void postMeetUpdated() {
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(MEET_UPDATED));
    }

    private void applyMeetFlags() {
        if (meetFlags == null || meetFlagsApplied) {
            return;
        }
        MXUIFeatureCustomizeConfigure.MeetFlags flags = meetFlags;
        // Taken and cleared before acting, so a set of flags is used for one meet only.
        meetFlags = null;
        meetFlagsApplied = true;
        // Unlike the local option, this joins audio without checking whether audio is already
        // joined.
        if (flags.autoJoinVOIP && MXUIFeatureConfig.hasVOIP()) {
            provider.joinAudio(false);
        }
        if (flags.autoStartVideo) {
            provider.startVideo();
        }
    }

    private List<MxBinderSdk.User> resolveUsers(List<String> emails, List<String> uniqueIds, String orgId,
                                                Map<String, List<String>> orgUniqueIds) {
        // Emails come first, then unique ids, then per-org ids; null or empty entries are skipped
        // and duplicates stay.
        List<MxBinderSdk.User> users = new ArrayList<>();
        if (emails != null) {
            for (String email : emails) {
                if (!StringUtils.isEmpty(email)) {
                    users.add(MxBinderSdk.findOrCreateUserByEmail(email));
                }
            }
        }
        if (uniqueIds != null) {
            String org = orgId;
            // A null orgId falls back to the current user's org, or stays null when there is no
            // current user.
            if (org == null) {
                MxBinderSdk.User me = sdk.getMe();
                org = me == null ? null : me.orgId;
            }
            for (String uniqueId : uniqueIds) {
                if (!StringUtils.isEmpty(uniqueId)) {
                    users.add(MxBinderSdk.findOrCreateUser(org, uniqueId));
                }
            }
        }
        if (orgUniqueIds != null) {
            for (Map.Entry<String, List<String>> e : orgUniqueIds.entrySet()) {
                // An org whose list is null adds nobody.
                if (e.getValue() == null) {
                    continue;
                }
                for (String uniqueId : e.getValue()) {
                    if (!StringUtils.isEmpty(uniqueId)) {
                        users.add(MxBinderSdk.findOrCreateUser(e.getKey(), uniqueId));
                    }
                }
            }
        }
        return users;
    }

    private static ApiCallback<Void> orNoop(final ApiCallback<Void> callback) {
        if (callback != null) {
            return callback;
        }
        // The replacement ignores success and only logs failures.
        return new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onFailed(SessionError error) {
                logger.warn("failed: {} {}", error.getErrorCode(), error.getErrorMessage());
            }
        };
    }
}
