/*
 * Reads and writes string settings in one private preferences file, reached through the context
 * that ApplicationDelegate holds.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * Small key/value settings kept in the app's preferences (e.g. the chat drafts "C_<binderId>").
 */
public class GlobalSettings {
    private static final String PREFS_NAME = "global_settings";

    private GlobalSettings() {
    }

    private static SharedPreferences prefs() {
        Context context = ApplicationDelegate.getContext();
        // Before ApplicationDelegate has a context there are no preferences: read then returns the
        // default and write does nothing.
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String read(String key, String def) {
        SharedPreferences prefs = prefs();
        // A null key is handled the same way, so a caller with no key gets the default back.
        if (prefs == null || key == null) {
            return def;
        }
        return prefs.getString(key, def);
    }

    /**
     * A null value removes the key.
     */
    public static void write(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs == null || key == null) {
            return;
        }
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so read sees the value immediately.
            prefs.edit().putString(key, value).apply();
        }
    }
}
