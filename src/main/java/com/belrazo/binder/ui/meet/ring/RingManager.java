/*
 * Keeps one meet board, the meet someone else started and invited the user to, in a lazily created
 * single instance, and opens the ring screen for it. setMeetBoard must run before showRing;
 * otherwise showRing logs a warning and does nothing. The screen gets only the board's session
 * key, not the board itself.
 */
package com.belrazo.binder.ui.meet.ring;

import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.model.entity.UserBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rings for a meet someone else started and invited the current user to.
 */
public class RingManager {
    private static Logger logger = LoggerFactory.getLogger(RingManager.class);
    private static RingManager instance;

    /**
     * Shared state that showRing reads. It is null until setMeetBoard runs, and setMeetBoard(null)
     * clears it again.
     */
    private UserBinder meetBoard;

    private RingManager() {
    }

    /**
     * The method is synchronized, so two threads making the first call together still create only
     * one instance.
     */
    public static synchronized RingManager getInstance() {
        if (instance == null) {
            instance = new RingManager();
        }
        return instance;
    }

    public void setMeetBoard(UserBinder board) {
        meetBoard = board;
    }

    public UserBinder getMeetBoard() {
        return meetBoard;
    }

    /**
     * Opens the RingActivity for the meet board set before.
     */
    public void showRing(Context context) {
        if (context == null || meetBoard == null) {
            logger.warn("showRing: no context or meet");
            return;
        }
        Intent intent = new Intent(context, RingActivity.class);
        // Android requires this flag when the context is not an activity, for example an
        // application or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(RingActivity.EXTRA_MEET_ID, meetBoard.getSessionKey());
        context.startActivity(intent);
    }
}
