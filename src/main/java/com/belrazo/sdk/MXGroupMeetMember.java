package com.belrazo.sdk;

/**
 * This class represents a member of the running meet.
 */
public class MXGroupMeetMember {
    private String identifyId;
    /**
     * Holds an enum ordinal, so reordering the roster state enum changes what each stored value
     * means.
     */
    private int inviteState;
    private String avatarPath;
    /**
     * Organization of the member. It can differ from the current user's when the member was
     * invited from another org.
     */
    private String orgId;

    /**
     * Get the identity of the member.
     */
    public String getIdentifyId() {
        return identifyId;
    }

    /**
     * Set the identity of the member.
     */
    public void setIdentifyId(final String identifyId) {
        this.identifyId = identifyId;
    }

    /**
     * Get the invite state of the member (the ordinal of the roster state).
     */
    public int getInviteState() {
        return inviteState;
    }

    /**
     * Set the invite state of the member.
     */
    public void setInviteState(final int inviteState) {
        this.inviteState = inviteState;
    }

    /**
     * Get the avatar path of the member.
     */
    public String getAvatarPath() {
        return avatarPath;
    }

    /**
     * Set the avatar path of the member.
     */
    public void setAvatarPath(final String avatarPath) {
        this.avatarPath = avatarPath;
    }

    /**
     * Get the organization id of the member.
     */
    public String getOrgId() {
        return orgId;
    }

    /**
     * Set the organization id of the member.
     */
    public void setOrgId(final String orgId) {
        this.orgId = orgId;
    }
}
