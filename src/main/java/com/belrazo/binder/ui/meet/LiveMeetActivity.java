package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts {@link LiveMeetFragment}; finishes when the meet ends (event 257).
 */
public class LiveMeetActivity extends FragmentActivity {
    private static Logger logger = LoggerFactory.getLogger(LiveMeetActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new LiveMeetFragment())
                    .commit();
        }
        // Registered while it exists, so it also closes when the meet ends from elsewhere.
        MxMeetBusProvider.register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, so no end event reaches an activity being destroyed.
        MxMeetBusProvider.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMeetSelfEvent(MxMeetBusProvider.MeetSelfEvent event) {
        // Only the end id finishes the activity; update ids such as 258 are ignored here.
        if (event.getId() == 257) {
            logger.debug("meet ended, finish");
            finish();
        }
    }
}
