package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.UserObject;

public class UserNameUtil {

    /** First and last name, or the unique id or email of a user without a name. */
    public static String getActorFullName(UserObject user) {
        return user == null ? "" : user.getName();
    }
}
