package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.Participant;

/**
 * A member of a meet's roster.
 */
public class SessionRoster extends UserObject implements Participant {

    public enum InviteState { INVITED, JOINED }

    private final boolean joined;

    public SessionRoster(MxBinderSdk.User user, boolean joined) {
        super(user);
        this.joined = joined;
    }

    /** The unique id, or the email of a user invited by email. */
    public String getIdentifyId() {
        // Null only when both the unique id and the email are null.
        return user.uniqueId != null ? user.uniqueId : user.email;
    }

    /**
     * Fixed at construction; later joins in the core are not reflected.
     */
    public InviteState getInvitedState() {
        return joined ? InviteState.JOINED : InviteState.INVITED;
    }

    public String getAvatar2x() {
        return user.picture2x;
    }
}
