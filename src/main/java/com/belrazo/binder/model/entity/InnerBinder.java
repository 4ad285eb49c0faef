package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a binder: its owner, members and feeds, seen by the logged-in user. An
 * InnerBinder made without a binder is empty.
 */
public class InnerBinder {
    private final MxBinderSdk.Binder binder;
    private final MxBinderSdk.User me;

    public InnerBinder() {
        this(null, null);
    }

    public InnerBinder(MxBinderSdk.Binder binder, MxBinderSdk.User me) {
        this.binder = binder;
        this.me = me;
    }

    /**
     * Null when there is no binder or the owner has no member record.
     */
    public BinderMember getOwner() {
        if (binder == null) {
            return null;
        }
        MxBinderSdk.Member owner = binder.member(binder.owner);
        return owner == null ? null : new BinderMember(owner, me);
    }

    /**
     * Null, not an empty list, when there is no binder, unlike getFeeds.
     */
    public List<BinderMember> getMembers() {
        if (binder == null) {
            return null;
        }
        List<BinderMember> members = new ArrayList<>();
        for (MxBinderSdk.Member m : binder.members) {
            members.add(new BinderMember(m, me));
        }
        return members;
    }

    /** Me in the binder; after I left it (e.g. told as deleted), me without a member record. */
    public BinderMember getMyself() {
        // Null when there is no binder or no logged-in user. A binder that lacks my member record
        // still yields me with pending status.
        MxBinderSdk.Member m = binder == null ? null : binder.member(me);
        if (m == null) {
            return binder == null || me == null ? null : new BinderMember(me);
        }
        return new BinderMember(m, me);
    }

    /**
     * Empty, never null, without a binder. Each feed is a new copy in the core's order.
     */
    public List<BinderFeed> getFeeds() {
        List<BinderFeed> feeds = new ArrayList<>();
        if (binder != null) {
            for (MxBinderSdk.Feed f : binder.feeds) {
                feeds.add(new BinderFeed(binder.id, f));
            }
        }
        return feeds;
    }

    /**
     * The last in the core's list order, or null for no binder or no feeds.
     */
    public BinderFeed getLastFeed() {
        if (binder == null || binder.feeds.isEmpty()) {
            return null;
        }
        return new BinderFeed(binder.id, binder.feeds.get(binder.feeds.size() - 1));
    }
}
