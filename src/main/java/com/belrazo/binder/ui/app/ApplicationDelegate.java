package com.belrazo.binder.ui.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belrazo.binder.model.SdkFactory;

import org.apache.commons.io.FileUtils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide app state of the SDK: the application context, the data and temp folders, the
 * server provider and the core's connection.
 */
public class ApplicationDelegate {
    /**
     * Lazily created by getInstance and lives for the whole process.
     */
    private static Logger logger = LoggerFactory.getLogger(ApplicationDelegate.class);
    private static final String PREFS_NAME = "app_delegate";
    private static final String KEY_USER_ID = "user_id";
    private static final String EXTRA_CLS_NAME = "cls_name";
    private static ApplicationDelegate instance;

    private Context context;
    private Application application;
    private String tempFolder;
    private BizServerFactory bizServerFactory;
    private volatile boolean initialized = false;
    private OnConnectedListener onConnectedListener;

    /**
     * Told once the core is connected.
     */
    public interface OnConnectedListener {
        void onConnected();
    }

    private ApplicationDelegate() {
    }

    public static synchronized ApplicationDelegate getInstance() {
        if (instance == null) {
            instance = new ApplicationDelegate();
        }
        return instance;
    }

    /**
     * Creates the app data and temp folders under the app's files dir and keeps the application
     * context.
     */
    public void createAppDataFolder(Context ctx) {
        if (ctx == null) {
            logger.warn("createAppDataFolder, no context");
            return;
        }
        // Keeps the application context, not an activity, so this process-wide object holds no
        // screen. Falls back to ctx when it has none.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;

        File filesDir = context.getFilesDir();
        File appData = new File(filesDir, "app_data");
        File temp = new File(filesDir, "temp");
        // A missing app_data folder is only logged; the temp folder is still tried.
        if (!appData.isDirectory() && !appData.mkdirs()) {
            logger.warn("createAppDataFolder, can't create {}", appData);
        }
        // When temp can't be made, tempFolder keeps its earlier value, which is null on the first
        // call.
        if (!temp.isDirectory() && !temp.mkdirs()) {
            logger.warn("createAppDataFolder, can't create {}", temp);
            return;
        }
        tempFolder = temp.getAbsolutePath();
    }

    /**
     * Path of the temp folder, null before createAppDataFolder.
     */
    public static String getTempFolder() {
        return getInstance().tempFolder;
    }

    public void setBizServerFactory(BizServerFactory factory) {
        bizServerFactory = factory;
    }

    public BizServerFactory getBizServerFactory() {
        return bizServerFactory;
    }

    public void setApplication(Application app) {
        application = app;
        // A null app keeps the context that was set before.
        if (app != null) {
            context = app.getApplicationContext() != null ? app.getApplicationContext() : app;
        }
    }

    public void initialize(Application app) {
        setApplication(app);
        initialize();
    }

    /**
     * Connects the core to the provider's domain with the application set earlier, then tells the
     * OnConnectedListener.
     */
    public void initialize() {
        // Each missing precondition is only logged, so initialize can be called again once it is
        // met.
        if (application == null) {
            logger.warn("initialize, no application");
            return;
        }
        if (initialized) {
            logger.warn("initialize, already connected");
            return;
        }
        // A factory that returns no provider counts as no provider.
        BizServerProvider provider = bizServerFactory == null ? null : bizServerFactory.getProvider();
        if (provider == null) {
            logger.warn("initialize, no BizServerProvider");
            return;
        }

        SdkFactory.getBinderSdk().connect(provider.getDomainUrl());

        OnConnectedListener listener;
        // The flag and the listener are read and written together under this lock. Either
        // setOnConnectedListener sees initialized, or this method sees the new listener, so a
        // listener set meanwhile is not missed.
        synchronized (this) {
            // Set only after connect returns, so no listener is told before connect.
            initialized = true;
            listener = onConnectedListener;
        }
        // Called outside the lock, so the listener may call back into this object.
        if (listener != null) {
            listener.onConnected();
        }
    }

    /**
     * The listener is told when the core connects, and at once when it is already connected. Null
     * clears it.
     */
    public void setOnConnectedListener(OnConnectedListener listener) {
        boolean connected;
        // Pairs with the lock in initialize; see there.
        synchronized (this) {
            onConnectedListener = listener;
            connected = initialized;
        }
        // Called outside the lock. Clearing with null never triggers a call.
        if (listener != null && connected) {
            listener.onConnected();
        }
    }

    /**
     * The last user id kept in the app's preferences, or null.
     */
    public static String readUserIdFromLocal(Context ctx) {
        if (ctx == null) {
            return null;
        }
        // Reads the private preferences file "app_delegate"; returns null when nothing was saved
        // or ctx is null.
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_USER_ID, null);
    }

    /**
     * Keeps the user id in the app's preferences; null forgets it.
     */
    public static void saveUserIdToLocal(Context ctx, String userId) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (userId == null) {
            editor.remove(KEY_USER_ID);
        } else {
            editor.putString(KEY_USER_ID, userId);
        }
        // apply writes to disk in the background; the new value is readable at once.
        editor.apply();
    }

    public static Context getContext() {
        return getInstance().context;
    }

    public static String getString(int resId, Object... args) {
        Context ctx = getContext();
        if (ctx == null) {
            return null;
        }
        // Without args it uses the plain getString(resId). Before any context is kept, this
        // returns null.
        if (args == null || args.length == 0) {
            return ctx.getString(resId);
        }
        return ctx.getString(resId, args);
    }

    public static boolean isInitialized() {
        return getInstance().initialized;
    }

    /**
     * Forgets the saved user id and empties the temp folder.
     */
    public void cleanupWhenLogout() {
        // Runs first, so the saved user id is forgotten even when there is no temp folder.
        saveUserIdToLocal(context, null);
        if (tempFolder == null) {
            return;
        }
        // listFiles returns null when the folder is gone or can't be read.
        File[] files = new File(tempFolder).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // deleteQuietly also removes subfolders and ignores failures, so one stuck file
            // doesn't stop the rest.
            FileUtils.deleteQuietly(f);
        }
    }

    /**
     * Lets initialize connect again and drops the listener. context, tempFolder and the factory
     * are kept.
     */
    public synchronized void cleanup() {
        initialized = false;
        onConnectedListener = null;
    }

    /**
     * Starts the RemoteService, which opens the activity named clsName from its notifications.
     */
    public static void startRemoteService(Context context, String clsName) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, RemoteService.class);
        // clsName may be null; RemoteService then opens the app's launch activity.
        intent.putExtra(EXTRA_CLS_NAME, clsName);
        try {
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            logger.warn("startRemoteService failed", e);
        }
    }
}
