/*
 * Opens a chat screen by packing the chat, the caller's extras and the tab into a Bundle and
 * starting BinderActivity, which hands the intent's extras to its BinderFragment as arguments.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the SDK's screens.
 */
public class Navigator {
    private static Logger logger = LoggerFactory.getLogger(Navigator.class);

    private Navigator() {
    }

    /**
     * Starts BinderActivity with the arguments createChatFragment gives a BinderFragment: the binder, the
     * extras (e.g. "BinderFeedVO") and the tab.
     */
    public static void navigateToChat(Context context, UserBinderVO vo, int tab, Bundle extras) {
        if (context == null || vo == null) {
            logger.warn("navigateToChat, no context or binder");
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable(BinderFragment.ARG_USER_BINDER_VO, Parcels.wrap(vo));
        // The extras are copied after the binder, so a key there with the same name as
        // ARG_USER_BINDER_VO would replace it.
        if (extras != null) {
            args.putAll(extras);
        }
        // Put last, so the tab argument wins over any same-named key in the extras.
        args.putInt(BinderFragment.ARG_JUMP_TO_TAB, tab);

        Intent intent = new Intent(context, BinderActivity.class);
        intent.putExtras(args);
        // A non-activity context, such as the application context, can start an activity only with
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
