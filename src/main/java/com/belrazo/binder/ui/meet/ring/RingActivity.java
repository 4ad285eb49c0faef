package com.belrazo.binder.ui.meet.ring;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An incoming meet: who invites to which meet, Join or Decline.
 */
public class RingActivity extends Activity {
    private static Logger logger = LoggerFactory.getLogger(RingActivity.class);
    static final String EXTRA_MEET_ID = "meet_id";

    private String meetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meetId = getIntent().getStringExtra(EXTRA_MEET_ID);
        UserBinder board = RingManager.getInstance().getMeetBoard();
        if (meetId == null || board == null || !meetId.equals(board.getSessionKey())) {
            logger.warn("onCreate: no meet to ring for {}", meetId);
            finish();
            return;
        }
        setContentView(R.layout.mx_ring);

        BinderMember owner = board.getInnerBinder().getOwner();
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
        if (LiveMeetManager.isMeetInProgress()) {
            logger.warn("join: a meet is in progress already");
            finish();
            return;
        }
        // The same flags as a join through MXChatManager.
        MXUIFeatureCustomizeConfigure.MeetFlags flags = new MXUIFeatureCustomizeConfigure.MeetFlags();
        flags.autoJoinVOIP = MXUIFeatureConfig.hasAutoJoinVOIP();
        flags.autoStartVideo = MXUIFeatureConfig.hasAutoStartVideo();
        LiveMeetManager.getInst().setMeetFlags(flags);
        LiveMeetManager.getInst().joinMeet(meetId, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                startActivity(new Intent(RingActivity.this, LiveMeetActivity.class));
                finish();
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String message) {
                Toast.makeText(RingActivity.this, getString(R.string.ring_join_failed_, message),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
