package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;

/**
 * A member of a binder, seen by the logged-in user.
 */
public class BinderMember extends UserObject {
    private final MxBinderSdk.Member member;
    private final boolean myself;

    /**
     * Myself is found by reference equality, so me must be the same User instance the core holds
     * for the member.
     */
    public BinderMember(MxBinderSdk.Member member, MxBinderSdk.User me) {
        super(member.user);
        this.member = member;
        this.myself = member.user == me;
    }

    /** Myself in a binder I have left: the service keeps no member record of me there. */
    BinderMember(MxBinderSdk.User me) {
        super(me);
        this.member = null;
        this.myself = true;
    }

    /** {@link MxBinderSdk#MEMBER_ACCEPTED} or {@link MxBinderSdk#MEMBER_PENDING}. */
    public int getStatus() {
        // Without a member record the status is pending.
        return member == null ? MxBinderSdk.MEMBER_PENDING : member.status;
    }

    public boolean isMyself() {
        return myself;
    }

    /** The time the member joined the binder. */
    public long getCreatedTime() {
        // Zero without a member record.
        return member == null ? 0 : member.createdTime;
    }
}
