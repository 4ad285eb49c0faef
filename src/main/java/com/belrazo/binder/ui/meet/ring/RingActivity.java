/*
 * Shows an incoming meet invitation for the meet id in the intent. It shows only when
 * RingManager's current meet board has that same session key; otherwise it finishes at once. Join
 * passes the id and the current user's name to MXChatManager.joinMeet. The screen then closes on
 * success, on failure after a toast, or when a meet is already in progress. Decline just finishes.
 */
package com.belrazo.binder.ui.meet.ring;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXSDKException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An incoming meet: who invites to which meet, Join or Decline.
 */
public class RingActivity extends Activity {
    private static Logger logger = LoggerFactory.getLogger(RingActivity.class);
    /**
     * Intent extra key carrying the session key of the meet being rung.
     */
    static final String EXTRA_MEET_ID = "meet_id";

    private String meetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meetId = getIntent().getStringExtra(EXTRA_MEET_ID);
        UserBinder board = RingManager.getInstance().getMeetBoard();
        // A missing id, no board or a different session key ends the activity before any layout is
        // set.
        if (meetId == null || board == null || !meetId.equals(board.getSessionKey())) {
            logger.warn("onCreate: no meet to ring for {}", meetId);
            finish();
            return;
        }
        setContentView(R.layout.mx_ring);

        BinderMember owner = board.getInnerBinder().getOwner();
        // With no owner, the title shows an empty inviter name.
        String ownerName = owner == null ? "" : owner.getName();
        ((TextView) findViewById(R.id.ring_title)).setText(getString(R.string.ring_invites_you_to_, ownerName,
                board.getTopic()));
        findViewById(R.id.ring_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                join();
            }
        });
        findViewById(R.id.ring_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void join() {
        // The public path: it joins, registers the chat manager on the meet bus and opens LiveMeetActivity.
        UserObject me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        try {
            // The name is null when there is no current user.
            MXChatManager.getInstance().joinMeet(meetId, me == null ? null : me.getName(), new MXChatManager.OnJoinMeetListener() {
                @Override
                public void onJoinMeetDone(String meetId, String url) {
                    finish();
                }

                @Override
                public void onJoinMeetFailed() {
                    Toast.makeText(RingActivity.this, getString(R.string.ring_join_failed_, meetId),
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } catch (MXSDKException.MeetIsInProgress e) {
            // joinMeet throws this before any listener call when a meet is already running, so the
            // screen just closes without a message.
            logger.warn("join: a meet is in progress already");
            finish();
        }
    }
}
