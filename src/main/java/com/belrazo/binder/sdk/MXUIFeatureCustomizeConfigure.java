package com.belrazo.binder.sdk;

/**
 * Meet options: the flags applied when a meet starts or is joined, and the local flags a
 * startMeet call asks for, kept until the meet ends.
 */
public class MXUIFeatureCustomizeConfigure {

    /**
     * Audio and video behaviour when a meet starts or is joined.
     */
    public static class MeetFlags {
        /**
         * Plain fields with no synchronization; fill them in before another thread reads the
         * object.
         */
        public boolean autoJoinVOIP;
        public boolean autoStartVideo;
    }

    /**
     * Each flag is volatile on its own, so a reader may see some flags from a new
     * setLocalMeetFlags call and others from the old one.
     */
    private volatile boolean localAutoJoinAudio;
    private volatile boolean localAutoStartDS;
    private volatile boolean localAutoRecording;

    /**
     * Replaces all three flags; none can be changed alone.
     */
    public void setLocalMeetFlags(boolean autoJoinAudio, boolean autoStartDS, boolean autoRecording) {
        localAutoJoinAudio = autoJoinAudio;
        localAutoStartDS = autoStartDS;
        localAutoRecording = autoRecording;
    }

    /**
     * Called when the meet ends, so the next meet starts without them.
     */
    public void resetLocalMeetFlags() {
        setLocalMeetFlags(false, false, false);
    }

    public boolean isLocalAutoJoinAudio() {
        return localAutoJoinAudio;
    }

    public boolean isLocalAutoStartDS() {
        return localAutoStartDS;
    }

    public boolean isLocalAutoRecording() {
        return localAutoRecording;
    }
}
