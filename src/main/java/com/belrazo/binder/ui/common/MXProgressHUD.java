/*
 * Keeps at most one progress dialog. show first dismisses the current one, then builds and shows a
 * new one on the given activity; dismiss closes the dialog and forgets it. Both methods lock on
 * the class, and show calls dismiss while holding that lock.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.ProgressDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One indeterminate progress dialog shown over the top activity while an SDK call runs.
 */
public class MXProgressHUD {
    private static Logger logger = LoggerFactory.getLogger(MXProgressHUD.class);
    private static ProgressDialog dialog;

    private MXProgressHUD() {
    }

    /**
     * Shows the dialog on the activity, replacing any previous one.
     */
    public static synchronized void show(Activity activity, boolean cancelable) {
        dismiss();
        // A null or finishing activity gets no dialog, and the earlier one is already gone.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ProgressDialog d = new ProgressDialog(activity);
        d.setIndeterminate(true);
        d.setCancelable(cancelable);
        try {
            d.show();
            // The dialog is kept only once show succeeded, so a failed show leaves nothing for
            // dismiss to close.
            dialog = d;
        } catch (RuntimeException e) {
            logger.warn("show failed", e);
        }
    }

    public static synchronized void dismiss() {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException e) {
            logger.warn("dismiss failed", e);
        }
        // Cleared even when dismiss threw, so the next show starts fresh.
        dialog = null;
    }
}
