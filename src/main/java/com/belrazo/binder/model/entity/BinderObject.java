/*
 * Pairs a core binder with the core client in one UserBinder and forwards id, member and feed
 * queries to it. Members and feeds come from a fresh InnerBinder on each call.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;

import java.util.List;

/**
 * A loaded binder: members, feeds and folders.
 */
public class BinderObject {
    private final UserBinder userBinder;

    public BinderObject(MxBinderSdk sdk, MxBinderSdk.Binder binder) {
        userBinder = new UserBinder(sdk, binder);
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }

    public String getBinderId() {
        return userBinder.getBinderId();
    }

    public List<BinderMember> getMembers() {
        return userBinder.getInnerBinder().getMembers();
    }

    public List<BinderFeed> getFeeds() {
        return userBinder.getInnerBinder().getFeeds();
    }

    /**
     * The empty name selects the file records stored at the binder's root.
     */
    public BinderFolder getRootFolder() {
        return new BinderFolder(userBinder.getBinder(), "");
    }
}
