package com.belrazo.binder.sdk;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;

/**
 * Process-wide UI settings of the SDK, set by the host app (and by the chat and meet screens for
 * the resource uploader).
 */
public class MXUICustomizer {

    // Set on one thread and read on another (e.g. by importLocalFiles), hence volatile.
    private static volatile OpenChatEventListener openChatEventListener;
    private static volatile ResourceUploader resourceUploader;
    private static volatile UserActionExceededCallback userActionExceededCallback;
    private static volatile boolean hideChatFeedsBeforeJoined;
    /**
     * One shared instance for the process; callers change it in place and never replace it.
     */
    private static final MXUIFeatureCustomizeConfigure customizeUIConfig = new MXUIFeatureCustomizeConfigure();

    /**
     * All state is static, so no instance is needed.
     */
    protected MXUICustomizer() {
    }

    /**
     * Gives the binder (and folder) that imported files go to.
     */
    public interface ResourceUploader {
        /**
         * Read when files are imported. Either method may return null, as BinderFragment's do
         * before its binder is loaded.
         */
        BinderObject getBinderObject();

        BinderFolder getBinderFolder();
    }

    /**
     * Told when an action would exceed the user's plan limits.
     */
    public interface UserActionExceededCallback {
        void onNumberOfMeetMemberExceeded(long max);

        void onNumberOfChatMemberExceeded();
    }

    public static OpenChatEventListener getOpenChatEventListener() {
        return openChatEventListener;
    }

    /**
     * Null clears the listener.
     */
    public static void setOpenChatEventListener(OpenChatEventListener listener) {
        openChatEventListener = listener;
    }

    public static ResourceUploader getResourceUploader() {
        return resourceUploader;
    }

    /**
     * The last caller wins. A screen that clears it should first check that it still owns it, as
     * BinderFragment.onDestroy does.
     */
    public static void setResourceUploader(ResourceUploader uploader) {
        resourceUploader = uploader;
    }

    public static UserActionExceededCallback getUserActionExceededCallback() {
        return userActionExceededCallback;
    }

    public static void setUserActionExceededCallback(UserActionExceededCallback callback) {
        userActionExceededCallback = callback;
    }

    public static boolean isHideChatFeedsBeforeJoined() {
        return hideChatFeedsBeforeJoined;
    }

    /**
     * When true, feeds older than the user's join time are not shown.
     */
    public static void setHideChatFeedsBeforeJoined(boolean hide) {
        hideChatFeedsBeforeJoined = hide;
    }

    public static MXUIFeatureCustomizeConfigure getCustomizeUIConfig() {
        return customizeUIConfig;
    }
}
