package com.belrazo.binder.sdk;

import com.belrazo.binder.ui.flaggr.Flaggr;

/**
 * Feature switches of the meet, kept in {@link Flaggr}. The setters take effect once
 * MXAccountManager has been created.
 */
public class MXUIFeatureConfig {

    /**
     * Keys in Flaggr. After renaming one, the getters return the default for values stored under
     * the old name.
     */
    private static final String KEY_VOIP = "voip";
    private static final String KEY_AUTO_JOIN_VOIP = "auto_join_voip";
    private static final String KEY_AUTO_START_VIDEO = "auto_start_video";

    /**
     * VOIP is on unless the host turns it off.
     */
    public static boolean hasVOIP() {
        return Flaggr.getInstance().getBoolean(KEY_VOIP, true);
    }

    public static void setVOIP(boolean enabled) {
        Flaggr.getInstance().setBoolean(KEY_VOIP, enabled);
    }

    public static boolean hasAutoJoinVOIP() {
        // Off unless the host turns it on; auto start video works the same way.
        return Flaggr.getInstance().getBoolean(KEY_AUTO_JOIN_VOIP, false);
    }

    public static void setAutoJoinVOIP(boolean enabled) {
        Flaggr.getInstance().setBoolean(KEY_AUTO_JOIN_VOIP, enabled);
    }

    public static boolean hasAutoStartVideo() {
        return Flaggr.getInstance().getBoolean(KEY_AUTO_START_VIDEO, false);
    }

    public static void setAutoStartVideo(boolean enabled) {
        Flaggr.getInstance().setBoolean(KEY_AUTO_START_VIDEO, enabled);
    }
}
