/*
 * Gives a live, read-only view of a core binder together with the core client. Most getters read
 * binder fields directly. Ownership, unread count, mute state and inner content depend on the
 * client's current user at call time. Nothing is cached, so each call reflects the binder as it is
 * now.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A binder (a chat, a conversation or a meet) in the logged-in user's list.
 */
public class UserBinder {
    private final MxBinderSdk sdk;
    private final MxBinderSdk.Binder binder;

    public UserBinder(MxBinderSdk sdk, MxBinderSdk.Binder binder) {
        this.sdk = sdk;
        this.binder = binder;
    }

    public MxBinderSdk.Binder getBinder() {
        return binder;
    }

    public String getBinderId() {
        return binder.id;
    }

    public String getTopic() {
        return binder.topic;
    }

    public boolean isConversation() {
        return binder.conversation;
    }

    public boolean isMeet() {
        return binder.meet;
    }

    public String getSessionKey() {
        return binder.sessionKey;
    }

    public boolean isMeetStarted() {
        return binder.meetStarted;
    }

    public long getScheduledStartTime() {
        return binder.scheduledStartTime;
    }

    /**
     * Compares the owner and me by reference, not by id.
     */
    public boolean isOwner() {
        return binder.owner == sdk.getMe();
    }

    public String getThumbnailPath() {
        return binder.thumbnail;
    }

    public long getCreatedTime() {
        return binder.createdTime;
    }

    public long getUpdatedTime() {
        return binder.updatedTime;
    }

    public int getUnreadFeedCount() {
        // The count comes from the core client; markAsRead is what brings it down.
        return sdk.unreadCount(binder);
    }

    public boolean isNotificationOff() {
        MxBinderSdk.Member m = binder.member(sdk.getMe());
        return m != null && m.muted;
    }

    public InnerBinder getInnerBinder() {
        // Builds a new InnerBinder with the current user on each call.
        return new InnerBinder(binder, sdk.getMe());
    }

    public List<BinderTag> getTags() {
        ArrayList<BinderTag> tags = new ArrayList<>();
        // Copies the tags into a new list in the map's iteration order, so edits to the list leave
        // the binder's tags unchanged.
        for (Map.Entry<String, String> e : binder.tags.entrySet()) {
            tags.add(new BinderTag(e.getKey(), e.getValue()));
        }
        return tags;
    }

    public UserCategory getCategory() {
        // Returns the shared default category for every binder.
        return UserCategory.DEFAULT;
    }

    /** Writes my read time, so the binder has no unread feed. */
    public void markAsRead(Interactor.Callback<Void> callback) {
        // The read time is written first; a null callback is allowed, and a given one is completed
        // before the method returns.
        sdk.markRead(binder);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }
}
