/*
 * Builds the display text for a binder feed: the actor's name, and a description of what the feed
 * did, chosen by feed type from string resources. It also gives that description for a binder's
 * most recent feed.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.MxBinderSdk;

public class BinderFeedUtil {

    public static String getActorName(BinderFeed feed) {
        // A null actor gives "" from UserNameUtil rather than failing.
        return UserNameUtil.getActorFullName(feed.getActor());
    }

    /** What the feed did, without its actor: "created the chat", "invited Ann", the comment... */
    public static String getFeedDescription(BinderFeed feed) {
        // Invite and upload feeds put the feed text into a format resource. Comment feeds return
        // their text as is, and every other type gives "".
        switch (feed.getType()) {
            case MxBinderSdk.FEED_BINDER_CREATE:
                return ApplicationDelegate.getString(R.string.created_the_chat);
            case MxBinderSdk.FEED_MEMBER_INVITE:
                return ApplicationDelegate.getString(R.string.invited_, feed.getText());
            case MxBinderSdk.FEED_FILE_UPLOAD:
                return ApplicationDelegate.getString(R.string.uploaded_, feed.getText());
            case MxBinderSdk.FEED_COMMENT:
                return feed.getText();
            default:
                return "";
        }
    }

    /** The description of the binder's last feed, or "" when it has none. */
    public static String getLastFeedDescription(UserBinder binder) {
        BinderFeed feed = binder.getInnerBinder().getLastFeed();
        // A binder without feeds gives "" rather than null, so callers can use the result
        // directly.
        return feed == null ? "" : getFeedDescription(feed);
    }
}
