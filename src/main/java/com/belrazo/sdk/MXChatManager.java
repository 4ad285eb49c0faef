package com.belrazo.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.lifecycle.ActivityTracker;
import com.belrazo.binder.sdk.MXException;
import com.belrazo.binder.sdk.OnEndMeetListener;

import java.util.List;
import java.util.Map;

/**
 * The chat and meet entry point of the SDK. {@link #getInstance()} returns the one implementation.
 */
public abstract class MXChatManager {

    private static MXChatManager instance;

    // Guarded by the class lock; true while ensureInitialized runs.
    private static boolean initializing;

    /**
     * Creates the one manager on first use and registers it for activity tracking. Every call
     * makes sure it is initialized, so the binder subscription starts once a user is logged in.
     */
    public static MXChatManager getInstance() {
        synchronized (MXChatManager.class) {
            if (instance == null) {
                BelrazoChatSDKImpl impl = new BelrazoChatSDKImpl();
                ActivityTracker.getInstance().setListener(impl);
                instance = impl;
            }
            // The subscription reports binders synchronously; a call made from such a callback
            // must not subscribe a second time.
            if (!initializing) {
                initializing = true;
                try {
                    instance.ensureInitialized();
                } finally {
                    initializing = false;
                }
            }
            return instance;
        }
    }

    /**
     * Subscribes to the user's binders if that has not happened yet; does nothing until a user is
     * logged in.
     */
    protected abstract void ensureInitialized();

    /**
     * Kind of push used to notify the user of new messages.
     */
    public enum PushNotificationType {
        GCM,
        LONG_CONNECTION
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Chats
    // ///////////////////////////////////////////////////////////////////////////

    /** Sets the listener told about invitations, including the member limit of createChat. */
    public abstract void setOnInviteListener(OnInviteListener listener);

    /** Selects the push type; LONG_CONNECTION starts the remote notification service. */
    public abstract void setRemoteNotificationType(PushNotificationType notificationType);

    /** Same as above; a notification opens the activity named by clsName. */
    public abstract void setRemoteNotificationType(PushNotificationType notificationType, String clsName);

    /** Creates a group chat, invites the given users and opens it. */
    public abstract void createChat(String topic, List<String> uniqueIds, OnCreateChatListener listener)
            throws MXException.AccountManagerIsNotValid;

    /** Creates a group chat, invites the given users (also by org) and opens it. */
    public abstract void createChat(String topic, List<String> uniqueIds, Map<String, List<String>> orgUniqueIdMap,
                                    OnCreateChatListener listener) throws MXException.AccountManagerIsNotValid;

    /** Opens the one-on-one chat with the callee, creating it if none exists. */
    public abstract void createIndividualChat(String calleeUniqueId, OnCreateChatListener listener)
            throws MXException.AccountManagerIsNotValid;

    /** Same as above for a callee of the given org. */
    public abstract void createIndividualChat(String calleeUniqueId, String orgId, OnCreateChatListener listener)
            throws MXException.AccountManagerIsNotValid;

    /** Returns true when the binder is a one-on-one chat. */
    public abstract boolean isIndividualChat(String binderId);

    /** Opens the chat screen of the binder. */
    public abstract void openChat(String binderID, OnOpenChatListener listener)
            throws MXException.AccountManagerIsNotValid;

    /** Opens the chat screen of the binder on the given tab (0 chat, 1 files). */
    public abstract void openChat(String binderID, int tab, OnOpenChatListener listener)
            throws MXException.AccountManagerIsNotValid;

    /** Opens the chat screen of the binder at the given feed. */
    public abstract void openChat(String binderID, String feedId, int tab, OnOpenChatListener listener)
            throws MXException.AccountManagerIsNotValid;

    /** Returns a chat fragment for the binder through the listener. */
    public abstract void openChatForFragment(String binderId, Bundle extras, OnOpenChatForFragmentListener listener)
            throws MXException.AccountManagerIsNotValid;

    /** Same as above on the given tab. */
    public abstract void openChatForFragment(String binderId, int tab, Bundle extras,
                                             OnOpenChatForFragmentListener listener)
            throws MXException.AccountManagerIsNotValid;

    /** Creates a group chat and returns its fragment through the listener. */
    public abstract void createChatForFragment(String topic, OnCreateChatForFragmentListener listener)
            throws MXException.AccountManagerIsNotValid, MXException.OpenChatEventListenerMissed;

    /** Same as above, inviting the given users. */
    public abstract void createChatForFragment(String topic, List<String> uniqueIds,
                                               Map<String, List<String>> orgUniqueIdMap,
                                               OnCreateChatForFragmentListener listener)
            throws MXException.AccountManagerIsNotValid, MXException.OpenChatEventListenerMissed;

    /** Creates or finds the one-on-one chat and returns its fragment through the listener. */
    public abstract void createIndividualChatForFragment(String calleeUniqueId,
                                                         OnCreateChatForFragmentListener listener)
            throws MXException.AccountManagerIsNotValid, MXException.OpenChatEventListenerMissed;

    /** Same as above for a callee of the given org. */
    public abstract void createIndividualChatForFragment(String calleeUniqueId, String orgId,
                                                         OnCreateChatForFragmentListener listener)
            throws MXException.AccountManagerIsNotValid, MXException.OpenChatEventListenerMissed;

    /** Lets a chat fragment handle the back key; returns true when it did. */
    public abstract boolean onBackPressed(Fragment fragment);

    /** Deletes the binder; returns a result code. */
    public abstract int deleteChat(String binderID);

    /** Stops the binder subscription of the unlinked user. */
    public abstract void unlink();

    /** Invites users to the binder. */
    public abstract void inviteByUniqueIds(String binderID, List<String> uniqueIds, OnInviteListener listener);

    /** Invites users of the given orgs to the binder. */
    public abstract void inviteByUniqueIdsWithOrgId(String binderID, Map<String, List<String>> orgUniqueIdMap,
                                                    OnInviteListener listener);

    /** Uploads local files to the open chat, or shares them in the open meet. */
    public abstract void importLocalFiles(List<String> localFiles);

    /** Returns one session per binder of the user, or null when not ready. */
    public abstract List<MXGroupChatSession> getGroupChatSessions();

    /** Returns the sum of unread messages over the user's binders. */
    public abstract int getTotalNumberOfUnreadMessages();

    /** Marks the binder as read. */
    public abstract void markAsRead(String binderId);

    /** Sets the callback told when sessions are created, updated or deleted. */
    public abstract void setGroupChatSessionCallback(MXGroupChatSessionCallback callback);

    /** Returns the binder's members through the listener. */
    public abstract void getChatMembers(String binderId, OnGetChatMembersListener listener);

    /** Sets tags (name to value) on the binder. */
    public abstract void setTags(String binderId, Map<String, String> tagsMap);

    /** Turns the binder's notifications on or off. */
    public abstract void setBinderNotificationEnabled(String binderID, boolean notificationEnabled);

    /** Returns the intent of the global search screen. */
    public abstract Intent getGlobalSearchActivityIntent();

    /** Returns the top activity of the app. */
    public abstract Context getContext();

    public abstract void setBinderEmailHost(String emailHost);

    public abstract void sendMsgAll(String msg);

    public abstract void replyMsgTo(String msgId, String msg);

    public abstract String getSDKVersion();

    // ///////////////////////////////////////////////////////////////////////////
    // Meets
    // ///////////////////////////////////////////////////////////////////////////

    /** Starts a meet and invites the given users; an empty topic uses the user's name. */
    public abstract void startMeet(String meetTopic, List<String> emails, List<String> uniqueIds,
                                   OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    /** Same as above with invitees by org and options (auto join audio, screen share, recording). */
    public abstract void startMeet(String meetTopic, List<String> emails, List<String> uniqueIds,
                                   Map<String, List<String>> orgUniqueIdMap, Bundle options,
                                   OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    public abstract void startMeet(String meetTopic, Map<String, List<String>> orgUniqueIdMap, boolean autoJoinAudio,
                                   boolean autoStartDS, OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    public abstract void startMeet(String meetTopic, List<String> emails, List<String> uniqueIds,
                                   boolean autoJoinAudio, boolean autoStartDS, OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    public abstract void startMeet(String meetTopic, Map<String, List<String>> orgUniqueIdMap,
                                   OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    /** Starts the existing meet with the given meet id. */
    public abstract void startMeet(String meetID, OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    /** The startMeetForFragment forms start the meet without opening the meet screen. */
    public abstract void startMeetForFragment(String meetTopic, List<String> emails, List<String> uniqueIds,
                                              OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    public abstract void startMeetForFragment(String meetTopic, List<String> emails, List<String> uniqueIds,
                                              Map<String, List<String>> orgUniqueIdMap, Bundle options,
                                              OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    public abstract void startMeetForFragment(String meetTopic, Map<String, List<String>> orgUniqueIdMap,
                                              boolean autoJoinAudio, boolean autoStartDS,
                                              OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    public abstract void startMeetForFragment(String meetTopic, List<String> emails, List<String> uniqueIds,
                                              boolean autoJoinAudio, boolean autoStartDS,
                                              OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    public abstract void startMeetForFragment(String meetTopic, Map<String, List<String>> orgUniqueIdMap,
                                              OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    public abstract void startMeetForFragment(String meetID, OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    /** Joins the meet and opens the meet screen. */
    public abstract void joinMeet(String meetId, String username, OnJoinMeetListener listener)
            throws MXSDKException.MeetIsInProgress;

    /** Joins the meet without opening the meet screen. */
    public abstract void joinMeetForFragment(String meetId, String username, OnJoinMeetListener listener)
            throws MXSDKException.MeetIsInProgress;

    /** Returns a fragment showing the running meet. */
    public abstract Fragment createMeetFragment();

    /** Ends (as host) or leaves the running meet. */
    public abstract void endMeet();

    public abstract void endMeet(OnEndMeetListener listener);

    public abstract boolean isAMeetingInProgress();

    public abstract String getMeetId();

    public abstract String getMeetUrl();

    /** Returns true when the user hosts the running meet. */
    public abstract boolean isHost();

    /** Returns the roster of the running meet through the listener. */
    public abstract void getMeetMembers(OnGetMeetMembersListener listener);

    /** Invites users to the running meet. */
    public abstract void inviteParticipants(Map<String, List<String>> orgUniqueIdMap, String message);

    public abstract void inviteParticipants(List<String> emails, List<String> uniqueIds, String message);

    public abstract void inviteParticipants(List<String> uniqueIds, Map<String, List<String>> orgUniqueIdMap,
                                            String message, OnInviteListener listener);

    public abstract void joinVoip();

    public abstract void leaveVoip();

    public abstract void enableVoiceInMeeting();

    public abstract void disableVoiceInMeeting();

    // ///////////////////////////////////////////////////////////////////////////
    // Listeners
    // ///////////////////////////////////////////////////////////////////////////

    public interface OnInviteListener {
        void onInviteSuccess();

        void onInviteFailed(int errorCode, String message);
    }

    public interface OnCreateChatListener {
        void onCreateChatSuccess(String binderId);

        void onCreateChatFailed(int errorCode, String message);
    }

    public interface OnOpenChatListener {
        void onOpenChatSuccess();

        void onOpenChatFailed(int errorCode, String message);
    }

    public interface OnStartMeetListener {
        void onStartMeetDone(String meetId, String url);

        void onStartMeetFailed(int errorCode, String message);
    }

    public interface OnJoinMeetListener {
        void onJoinMeetDone(String meetId, String url);

        void onJoinMeetFailed();
    }

    public interface OnGetChatMembersListener {
        void onGetChatMembersDone(List<MXGroupChatMember> members);

        void onGetChatMembersFailed(int errorCode, String message);
    }

    public interface OnGetMeetMembersListener {
        void onGetMeetMembersDone(List<MXGroupMeetMember> members);

        void onGetMeetMembersFailed(int errorCode, String message);
    }

    public interface OnOpenChatForFragmentListener {
        void onOpenChatForFragmentSuccess(String binderId, Fragment fragment);

        void onOpenChatForFragmentFailed(int errorCode, String message);
    }

    public interface OnCreateChatForFragmentListener {
        void onCreateChatForFragmentSuccess(String binderId, Fragment fragment);

        void onCreateChatForFragmentFailed(int errorCode, String message);
    }

    public interface MXGroupChatSessionCallback {
        void onGroupChatSessionCreated(MXGroupChatSession session);

        void onGroupChatSessionUpdated(MXGroupChatSession session);

        void onGroupChatSessionDeleted(MXGroupChatSession session);
    }
}
