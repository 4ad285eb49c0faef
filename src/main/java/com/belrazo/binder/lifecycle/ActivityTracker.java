package com.belrazo.binder.lifecycle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link ActivityTracker} is a singleton class that implements {@link Application.ActivityLifecycleCallbacks} and
 * invoke the callback {@link TrackerListener#onAppStateChanged(boolean)} when application's state change between
 * foreground and background
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Static logger shared by the singleton; debug output covers every lifecycle callback.
     */
    private static Logger log = LoggerFactory.getLogger(ActivityTracker.class);
    private static ActivityTracker instance;

    private Application application;
    private Activity currentActivity;

    protected boolean inBackground;

    public interface TrackerListener {
        /**
         * Notifies application State changed
         *
         * @param isBackground <code>true</code> if application is in background, else <code>false</code>
         */
        public void onAppStateChanged(boolean isBackground);

        public void onActivityChanged(Activity currentActivity);
    }

    private TrackerListener listener;

    /**
     * Use this method to get a single instance of {@link ActivityTracker}
     *
     * @return The {@link ActivityTracker} instance.
     */
    public static ActivityTracker getInstance() {
        // Creation is locked on the class so two threads calling at once cannot each build an
        // instance, which would leave callbacks registered on one and queried through another.
        synchronized (ActivityTracker.class) {
            if (instance == null) {
                instance = new ActivityTracker();
            }
        }
        return instance;
    }

    /**
     * The method is used to set the application
     *
     * @param app {@link Application}
     */
    public void setApplication(Application app) {
        // Must be set before registerCallbacks; while it is null, registration does nothing and
        // isAppForeground always reports background.
        application = app;
    }

    /**
     * The method is used to set the listener told about activity and app state changes
     *
     * @param listener {@link TrackerListener}
     */
    public void setListener(TrackerListener listener) {
        this.listener = listener;
    }

    /**
     * The method is used to register for Application Lifecycle events
     */
    public void registerCallbacks() {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * The method is used to unregister for Application Lifecycle events
     */
    public void unregisterCallbacks() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Gets current {@link Activity}
     *
     * @return The {@link Activity}.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log.debug("onActivityCreated activity=" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log.debug("onActivityStarted activity=" + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log.debug("onActivityResumed activity=" + activity);

        // Set before the listener is notified so the listener can read it through
        // getCurrentActivity.
        currentActivity = activity;

        if (listener != null)
            listener.onActivityChanged(currentActivity);

        boolean isAppBackground = !isAppForeground();
        log.debug("onActivityResumed isAppBackground=" + isAppBackground);
        // The listener hears only real transitions; repeated resumes while already in the
        // foreground fire no state callback.
        if (inBackground != isAppBackground) {
            inBackground = isAppBackground;

            if (listener != null)
                listener.onAppStateChanged(inBackground);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log.debug("onActivityPaused activity=" + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Foreground status is re-checked from the system process list rather than by counting
        // started activities, so switching between two activities of the app does not report a
        // background state.
        boolean isAppBackground = !isAppForeground();
        log.debug("onActivityStopped isAppBackground=" + isAppBackground + " activity=" + activity);
        if (inBackground != isAppBackground) {
            inBackground = isAppBackground;

            if (listener != null)
                listener.onAppStateChanged(inBackground);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        log.debug("onActivitySaveInstanceState activity=" + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log.debug("onActivityDestroyed activity=" + activity);
        // Cleared only when the destroyed activity is the tracked one; destroying an older
        // activity leaves the current one in place.
        if (currentActivity == activity) {
            currentActivity = null;
            if (listener != null)
                listener.onActivityChanged(currentActivity);
        }
    }

    /**
     * Returns false when the application is unset or the process list is null, which callers treat
     * as being in the background.
     */
    private boolean isAppForeground() {
        if (application == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process whose name matches the package name counts, so extra processes of
            // the same app never mark it foreground.
            if (appProcess.processName.equals(application.getPackageName()) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
