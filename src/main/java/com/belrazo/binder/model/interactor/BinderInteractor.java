/*
 * Declares the contract for one binder. init sets a listener, load fetches a binder by id, and
 * getBinder returns the last loaded binder. Tags and comments report through their own per-call
 * callbacks.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;

import java.util.List;
import java.util.Map;

/**
 * One binder: loads it and acts on its content.
 */
public interface BinderInteractor extends Interactor {

    /**
     * Receives the load outcome and later changes to the binder's members, thumbnail, content and
     * typing.
     */
    interface OnBinderCallback {
        void onBinderLoadSuccess(boolean upToDate);

        void onBinderUpToDate();

        void onBinderMembersCreated(List<BinderMember> members);

        void onBinderMembersUpdated(List<BinderMember> members);

        void onBinderMembersDeleted(List<BinderMember> members);

        void onBinderThumbnailUpdated();

        void onBinderUpdated();

        void onBinderMemberTyping(BinderMember member, long timestamp);

        void onBinderLoadFailed(int code, String message);
    }

    /**
     * Load results reach only the listener set here, so init comes before load.
     */
    void init(OnBinderCallback callback);

    void load(String binderId);

    BinderObject getBinder();

    void createTags(Map<String, String> tags, Callback<Void> callback);

    void createComment(String text, Callback<BinderFeed> callback);
}
