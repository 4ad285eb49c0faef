/*
 * Shows the current meet from LiveMeetManager and redraws all of it on every MeetSelfEvent
 * received while resumed. onResume registers on the meet bus, installs a ResourceUploader for the
 * meet binder's root folder when a meet exists, and refreshes; onPause unregisters. The Leave/End
 * button calls leaveOrEndMeet. On success the fragment posts event 257 itself, which the hosting
 * activity finishes on. On failure the view is redrawn.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.squareup.otto.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The running meet: topic, id, roster with each member's state, audio state and a Leave/End button.
 */
public class LiveMeetFragment extends Fragment {
    private static Logger logger = LoggerFactory.getLogger(LiveMeetFragment.class);

    private TextView topicView;
    private TextView meetIdView;
    private TextView audioView;
    private LinearLayout rosterView;
    private Button leaveButton;
    /**
     * The uploader this fragment installed, kept so onDestroy clears the global uploader only
     * while it is still this one.
     */
    private MXUICustomizer.ResourceUploader resourceUploader;

    public LiveMeetFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mx_live_meet, container, false);
        topicView = (TextView) view.findViewById(R.id.meet_topic);
        meetIdView = (TextView) view.findViewById(R.id.meet_id);
        audioView = (TextView) view.findViewById(R.id.meet_audio);
        rosterView = (LinearLayout) view.findViewById(R.id.meet_roster);
        leaveButton = (Button) view.findViewById(R.id.meet_leave_end);
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveOrEnd();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so bus events reach this fragment only while it
        // is resumed.
        MxMeetBusProvider.register(this);
        UserBinder meet = LiveMeetManager.getInst().getMeetBinder();
        if (meet != null) {
            // Files imported while the meet is shown are shared in it.
            final BinderObject binderObject = new BinderObject(SdkFactory.getBinderSdk(), meet.getBinder());
            // A new uploader on every resume replaces whatever uploader was set globally before.
            resourceUploader = new MXUICustomizer.ResourceUploader() {
                @Override
                public BinderObject getBinderObject() {
                    return binderObject;
                }

                @Override
                public BinderFolder getBinderFolder() {
                    return binderObject.getRootFolder();
                }
            };
            MXUICustomizer.setResourceUploader(resourceUploader);
        }
        refresh();
    }

    @Override
    public void onPause() {
        MxMeetBusProvider.unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // cleared here, not in onPause: a file picker's result comes before onResume
        if (resourceUploader != null && MXUICustomizer.getResourceUploader() == resourceUploader) {
            // Cleared only when still this fragment's uploader, so one installed later by another
            // screen stays in place.
            MXUICustomizer.setResourceUploader(null);
        }
        resourceUploader = null;
        super.onDestroy();
    }

    @Subscribe
    public void onMeetSelfEvent(MxMeetBusProvider.MeetSelfEvent event) {
        // Any id, 257 and 258 alike, redraws the whole screen.
        refresh();
    }

    private void leaveOrEnd() {
        // With no session the click does nothing and no callback runs.
        if (!LiveMeetManager.isMeetInProgress()) {
            return;
        }
        LiveMeetManager.getInst().leaveOrEndMeet(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // This post is what closes LiveMeetActivity. leaveOrEndMeet clears the tracked
                // meet first, so the manager's binder listener will not post 257 for this leave.
                MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(257));
            }

            @Override
            public void onFailed(SessionError error) {
                logger.warn("leaveOrEnd failed: {} {}", error.getErrorCode(), error.getErrorMessage());
                refresh();
            }
        });
    }

    private void refresh() {
        // Bus events can arrive after the view is gone; returning early keeps the null view fields
        // untouched.
        if (getView() == null || !isAdded()) {
            return;
        }
        // Roster rows are rebuilt on every refresh, so clearing first avoids duplicate rows.
        rosterView.removeAllViews();
        LiveMeetManager manager = LiveMeetManager.getInst();
        UserBinder meet = manager.getMeetBinder();
        if (meet == null) {
            topicView.setText(R.string.meet_no_meet);
            meetIdView.setText("");
            audioView.setText("");
            leaveButton.setText(R.string.meet_leave);
            leaveButton.setEnabled(false);
            return;
        }
        topicView.setText(meet.getTopic());
        meetIdView.setText(getString(R.string.meet_id_, meet.getSessionKey()));
        // Not joined wins over the voice state: joined with voice on shows joined, joined with
        // voice off shows muted.
        if (!manager.isAudioJoined()) {
            audioView.setText(R.string.meet_audio_not_joined);
        } else if (manager.isVoiceEnabled()) {
            audioView.setText(R.string.meet_audio_joined);
        } else {
            audioView.setText(R.string.meet_audio_muted);
        }
        for (Participant participant : manager.getAllParticipants()) {
            // The cast holds because getAllParticipants builds only SessionRoster objects.
            SessionRoster roster = (SessionRoster) participant;
            TextView item = new TextView(getActivity());
            item.setText(getString(R.string.meet_roster_member, roster.getName(), roster.getInvitedState().name()));
            rosterView.addView(item);
        }
        // Host sees End and others Leave, matching the choice leaveOrEndMeet makes between ending
        // and leaving.
        leaveButton.setText(manager.isHost() ? R.string.meet_end : R.string.meet_leave);
        leaveButton.setEnabled(true);
    }
}
