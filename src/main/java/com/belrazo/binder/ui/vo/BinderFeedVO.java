package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFeed;

import org.parceler.Parcel;

/**
 * A feed a chat screen scrolls to, passed in a Bundle.
 */
@Parcel
public class BinderFeedVO {
    String objectId;
    String id;

    public void copyFrom(BinderFeed feed) {
        objectId = feed.getObjectId();
        id = feed.getId();
    }

    public String getObjectId() {
        return objectId;
    }

    public String getId() {
        return id;
    }
}
