package com.belrazo.sdk;

import java.util.List;
import java.util.Map;

/**
 * This class represents a chat or meet session of the current user.
 */
public class MXGroupChatSession {
    /**
     * Binder id of the session. It is null for a meet that has a meet id, so code telling a chat
     * from a meet cannot rely on this field alone.
     */
    private String sessionID;
    private String meetID;
    private String topic;
    private String coverImagePath;
    private boolean owner;
    /**
     * 0 for a chat, 1 for a meet. Keep this in line with meetID, which is null for a chat.
     */
    private int sessionType;
    private String hostName;
    private String ownerUniqueId;
    private boolean scheduledMeet;
    /**
     * At most four members, never the current user. With five others, only the first four are
     * kept, in member order.
     */
    private List<MXGroupChatMember> members;
    /**
     * Has the form "First Last: text" for a comment, or for an invite "First Last invited
     * uniqueId", naming the last one invited.
     */
    private String lastFeedContent;
    /**
     * Equals the time the feed carries. With no feed, it falls back to the binder's update or
     * creation time.
     */
    private long lastFeedTimeStamp;
    private int lastFeedType;
    /**
     * Counts other users' comments since the chat was last marked read. The user's own creation
     * and invite feeds are not counted.
     */
    private int unreadMessageCount;
    /**
     * Null, not an empty map, when the session has no tags.
     */
    private Map<String, String> boardTags;
    private SessionCategoryInfo categoryInfo;
    private boolean muted;
    /**
     * Unsent text kept per binder. It is absent until something has been stored for this chat.
     */
    private String chatDraft;

    /**
     * The category a session belongs to.
     */
    public static class SessionCategoryInfo {
        /**
         * Order of the category. A new chat lands in the default category.
         */
        private int id;
        private String name;
        private boolean isDefault;

        /**
         * Get the sequence of the category.
         */
        public int getId() {
            return id;
        }

        /**
         * Set the sequence of the category.
         */
        public void setId(final int id) {
            this.id = id;
        }

        /**
         * Get the name of the category.
         */
        public String getName() {
            return name;
        }

        /**
         * Set the name of the category.
         */
        public void setName(final String name) {
            this.name = name;
        }

        /**
         * Get whether this is the default category.
         */
        public boolean isDefault() {
            return isDefault;
        }

        /**
         * Set whether this is the default category.
         */
        public void setIsDefault(final boolean isDefault) {
            this.isDefault = isDefault;
        }
    }

    /**
     * Get the binder id of the session; null for a meet that has a meet id.
     */
    public String getSessionID() {
        return sessionID;
    }

    /**
     * Set the binder id of the session.
     */
    public void setSessionID(final String sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * Get the meet id of the session; null for a chat.
     */
    public String getMeetID() {
        return meetID;
    }

    /**
     * Set the meet id of the session.
     */
    public void setMeetID(final String meetID) {
        this.meetID = meetID;
    }

    /**
     * Get the topic of the session.
     */
    public String getTopic() {
        return topic;
    }

    /**
     * Set the topic of the session.
     */
    public void setTopic(final String topic) {
        this.topic = topic;
    }

    /**
     * Get the path of the cover image of the session.
     */
    public String getCoverImagePath() {
        return coverImagePath;
    }

    /**
     * Set the path of the cover image of the session.
     */
    public void setCoverImagePath(final String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    /**
     * Get whether the current user owns the session.
     */
    public boolean isOwner() {
        return owner;
    }

    /**
     * Set whether the current user owns the session.
     */
    public void setOwner(final boolean owner) {
        this.owner = owner;
    }

    /**
     * Get the type of the session: 0 for a chat, 1 for a meet.
     */
    public int getSessionType() {
        return sessionType;
    }

    /**
     * Set the type of the session: 0 for a chat, 1 for a meet.
     */
    public void setSessionType(final int sessionType) {
        this.sessionType = sessionType;
    }

    /**
     * Get the full name of the meet host; set for meets only.
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * Set the full name of the meet host.
     */
    public void setHostName(final String hostName) {
        this.hostName = hostName;
    }

    /**
     * Get the unique id of the meet host; set for meets only.
     */
    public String getOwnerUniqueId() {
        return ownerUniqueId;
    }

    /**
     * Set the unique id of the meet host.
     */
    public void setOwnerUniqueId(final String ownerUniqueId) {
        this.ownerUniqueId = ownerUniqueId;
    }

    /**
     * Get whether the meet is a scheduled one; set for meets only.
     */
    public boolean isScheduledMeet() {
        return scheduledMeet;
    }

    /**
     * Set whether the meet is a scheduled one.
     */
    public void setScheduledMeet(final boolean scheduledMeet) {
        this.scheduledMeet = scheduledMeet;
    }

    /**
     * Get the members other than the current user (at most four); null when there are none.
     */
    public List<MXGroupChatMember> getMembers() {
        return members;
    }

    /**
     * Set the members other than the current user (at most four).
     */
    public void setMembers(final List<MXGroupChatMember> members) {
        // The list is stored as passed, not copied, so later changes by the caller show through
        // getMembers.
        this.members = members;
    }

    /**
     * Get the text of the last feed, prefixed with its actor.
     */
    public String getLastFeedContent() {
        return lastFeedContent;
    }

    /**
     * Set the text of the last feed, prefixed with its actor.
     */
    public void setLastFeedContent(final String lastFeedContent) {
        this.lastFeedContent = lastFeedContent;
    }

    /**
     * Get the time of the last feed; without one, the update or creation time of the binder.
     */
    public long getLastFeedTimeStamp() {
        return lastFeedTimeStamp;
    }

    /**
     * Set the time of the last feed.
     */
    public void setLastFeedTimeStamp(final long lastFeedTimeStamp) {
        this.lastFeedTimeStamp = lastFeedTimeStamp;
    }

    /**
     * Get the type of the last feed.
     */
    public int getLastFeedType() {
        return lastFeedType;
    }

    /**
     * Set the type of the last feed.
     */
    public void setLastFeedType(final int lastFeedType) {
        this.lastFeedType = lastFeedType;
    }

    /**
     * Get the number of unread messages.
     */
    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /**
     * Set the number of unread messages.
     */
    public void setUnreadMessageCount(final int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /**
     * Get the tags of the session, name to value; null when it has none.
     */
    public Map<String, String> getBoardTags() {
        return boardTags;
    }

    /**
     * Set the tags of the session, name to value.
     */
    public void setBoardTags(final Map<String, String> boardTags) {
        // The map is stored as passed, not copied, so later changes by the caller show through
        // getBoardTags.
        this.boardTags = boardTags;
    }

    /**
     * Get the category of the session.
     */
    public SessionCategoryInfo getCategoryInfo() {
        return categoryInfo;
    }

    /**
     * Set the category of the session.
     */
    public void setCategoryInfo(final SessionCategoryInfo categoryInfo) {
        this.categoryInfo = categoryInfo;
    }

    /**
     * Get whether the notifications of the session are off.
     */
    public boolean isMuted() {
        return muted;
    }

    /**
     * Set whether the notifications of the session are off.
     */
    public void setMuted(final boolean muted) {
        this.muted = muted;
    }

    /**
     * Get the unsent text the user left in the chat.
     */
    public String getChatDraft() {
        return chatDraft;
    }

    /**
     * Set the unsent text the user left in the chat.
     */
    public void setChatDraft(final String chatDraft) {
        this.chatDraft = chatDraft;
    }
}
