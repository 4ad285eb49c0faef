package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;

/**
 * A feed of a binder: its creation, an invitation, a comment or a file.
 */
public class BinderFeed {
    private String objectId;
    private String id;
    private int type;
    private long timestamp;
    private String text;
    private UserObject actor;

    public BinderFeed() {
    }

    /**
     * Copies the feed's fields at construction, so later changes to the core feed are not seen.
     * The actor is wrapped, not copied.
     */
    public BinderFeed(String binderId, MxBinderSdk.Feed feed) {
        objectId = binderId;
        id = feed.id;
        type = feed.type;
        timestamp = feed.time;
        text = feed.text;
        actor = new UserObject(feed.actor);
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** The feed's text: the topic, the invitee, the comment or the file name. */
    public String getText() {
        return text;
    }

    public UserObject getActor() {
        return actor;
    }

    /** The comment of a comment feed, else null. */
    public BinderComment getBinderComment() {
        return type == MxBinderSdk.FEED_COMMENT ? new BinderComment(text) : null;
    }
}
