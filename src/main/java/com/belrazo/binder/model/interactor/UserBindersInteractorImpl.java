/*
 * Registers itself as the core client's binder listener in subscribe and relays each core event,
 * wrapped as UserBinder lists, to the callback set by setOnUserBinderCallback. cleanup unregisters
 * it. The other methods call the shared client directly and answer through their per-call callback
 * before returning. Integer results go through reply, where 0 means success. A null binder from
 * the core is reported as ERROR_NOT_LOGGED_IN. Invitees are resolved into core users by users.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserBindersInteractorImpl implements UserBindersInteractor, MxBinderSdk.BinderListener {
    private final MxBinderSdk sdk = SdkFactory.getBinderSdk();
    private OnUserBinderCallback callback;

    @Override
    public void setOnUserBinderCallback(OnUserBinderCallback callback) {
        this.callback = callback;
    }

    @Override
    public void subscribe(boolean tellExisting, Callback<Void> callback) {
        // The listener is added before the current list is read. The caller hears of existing
        // binders as created, then of later changes through the listener methods.
        sdk.addListener(this);
        List<MxBinderSdk.Binder> binders = sdk.getBinders();
        // With no listener set or no binders, nothing is told, but subscribe's own callback still
        // completes.
        if (tellExisting && this.callback != null && !binders.isEmpty()) {
            this.callback.onUserBindersCreated(wrap(binders));
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void cleanup() {
        sdk.removeListener(this);
    }

    @Override
    public void retrieveBinders(boolean unreadOnly, Callback<Collection<UserBinder>> callback) {
        if (!sdk.isLoggedIn()) {
            callback.onError(MxBinderSdk.ERROR_NOT_LOGGED_IN, "User not login.");
            return;
        }
        List<UserBinder> list = new ArrayList<>();
        for (UserBinder b : wrap(sdk.getBinders())) {
            // With unreadOnly, binders having 0 and 3 unread feeds give only the second; without
            // it both are kept.
            if (!unreadOnly || b.getUnreadFeedCount() > 0) {
                list.add(b);
            }
        }
        callback.onCompleted(list);
    }

    @Override
    public void createBinder(String topic, Callback<UserBinder> callback) {
        MxBinderSdk.Binder b = sdk.createBinder(topic);
        if (b == null) {
            callback.onError(MxBinderSdk.ERROR_NOT_LOGGED_IN, "User not login.");
            return;
        }
        callback.onCompleted(new UserBinder(sdk, b));
    }

    @Override
    public void deleteBinder(UserBinder binder, Callback<Void> callback) {
        // The binder must be non-null, since its core binder is read first.
        reply(sdk.deleteBinder(binder.getBinder()), callback);
    }

    @Override
    public void inviteMembers(UserBinder binder, InviteesVO invitees, int accessType, String message,
                              boolean newBinder, boolean notify, Callback<Void> callback) {
        if (binder == null) {
            callback.onError(MxBinderSdk.ERROR_NOT_FOUND, "Binder not found.");
            return;
        }
        // The set has already dropped duplicate invitees before it is copied into a list for the
        // core.
        reply(sdk.invite(binder.getBinder(), new ArrayList<>(users(invitees))), callback);
    }

    @Override
    public void retrieveConversations(InviteesVO members, Callback<List<UserBinder>> callback) {
        callback.onCompleted(wrap(sdk.findConversations(users(members))));
    }

    @Override
    public void startConversation(InviteesVO members, Callback<UserBinder> callback) {
        Set<MxBinderSdk.User> others = users(members);
        // Removing me lets callers include themselves: members {me, bob} start a conversation with
        // [bob] only.
        others.remove(sdk.getMe());
        MxBinderSdk.Binder b = sdk.startConversation(new ArrayList<>(others));
        if (b == null) {
            callback.onError(MxBinderSdk.ERROR_NOT_LOGGED_IN, "User not login.");
            return;
        }
        callback.onCompleted(new UserBinder(sdk, b));
    }

    @Override
    public void mute(UserBinder binder, boolean mute, Callback<Void> callback) {
        sdk.setMuted(binder.getBinder(), mute);
        // Completes without checking any result from the core.
        callback.onCompleted(null);
    }

    @Override
    public void onBindersCreated(List<MxBinderSdk.Binder> binders) {
        // Core events are dropped while no callback is set.
        if (callback != null) {
            callback.onUserBindersCreated(wrap(binders));
        }
    }

    @Override
    public void onBindersUpdated(List<MxBinderSdk.Binder> binders) {
        if (callback != null) {
            callback.onUserBindersUpdated(wrap(binders));
        }
    }

    @Override
    public void onBindersDeleted(List<MxBinderSdk.Binder> binders) {
        if (callback != null) {
            callback.onUserBindersDeleted(wrap(binders));
        }
    }

    /**
     * Builds fresh wrappers on each call; each wrapper reads the live core binder.
     */
    private List<UserBinder> wrap(List<MxBinderSdk.Binder> binders) {
        List<UserBinder> list = new ArrayList<>();
        for (MxBinderSdk.Binder b : binders) {
            list.add(new UserBinder(sdk, b));
        }
        return list;
    }

    /** The users named by unique ids (of my org) and by unique ids per org. */
    private Set<MxBinderSdk.User> users(InviteesVO invitees) {
        // A LinkedHashSet keeps first-seen order and drops repeats.
        Set<MxBinderSdk.User> users = new LinkedHashSet<>();
        // Unique ids given without an org use my org, which is null when no user is logged in.
        String myOrgId = sdk.getMe() == null ? null : sdk.getMe().orgId;
        // A null id list or a null org map is skipped, so an empty invitee object yields an empty
        // set.
        if (invitees.getUniqueIds() != null) {
            for (String id : invitees.getUniqueIds()) {
                users.add(MxBinderSdk.findOrCreateUser(myOrgId, id));
            }
        }
        if (invitees.getOrgIds() != null) {
            for (Map.Entry<String, List<String>> e : invitees.getOrgIds().entrySet()) {
                for (String id : e.getValue()) {
                    // Example: uniqueIds [a] and orgIds {o2: [b]} give the users (myOrg, a) and
                    // (o2, b), in that order.
                    users.add(MxBinderSdk.findOrCreateUser(e.getKey(), id));
                }
            }
        }
        return users;
    }

    /**
     * The message carries the code, so code 5 gives "Request failed with 5".
     */
    private static void reply(int code, Callback<Void> callback) {
        if (code != 0) {
            callback.onError(code, "Request failed with " + code);
            return;
        }
        callback.onCompleted(null);
    }
}
