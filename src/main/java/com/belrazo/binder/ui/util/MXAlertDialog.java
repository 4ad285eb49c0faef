package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A plain message alert with an OK button.
 */
public class MXAlertDialog {
    private static Logger logger = LoggerFactory.getLogger(MXAlertDialog.class);

    private MXAlertDialog() {
    }

    /**
     * Shows the message and returns the dialog (null when there is no context). Outside an
     * activity the dialog is shown as an overlay when the app may draw one.
     */
    public static AlertDialog showAlert(Context context, String message, DialogInterface.OnClickListener listener) {
        if (context == null) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .create();
        if (!(context instanceof Activity) && Settings.canDrawOverlays(context)) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
        }
        try {
            dialog.show();
        } catch (RuntimeException e) {
            // A non-activity context without overlay permission has no window token.
            logger.warn("showAlert failed", e);
        }
        return dialog;
    }
}
