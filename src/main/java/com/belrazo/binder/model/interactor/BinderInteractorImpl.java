/*
 * Fetches a binder from the shared core client and keeps it as a BinderObject. Tags and comments
 * are then written through it. Every result is delivered before the method returns. The init
 * listener is optional. createTags and createComment need a non-null callback and report
 * ERROR_NOT_FOUND until a load has succeeded.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.MxBinderSdk;

import java.util.Map;

public class BinderInteractorImpl implements BinderInteractor {
    private final MxBinderSdk sdk = SdkFactory.getBinderSdk();
    private OnBinderCallback callback;
    private BinderObject binder;

    @Override
    public void init(OnBinderCallback callback) {
        this.callback = callback;
    }

    @Override
    public void load(String binderId) {
        MxBinderSdk.Binder b = sdk.getBinder(binderId);
        // For an unknown id the listener gets ERROR_NOT_FOUND, and any binder loaded earlier is
        // kept.
        if (b == null) {
            if (callback != null) {
                callback.onBinderLoadFailed(MxBinderSdk.ERROR_NOT_FOUND, "Binder not found: " + binderId);
            }
            return;
        }
        binder = new BinderObject(sdk, b);
        if (callback != null) {
            // Always passes true as upToDate.
            callback.onBinderLoadSuccess(true);
        }
    }

    @Override
    public BinderObject getBinder() {
        return binder;
    }

    @Override
    public void createTags(Map<String, String> tags, Callback<Void> callback) {
        if (binder == null) {
            callback.onError(MxBinderSdk.ERROR_NOT_FOUND, "Binder not loaded.");
            return;
        }
        sdk.setTags(binder.getUserBinder().getBinder(), tags);
        callback.onCompleted(null);
    }

    @Override
    public void createComment(String text, Callback<BinderFeed> callback) {
        // A null feed covers two cases: no binder is loaded, or the core returned no feed. Both
        // are reported as "Binder not loaded."
        MxBinderSdk.Feed feed = binder == null ? null : sdk.addComment(binder.getUserBinder().getBinder(), text);
        if (feed == null) {
            callback.onError(MxBinderSdk.ERROR_NOT_FOUND, "Binder not loaded.");
            return;
        }
        // The feed is wrapped with the loaded binder's id as its object id.
        callback.onCompleted(new BinderFeed(binder.getBinderId(), feed));
    }
}
