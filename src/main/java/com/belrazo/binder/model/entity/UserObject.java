package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;

/**
 * A user of the service, as the core keeps it.
 */
public class UserObject {
    protected final MxBinderSdk.User user;

    /**
     * Wraps without copying; getters read the core user live.
     */
    public UserObject(MxBinderSdk.User user) {
        this.user = user;
    }

    public String getFirstName() {
        return user.firstName;
    }

    public String getLastName() {
        return user.lastName;
    }

    /** The full name, or the unique id or email when the user has no name. */
    public String getName() {
        return MxBinderSdk.displayName(user);
    }

    public String getUniqueId() {
        return user.uniqueId;
    }

    public String getOrgId() {
        return user.orgId;
    }

    public String getEmail() {
        return user.email;
    }

    public String getPicture2x() {
        return user.picture2x;
    }

    public String getPicture4x() {
        return user.picture4x;
    }
}
