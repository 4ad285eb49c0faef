package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;

import org.parceler.Parcel;

/**
 * The binder a screen shows, passed in a Bundle.
 */
@Parcel
public class UserBinderVO {
    String objectId;

    public void copyFrom(UserBinder binder) {
        objectId = binder == null ? null : binder.getBinderId();
    }

    public String getObjectId() {
        return objectId;
    }
}
