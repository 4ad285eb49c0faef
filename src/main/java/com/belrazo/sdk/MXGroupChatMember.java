package com.belrazo.sdk;

/**
 *  This class represents the group chat member.
 */

public class MXGroupChatMember {
    /**
     * The String fields stay null until their setters run, and each setter stores its argument as
     * given, null included.
     */
    private String firstName;
    private String lastName;
    private String avatarPath;
    private String uniqueId;
    private String orgId;

    /**
     * An unset status stays at the int default of 0, which equals STATUS_ACCEPTED, so a new member
     * reads as accepted until setStatus is called with STATUS_PENDING.
     */
    private int status;
    /**
     * indicate the member does not accept the chat request.
     */
    public static final int STATUS_PENDING = 10;
    /**
     * indicate the member had accepted the chat request.
     */
    public static final int STATUS_ACCEPTED = 0;

    /**
     * Get the first name of the  member.
     *
     * @return this members first name.
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Set the first name of the member.
     *
     * @param firstName the member's first name
     */
    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    /**
     * Get the last name of the member.
     *
     * @return this member's last name.
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Set the last name of the member.
     *
     * @param lastName the member's last name
     */
    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    /**
     * Get avatar path of this member.
     *
     * @return this members avatar path
     */
    public String getAvatarPath() {
        return avatarPath;
    }

    /**
     * Sets the avatar path for this member
     *
     * @param avatarPath the members avatar path
     */
    public void setAvatarPath(final String avatarPath) {
        this.avatarPath = avatarPath;
    }

    /**
     * Get the unique id of the member.
     *
     * @return this member's unique id
     */
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Set the unique id of the member.
     *
     * @param uniqueId The member's unique id.
     */
    public void setUniqueId(final String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Get the organization id of the member.
     *
     * @return this member's organization id
     */
    public String getOrgId() {
        return orgId;
    }

    /**
     * Set the organization id of the member.
     *
     * @param orgId The organization id of the member.
     */
    public void setOrgId(final String orgId) {
        this.orgId = orgId;
    }

    /**
     * Get the status of the member.
     *
     * @return this member's status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Set the status of the member.
     *
     * @param status The status of the member.
     */
    public void setStatus(final int status) {
        // Any int is stored as given; the value is not checked against STATUS_PENDING or
        // STATUS_ACCEPTED.
        this.status = status;
    }

    @Override
    public String toString() {
        // uniqueId is not part of this text, and unset fields print as "null", e.g. "[firstName =
        // Ann, lastName = null, avatarPath = null, status = 10, orgId = null]".
        StringBuffer content = new StringBuffer();
        content.append("[");
        content.append("firstName = ");
        content.append(firstName);
        content.append(", ");
        content.append("lastName = ");
        content.append(lastName);
        content.append(", ");
        content.append("avatarPath = ");
        content.append(avatarPath);
        content.append(", ");
        content.append("status = ");
        content.append(status);
        content.append(", ");
        content.append("orgId = ");
        content.append(orgId);
        content.append("]");
        return content.toString();
    }
}
