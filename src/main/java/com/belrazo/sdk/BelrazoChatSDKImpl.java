/*
 * Implements the public chat and meet SDK calls by routing them to the binder interactors and
 * LiveMeetManager, and turns internal UserBinder records into MXGroupChatSession values for
 * callers. A ConcurrentHashMap of UserBinder objects keyed by binder id is filled from the
 * user-binder subscription callbacks and from retrieveBinders results, and the open, delete, mute,
 * mark-read and invite calls look binders up there, so a binder not yet delivered to the cache is
 * reported as not found. Public calls first check that MXAccountManager is initialized, and chat
 * creation and opening link the account first when it is not linked, then repeat the call. Every
 * meet start goes through startMeetCore, which checks login state, a running meet and the user-cap
 * limit before starting, and the start and join callbacks register this object on the meet bus so
 * onMeetSelfEvent can clean up when the meet ends. Many failures reach listeners as numeric codes
 * with messages instead of being thrown.
 */
package com.belrazo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.belrazo.binder.R;
import com.belrazo.binder.lifecycle.ActivityTracker;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXException;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.sdk.OnEndMeetListener;
import com.belrazo.binder.sdk.OpenChatEventListener;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.binder.ui.search.global.GlobalSearchActivity;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FilenameUtils;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The bridge implementation between internal implementation and external SDK interfaces.
 */
public class BelrazoChatSDKImpl extends MXChatManager implements ActivityTracker.TrackerListener, UserBindersInteractor.OnUserBinderCallback {

    private static Logger logger = LoggerFactory.getLogger(BelrazoChatSDKImpl.class);

    /**
     * Upper bound on how many members other than the current user toGroupChatSession copies into
     * each session; the current user is skipped and does not count toward it.
     */
    public static final int MAX_GROUP_CHAT_MEMBERS = 4;

    /**
     * Guard run before work that needs the cache and interactor; it calls initialize only while
     * the flag is false, so repeated calls are cheap and a setup cleared by releaseUserBinders is
     * rebuilt on the next call.
     */
    @Override
    protected void ensureInitialized() {
        if (initialized) {
            return;
        }
        initialize();
    }

    /**
     * Creates the cache once, then a new UserBindersInteractor whose created, updated and deleted
     * callbacks come back to this object. When the user state is NONE the interactor is torn down
     * again and initialized stays false, so a later ensureInitialized repeats the whole setup;
     * only past that check is the open-chat listener installed and the flag set.
     */
    private void initialize() {
        if (initialized) {
            logger.warn("already been initialized");
            return;
        }

        // The cache outlives releaseUserBinders, so entries from an earlier setup are kept when
        // this method runs again.
        if (userBinderMap == null) {
            userBinderMap = new ConcurrentHashMap<>();
        }
        // A fresh interactor is made on every run that reaches this point, including runs that end
        // in the NONE branch below.
        userBindersInteractor = new UserBindersInteractorImpl();
        userBindersInteractor.setOnUserBinderCallback(this);
        userBindersInteractor.subscribe(true, null);

        if (SdkFactory.getBinderSdk().getUserState() == MxBinderSdk.UserState.NONE) {
            releaseUserBinders();
            return;
        }

        // Sends open requests made through MXUICustomizer to openChatInternal with tab 0, as an
        // activity and with no listener; AccountManagerIsNotValid is checked, and the interface
        // method does not declare it, so it can only be printed here.
        MXUICustomizer.setOpenChatEventListener(new OpenChatEventListener() {
            @Override
            public void intentToOpenBinder(String binderId, Bundle extras) {
                try {
                    openChatInternal(binderId, 0, extras, false, null);
                } catch (MXException.AccountManagerIsNotValid e) {
                    e.printStackTrace();
                }
            }
        });

        initialized = true;
    }

    // Called when the user state is NONE
    private void releaseUserBinders() {
        // Also reached from unlink. The callback is detached before cleanup so this object is no
        // longer told of binder changes; the cache contents and the interactor field stay as they
        // are.
        logger.debug("releaseUserBinders()");
        if (userBindersInteractor != null) {
            userBindersInteractor.setOnUserBinderCallback(null);
            userBindersInteractor.cleanup();
        }
        initialized = false;
    }


    /**
     * Applies a batch of binder changes to the cache: with isAddOrUpdate true each binder replaces
     * any entry with the same binder id, with false its entry is only removed. Null or empty lists
     * are ignored. For example, a deletion batch holding binder B drops B's key, and a later
     * update batch for B puts it back.
     */
    private void updateBinderCache(List<UserBinder> userBinders, boolean isAddOrUpdate) {
        if (userBinders == null || userBinders.isEmpty()) {
            return;
        }

        for (UserBinder userBinder : userBinders) {
            // Removing first means an add of a known id ends as one fresh entry, and a delete of
            // an unknown id changes nothing.
            boolean has = userBinderMap.containsKey(userBinder.getBinderId());
            if (has) {
                userBinderMap.remove(userBinder.getBinderId());
            }
            if (isAddOrUpdate) {
                userBinderMap.put(userBinder.getBinderId(), userBinder);
            }
        }
    }

    /**
     * Stored in the same field that inviteMembersInternal overwrites with any non-null listener it
     * is given, so the most recently supplied listener receives invite results.
     */
    @Override
    public void setOnInviteListener(OnInviteListener listener) {
        inviteListener = listener;
    }

    @Override
    public void setRemoteNotificationType(PushNotificationType notificationType) {
        setRemoteNotificationType(notificationType, null);
    }

    /**
     * Only LONG_CONNECTION has an effect: it starts the remote service with the given class name,
     * which the one-argument overload passes as null. Other notification types are accepted and
     * ignored.
     */
    @Override
    public void setRemoteNotificationType(PushNotificationType notificationType, String clsName) {
        if (PushNotificationType.LONG_CONNECTION == notificationType) {
            ApplicationDelegate.startRemoteService(ApplicationDelegate.getContext(), clsName);

        }
    }

    /**
     * Delegates with no org map, so the new binder is created and then opened through
     * createChatInternal.
     */
    @Override
    public void createChat(String topic, List<String> uniqueIds, OnCreateChatListener listener) throws MXException.AccountManagerIsNotValid {
        logger.debug("createChat(String, List<String>, OnCreateChatListener)");

        createChat(topic, uniqueIds, null, listener);
    }

    /**
     * Passes a null orgId, so the callee and the current user are matched by unique id or by the
     * current user's org only.
     */
    @Override
    public void createIndividualChat(String calleeUniqueId, OnCreateChatListener listener)
            throws MXException.AccountManagerIsNotValid {
        logger.debug("createIndividualChat(String, OnCreateChatListener)");

        createIndividualChat(calleeUniqueId, null, listener);
    }

    /**
     * Answers from the cache only: an empty id or an id not in the cache yields false.
     */
    @Override
    public boolean isIndividualChat(String binderId) {
        UserBinder board = findUserBinder(binderId);
        if (board != null && board.isConversation()) {
            return true;
        }

        return false;
    }

    /**
     * Opens on tab 0 as an activity with no extras.
     */
    @Override
    public void openChat(String binderID, OnOpenChatListener listener) throws MXException.AccountManagerIsNotValid {
        openChatInternal(binderID, 0, null, false, listener);
    }

    @Override
    public void openChat(String binderID, int tab, OnOpenChatListener listener)
            throws MXException.AccountManagerIsNotValid {
        openChatInternal(binderID, tab, null, false, listener);
    }

    /**
     * Builds a BinderFeedVO extra so the chat opens with a target feed. A feed id shorter than 36
     * characters that parses as an integer is zero padded into the UUID layout, for example 42
     * becomes 00000000-0000-0000-0000-000000000042; a short id that does not parse is kept as
     * given.
     */
    @Override
    public void openChat(String binderID, String feedId, int tab, OnOpenChatListener listener) throws MXException.AccountManagerIsNotValid {
        Bundle extras = new Bundle();
        if (!StringUtils.isEmpty(feedId)) {
            String id = feedId;
            if (feedId.length() < 36) {
                try {
                    id = String.format("00000000-0000-0000-0000-%012d", Integer.valueOf(feedId));
                } catch (NumberFormatException e) {

                }
            }
            // The feed's object id is set to the binder id and its id to the normalized value, and
            // the VO copied from it is stored under the BinderFeedVO key read by the chat screen.
            BinderFeed binderFeed = new BinderFeed();
            binderFeed.setObjectId(binderID);
            binderFeed.setId(id);
            BinderFeedVO feedVO = new BinderFeedVO();
            feedVO.copyFrom(binderFeed);
            extras.putParcelable("BinderFeedVO", Parcels.wrap(feedVO));
        }
        // With an empty feedId the extras bundle is empty but is still passed on.
        openChatInternal(binderID, tab, extras, false, listener);
    }

    /**
     * Returns a status code instead of throwing: 600 when the account manager is not initialized,
     * 50402 for an empty id, 504 once a delete request has been sent for a cached binder, and
     * 50401 when the binder is not cached or no interactor exists. The 504 comes back before the
     * server answers; the outcome is only logged.
     */
    @Override
    public int deleteChat(String binderID) {
        logger.debug("deleteChat(), binderID = " + binderID);
        if (!MXAccountManager.getInstance().isInitialized()) {
            logger.debug("deleteChat() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return 600;
        }

        if (TextUtils.isEmpty(binderID)) {
            return 50402;
        }

        if (userBindersInteractor != null) {
            UserBinder board = findUserBinder(binderID);
            if (board != null) {
                userBindersInteractor.deleteBinder(board, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                    }
                });

                return 504;
            }
        }

        return 50401;
    }

    /**
     * Only detaches and cleans up the binder interactor and clears initialized; the next
     * ensureInitialized builds a new interactor.
     */
    @Override
    public void unlink() {
        logger.debug("unlink()");

        releaseUserBinders();
    }

    /**
     * Reports 600 to the listener when the account manager is not ready; otherwise
     * inviteMembersInternal handles the individual-chat refusal, the member cap and the invite.
     */
    @Override
    public void inviteByUniqueIds(String binderID, List<String> uniqueIds, OnInviteListener listener) {
        if (!MXAccountManager.getInstance().isInitialized()) {
            logger.debug("inviteByUniqueIds() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (listener != null) {
                listener.onInviteFailed(600,
                        "MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            }
            return;
        }

        inviteMembersInternal(binderID, null, uniqueIds, listener);
    }

    /**
     * Sends files to whatever binder the registered ResourceUploader currently names. With no
     * uploader or no binder object nothing happens; for a meet binder each path is shared into the
     * live meet, otherwise each file is uploaded into the uploader's folder under the last path
     * segment, so /sdcard/a/b.pdf uploads as b.pdf. Upload errors are only logged.
     */
    @Override
    public void importLocalFiles(List<String> localFiles) {
        if (localFiles == null || localFiles.isEmpty()) {
            logger.debug("importLocalFiles(): file list empty!");
            return;
        }

        MXUICustomizer.ResourceUploader resourceUploader = MXChatCustomizer.getResourceUploader();
        if (resourceUploader != null) {
            BinderObject binderObject = resourceUploader.getBinderObject();
            if (binderObject == null) {
                logger.debug("importLocalFiles(): binderObject is null!");
                return;
            }
            if (binderObject.getUserBinder().isMeet()) {
                for (String path : localFiles) {
                    LiveMeetManager.getInst().startShareWithFile(path, null);
                }
            } else {
                // One import interactor, bound to the binder, is reused for every file in the
                // list.
                FileImportInteractor fileImportInteractor = new FileImportInteractorImpl();
                fileImportInteractor.init(binderObject);
                for (String path : localFiles) {
                    String filename = FilenameUtils.getName(path);
                    fileImportInteractor.uploadResourceFile(resourceUploader.getBinderFolder(), path, filename,
                            new Interactor.Callback<BinderFile>() {
                                @Override
                                public void onCompleted(BinderFile file) {

                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                                }
                            });
                }
            }
        }
    }

    /**
     * Returns null when the account manager is not ready or the user state is NONE; otherwise a
     * session per binder reported by retrieveBinders, which also refreshes the cache with each of
     * them.
     */
    @Override
    public List<MXGroupChatSession> getGroupChatSessions() {
        logger.debug("getGroupChatSessions()");
        if (!MXAccountManager.getInstance().isInitialized()) {
            logger.debug("getGroupChatSessions() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return null;
        }

        if (isUserNotLoggedIn()) {
            logger.debug("The user is not logged in");
            return null;
        }

        List<MXGroupChatSession> sessions = new ArrayList<>();

        // The list is filled inside the callback and read right after retrieveBinders returns, so
        // the result holds only what the callback added before that call returned.
        List<UserBinder> bindersList = new ArrayList<>();
        if (userBindersInteractor != null) {
            userBindersInteractor.retrieveBinders(false, new Interactor.Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> response) {
                    bindersList.addAll(response);
                    updateBinderCache(new ArrayList<>(response), true);
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }

        if (bindersList != null) {
            for (UserBinder binder : bindersList) {
                sessions.add(toGroupChatSession(binder));
            }
        }

        return sessions;
    }

    /**
     * Returns 0 when not ready or not logged in; otherwise sums getUnreadFeedCount over the
     * binders retrieveBinders delivers, so three binders with 2, 0 and 5 unread give 7. As in
     * getGroupChatSessions, the list is read right after the call and the cache is refreshed.
     */
    @Override
    public int getTotalNumberOfUnreadMessages() {
        if (!MXAccountManager.getInstance().isInitialized()) {
            logger.debug("getTotalNumberOfUnreadMessages() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return 0;
        }

        if (isUserNotLoggedIn()) {
            logger.debug("The user is not logged in");
            return 0;
        }

        List<UserBinder> bindersList = new ArrayList<>();
        if (userBindersInteractor != null) {
            userBindersInteractor.retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> response) {
                    bindersList.addAll(response);
                    updateBinderCache(new ArrayList<>(response), true);
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
        int total = 0;
        if (bindersList != null) {
            for (UserBinder board : bindersList) {
                total += board.getUnreadFeedCount();
            }
        }

        return total;
    }

    /**
     * Starts an unscheduled meet with no org map and no options, then launches LiveMeetActivity
     * once it has started.
     */
    @Override
    public void startMeet(String meetTopic, List<String> emails, List<String> uniqueIds, OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeetWithOrgAndOptions(meetTopic, emails, uniqueIds, null, null, listener, false);
    }

    /**
     * Same start as startMeet, but nothing is launched, leaving the caller to show the meet, for
     * example with createMeetFragment.
     */
    @Override
    public void startMeetForFragment(String meetTopic, List<String> emails, List<String> uniqueIds, OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeetWithOrgAndOptions(meetTopic, emails, uniqueIds, null, null, listener, true);
    }

    /**
     * Activity variant of joinMeetInternal.
     */
    @Override
    public void joinMeet(String meetId, String username, OnJoinMeetListener listener) throws MXSDKException.MeetIsInProgress {
        joinMeetInternal(meetId, username, listener, false);
    }

    /**
     * Reports onJoinMeetFailed when the account manager is not ready and throws MeetIsInProgress
     * if a meet already runs; otherwise LiveMeetManager joins. On success this object is
     * registered on the meet bus so the end-of-meet event reaches onMeetSelfEvent, the listener
     * gets the meet id and URL, the auto-VoIP and auto-video flags are applied and, unless
     * isFragment, LiveMeetActivity is launched. Both outcomes dismiss the progress HUD.
     */
    private void joinMeetInternal(String meetId, String username, OnJoinMeetListener listener, boolean isFragment)
            throws MXSDKException.MeetIsInProgress {
        if (!MXAccountManager.getInstance().isInitialized()) {
            Log.e("MXChatManager", "joinMeet() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (listener != null) {
                listener.onJoinMeetFailed();
            }
            return;
        }

        if (isAMeetingInProgress()) {
            throw new MXSDKException.MeetIsInProgress();
        }

        LiveMeetManager.getInst().joinMeet(meetId, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                MXProgressHUD.dismiss();
                // meetBusRegistered lets unregisterMeetBus skip unregistering when this object was
                // never registered.
                MxMeetBusProvider.register(BelrazoChatSDKImpl.this);
                meetBusRegistered = true;
                if (listener != null) {
                    listener.onJoinMeetDone(meetId, getMeetUrl());
                }
                MXUIFeatureCustomizeConfigure.MeetFlags flags = new MXUIFeatureCustomizeConfigure.MeetFlags();
                flags.autoJoinVOIP = MXUIFeatureConfig.hasAutoJoinVOIP();
                flags.autoStartVideo = MXUIFeatureConfig.hasAutoStartVideo();
                LiveMeetManager.getInst().setMeetFlags(flags);
                if (!isFragment) {
                    joinLiveMeetActivity(ApplicationDelegate.getContext());
                }
            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                MXProgressHUD.dismiss();
                if (listener != null) {
                    listener.onJoinMeetFailed();
                }
            }
        });
    }

    /**
     * Joins without launching LiveMeetActivity; pair with createMeetFragment.
     */
    @Override
    public void joinMeetForFragment(String meetId, String username, OnJoinMeetListener listener) throws MXSDKException.MeetIsInProgress {
        joinMeetInternal(meetId, username, listener, true);
    }

    /**
     * startMeetCore and joinMeetInternal throw MeetIsInProgress whenever this returns true.
     */
    @Override
    public boolean isAMeetingInProgress() {
        return LiveMeetManager.isMeetInProgress();
    }

    @Override
    public String getMeetUrl() {
        return LiveMeetManager.getInst().getMeetUrl();
    }

    @Override
    public String getMeetId() {
        return LiveMeetManager.getInst().getMeetId();
    }

    /**
     * Receives the created, updated and deleted session events from the onUserBinders callbacks;
     * while it is null those callbacks only update the cache and no incoming-meet ring is shown.
     */
    @Override
    public void setGroupChatSessionCallback(MXGroupChatSessionCallback callback) {
        groupChatSessionCallback = callback;
    }

    /**
     * Loads the binder with a new BinderInteractor instead of reading the cache. On load success
     * each member is copied into an MXGroupChatMember and the list is delivered; an empty id or a
     * null binder object reports 506, and load failures pass the interactor's own code and message
     * through. The remaining callback methods do nothing.
     */
    @Override
    public void getChatMembers(final String binderId, final OnGetChatMembersListener listener) {
        if (TextUtils.isEmpty(binderId)) {
            if (listener != null) {
                listener.onGetChatMembersFailed(506,
                        "BinderId is null.");
            }
            return;
        }

        final BinderInteractor binderInteractor = new BinderInteractorImpl();
        BinderInteractor.OnBinderCallback callback = new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean upToDate) {
                if (binderInteractor == null) {
                    if (listener != null) {
                        listener.onGetChatMembersFailed(506,
                                "Load Chat failed.");
                    }
                    return;
                }
                BinderObject binderObject = binderInteractor.getBinder();
                if (binderObject == null) {
                    if (listener != null) {
                        listener.onGetChatMembersFailed(506,
                                "Load Chat failed.");
                    }
                    return;
                }
                List<BinderMember> boardMembers = binderObject.getMembers();
                ArrayList<MXGroupChatMember> memberList = new ArrayList<>();
                for (BinderMember user : boardMembers) {
                    MXGroupChatMember member = new MXGroupChatMember();
                    member.setUniqueId(user.getUniqueId());
                    member.setAvatarPath(user.getPicture2x());
                    member.setFirstName(user.getFirstName());
                    member.setLastName(user.getLastName());
                    member.setStatus(user.getStatus());
                    member.setOrgId(user.getOrgId());
                    memberList.add(member);
                }
                if (listener != null) {
                    listener.onGetChatMembersDone(memberList);
                }
            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long timestamp) {

            }

            @Override
            public void onBinderLoadFailed(int code, String message) {
                logger.error("onBinderLoadFailed called with: code = {}, message = {}", code, message);
                if (listener != null) {
                    listener.onGetChatMembersFailed(code, message);
                }
            }
        };
        // init must come before load so the callback is in place when loading reports back.
        binderInteractor.init(callback);
        binderInteractor.load(binderId);

    }

    /**
     * Synchronous despite the listener: without a listener nothing happens, with no meet running
     * it fails with 700, otherwise each participant is converted by toGroupMeetMember and the list
     * is delivered at once.
     */
    @Override
    public void getMeetMembers(OnGetMeetMembersListener listener) {
        if (listener == null) {
            return;
        }

        if (!LiveMeetManager.isMeetInProgress()) {
            listener.onGetMeetMembersFailed(700, "No meet is in progress!");
            return;
        }

        ArrayList<MXGroupMeetMember> memberList = new ArrayList();
        for (Participant participant : LiveMeetManager.getInst().getAllParticipants()) {

            MXGroupMeetMember member = toGroupMeetMember(participant);
            memberList.add(member);
        }

        listener.onGetMeetMembersDone(memberList);
    }

    /**
     * Returns the top activity held by the account manager, which onActivityChanged keeps current.
     */
    @Override
    public Context getContext() {
        return MXAccountManager.getTopActivity();
    }

    @Override
    public void setBinderEmailHost(String emailHost) {
    }

    /**
     * Tab 0 overload of openChatForFragment.
     */
    @Override
    public void openChatForFragment(String binderId, Bundle extras, OnOpenChatForFragmentListener listener) throws MXException.AccountManagerIsNotValid {
        openChatForFragment(binderId, 0, extras, listener);
    }

    /**
     * Reports 600 when not ready, then runs the normal open checks with openAsFragment true, so no
     * activity starts. On success the cached binder is wrapped as a UserBinderVO under the
     * UserBinderVO key, caller extras are added and a BinderFragment for the tab is returned; a
     * binder not in the cache at that point gives 50102, and any open failure is reported as 501
     * with its original message.
     */
    @Override
    public void openChatForFragment(final String binderId, final int tab, final Bundle extras, final OnOpenChatForFragmentListener listener) throws MXException.AccountManagerIsNotValid {
        if (!MXAccountManager.getInstance().isInitialized()) {
            logger.debug("openChatForFragment() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (listener != null) {
                listener.onOpenChatForFragmentFailed(600,
                        "MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            }
            return;
        }
        logger.info("openChatForFragment: binderId = " + binderId + ", tab = " + tab);
        openChatInternal(binderId, tab, extras, true, new OnOpenChatListener() {
            @Override
            public void onOpenChatSuccess() {
                if (listener != null) {
                    UserBinder userBinder = findUserBinder(binderId);
                    if (userBinder == null) {
                        listener.onOpenChatForFragmentFailed(50102,
                                "Can't find binder with id: " + binderId);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    UserBinderVO value = new UserBinderVO();
                    value.copyFrom(userBinder);
                    bundle.putParcelable("UserBinderVO", Parcels.wrap(value));
                    logger.info("The UserBinderVO objectId: " + value.getObjectId());
                    // putAll runs after the VO is stored, so an extras entry named UserBinderVO
                    // would replace it.
                    if (extras != null) {
                        bundle.putAll(extras);
                    }

                    listener.onOpenChatForFragmentSuccess(binderId, createChatFragment(MXAccountManager.getAppContext(), binderId, tab, bundle));
                }
            }

            @Override
            public void onOpenChatFailed(int errorCode, String message) {
                if (listener != null) {
                    listener.onOpenChatForFragmentFailed(501, message);
                }
            }
        });
    }

    /**
     * Group chat without invitees; see the four-argument overload.
     */
    @Override
    public void createChatForFragment(String topic, OnCreateChatForFragmentListener listener) throws MXException.AccountManagerIsNotValid, MXException.OpenChatEventListenerMissed {
        createChatForFragment(topic, null, null, listener);
    }

    /**
     * Passes a null orgId to the org-aware overload.
     */
    @Override
    public void createIndividualChatForFragment(String calleeUniqueId, OnCreateChatForFragmentListener listener)
            throws MXException.AccountManagerIsNotValid,
            MXException.OpenChatEventListenerMissed {
        createIndividualChatForFragment(calleeUniqueId, null, listener);
    }

    /**
     * Reports 600 when not ready and throws OpenChatEventListenerMissed when MXChatCustomizer has
     * no open-chat listener. The conversation is then found or created without opening it and, on
     * success, a tab-0 BinderFragment is returned whose arguments carry the cached binder as a
     * UserBinderVO. Failures are reported as 500 with the original message.
     */
    @Override
    public void createIndividualChatForFragment(String calleeUniqueId, String orgId,
                                                final OnCreateChatForFragmentListener listener) throws MXException.AccountManagerIsNotValid,
            MXException.OpenChatEventListenerMissed {
        if (!MXAccountManager.getInstance().isInitialized()) {
            logger.debug("createIndividualChatForFragment() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (listener != null) {
                listener.onCreateChatForFragmentFailed(600,
                        "MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            }
            return;
        }

        if (MXChatCustomizer.getOpenChatEventListener() == null) {
            logger.debug("createChatForFragment, the OnCreateChatForFragmentListener callback isn't set before this API");
            throw new MXException.OpenChatEventListenerMissed();
        }
        createIndividualChatInternal(calleeUniqueId, orgId, false, new OnCreateChatListener() {
            @Override
            public void onCreateChatSuccess(String binderID) {
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    UserBinder userBinder = findUserBinder(binderID);
                    UserBinderVO value = new UserBinderVO();
                    value.copyFrom(userBinder);
                    bundle.putParcelable("UserBinderVO", Parcels.wrap(value));
                    listener.onCreateChatForFragmentSuccess(binderID, createChatFragment(MXAccountManager.getAppContext(), binderID, 0, bundle));
                }
            }

            @Override
            public void onCreateChatFailed(int errorCode, String message) {
                if (listener != null) {
                    listener.onCreateChatForFragmentFailed(500, message);
                }
            }
        });
    }

    /**
     * Lets host activities forward back presses: only a BinderFragment handles one, through
     * onBack, and any other fragment returns false so the host can apply its default behaviour.
     */
    @Override
    public boolean onBackPressed(Fragment fragment) {
        if (fragment instanceof BinderFragment) {
            return ((BinderFragment) fragment).onBack();
        }
        return false;
    }

    @Override
    public void sendMsgAll(String msg) {
    }

    @Override
    public void replyMsgTo(String msgId, String msg) {
    }

    /**
     * Org-keyed variant of inviteByUniqueIds; plain unique ids are passed as null.
     */
    @Override
    public void inviteByUniqueIdsWithOrgId(final String binderID, Map<String, List<String>> orgUniqueIdMap,
                                           OnInviteListener listener) {
        if (!MXAccountManager.getInstance().isInitialized()) {
            logger.debug("inviteByUniqueIds() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (listener != null) {
                listener.onInviteFailed(600,
                        "MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            }
            return;
        }

        inviteMembersInternal(binderID, orgUniqueIdMap, null, listener);
    }

    /**
     * Invites the org map into the running meet with no message and no listener, so the outcome is
     * not reported to the caller.
     */
    @Override
    public void inviteParticipants(Map<String, List<String>> orgUniqueIdMap, String message) {
        inviteParticipantsInternal(null, null, orgUniqueIdMap, message, null);
    }

    /**
     * Invites emails and unique ids into the running meet without a listener.
     */
    @Override
    public void inviteParticipants(List<String> emails, List<String> uniqueIds, String message) {
        inviteParticipantsInternal(emails, uniqueIds, null, message, null);
    }

    /**
     * The only meet-invite overload that takes a listener; emails are not accepted here.
     */
    @Override
    public void inviteParticipants(List<String> uniqueIds, Map<String, List<String>> orgUniqueIdMap,
                                   String message, OnInviteListener listener) {
        inviteParticipantsInternal(null, uniqueIds, orgUniqueIdMap, message, listener);
    }

    /**
     * Activity variant of startMeetWithOrgAndOptions that honours the options bundle, including
     * auto recording.
     */
    @Override
    public void startMeet(String meetTopic, List<String> emails, List<String> uniqueIds,
                          Map<String, List<String>> orgUniqueIdMap, Bundle options, OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeetWithOrgAndOptions(meetTopic, emails, uniqueIds, orgUniqueIdMap, options, listener, false);
    }

    /**
     * Starts an unscheduled meet and, once it has started, invites the emails, unique ids and org
     * map through inviteParticipantsInternal with no listener. When the auto-recording option is
     * set, recording moves to RESUMED if paused and to STARTED from any other state except
     * STARTED. Start failures reach the listener as 201 with the underlying message.
     */
    private void startMeetWithOrgAndOptions(final String meetTopic,
                                            final List<String> emails, final List<String> uniqueIds,
                                            final Map<String, List<String>> orgUniqueIdMap, final Bundle options,
                                            final OnStartMeetListener listener, final boolean isFragment)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeetCore(meetTopic, null, emails, uniqueIds, orgUniqueIdMap, options, listener, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                MXProgressHUD.dismiss();
                MxMeetBusProvider.register(BelrazoChatSDKImpl.this);
                // Invites are sent only after the meet exists because inviteParticipantsInternal
                // reports 203 and sends nothing while no meet is in progress.
                inviteParticipantsInternal(emails, uniqueIds,
                        orgUniqueIdMap, null, null);
                meetBusRegistered = true;
                if (options != null && options.getBoolean("local_meet_option_auto_meet_recording", false)) {
                    MxSessionProvider.MxRecordingStatus currentState = LiveMeetManager.getInst().getMxRecordingStatus();
                    if (currentState == MxSessionProvider.MxRecordingStatus.PAUSED) {
                        LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.RESUMED);
                    } else if (currentState != MxSessionProvider.MxRecordingStatus.STARTED) {
                        LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.STARTED);
                    }
                }
                if (listener != null) {
                    listener.onStartMeetDone(meetId, getMeetUrl());
                }
                if (!isFragment) {
                    startLiveMeetActivity(ApplicationDelegate.getContext());
                }
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                MXProgressHUD.dismiss();
                if (listener != null) {
                    listener.onStartMeetFailed(201, errMsg);
                }
            }
        });
    }

    /**
     * Fragment variant of the options start: same flow, no LiveMeetActivity launch.
     */
    @Override
    public void startMeetForFragment(String meetTopic, List<String> emails, List<String> uniqueIds,
                                     Map<String, List<String>> orgUniqueIdMap, Bundle options, OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeetWithOrgAndOptions(meetTopic, emails, uniqueIds, orgUniqueIdMap, options, listener, true);
    }

    /**
     * Activity variant of startMeetWithOrgMapAudio.
     */
    @Override
    public void startMeet(String meetTopic, Map<String, List<String>> orgUniqueIdMap, boolean autoJoinAudio, boolean autoStartDS, OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeetWithOrgMapAudio(meetTopic, orgUniqueIdMap, autoJoinAudio, autoStartDS, listener, false);
    }

    /**
     * Packs the auto-join-audio and autoStartDS flags into an options bundle for startMeetCore,
     * which stores them in the customize UI config. After the start the org map is invited through
     * the public inviteParticipants with no message and no listener, and start failures keep their
     * own code.
     */
    private void startMeetWithOrgMapAudio(final String meetTopic, final Map<String, List<String>> orgUniqueIdMap, boolean autoJoinAudio, boolean autoStartDS, final OnStartMeetListener listener, final boolean isFragment)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        Bundle options = new Bundle();
        options.putBoolean("local_meet_option_auto_join_audio", autoJoinAudio);
        options.putBoolean("local_meet_option_auto_startDS", autoStartDS);
        startMeetCore(meetTopic, null, null, null,
                orgUniqueIdMap, options, listener, new LiveMeetManager.OnMeetStartCallback() {
                    @Override
                    public void onMeetStarted(String meetId) {
                        MXProgressHUD.dismiss();
                        MxMeetBusProvider.register(BelrazoChatSDKImpl.this);
                        inviteParticipants(orgUniqueIdMap, null);
                        meetBusRegistered = true;
                        if (listener != null) {
                            listener.onStartMeetDone(meetId, getMeetUrl());
                        }
                        if (!isFragment) {
                            startLiveMeetActivity(ApplicationDelegate.getContext());
                        }
                    }

                    @Override
                    public void onMeetStartFailed(int errCode, String errMsg) {
                        MXProgressHUD.dismiss();
                        if (listener != null) {
                            listener.onStartMeetFailed(errCode, errMsg);
                        }
                    }
                });
    }

    /**
     * Fragment variant of startMeetWithOrgMapAudio.
     */
    @Override
    public void startMeetForFragment(String meetTopic, Map<String, List<String>> orgUniqueIdMap, boolean autoJoinAudio,
                                     boolean autoStartDS, OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeetWithOrgMapAudio(meetTopic, orgUniqueIdMap, autoJoinAudio, autoStartDS, listener, true);
    }

    /**
     * Activity variant of startMeetWithAudioOptions.
     */
    @Override
    public void startMeet(final String meetTopic, final List<String> emails, final List<String> uniqueIds,
                          final boolean autoJoinAudio, final boolean autoStartDS, final OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeetWithAudioOptions(meetTopic, emails, uniqueIds, autoJoinAudio, autoStartDS, listener, false);
    }


    /**
     * Same flow as startMeetWithOrgMapAudio but with emails and unique ids instead of an org map;
     * startMeetCore also hands the emails to LiveMeetManager.startMeet.
     */
    private void startMeetWithAudioOptions(final String meetTopic, final List<String> emails, final List<String> uniqueIds,
                                           final boolean autoJoinAudio, final boolean autoStartDS, final OnStartMeetListener listener,
                                           final boolean isFragment) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        Bundle options = new Bundle();
        options.putBoolean("local_meet_option_auto_join_audio", autoJoinAudio);
        options.putBoolean("local_meet_option_auto_startDS", autoStartDS);
        startMeetCore(meetTopic, null, emails, uniqueIds,
                null, options, listener, new LiveMeetManager.OnMeetStartCallback() {
                    @Override
                    public void onMeetStarted(String meetId) {
                        MXProgressHUD.dismiss();
                        MxMeetBusProvider.register(BelrazoChatSDKImpl.this);
                        inviteParticipants(emails, uniqueIds, null);
                        meetBusRegistered = true;
                        if (listener != null) {
                            listener.onStartMeetDone(meetId, getMeetUrl());
                        }

                        if (!isFragment) {
                            startLiveMeetActivity(ApplicationDelegate.getContext());
                        }
                    }

                    @Override
                    public void onMeetStartFailed(int errCode, String errMsg) {
                        MXProgressHUD.dismiss();
                        if (listener != null) {
                            listener.onStartMeetFailed(errCode, errMsg);
                        }
                    }
                });
    }

    /**
     * Fragment variant of startMeetWithAudioOptions.
     */
    @Override
    public void startMeetForFragment(final String meetTopic, final List<String> emails, final List<String> uniqueIds,
                                     boolean autoJoinAudio, boolean autoStartDS,
                                     final OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeetWithAudioOptions(meetTopic, emails, uniqueIds, autoJoinAudio, autoStartDS, listener, true);
    }

    /**
     * Starts a new meet from the topic with no options and invites the org map afterwards.
     */
    @Override
    public void startMeet(String meetTopic, Map<String, List<String>> orgUniqueIdMap,
                          OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeetByIdOrTopic(meetTopic, null, orgUniqueIdMap, listener, false);
    }

    /**
     * Starts a scheduled meet found by its session key; the topic is never used on that path.
     */
    @Override
    public void startMeet(String meetID, OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeetByIdOrTopic(null, meetID, null, listener, false);
    }

    /**
     * Shared by topic starts and id starts: a null meetID starts a new meet, otherwise
     * startMeetCore searches the user's meets. After the start only the org map is invited through
     * the public inviteParticipants; with a null map inviteParticipantsInternal still fetches the
     * cap but sends no invite.
     */
    private void startMeetByIdOrTopic(final String meetTopic, final String meetID, final Map<String, List<String>> orgUniqueIdMap,
                                      final OnStartMeetListener listener, final boolean isFragment)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeetCore(meetTopic, meetID, null, null, orgUniqueIdMap, null,
                listener, new LiveMeetManager.OnMeetStartCallback() {
                    @Override
                    public void onMeetStarted(String meetId) {
                        MXProgressHUD.dismiss();
                        MxMeetBusProvider.register(BelrazoChatSDKImpl.this);
                        inviteParticipants(orgUniqueIdMap, null);
                        meetBusRegistered = true;
                        if (listener != null) {
                            listener.onStartMeetDone(meetId, getMeetUrl());
                        }
                        if (!isFragment) {
                            startLiveMeetActivity(ApplicationDelegate.getContext());
                        }
                    }

                    @Override
                    public void onMeetStartFailed(int errCode, String errMsg) {
                        MXProgressHUD.dismiss();
                        if (listener != null) {
                            listener.onStartMeetFailed(errCode, errMsg);
                        }
                    }
                });
    }

    @Override
    public void startMeetForFragment(final String meetTopic, final Map<String, List<String>> orgUniqueIdMap,
                                     final OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeetByIdOrTopic(meetTopic, null, orgUniqueIdMap, listener, true);
    }

    @Override
    public void startMeetForFragment(String meetID, OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeetByIdOrTopic(null, meetID, null, listener, true);
    }

    /**
     * Common entry for every meet start. An uninitialized account manager is reported as 600 to
     * listener, a NONE user state throws Unauthorized and a running meet throws MeetIsInProgress,
     * all before any network call. Options go into the customize UI config, the topic defaults to
     * the _Meet string formatted with the current user's name, and the user cap is fetched so the
     * invitee count can be checked before starting. After the fetch, the limit failure goes to
     * listener as 50201 and other failures go to callStartListener.
     */
    private void startMeetCore(final String meetTopic, final String meetID, final List<String> emails, final List<String> uniqueIds,
                               final Map<String, List<String>> orgUniqueIdMap, final Bundle options,
                               final OnStartMeetListener listener,
                               final LiveMeetManager.OnMeetStartCallback callStartListener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        if (!MXAccountManager.getInstance().isInitialized()) {
            Log.e("MXChatManager", "startMeet() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (listener != null) {
                listener.onStartMeetFailed(600,
                        "MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            }
            return;
        }

        if (isUserNotLoggedIn()) {
            Log.w("MXChatManager", "The user is not logged in");
            throw new MXSDKException.Unauthorized();
        }

        if (isAMeetingInProgress()) {
            throw new MXSDKException.MeetIsInProgress();
        }

        if (options != null) {
            boolean autoJoinAudio = options.getBoolean("local_meet_option_auto_join_audio", false);
            boolean autoStartDS = options.getBoolean("local_meet_option_auto_startDS", false);
            boolean autoRecording = options.getBoolean("local_meet_option_auto_meet_recording", false);
            MXChatCustomizer.getCustomizeUIConfig().setLocalMeetFlags(autoJoinAudio, autoStartDS, autoRecording);
        }

        String topic;
        if (TextUtils.isEmpty(meetTopic)) {
            topic = ApplicationDelegate.getString(R.string._Meet, MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
        } else {
            topic = meetTopic;
        }

        UserCapInteractorImpl.getInstance().fetchUserCap(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                MXProgressHUD.dismiss();
                // Counts every invitee across emails, unique ids and org lists, with null lists
                // counting zero; 1 email, 2 ids and an org map with lists of 3 and null give 6.
                int userSize = 0;
                if (emails != null) {
                    userSize += emails.size();
                }

                if (uniqueIds != null) {
                    userSize += uniqueIds.size();
                }
                if (orgUniqueIdMap != null) {
                    Set<String> keySet = orgUniqueIdMap.keySet();
                    for (String key : keySet) {
                        List<String> list = orgUniqueIdMap.get(key);
                        if (list != null) {
                            userSize += list.size();
                        }
                    }
                }

                // One seat is kept for the host, hence sessionUserMax - 1, and a non-positive max
                // means no limit. With a max of 5, four invitees pass (4 > 4 is false) and five
                // fail.
                long sessionUserMax = UserCapUtil.getSessionUserMax();
                if (sessionUserMax > 0 && userSize > sessionUserMax - 1) {
                    if (MXUICustomizer.getUserActionExceededCallback() != null) {
                        MXUICustomizer.getUserActionExceededCallback().onNumberOfMeetMemberExceeded(sessionUserMax);
                    }
                    if (listener != null) {
                        listener.onStartMeetFailed(50201, "Session User limited exceeded!");
                    }
                    return;
                }

                // The HUD is shown again for the start itself; the start callbacks in the helpers
                // dismiss it.
                if (MXAccountManager.getTopActivity() != null) {
                    MXProgressHUD.show(MXAccountManager.getTopActivity(), false);
                }
                boolean autoRecording = false;
                if (options != null) {
                    autoRecording = options.getBoolean("local_meet_option_auto_meet_recording", false);
                }

                MXUIFeatureCustomizeConfigure.MeetFlags flags = new MXUIFeatureCustomizeConfigure.MeetFlags();
                flags.autoJoinVOIP = MXUIFeatureConfig.hasAutoJoinVOIP();
                flags.autoStartVideo = MXUIFeatureConfig.hasAutoStartVideo();
                LiveMeetManager.getInst().setMeetFlags(flags);

                // A null meetID starts an ad hoc meet; otherwise the first meet binder whose
                // session key equals meetID is started as scheduled, and no match fails with 201
                // through callStartListener.
                if (meetID == null) {
                    LiveMeetManager.getInst().startMeet(topic, emails, autoRecording, callStartListener);
                } else {
                    new UserMeetsInteractorImpl().retrieveMeets(new Interactor.Callback<Collection<UserBinder>>() {
                        @Override
                        public void onCompleted(Collection<UserBinder> response) {
                            UserBinder userBinder = null;
                            for (UserBinder binder: response) {
                                if (binder.isMeet() && meetID.equals(binder.getSessionKey())) {
                                    userBinder = binder;
                                    break;
                                }
                            }

                            if (userBinder != null) {
                                LiveMeetManager.getInst().startScheduledMeet(userBinder, callStartListener);
                            } else {
                                callStartListener.onMeetStartFailed(201,
                                        "Can't find the meet with ID: " + meetID);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            callStartListener.onMeetStartFailed(errorCode, message);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                MXProgressHUD.dismiss();
                if (callStartListener != null) {
                    callStartListener.onMeetStartFailed(201, message);
                }
            }
        });
    }

    /**
     * Launches LiveMeetActivity from a plain Context, which Android requires
     * FLAG_ACTIVITY_NEW_TASK for when it is not an Activity; a null context skips the launch.
     */
    private void startLiveMeetActivity(Context context) {
        Log.d("MXChatManager", "LiveMeetActivity::startLiveMeet()");

        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LiveMeetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Log.d("MXChatManager", "LiveMeetActivity::startLiveMeet() start");
    }

    /**
     * Same launch as startLiveMeetActivity but returns whether it happened; joinMeetInternal
     * ignores the result.
     */
    private boolean joinLiveMeetActivity(Context context) {
        Log.d("MXChatManager", "LiveMeetActivity::joinLiveMeet()");

        if (context == null) {
            return false;
        }

        Intent intent = new Intent(context, LiveMeetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Log.d("MXChatManager", "LiveMeetActivity::joinLiveMeet() end");
        return true;
    }

    /**
     * Creates the group chat and opens it afterwards through openCreatedBinder.
     */
    @Override
    public void createChat(String topic, List<String> uniqueIds, Map<String, List<String>> orgUniqueIdMap,
                           OnCreateChatListener listener) throws MXException.AccountManagerIsNotValid {
        createChatInternal(topic, uniqueIds, orgUniqueIdMap, true, listener);
    }

    /**
     * Finds or creates the conversation and opens it afterwards through openCreatedBinder.
     */
    @Override
    public void createIndividualChat(String calleeUniqueId, String orgId, OnCreateChatListener listener)
            throws MXException.AccountManagerIsNotValid {
        createIndividualChatInternal(calleeUniqueId, orgId, true, listener);
    }

    /**
     * Group counterpart of createIndividualChatForFragment: same 600 report and
     * OpenChatEventListenerMissed check, creation without opening, a tab-0 BinderFragment carrying
     * the cached binder on success and 500 with the original message on failure.
     */
    @Override
    public void createChatForFragment(String topic, List<String> uniqueIds, Map<String, List<String>> orgUniqueIdMap,
                                      final OnCreateChatForFragmentListener listener)
            throws MXException.AccountManagerIsNotValid,
            MXException.OpenChatEventListenerMissed {
        if (!MXAccountManager.getInstance().isInitialized()) {
            logger.debug("createChatForFragment() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (listener != null) {
                listener.onCreateChatForFragmentFailed(600,
                        "MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            }
            return;
        }

        if (MXChatCustomizer.getOpenChatEventListener() == null) {
            logger.debug("createChatForFragment, the OnCreateChatForFragmentListener callback isn't set before this API");
            throw new MXException.OpenChatEventListenerMissed();
        }
        createChatInternal(topic, uniqueIds, orgUniqueIdMap, false, new OnCreateChatListener() {
            @Override
            public void onCreateChatSuccess(String binderID) {
                if (listener != null) {
                    UserBinder userBinder = findUserBinder(binderID);
                    Bundle bundle = new Bundle();
                    UserBinderVO value = new UserBinderVO();
                    value.copyFrom(userBinder);
                    bundle.putParcelable("UserBinderVO", Parcels.wrap(value));
                    listener.onCreateChatForFragmentSuccess(binderID, createChatFragment(MXAccountManager.getAppContext(), binderID, 0, bundle));
                }
            }

            @Override
            public void onCreateChatFailed(int errorCode, String message) {
                if (listener != null) {
                    listener.onCreateChatForFragmentFailed(500, message);
                }
            }
        });
    }

    @Override
    public boolean isHost() {
        return LiveMeetManager.getInst().isHost();
    }

    /**
     * Returns a fixed version literal.
     */
    @Override
    public String getSDKVersion() {
        return "3.4.53";
    }

    /**
     * Does nothing for an empty or uncached id; otherwise the cached binder is marked read and
     * only errors are logged.
     */
    @Override
    public void markAsRead(String binderId) {
        if (TextUtils.isEmpty(binderId)) {
            return;
        }
        UserBinder binder = findUserBinder(binderId);
        if (binder == null) {
            return;
        }
        binder.markAsRead(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {

            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    /**
     * Ends the meet without a listener, so neither a missing meet nor a failure is reported to the
     * caller.
     */
    @Override
    public void endMeet() {
        endMeet(null);
    }

    /**
     * Fails with 203 when no meet runs. On success it posts MeetSelfEvent 257 on the meet bus,
     * which onMeetSelfEvent handles by unregistering and resetting the local meet flags, and then
     * tells the listener; LiveMeetManager.leaveOrEndMeet decides whether the meet is left or
     * ended.
     */
    @Override
    public void endMeet( final OnEndMeetListener listener) {
        logger.info("End meet now.");
        if (!LiveMeetManager.isMeetInProgress()) {
            if (listener != null) {
                listener.onMeetEndFailed(203, "No meet in progress!");
            }
            return;
        }

        // Read before leaving so onMeetEnded receives the id of the meet that was running when
        // endMeet was called.
        final String meetId = LiveMeetManager.getInst().getMeetId();
        LiveMeetManager.getInst().leaveOrEndMeet(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                MxMeetBusProvider.MeetSelfEvent evt = new MxMeetBusProvider.MeetSelfEvent(257);
                MxMeetBusProvider.post(evt);
                logger.info("End meet success");
                if (listener != null) {
                    listener.onMeetEnded(meetId);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                logger.info("End meet failed errorCode:" + error.getErrorCode() + "/errMsg:" + error.getErrorMessage());
                if (listener != null) {
                    listener.onMeetEndFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * Loads the binder with a new BinderInteractor and, once loading succeeds, creates the given
     * tags; load and tag errors are dropped, so the caller gets no result either way.
     */
    @Override
    public void setTags(String binderId, final Map<String, String> tagsMap) {
        final BinderInteractor binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean upToDate) {
                binderInteractor.createTags(tagsMap, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {

                    }

                    @Override
                    public void onError(int errorCode, String message) {

                    }
                });
            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long timestamp) {

            }

            @Override
            public void onBinderLoadFailed(int code, String message) {

            }
        });

        binderInteractor.load(binderId);
    }

    /**
     * Returns a new LiveMeetFragment; pairs with the ForFragment start and join calls, which do
     * not launch LiveMeetActivity.
     */
    @Override
    public Fragment createMeetFragment() {
        return new LiveMeetFragment();
    }

    /**
     * Joins audio only when the VOIP feature is enabled; otherwise it just logs an error.
     */
    @Override
    public void joinVoip() {
        logger.warn("Join VOIP.");
        if (MXUIFeatureConfig.hasVOIP()) {
            LiveMeetManager.getInst().joinAudio(false);
        } else {
            logger.error("No VOIP feature enabled.");
        }
    }

    @Override
    public void leaveVoip() {
        logger.warn("Leave VOIP.");
        LiveMeetManager.getInst().leaveAudio();
    }

    @Override
    public void enableVoiceInMeeting() {
        logger.warn("Enable voice in meeting.");
        LiveMeetManager.getInst().enableVoiceInMeeting();
    }

    @Override
    public void disableVoiceInMeeting() {
        logger.warn("Disable voice in meeting.");
        LiveMeetManager.getInst().disableVoiceInMeeting();
    }

    // ///////////////////////////////////////////////////////////////////////////
    // ActivityTracker.TrackerListener implementation
    // ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onActivityChanged(Activity topActivity) {
        // Keeps MXAccountManager's top activity current, which getContext, the progress HUD and
        // the limit checks read; null activities and an absent manager are ignored.
        logger.debug("onActivityChanged topActivity=" + topActivity);
        if (topActivity == null) {
            return;
        }

        MXAccountManager mgr = MXAccountManager.peekInstance();
        if (mgr != null) {
            mgr.updateTopActivity(topActivity);
        }
    }

    /**
     * Only the return to the foreground matters: it re-reports ActivityTracker's current activity
     * so the top activity is refreshed.
     */
    @Override
    public void onAppStateChanged(boolean isBackground) {
        logger.debug("onAppStateChanged isBackground=" + isBackground);
        if (!isBackground) {
            onActivityChanged(ActivityTracker.getInstance().getCurrentActivity());
        }
    }

    /**
     * Caches the new binders, then, only if a session callback is set, reports each one. A created
     * binder also rings when the app delegate is ready with a context, no meet is in progress, and
     * the binder is a started meet the current user does not own. Because the ring check sits
     * inside the callback branch, nothing rings without a session callback.
     */
    @Override
    public void onUserBindersCreated(List<UserBinder> binders) {
        updateBinderCache(binders, true);
        if (groupChatSessionCallback != null && binders != null) {
            for (UserBinder board : binders) {
                groupChatSessionCallback.onGroupChatSessionCreated(toGroupChatSession(board));
                if (ApplicationDelegate.isInitialized() && ApplicationDelegate.getContext() != null
                        && !LiveMeetManager.isMeetInProgress()
                        && board.isMeetStarted()
                        && board.isMeet() && !board.isOwner()) {
                    RingManager.getInstance().setMeetBoard(board);
                    RingManager.getInstance().showRing(ApplicationDelegate.getContext());
                }
            }
        }
    }

    /**
     * Replaces the cached entries and forwards each binder as an updated session.
     */
    @Override
    public void onUserBindersUpdated(List<UserBinder> binders) {
        updateBinderCache(binders, true);
        if (groupChatSessionCallback != null && binders != null) {
            for (UserBinder board : binders) {
                groupChatSessionCallback.onGroupChatSessionUpdated(toGroupChatSession(board));
            }
        }
    }

    /**
     * Removes the binders from the cache before notifying, so findUserBinder no longer finds them
     * during onGroupChatSessionDeleted.
     */
    @Override
    public void onUserBindersDeleted(List<UserBinder> binders) {
        updateBinderCache(binders, false);
        if (groupChatSessionCallback != null && binders != null) {
            for (UserBinder board : binders) {
                groupChatSessionCallback.onGroupChatSessionDeleted(toGroupChatSession(board));
            }
        }
    }

    /**
     * Maps enabled to mute=false and disabled to mute=true on the cached binder; uncached ids and
     * an absent interactor are ignored and the result is only logged.
     */
    @Override
    public void setBinderNotificationEnabled(String binderID, final boolean notificationEnabled) {
        if (userBindersInteractor != null) {
            UserBinder userBinder = findUserBinder(binderID);
            if (userBinder != null) {
                userBindersInteractor.mute(userBinder, !notificationEnabled, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        logger.debug("setBinderNotificationEnabled success with :" + notificationEnabled);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("setBinderNotificationEnabled failed with :" + message);
                    }
                });
            }
        }
    }

    /**
     * Returns an intent for the caller to start; nothing is launched here.
     */
    @Override
    public Intent getGlobalSearchActivityIntent() {
        logger.debug("getGlobalSearchActivityIntent called.");
        return GlobalSearchActivity.getStartIntent(ApplicationDelegate.getContext());
    }

    /**
     * Builds the public session view of a binder; a null binder gives an empty session. A meet
     * with a session key is identified by that key as meet id, anything else by its binder id. The
     * cover falls back from the binder thumbnail to the branding cover to a PNG written into the
     * cache directory, and an empty meet title becomes the _Meet string with the user's first,
     * last or full name, whichever is first non-empty.
     */
    private MXGroupChatSession toGroupChatSession(UserBinder board) {
        if (board == null) {
            return new MXGroupChatSession();
        }

        MXGroupChatSession session = new MXGroupChatSession();

        String sessionID = board.getBinderId();
        if (board.isMeet() && board.getSessionKey() != null) {
            session.setMeetID(board.getSessionKey());
        } else {
            session.setSessionID(sessionID);
        }

        String coverImagePath = board.getThumbnailPath();
        if (TextUtils.isEmpty(coverImagePath)) {
            coverImagePath = Branding.getInstance().getDefaultBrandingCoverPath();
        }

        if (TextUtils.isEmpty(coverImagePath)) {
            coverImagePath = getDefaultCoverPath();
        }
        session.setCoverImagePath(coverImagePath);

        String topic = BinderUtil.getDisplayTitle(board);
        MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
        UserObject userObject = myProfileInteractor.getCurrentUser();

        // An absent inner binder is replaced by an empty one so the owner, member, myself and
        // last-feed reads below go to an object instead of null.
        InnerBinder innerBinder = board.getInnerBinder() == null ? new InnerBinder() : board.getInnerBinder();

        if (TextUtils.isEmpty(topic) && board.isMeet()) {
            String firstName = userObject.getFirstName();
            if (TextUtils.isEmpty(firstName)) {
                firstName = userObject.getLastName();
            }
            if (TextUtils.isEmpty(firstName)) {
                firstName = userObject.getName();
            }
            session.setTopic(ApplicationDelegate.getString(R.string._Meet, firstName));
        } else {
            session.setTopic(topic);
        }

        session.setOwner(board.isOwner());
        // Session type is 1 for meets and 0 otherwise; host name, owner id and the scheduled flag
        // are filled only for meets, with any non-zero scheduled start time marking a scheduled
        // meet.
        session.setSessionType(board.isMeet()?1:0);
        if (board.isMeet()) {
            BinderMember owner = innerBinder.getOwner();
            String hostName = "";
            if (owner != null) {
                hostName = UserNameUtil.getActorFullName(owner);
            }

            session.setHostName(hostName);
            session.setOwnerUniqueId(owner != null ? owner.getUniqueId() : null);
            if (board.getScheduledStartTime() != 0) {
                session.setScheduledMeet(true);
            } else {
                session.setScheduledMeet(false);
            }
        }
        // Copies up to MAX_GROUP_CHAT_MEMBERS members other than the current user, skipping null
        // entries; with members [me, A, B, C, D, E] the session gets A to D. The list stays null
        // when there is no other member and is left unset when the inner binder has no member
        // list.
        List<BinderMember> users = innerBinder.getMembers();
        BinderMember me = innerBinder.getMyself();
        if (users != null) {
            List<MXGroupChatMember> members = null;
            int currentIndex = 0;
            for (BinderMember user : users) {
                if (user == null) {
                    continue;
                }
                if (!user.isMyself()) {
                    String path = user.getPicture2x();
                    if (members == null) {
                        members = new ArrayList<>(MAX_GROUP_CHAT_MEMBERS);
                    }
                    MXGroupChatMember m = new MXGroupChatMember();
                    m.setUniqueId(user.getUniqueId());
                    m.setFirstName(user.getFirstName());
                    m.setLastName(user.getLastName());
                    m.setAvatarPath(path);
                    m.setStatus(user.getStatus());
                    m.setOrgId(user.getOrgId());
                    members.add(m);
                    currentIndex++;
                }
                if (currentIndex >= MAX_GROUP_CHAT_MEMBERS) {
                    break;
                }
            }
            session.setMembers(members);
        }

        // With no last feed, or when feeds before joining are hidden and the user joined after the
        // last feed, no preview is set and the time falls back to the binder's update time.
        // Otherwise the preview is the actor name followed by ": " for comments or " " for other
        // types, then the comment text, a fixed string for feed types 260 and 230, or the binder's
        // last-feed description.
        BinderFeed lastFeedObject = innerBinder.getLastFeed();
        long joinedTime = me.getCreatedTime();
        boolean hideFeedBeforeJoin = MXUICustomizer.isHideChatFeedsBeforeJoined();
        long lastFeedTimeStamp = lastFeedObject != null ? lastFeedObject.getTimestamp() : 0;
        // Example: joined at 2000, last feed at 1500 and hiding on gives 2000 > 1500, so the
        // preview is hidden; a feed at 2500 would be shown.
        if (lastFeedObject == null || (hideFeedBeforeJoin && joinedTime > lastFeedTimeStamp)) {
            session.setLastFeedContent(null);
            session.setLastFeedTimeStamp(board.getUpdatedTime());
        } else {
            int feedType = lastFeedObject.getType();
            String actorName = BinderFeedUtil.getActorName(lastFeedObject);

            if (feedType == MxBinderSdk.FEED_COMMENT) {
                actorName = String.format("%s: ", actorName);
            } else {
                actorName = String.format("%s ", actorName);
            }

            StringBuffer content = new StringBuffer();
            content.append(actorName);
            if (feedType == MxBinderSdk.FEED_COMMENT) {
                BinderComment comment = lastFeedObject.getBinderComment();
                if (comment != null) {
                    content.append(comment.getText());
                    session.setLastFeedContent(content.toString());
                } else {
                    session.setLastFeedContent(null);
                }
            } else if (feedType == 260) {
                content.append(ApplicationDelegate.getString(R.string.commented_on_a_page_));
                session.setLastFeedContent(content.toString());
            } else if (feedType == 230) {
                content.append(ApplicationDelegate.getString(R.string.annotated_a_page_));
                session.setLastFeedContent(content.toString());
            } else {
                // An empty description gives an empty preview without the actor name; for a
                // non-empty one the description is fetched again and appended.
                if (TextUtils.isEmpty(BinderFeedUtil.getLastFeedDescription(board))) {
                    session.setLastFeedContent("");
                }else {
                    content.append(BinderFeedUtil.getLastFeedDescription(board));
                    session.setLastFeedContent(content.toString());
                }
            }

            session.setLastFeedTimeStamp(lastFeedTimeStamp);
            session.setLastFeedType(lastFeedObject.getType());
        }

        // A zero time from either branch, such as a feed with timestamp 0, is replaced by the
        // binder's creation time.
        if (session.getLastFeedTimeStamp() == 0) {
            session.setLastFeedTimeStamp(board.getCreatedTime());
        }

        session.setUnreadMessageCount(board.getUnreadFeedCount());

        // Tags are copied into a name-to-value map only when at least one exists; for a repeated
        // name the later tag's value wins.
        List<BinderTag> allBoardTags = board.getTags();
        if (allBoardTags.size() > 0) {
            HashMap<String, String> tagsMap = new HashMap<>();
            for(BinderTag tag : allBoardTags) {
                tagsMap.put(tag.getName(), tag.getValue());
            }
            session.setBoardTags(tagsMap);
        }

        // A category info object is always set, left at its defaults when the binder has no
        // category.
        MXGroupChatSession.SessionCategoryInfo categoryInfo = new MXGroupChatSession.SessionCategoryInfo();
        UserCategory uc = board.getCategory();
        if (uc != null) {
            categoryInfo.setIsDefault(uc.isDefault());
            categoryInfo.setName(uc.getName());
            categoryInfo.setId(uc.getSequence());
        }
        session.setCategoryInfo(categoryInfo);

        session.setMuted(board.isNotificationOff());

        // The draft is read from GlobalSettings under C_ plus the binder id, for example C_abc for
        // binder abc.
        String key = String.format("C_%s", board.getBinderId());
        String draft = GlobalSettings.read(key, null);
        session.setChatDraft(draft);
        return session;
    }

    /**
     * Looks an id up in the cache only; an empty id, an empty or absent cache or an unknown id
     * gives null. A hit counts only if the stored binder's own id ends with the requested id, so
     * an entry whose id does not end with its key is treated as not found.
     */
    private UserBinder findUserBinder(String binderId) {
        if (TextUtils.isEmpty(binderId)) {
            return null;
        }
        if (userBinderMap != null && userBinderMap.size() > 0) {
            UserBinder binder = userBinderMap.get(binderId);
            if (binder != null && binder.getBinderId().endsWith(binderId)) {
                return binder;
            }
        }
        return null;
    }

    /**
     * Core of every open path. It throws AccountManagerIsNotValid when not initialized or when no
     * account manager instance exists, and keeps the listener in openChatListener. A linked
     * account reports 50101 for an empty id; for a binder not in the cache 50104, 50103 or 50102
     * depending on whether the user is not logged in, offline or neither; 50105 for a meet;
     * otherwise it navigates to the chat unless openAsFragment and reports success. An unlinked
     * account is linked first and the same call repeated, or 105 reported when linking fails.
     */
    private void openChatInternal(final String boardId, final int tab, final Bundle extras, final boolean openAsFragment,
                                  final OnOpenChatListener listener) throws MXException.AccountManagerIsNotValid {
        logger.debug("openChat(), binderID=" + boardId);
        if (!MXAccountManager.getInstance().isInitialized()) {
            logger.debug("openChat() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            throw new MXException.AccountManagerIsNotValid();
        }
        openChatListener = listener;
        MXAccountManager acctMgr = requireAccountManager();
        if (acctMgr.isLinked()) {
            // currentBinderId is updated before validation, so it holds the requested id even when
            // the open then fails.
            currentBinderId = boardId;

            logger.debug("openChat() with boardId and callback");
            if (TextUtils.isEmpty(boardId)) {
                logger.error("openChat(), binder id is empty");
                if (openChatListener != null) {
                    openChatListener.onOpenChatFailed(50101, "binder_id is null!");
                }
                return;
            }

            UserBinder board = findUserBinder(boardId);
            if (board == null) {
                logger.error("openChat(), binder not loaded");
                // Without a listener a binder not in the cache is only logged.
                if (openChatListener == null) {
                    return;
                }
                if (isUserNotLoggedIn()) {
                    openChatListener.onOpenChatFailed(50104,
                            "User is NOT login!");
                } else if (isUserOffline()) {
                    openChatListener.onOpenChatFailed(50103,
                            "User is offline!");
                } else {
                    openChatListener.onOpenChatFailed(50102,
                            "Binder with binder_id is not found!");
                }

                return;
            }

            if (board.isMeet()) {
                if (openChatListener != null) {
                    openChatListener.onOpenChatFailed(50105, "Binder is a meet!");
                }
                return;
            }
            if (!openAsFragment) {
                UserBinderVO value = new UserBinderVO();
                value.copyFrom(board);
                Navigator.navigateToChat(ApplicationDelegate.getContext(), value, tab, extras);
            }
            if (openChatListener != null) {
                openChatListener.onOpenChatSuccess();
            }
        } else {
            acctMgr.linkAccount(new MXAccountManager.MXAccountLinkListener() {
                @Override
                public void onLinkAccountDone(boolean bSuccess) {
                    if (bSuccess) {
                        try {
                            // The retry passes the original listener, which openChatInternal
                            // stores again; an exception here can only be printed.
                            openChatInternal(boardId, tab, extras, openAsFragment, listener);
                        } catch (MXException.AccountManagerIsNotValid e) {
                            e.printStackTrace();
                        }
                    } else {
                        // login fail
                        if (listener != null) {
                            listener.onOpenChatFailed(105, "login failed");
                        }
                    }
                }
            });
        }
    }

    /**
     * Turns a null peekInstance result into AccountManagerIsNotValid so callers always receive a
     * non-null manager.
     */
    private MXAccountManager requireAccountManager() throws MXException.AccountManagerIsNotValid {
        MXAccountManager mgr = MXAccountManager.peekInstance();
        if (mgr == null) {
            throw new MXException.AccountManagerIsNotValid();
        }
        return mgr;
    }

    /**
     * Each of these three checks compares the binder SDK's user state with one value, so
     * isUserOnline is false for every state but ONLINE.
     */
    private boolean isUserOnline() {
        return SdkFactory.getBinderSdk().getUserState() == MxBinderSdk.UserState.ONLINE;
    }

    private boolean isUserOffline() {
        return SdkFactory.getBinderSdk().getUserState() == MxBinderSdk.UserState.OFFLINE;
    }

    private boolean isUserNotLoggedIn() {
        return SdkFactory.getBinderSdk().getUserState() == MxBinderSdk.UserState.NONE;
    }

    /**
     * Opens a newly created or found non-meet binder by calling the open-chat listener registered
     * with MXChatCustomizer with target view 0, after recording the id and dismissing the HUD.
     * Null binders and meets are ignored, and without a registered listener nothing opens.
     */
    private void openCreatedBinder(UserBinder binder) {
        if (binder != null && !binder.isMeet()) {
            currentBinderId = binder.getBinderId();
            logger.debug(String.format("openCreatedBinder(), binder id: %s", currentBinderId));

            MXProgressHUD.dismiss();
            if (MXChatCustomizer.getOpenChatEventListener() != null) {
                Bundle args = new Bundle();
                args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
                MXChatCustomizer.getOpenChatEventListener().intentToOpenBinder(currentBinderId, args);
            }
        }
    }

    /**
     * Invites into an existing chat. A non-null listener replaces inviteListener, which then
     * receives the outcome; individual chats are refused with 502. After the user cap is fetched,
     * the owner of the cached binder is held to boardUsersMax - 1 invitees, with the exceeded
     * callback or 50201 on overflow; non-owners skip the check. The invite itself goes through the
     * user-binder interactor with the cached binder, and its errors are reported as 502.
     */
    private void inviteMembersInternal(final String binderID, final Map<String, List<String>> orgUniqueIdMap,
                                       final List<String> uniqueIds, final OnInviteListener listener) {
        logger.debug("inviteMembers(), binderID: " + binderID + ", uniqueIds = " + uniqueIds
                + ", listener = " + listener);

        if (listener != null) {
            inviteListener = listener;
        }

        if (rejectIfIndividualChat(binderID, listener)) {
            return;
        }

        UserCapInteractorImpl.getInstance().fetchUserCap(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                MXProgressHUD.dismiss();
                UserBinder board = findUserBinder(binderID);
                if (board != null && board.isOwner()) {
                    int userNum = 0;
                    if (uniqueIds != null) {
                        userNum += uniqueIds.size();
                    }
                    if (orgUniqueIdMap != null) {
                        Set<String> keySet = orgUniqueIdMap.keySet();
                        for (String key : keySet) {
                            userNum += orgUniqueIdMap.get(key).size();
                        }
                    }
                    // With a board max of 10, nine invitees pass (9 < 9 is false) and ten fail; a
                    // non-positive max means no limit.
                    long boardUsersMax = UserCapUtil.getBoardUsersMax();
                    if (boardUsersMax > 0 && (boardUsersMax - 1) < userNum) {
                        if (MXUICustomizer.getUserActionExceededCallback() != null) {
                            MXUICustomizer.getUserActionExceededCallback().onNumberOfChatMemberExceeded();
                        } else if (inviteListener != null) {
                            inviteListener.onInviteFailed(50201, "Exceeded max user limit!");
                        }
                        return;
                    }
                }

                if (userBindersInteractor != null) {
                    InviteesVO vo = new InviteesVO();
                    vo.setUniqueIds(uniqueIds);
                    vo.setOrgIds(orgUniqueIdMap);
                    userBindersInteractor.inviteMembers(board, vo, 200,
                            null, false, true, new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    if (inviteListener != null) {
                                        inviteListener.onInviteSuccess();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                                    if (inviteListener != null) {
                                        inviteListener.onInviteFailed(502, message);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                MXProgressHUD.dismiss();
                if (listener != null) {
                    listener.onInviteFailed(502, message);
                }
            }
        });

        // The HUD is shown after the fetch has been started, and both fetch callbacks dismiss it.
        if (MXAccountManager.getTopActivity() != null) {
            MXProgressHUD.show(MXAccountManager.getTopActivity(), false);
        }
    }

    /**
     * Relies on isIndividualChat, which reads the cache, so an uncached binder is never refused
     * here.
     */
    private boolean rejectIfIndividualChat(String binderId, OnInviteListener listener) {
        if (isIndividualChat(binderId)) {
            logger.debug("Invitation on individual binder is forbidden.");
            if (listener != null) {
                listener.onInviteFailed(502,
                        "Invitation on individual binder is forbidden.");
            }
            return true;
        }

        return false;
    }

    /**
     * Builds a BinderFragment through Fragment.instantiate, uses the delegate context when none is
     * given, and adds the tab as arg_jump_to_tab to the supplied arguments, creating a bundle when
     * they are null; a supplied bundle is changed in place.
     */
    private Fragment createChatFragment(Context context, String binderId, int tab, Bundle args) {
        if (context == null) {
            context = ApplicationDelegate.getContext();
        }

        Fragment fragment = Fragment.instantiate(context, BinderFragment.class.getName());
        // set arguments
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("arg_jump_to_tab", tab);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Creates a group binder. It throws when the account manager is not initialized or absent,
     * shows an alert and returns without calling the listener when the user is not online, and
     * links the account first when needed. For a linked account it fetches the user cap, holds the
     * invitee count to boardUsersMax - 1, creates the binder with the topic or an empty one,
     * optionally opens it, reports success and then invites the members.
     */
    private void createChatInternal(final String topic, final List<String> uniqueIds,
                                    final Map<String, List<String>> orgUniqueIdMap, final boolean openAfterCreated,
                                    final OnCreateChatListener listener)
            throws MXException.AccountManagerIsNotValid {
        if (!MXAccountManager.getInstance().isInitialized()) {
            logger.error("createChat() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            throw new MXException.AccountManagerIsNotValid();
        }

        if (!isUserOnline()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Can_t_create_a_new_binder_when_you_are_offline),
                    null);
            return;
        }

        MXAccountManager acctMgr = requireAccountManager();
        if (acctMgr == null) {
            throw new MXException.AccountManagerIsNotValid();
        }
        if (acctMgr.isLinked()) {
            // The HUD stays up until the binder is created, or until the limit check, a missing
            // interactor or a failed fetch dismisses it.
            if (MXAccountManager.getTopActivity() != null) {
                MXProgressHUD.show(MXAccountManager.getTopActivity(), false);
            }
            UserCapInteractorImpl.getInstance().fetchUserCap(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.debug("createChat(), account is linked");
                    String localTopic = topic;
                    // Counts unique ids plus every org list, skipping null lists; 2 ids and an org
                    // map {o1: 3 ids} give 5, which passes a board max of 6 (5 < 5 is false) and
                    // fails a max of 5.
                    int idsNum = 0;
                    if (uniqueIds != null) {
                        idsNum += uniqueIds.size();
                    }
                    if (orgUniqueIdMap != null && !orgUniqueIdMap.isEmpty()) {
                        Set<String> keySet = orgUniqueIdMap.keySet();
                        for (String key : keySet) {
                            List<String> ids = orgUniqueIdMap.get(key);
                            if (ids != null) {
                                idsNum += ids.size();
                            }
                        }
                    }
                    long boardUsersMax = UserCapUtil.getBoardUsersMax();
                    if (boardUsersMax > 0 && (boardUsersMax - 1) < idsNum) {
                        if (MXUICustomizer.getUserActionExceededCallback() != null) {
                            MXUICustomizer.getUserActionExceededCallback().onNumberOfChatMemberExceeded();
                        } else if (inviteListener != null) {
                            inviteListener.onInviteFailed(50201, "Exceeded max user limit!");
                        }
                        MXProgressHUD.dismiss();
                        return;
                    }
                    if (TextUtils.isEmpty(topic)) {
                        localTopic = "";
                    }

                    if (userBindersInteractor == null) {
                        logger.error("createChat(), userBindersInteractor is null");
                        MXProgressHUD.dismiss();
                        return;
                    }

                    // createChatListener is one field shared across calls, so success is reported
                    // to whichever listener was stored most recently.
                    createChatListener = listener;
                    userBindersInteractor.createBinder(localTopic, new Interactor.Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder response) {
                            MXProgressHUD.dismiss();
                            if (openAfterCreated) {
                                openCreatedBinder(response);
                            }

                            if (createChatListener != null) {
                                createChatListener.onCreateChatSuccess(response.getBinderId());
                            }

                            // Invitations follow the success report, so the caller hears of the
                            // binder before members are added; invite errors are only logged.
                            if (userBindersInteractor != null && (uniqueIds != null || orgUniqueIdMap != null)) {
                                InviteesVO vo = new InviteesVO();
                                vo.setUniqueIds(uniqueIds);
                                vo.setOrgIds(orgUniqueIdMap);
                                userBindersInteractor.inviteMembers(response, vo, 200, null, true, true, new Interactor.Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void response) {

                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);

                            MXProgressHUD.dismiss();
                            createChatListener = null;
                            if (listener != null) {
                                listener.onCreateChatFailed(500, message);
                            }
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String message) {
                    MXProgressHUD.dismiss();
                    if (listener != null) {
                        listener.onCreateChatFailed(500, message);
                    }
                }
            });
        } else {
            acctMgr.linkAccount(new MXAccountManager.MXAccountLinkListener() {
                @Override
                public void onLinkAccountDone(boolean bSuccess) {
                    if (bSuccess) {
                        try {
                            // The retry goes through createChat, which opens the binder after
                            // creation whatever openAfterCreated was.
                            createChat(topic, uniqueIds, orgUniqueIdMap, listener);
                        } catch (MXException.AccountManagerIsNotValid e) {
                            e.printStackTrace();
                        }
                    } else {
                        // login fail
                        if (listener != null) {
                            listener.onCreateChatFailed(500, "login failed");
                        }
                    }
                }
            });
        }

    }

    /**
     * Finds or starts a one-to-one conversation. The callee and the current user go into one
     * InviteesVO, by org when an org id applies and by unique id otherwise. Existing conversations
     * for that pair are looked up first and the first one is reused; only when none is found is a
     * new conversation started, with the HUD shown. Offline users get an alert and no callback, an
     * empty callee reports 500, and an unlinked account is linked and the public
     * createIndividualChat repeated.
     */
    private void createIndividualChatInternal(final String calleeUniqueId, final String orgId,
                                              final boolean openAfterCreate,
                                              final OnCreateChatListener listener)
            throws MXException.AccountManagerIsNotValid {
        if (!MXAccountManager.getInstance().isInitialized()) {
            logger.debug("createIndividualChat() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            throw new MXException.AccountManagerIsNotValid();
        }

        if (!isUserOnline()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Can_t_create_a_new_binder_when_you_are_offline),
                    null);
            return;
        }

        MXAccountManager acctMgr = requireAccountManager();
        if (acctMgr == null) {
            throw new MXException.AccountManagerIsNotValid();
        }

        if (acctMgr.isLinked()) {
            createChatListener = listener;

            if (TextUtils.isEmpty(calleeUniqueId)) {
                logger.debug("Empty calleeUniqueId.");
                if (listener != null) {
                    listener.onCreateChatFailed(500, "Empty calleeUniqueId");
                }

                return;
            }
            if (userBindersInteractor != null) {
                final List<UserBinder> conversations = new ArrayList<>();

                MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
                String myUniqueId = profileInteractor.getCurrentUser().getUniqueId();
                String myOrgId = profileInteractor.getOrgId();

                InviteesVO inviteesVO = new InviteesVO();
                Map<String, List<String>> orgUniqueIds = new HashMap<>();
                List<String> mapUniqueIds = new ArrayList<>();
                List<String> uniqueIds = new ArrayList<>();

                // With callee c in org X and user u also in X the map holds X -> [c, u]; with u in
                // org Y it holds X -> [c] and Y -> [u]; with no org on either side both go into
                // the plain unique id list.
                if (!TextUtils.isEmpty(orgId)) {
                    mapUniqueIds.add(calleeUniqueId);
                    orgUniqueIds.put(orgId, mapUniqueIds);
                } else {
                    uniqueIds.add(calleeUniqueId);
                }

                if (!TextUtils.isEmpty(myOrgId)) {
                    if (TextUtils.equals(orgId, myOrgId)) {
                        mapUniqueIds.add(myUniqueId);
                        orgUniqueIds.put(myOrgId, mapUniqueIds);
                    } else {
                        List<String> myUniqueIds = new ArrayList<>();
                        myUniqueIds.add(myUniqueId);
                        orgUniqueIds.put(myOrgId, myUniqueIds);
                    }
                } else {
                    uniqueIds.add(myUniqueId);
                }

                // Empty collections are left unset on the VO instead of being passed as empty.
                if (!orgUniqueIds.isEmpty()) {
                    inviteesVO.setOrgIds(orgUniqueIds);
                }

                if (!uniqueIds.isEmpty()) {
                    inviteesVO.setUniqueIds(uniqueIds);
                }

                // Check if there is already one on one chat existing
                userBindersInteractor.retrieveConversations(inviteesVO, new Interactor.Callback<List<UserBinder>>() {
                    @Override
                    public void onCompleted(List<UserBinder> response) {
                        conversations.clear();
                        conversations.addAll(response);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                    }
                });
                // The decision uses whatever the retrieval callback added before
                // retrieveConversations returned; an empty list, including after a retrieval
                // error, leads to a new conversation.
                if (conversations != null && !conversations.isEmpty()) {
                    logger.debug("Existing individual chat found so return the old one, calleeUniqueId: " + calleeUniqueId);
                    UserBinder existBinder = conversations.get(0);
                    if (openAfterCreate) {
                        openCreatedBinder(existBinder);
                    }
                    if (createChatListener != null) {
                        createChatListener.onCreateChatSuccess(existBinder.getBinderId());
                    }
                } else {
                    // Start a new conversation
                    if (MXAccountManager.getTopActivity() != null) {
                        MXProgressHUD.show(MXAccountManager.getTopActivity(), false);
                    }
                    userBindersInteractor.startConversation(inviteesVO, new Interactor.Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder response) {
                            MXProgressHUD.dismiss();
                            if (openAfterCreate) {
                                openCreatedBinder(response);
                            }
                            if (createChatListener != null) {
                                createChatListener.onCreateChatSuccess(response.getBinderId());
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                            if (createChatListener != null) {
                                createChatListener.onCreateChatFailed(500, "Create individual chat failed.");
                            }
                            MXProgressHUD.dismiss();
                        }
                    });
                }
            }
        } else {
            logger.debug("User is not linked and try to link...");
            acctMgr.linkAccount(new MXAccountManager.MXAccountLinkListener() {
                @Override
                public void onLinkAccountDone(boolean bSuccess) {
                    if (bSuccess) {
                        try {
                            // Retries through the public createIndividualChat, which opens the
                            // conversation after creation whatever openAfterCreate was.
                            createIndividualChat(calleeUniqueId, orgId, listener);
                        } catch (MXException.AccountManagerIsNotValid accountManagerIsNotValid) {
                            logger.debug("Can't create one on one chat.", accountManagerIsNotValid);
                        }
                    } else {
                        // login fail
                        if (listener != null) {
                            logger.debug("Can't create one on one chat because of login failed.");
                            listener.onCreateChatFailed(500, "login failed");
                        }
                    }
                }
            });
        }
    }

    /**
     * Invites people into the running meet. An uninitialized account manager gives 110 and no
     * running meet gives 203. Otherwise the session owner's cap is fetched and the new invitees
     * plus the participants already joined are held to the session maximum; within the limit the
     * invite is sent only when at least one list is non-empty, with the HUD shown for it.
     */
    private void inviteParticipantsInternal(List<String> emails, List<String> uniqueIds,
                                            Map<String, List<String>> orgUniqueIds, final String message,
                                            final OnInviteListener listener) {
        Log.d("MXChatManager", "inviteParticipants(), emails: " + emails + ", uniqueIds = " + uniqueIds + ", message = " + message);
        if (!MXAccountManager.getInstance().isInitialized()) {
            Log.e("MXChatManager", "inviteParticipants() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (listener != null) {
                listener.onInviteFailed(110, "MXAccountManager isn't initialized, please wait " +
                        "for and check the API:isInitialized.");
            }
            return;
        }
        final LiveMeetManager liveMeetManager = LiveMeetManager.getInst();
        if (liveMeetManager != null && LiveMeetManager.isMeetInProgress()) {
            String sessionId = LiveMeetManager.getInst().getMeetId();
            UserCapInteractorImpl.getInstance().fetchSessionOwnerCap(sessionId, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                    MXProgressHUD.dismiss();
                    long sessionUserMax = UserCapUtil.getSessionUserMaxValue();
                    // Example: a max of 10 with 3 joined participants and 8 new invitees gives 11
                    // > 10, so the invite is refused; 7 invitees give exactly 10 and pass. The max
                    // is compared directly, without the -1 used in startMeetCore.
                    int attendeeNum = 0;
                    if (emails != null) {
                        attendeeNum += emails.size();
                    }
                    if (uniqueIds != null) {
                        attendeeNum += uniqueIds.size();
                    }
                    if (orgUniqueIds != null) {
                        Set<String> keySet = orgUniqueIds.keySet();
                        for (String key: keySet) {
                            List<String> list = orgUniqueIds.get(key);
                            if (list != null) {
                                attendeeNum += list.size();
                            }
                        }
                    }

                    // Count the participants who have already joined
                    for (Participant participant : liveMeetManager.getAllParticipants()) {
                        if (participant != null && participant instanceof SessionRoster) {
                            SessionRoster roster = (SessionRoster) participant;
                            if (roster.getInvitedState() == SessionRoster.InviteState.JOINED) {
                                attendeeNum += 1;
                            }
                        }
                    }

                    // The exceeded callback, when registered, replaces the listener report; the
                    // refusal is logged either way.
                    if (sessionUserMax > 0 && attendeeNum > sessionUserMax) {
                        if (MXUICustomizer.getUserActionExceededCallback() != null) {
                            MXUICustomizer.getUserActionExceededCallback().onNumberOfMeetMemberExceeded(sessionUserMax);
                        } else {
                            if (listener != null) {
                                listener.onInviteFailed(502,
                                        "inviteParticipants(), Number of meet members exceeded.");
                            }
                        }
                        Log.e("MXChatManager", "inviteParticipants(), Number of meet members exceeded.");
                        return;
                    }
                    if (MXAccountManager.getTopActivity() != null) {
                        MXProgressHUD.show(MXAccountManager.getTopActivity(), false);
                    }
                    if ((emails != null && !emails.isEmpty())
                            || (uniqueIds != null && !uniqueIds.isEmpty())
                            || (orgUniqueIds != null && !orgUniqueIds.isEmpty())) {
                        LiveMeetManager.getInst().inviteToMeet(emails, null, uniqueIds, null, orgUniqueIds,
                                message, new ApiCallback<Void>() {
                                    @Override
                                    public void onCompleted(Void response) {
                                        if (listener != null) {
                                            listener.onInviteSuccess();
                                        }
                                        MXProgressHUD.dismiss();
                                    }

                                    @Override
                                    public void onFailed(SessionError error) {
                                        logger.error("onError called with: errorCode = {}, message = {}", error.getErrorCode(), message);
                                        MXProgressHUD.dismiss();
                                        // Error codes UserCapUtil recognises as meet-limit errors
                                        // are not passed to the listener; other failures are
                                        // reported as 502 carrying the invitation message given to
                                        // this method.
                                        if (!UserCapUtil.checkMeetLimitationErrorCode(error.getErrorCode())) {
                                            if (listener != null) {
                                                listener.onInviteFailed(502,
                                                        message);
                                            }
                                        }
                                    }
                                });
                    } else {
                        MXProgressHUD.dismiss();
                    }
                }

                // A failed cap fetch is reported as 500 with its message.
                @Override
                public void onError(int errorCode, String message) {
                    if (listener != null) {
                        listener.onInviteFailed(500, message);
                    }
                }
            });

        } else {
            if (listener != null) {
                listener.onInviteFailed(203, "No meet in progress");
            }
        }
    }

    /**
     * The flag makes a second call, or a call when this object was never registered, a no-op.
     */
    private void unregisterMeetBus() {
        if (meetBusRegistered) {
            MxMeetBusProvider.unregister(this);
            meetBusRegistered = false;
        }
    }

    /**
     * Bus handler registered by the meet start and join callbacks. Event 257, which endMeet posts
     * after a successful leave or end, unregisters this object, resets the local meet flags stored
     * by startMeetCore and tells endMeetListener when one is set; other ids are ignored.
     */
    @Subscribe
    public void onMeetSelfEvent(MxMeetBusProvider.MeetSelfEvent event) {
        int id = event.getId();
        switch (id) {
            case 257:
                unregisterMeetBus();
                MXChatCustomizer.getCustomizeUIConfig().resetLocalMeetFlags();
                if (endMeetListener != null) {
                    endMeetListener.onMeetEnded(getMeetId());
                }
                break;
            default:
        }
    }

    /**
     * Only SessionRoster participants carry identity, invite state (as the enum ordinal), avatar
     * and org; any other participant, or null, yields an empty member.
     */
    private MXGroupMeetMember toGroupMeetMember(Participant participant) {
        MXGroupMeetMember member = new MXGroupMeetMember();

        if (participant != null && participant instanceof SessionRoster) {
            SessionRoster roster = (SessionRoster) participant;
            member.setIdentifyId(roster.getIdentifyId());
            member.setInviteState(roster.getInvitedState().ordinal());
            member.setAvatarPath(roster.getAvatar2x());
            member.setOrgId(roster.getOrgId());
        }
        return member;
    }

    /**
     * Writes the bundled default thumbnail as default_binder_cover.png in the cache directory so
     * callers get a file path. An existing file is reused; otherwise the bitmap is written as PNG,
     * a lossless format for which Android ignores the quality value of 100. The path is returned
     * whether or not the write succeeded.
     */
    private String getDefaultCoverPath() {
        Resources resources = ApplicationDelegate.getContext().getResources();
        String realPath = ApplicationDelegate.getContext().getCacheDir().getPath() + "/default_binder_cover.png";
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.home_default_thumb_image);

        File file = new File(realPath);
        if (file.exists()) {
            return realPath;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            logger.error("Error when compress bitmap.");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {

                }
            }
        }

        return realPath;
    }

    /**
     * False until initialize gets past the NONE user check; releaseUserBinders resets it so
     * ensureInitialized sets up again.
     */
    private boolean initialized = false;

    /**
     * Last binder id requested through openChatInternal on a linked account or opened by
     * openCreatedBinder.
     */
    private String currentBinderId;

    /**
     * One slot shared by group and individual creation; each linked create call overwrites it and
     * createChatInternal clears it when binder creation fails.
     */
    private OnCreateChatListener createChatListener;

    /**
     * Set on every openChatInternal call, including the retry after linking.
     */
    private OnOpenChatListener openChatListener;

    /**
     * Read by onMeetSelfEvent when a meet ends.
     */
    private OnEndMeetListener endMeetListener;

    /**
     * Set by setOnInviteListener and by inviteMembersInternal; also receives the member-limit
     * failure from createChatInternal.
     */
    private OnInviteListener inviteListener;

    /**
     * Filled by updateBinderCache from interactor callbacks and retrieveBinders results and read
     * by findUserBinder; created once in initialize and not cleared by releaseUserBinders.
     */
    private ConcurrentHashMap<String, UserBinder> userBinderMap;

    /**
     * Replaced on each initialize run and null before the first, which is why callers check it for
     * null.
     */
    private UserBindersInteractor userBindersInteractor;

    private MXGroupChatSessionCallback groupChatSessionCallback;

    /**
     * True from a successful meet start or join until unregisterMeetBus runs on event 257.
     */
    private  boolean meetBusRegistered;

}
