package com.belrazo.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the host example under Robolectric (the SDK's host here) and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() {
        // setup() drives the activity through its start-up lifecycle, so onCreate has run.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Runs the tasks queued on the main looper, so callbacks posted there have run before the
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Example screen shows:\n" + activity.getShownText());
    }
}
