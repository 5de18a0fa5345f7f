package com.fennenia.yoddle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fennenia.yoddle.managers.NotificationManager;
import com.fennenia.yoddle.managers.ScreenManager;
import com.fennenia.yoddle.services.AppActiveService;

/**
 * The application: gives the app context, tracks the activity on screen, and broadcasts
 * "YODDLE_APP_RESUME" when the app comes to the foreground and "YODDLE_APP_RESIGN" when it leaves.
 */
public class MyApp extends Application implements Application.ActivityLifecycleCallbacks {

    private static MyApp instance;
    private static Context context;

    private Activity currentActivity;
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        registerActivityLifecycleCallbacks(this);
        ScreenManager.getInstance().setScreenSize(this);
        startService(new Intent(this, AppActiveService.class));
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    /** The activity last created or resumed and not yet destroyed, or null. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            // The manager registers the receiver, so it must exist before the broadcast.
            NotificationManager.getInstance();
            sendBroadcast(new Intent("YODDLE_APP_RESUME"));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            sendBroadcast(new Intent("YODDLE_APP_RESIGN"));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            setCurrentActivity(null);
        }
    }
}
