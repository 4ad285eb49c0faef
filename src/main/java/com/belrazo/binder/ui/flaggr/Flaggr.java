/*
 * Keeps boolean feature flags in a private SharedPreferences store named "flaggr", reached through
 * one lazily created shared instance. A non-null Application must be passed to initialize first;
 * until then getBoolean returns the caller's default and setBoolean only logs a warning.
 */
package com.belrazo.binder.ui.flaggr;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Feature flags kept in the app's "flaggr" preferences.
 */
public class Flaggr {

    private static Logger logger = LoggerFactory.getLogger(Flaggr.class);
    private static Flaggr instance;

    /**
     * Volatile so a store set by initialize on one thread is seen on others; each method copies it
     * to a local once, so its null check and its use see the same value.
     */
    private volatile SharedPreferences preferences;

    public static synchronized Flaggr getInstance() {
        if (instance == null) {
            instance = new Flaggr();
        }
        return instance;
    }

    public void initialize(Application app) {
        if (app == null) {
            return;
        }
        preferences = app.getSharedPreferences("flaggr", Context.MODE_PRIVATE);
    }

    /**
     * Returns def until initialize has run.
     */
    public boolean getBoolean(String key, boolean def) {
        SharedPreferences prefs = preferences;
        if (prefs == null) {
            return def;
        }
        return prefs.getBoolean(key, def);
    }

    /**
     * Ignored until initialize has run.
     */
    public void setBoolean(String key, boolean value) {
        SharedPreferences prefs = preferences;
        if (prefs == null) {
            logger.warn("setBoolean({}) ignored, Flaggr isn't initialized", key);
            return;
        }
        // apply updates the in-memory store at once and writes to disk in the background.
        prefs.edit().putBoolean(key, value).apply();
    }
}
