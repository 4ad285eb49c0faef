/*
 * Watches binder updates from the core and turns new comments into system notifications. onCreate
 * registers the service as a listener and onDestroy removes it, while onStartCommand only records
 * the activity class to open. onBindersUpdated picks the newest feed of each updated, unmuted
 * chat, filters it and hands it to notify, which builds the notification and its tap intent. The
 * set of notified feed ids lives as long as the service object.
 */
package com.belrazo.binder.ui.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.isdk.MxBinderSdk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The long connection (runs in ":remote"): posts a notification for each new message from someone
 * else in a chat that I did not mute; its tap opens the activity named by the extra "cls_name" (the
 * app's launch activity when null) with the extra "binder_id".
 */
public class RemoteService extends Service implements MxBinderSdk.BinderListener {
    private static Logger logger = LoggerFactory.getLogger(RemoteService.class);
    private static final String EXTRA_CLS_NAME = "cls_name";
    private static final String EXTRA_BINDER_ID = "binder_id";
    private static final String CHANNEL_ID = "messages";

    private final MxBinderSdk sdk = SdkFactory.getBinderSdk();
    // ids of the feeds already notified
    private final Set<String> notified = new HashSet<>();
    /**
     * Stays null until a start intent carries the extra; while null, taps open the package's
     * launch activity.
     */
    private String clsName;

    @Override
    public void onCreate() {
        super.onCreate();
        sdk.addListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent; clsName then keeps
        // its current value, which is null in a fresh process, so taps open the launch activity.
        if (intent != null) {
            clsName = intent.getStringExtra(EXTRA_CLS_NAME);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        sdk.removeListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onBindersCreated(List<MxBinderSdk.Binder> binders) {
    }

    @Override
    public void onBindersUpdated(List<MxBinderSdk.Binder> binders) {
        for (MxBinderSdk.Binder b : binders) {
            // a chat I muted pushes nothing
            if (b.feeds.isEmpty() || new UserBinder(sdk, b).isNotificationOff()) {
                continue;
            }
            // Only the newest feed is looked at, so when several arrive in one update, only the
            // last can be notified.
            MxBinderSdk.Feed last = b.feeds.get(b.feeds.size() - 1);
            // The checks run in order: non-comment feeds and feeds whose actor is the object
            // getMe() returns are skipped first, so only feeds that pass them reach notified. add
            // returns false for an id seen before, which keeps a repeated update of the same chat
            // from notifying twice.
            if (last.type != MxBinderSdk.FEED_COMMENT || last.actor == sdk.getMe() || !notified.add(last.id)) {
                continue;
            }
            notify(b, last);
        }
    }

    @Override
    public void onBindersDeleted(List<MxBinderSdk.Binder> binders) {
    }

    private void notify(MxBinderSdk.Binder b, MxBinderSdk.Feed last) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager == null) {
            logger.warn("notify, no NotificationManager");
            return;
        }
        Notification.Builder builder;
        // From Android O a notification needs a channel; creating one that already exists changes
        // nothing, so it is done on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        BinderFeed feed = new BinderFeed(b.id, last);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(BinderUtil.getDisplayTitle(new UserBinder(sdk, b)))
                .setContentText(BinderFeedUtil.getActorName(feed) + ": " + feed.getText())
                .setAutoCancel(true);

        // The package's launch intent can be null; then the notification is posted without a tap
        // action.
        Intent intent = clsName == null ? getPackageManager().getLaunchIntentForPackage(getPackageName())
                : new Intent().setClassName(this, clsName);
        if (intent != null) {
            intent.putExtra(EXTRA_BINDER_ID, b.id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code is per chat, so each chat keeps its own pending intent with its own
            // binder_id extra.
            builder.setContentIntent(PendingIntent.getActivity(this, b.id.hashCode(), intent,
                    PendingIntent.FLAG_IMMUTABLE));
        }
        // The id is also per chat: a new message replaces that chat's earlier notification instead
        // of adding another.
        manager.notify(b.id.hashCode(), builder.build());
    }
}
