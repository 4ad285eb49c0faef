/*
 * Declares the contract for the logged-in user's binder list. It covers a listener for created,
 * updated and deleted binders and subscribing and ending that listening. It also covers querying,
 * creating and deleting binders, inviting members, finding or starting conversations, and muting.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

/**
 * The logged-in user's list of binders.
 */
public interface UserBindersInteractor extends Interactor {

    /**
     * Each event carries the list of binders it affects.
     */
    interface OnUserBinderCallback {
        void onUserBindersCreated(List<UserBinder> binders);

        void onUserBindersUpdated(List<UserBinder> binders);

        void onUserBindersDeleted(List<UserBinder> binders);
    }

    /**
     * Set this before subscribe so that existing binders can be told to it.
     */
    void setOnUserBinderCallback(OnUserBinderCallback callback);

    /** Listens to the user's binders; with tellExisting, the current ones are told as created first. */
    void subscribe(boolean tellExisting, Callback<Void> callback);

    /**
     * Ends the listening that subscribe started.
     */
    void cleanup();

    void retrieveBinders(boolean unreadOnly, Callback<Collection<UserBinder>> callback);

    void createBinder(String topic, Callback<UserBinder> callback);

    void deleteBinder(UserBinder binder, Callback<Void> callback);

    void inviteMembers(UserBinder binder, InviteesVO invitees, int accessType, String message,
                       boolean newBinder, boolean notify, Callback<Void> callback);

    /**
     * Finds existing conversations with the given members.
     */
    void retrieveConversations(InviteesVO members, Callback<List<UserBinder>> callback);

    void startConversation(InviteesVO members, Callback<UserBinder> callback);

    void mute(UserBinder binder, boolean mute, Callback<Void> callback);
}
