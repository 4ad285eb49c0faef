package com.belrazo.binder.ui.util;

import android.app.Application;
import android.content.Context;

public class AndroidUtils {

    private AndroidUtils() {
    }

    /**
     * True in the ":remote" process that runs the RemoteService.
     */
    public static boolean isRemoteService(Context context) {
        String processName = Application.getProcessName();
        return processName != null && processName.endsWith(":remote");
    }
}
