/*
 * STAND-IN for the vendor's meeting engine (com.belrazo.meetsdk), which no registry serves. It runs
 * meets on the meet binders of the core stand-in (MxBinderSdk): start, join, leave, end, the roster
 * (invited and joined members) and invitations. Audio, voice, video, screen share, the shared file and
 * the recording status are kept as state only: no media flows.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

import java.io.File;
import java.util.List;

public class MxSessionProvider {

    public enum MxRecordingStatus { STOPPED, STARTED, PAUSED, RESUMED }

    /** Refused: the invitations would pass the meet owner's session user limit. */
    public static final int ERROR_SESSION_USER_LIMIT = 3001;
    public static final int ERROR_NO_SESSION = 404;
    public static final int ERROR_NOT_LOGGED_IN = 110;

    private final MxBinderSdk sdk;
    private MxBinderSdk.Binder binder;
    private boolean audioJoined;
    private boolean voiceEnabled;
    private boolean videoStarted;
    private boolean screenSharing;
    private String sharedFile;
    private MxRecordingStatus recordingStatus = MxRecordingStatus.STOPPED;

    public MxSessionProvider(MxBinderSdk sdk) {
        this.sdk = sdk;
    }

    /** Starts an ad-hoc meet; the callback gets its session key. */
    public void startSession(String topic, ApiCallback<String> callback) {
        if (!sdk.isLoggedIn()) {
            callback.onFailed(new SessionError(ERROR_NOT_LOGGED_IN, "Not logged in"));
            return;
        }
        startSession(sdk.createMeet(topic), callback);
    }

    /** Starts (again) an existing meet binder of the user. */
    public void startSession(MxBinderSdk.Binder meet, ApiCallback<String> callback) {
        if (meet == null || !meet.meet || sdk.getMe() == null || meet.member(sdk.getMe()) == null) {
            callback.onFailed(new SessionError(ERROR_NO_SESSION, "No such meet"));
            return;
        }
        meet.meetStarted = true;
        enter(meet);
        callback.onCompleted(meet.sessionKey);
    }

    /** Joins a started meet by its session key. */
    public void joinSession(String sessionKey, ApiCallback<String> callback) {
        MxBinderSdk.Binder meet = MxBinderSdk.findMeet(sessionKey);
        if (sdk.getMe() == null || meet == null || !meet.meetStarted) {
            callback.onFailed(new SessionError(ERROR_NO_SESSION, "No meet in progress with key " + sessionKey));
            return;
        }
        if (meet.member(sdk.getMe()) == null) {
            sdk.joinMeetBinder(meet);
        }
        enter(meet);
        callback.onCompleted(meet.sessionKey);
    }

    private void enter(MxBinderSdk.Binder meet) {
        binder = meet;
        audioJoined = false;
        voiceEnabled = false;
        videoStarted = false;
        screenSharing = false;
        sharedFile = null;
        recordingStatus = MxRecordingStatus.STOPPED;
        meet.roster.put(sdk.getMe(), true);
        MxBinderSdk.changed(meet);
    }

    public void leaveSession(ApiCallback<Void> callback) {
        if (!isInSession()) {
            callback.onFailed(new SessionError(ERROR_NO_SESSION, "No meet in progress"));
            return;
        }
        MxBinderSdk.Binder meet = binder;
        binder = null;
        meet.roster.put(sdk.getMe(), false);
        MxBinderSdk.changed(meet);
        callback.onCompleted(null);
    }

    /** The host ends the meet for everyone. */
    public void endSession(ApiCallback<Void> callback) {
        if (!isInSession()) {
            callback.onFailed(new SessionError(ERROR_NO_SESSION, "No meet in progress"));
            return;
        }
        MxBinderSdk.Binder meet = binder;
        binder = null;
        meet.meetStarted = false;
        meet.roster.replaceAll((user, joined) -> false);
        MxBinderSdk.changed(meet);
        callback.onCompleted(null);
    }

    /** True while this client is in a meet that has not ended. */
    public boolean isInSession() {
        return binder != null && binder.meetStarted;
    }

    public MxBinderSdk.Binder getBinder() {
        return isInSession() ? binder : null;
    }

    public boolean isHost() {
        return isInSession() && binder.owner == sdk.getMe();
    }

    /** Puts users on the roster as invited; refused past the owner's session user limit. */
    public void invite(List<MxBinderSdk.User> users, ApiCallback<Void> callback) {
        if (!isInSession()) {
            callback.onFailed(new SessionError(ERROR_NO_SESSION, "No meet in progress"));
            return;
        }
        long max = binder.owner.sessionUserMax;
        int count = binder.roster.size();
        for (MxBinderSdk.User u : users) {
            if (!binder.roster.containsKey(u)) {
                count++;
            }
        }
        if (max > 0 && count > max) {
            callback.onFailed(new SessionError(ERROR_SESSION_USER_LIMIT, "Session user limit exceeded"));
            return;
        }
        for (MxBinderSdk.User u : users) {
            binder.roster.putIfAbsent(u, false);
        }
        sdk.invite(binder, users);
        callback.onCompleted(null);
    }

    public void joinAudio(boolean muted) {
        if (isInSession()) {
            audioJoined = true;
            voiceEnabled = !muted;
        }
    }

    public void leaveAudio() {
        audioJoined = false;
        voiceEnabled = false;
    }

    public void setVoiceEnabled(boolean enabled) {
        voiceEnabled = audioJoined && enabled;
    }

    public boolean isAudioJoined() {
        return audioJoined;
    }

    public boolean isVoiceEnabled() {
        return voiceEnabled;
    }

    public void startVideo() {
        videoStarted = isInSession();
    }

    public void startScreenShare() {
        screenSharing = isInSession();
    }

    /** Shares a local file in the meet: it is put in the meet binder and shown to all. */
    public void shareFile(String path, ApiCallback<Void> callback) {
        if (!isInSession() || path == null || !new File(path).isFile()) {
            if (callback != null) {
                callback.onFailed(new SessionError(ERROR_NO_SESSION, "Can't share " + path));
            }
            return;
        }
        sdk.addFile(binder, "", new File(path).getName(), path);
        sharedFile = path;
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public MxRecordingStatus getRecordingStatus() {
        return recordingStatus;
    }

    public void setRecordingStatus(MxRecordingStatus status) {
        if (isInSession()) {
            recordingStatus = status;
        }
    }
}
