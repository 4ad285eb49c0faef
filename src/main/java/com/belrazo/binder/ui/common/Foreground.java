/*
 * Tracks whether any of the app's activities is started, by counting onActivityStarted against
 * onActivityStopped once init has registered the single instance with the Application. The counter
 * updates and isForeground all lock on the class. For example, A started, B started, A stopped
 * leaves 1, so the app is still in the foreground.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities; the app is in the foreground while one is started.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    private static Foreground instance;
    private int started = 0;

    private Foreground() {
    }

    /**
     * Registers the lifecycle callbacks once.
     */
    public static synchronized void init(Application app) {
        // Later calls and a null app are ignored, so the callbacks are never registered twice and
        // isForeground stays false until a real init.
        if (instance != null || app == null) {
            return;
        }
        instance = new Foreground();
        app.registerActivityLifecycleCallbacks(instance);
    }

    public static synchronized boolean isForeground() {
        return instance != null && instance.started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (Foreground.class) {
            started++;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (Foreground.class) {
            // The count never goes below zero, even if a stop arrives without its start.
            if (started > 0) {
                started--;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
