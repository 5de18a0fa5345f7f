/*
 * Keeps notification badge counts and the message-center list current for the logged-in user. A
 * receiver registered on construction listens for the app resume and resign broadcasts: resume
 * starts a self-rescheduling 12-second tick and loads the notification list, and resign stops the
 * tick. Each tick fetches the message count and the scene count; each result is stored in a public
 * field and rebroadcast as NOTIFICATION_SCENE_BROADCAST with a badge type, so badges update by
 * listening. Every fetch is skipped while UserManager has no current user.
 */
package com.fennenia.yoddle.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.drarevan.lib.clients.BaseClient;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.clients.NotificationClient;
import com.fennenia.yoddle.clients.NotificationCountClient;
import com.fennenia.yoddle.fragments.NotificationBadgeFragment.NotificationBadgeType;
import com.fennenia.yoddle.models.MsgCenterData;
import com.fennenia.yoddle.models.Scene;

import java.util.ArrayList;

public class NotificationManager {
    private static NotificationManager instance;

    /**
     * Delay in milliseconds between ticks; at 12000 ms that is about five ticks a minute while
     * active.
     */
    private static final int NOTIFICATION_REFRESH_RATE = 12000;

    /**
     * True between startAutoRefresh and stopAutoRefresh. doAutoRefresh reschedules only while it
     * holds, and onAppResume uses it to avoid restarting a running cycle.
     */
    private boolean autoRefreshActive;

    private NotificationCountClient fetchNotificationCountClient;

    private NotificationClient notificationClient;

    private NotificationCountClient sceneNotificationCountClient;

    /**
     * Created with no Looper argument, so its callbacks run on the looper of the thread that
     * constructed this instance.
     */
    private final Handler refreshHandler = new Handler();
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            totalNotificationRefresh();
        }
    };

    private BroadcastReceiver appStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the two registered actions arrive here; any other action would be ignored.
            if (action.equals("YODDLE_APP_RESUME")) {
                Log.i("here", "here");
                onAppResume();
            } else if (action.equals("YODDLE_APP_RESIGN"))
                onAppResign();
        }
    };

    public static synchronized NotificationManager getInstance() {
        if (instance == null)
            instance = new NotificationManager();
        return instance;
    }

    private NotificationManager() {
        setupFetchNotificationCountClient();

        IntentFilter appIntentFilter = new IntentFilter();
        appIntentFilter.addAction("YODDLE_APP_RESUME");
        appIntentFilter.addAction("YODDLE_APP_RESIGN");
        // Registered on the application context, so resume and resign events reach this instance
        // for the life of that context.
        MyApp.getContext().registerReceiver(appStatusReceiver, appIntentFilter);
    }

    private void onAppResume() {
        // If the cycle is already running, a repeated resume neither restarts it nor reloads the
        // list.
        if (!autoRefreshActive) {
            startAutoRefresh();
            loadUserNotifications();    //  Get the latest notifications
        }
    }

    private void onAppResign() {
        stopAutoRefresh();
    }

    public void startAutoRefresh() {
        // Stopping first clears any pending tick, so calling this twice never leaves two ticks
        // queued.
        stopAutoRefresh();
        autoRefreshActive = true;
        doAutoRefresh();			// start refresh
    }

    private void stopAutoRefresh() {
        autoRefreshActive = false;  // it will shut off, dont renew
        stopAutoRunnable();
    }

    public void startAutoRunnable() {
        // Removing before posting keeps at most one pending refreshRunnable.
        stopAutoRunnable();
        refreshHandler.postDelayed(refreshRunnable, NOTIFICATION_REFRESH_RATE);
    }

    public void stopAutoRunnable() {
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    /**
     * Runs at start and after each tick, so the first fetch happens one full interval after start,
     * not at once. Example: a start at 0 s gives ticks near 12 s, 24 s and 36 s until resign.
     */
    private void doAutoRefresh() {
        stopAutoRunnable();

        // schedule the next tick while auto refresh is on
        if (autoRefreshActive)
            startAutoRunnable();
    }

    private void totalNotificationRefresh() {
        Log.i("Refresh", "RefreshNotification Called");
        refreshNotificationBadge();
        refreshSceneNotificationBadge();
        // Reschedules right after issuing the fetches, without waiting for their responses, so a
        // slow response does not delay the next tick.
        doAutoRefresh();
    }

    public void refreshNotificationBadge() {
        if (UserManager.getInstance().currentUser != null)
            refreshNotificationBadgeForUser(UserManager.getInstance().currentUser.user_id);
    }

    private void refreshNotificationBadgeForUser(int user_id) {
        if (UserManager.getInstance().currentUser != null) {
            fetchNotificationCountClient.fetchNotificationCountForUser(user_id);
        }
    }

    /**
     * Stores the count and tells listeners through a message-type badge broadcast.
     */
    private void postNotificationWithCount(int value) {
        notificationCount = value;

        updateMessageBadge();
    }

    private void setupFetchNotificationCountClient() {
        fetchNotificationCountClient = new NotificationCountClient(new BaseClient.ClientListener<Integer>() {
            @Override
            public void didExecuteWithResult(Integer result) {
                notificationCount = result;
                postNotificationWithCount(notificationCount);
            }

            @Override
            public void didFail(String error) {
            }
        });
    }

    public int notificationCount;

    /**
     * Also refreshes both badge counts, then builds a fresh NotificationClient on each call to
     * fetch the list.
     */
    public void loadUserNotifications() {
        if (UserManager.getInstance().currentUser != null) {
            refreshNotificationBadge();
            refreshSceneNotificationBadge();

            notificationClient = new NotificationClient(new BaseClient.ClientListener<ArrayList<MsgCenterData>>() {
                @Override
                public void didExecuteWithResult(ArrayList<MsgCenterData> result) {
                    // The same list object is cleared and refilled, so references from
                    // getUserNotifications see the new contents; listeners are told through
                    // NOTIFICATION_LISTVIEW_LOADED.
                    notificationList.clear();
                    notificationList.addAll(result);
                    Intent refreshFinishedIntent = new Intent();
                    refreshFinishedIntent.setAction("NOTIFICATION_LISTVIEW_LOADED");
                    MyApp.getContext().sendBroadcast(refreshFinishedIntent);
                    Log.i("Size", "notification size " + notificationList.size());
                }

                @Override
                public void didFail(String error) {
                }
            });
            //  Get the latest notifications
            notificationClient.getNotifications(UserManager.getInstance().currentUser.user_id);
        }
    }

    private ArrayList<MsgCenterData> notificationList = new ArrayList<MsgCenterData>();

    /**
     * Returns the live cached list, not a copy; it stays empty until the first load succeeds.
     */
    public ArrayList<MsgCenterData> getUserNotifications() {
        return notificationList;
    }

    public int scene_notificationCount;

    /**
     * Unlike the message count client, a new client is built on each call.
     */
    public void refreshSceneNotificationBadge() {
        if (UserManager.getInstance().currentUser != null) {
            sceneNotificationCountClient = new NotificationCountClient(new BaseClient.ClientListener<Integer>() {
                @Override
                public void didExecuteWithResult(Integer result) {
                    scene_notificationCount = result;
                    postSceneNotificationWithCount(scene_notificationCount);
                }

                @Override
                public void didFail(String error) {
                }
            });
            sceneNotificationCountClient.fetchSceneNotificationCount(UserManager.getInstance().currentUser.user_id);
        }
    }

    private void postSceneNotificationWithCount(int value) {
        scene_notificationCount = value;
        updateAppBadge();
    }

    private void updateMessageBadge() {
        Intent sceneBroadCastIntent = new Intent();
        sceneBroadCastIntent.setAction("NOTIFICATION_SCENE_BROADCAST");
        sceneBroadCastIntent.putExtra("NOTIFICATON_SCENE_COUNT", notificationCount);
        sceneBroadCastIntent.putExtra("NOTIFICATION_BADGE_TYPE", NotificationBadgeType.NOTIFICATION_BADGE_TYPE_MESSAGE);
        // Scene ID -1 is sent for the app-wide badges, where didResetBadgeForScene sends a real
        // scene ID.
        sceneBroadCastIntent.putExtra("NOTIFICATION_SCENE_ID", -1);
        MyApp.getContext().sendBroadcast(sceneBroadCastIntent);
    }

    private void updateAppBadge() {
        Intent sceneBroadCastIntent = new Intent();
        sceneBroadCastIntent.setAction("NOTIFICATION_SCENE_BROADCAST");
        sceneBroadCastIntent.putExtra("NOTIFICATON_SCENE_COUNT", scene_notificationCount);
        sceneBroadCastIntent.putExtra("NOTIFICATION_BADGE_TYPE", NotificationBadgeType.NOTIFICATION_BADGE_TYPE_SCENE);
        // Same broadcast as updateMessageBadge, but it carries the scene count with the scene
        // badge type.
        sceneBroadCastIntent.putExtra("NOTIFICATION_SCENE_ID", -1);
        MyApp.getContext().sendBroadcast(sceneBroadCastIntent);
    }

    /**
     * Zeroes the matching per-scene counter on the given Scene, re-fetches the overall scene
     * count, and broadcasts a zero count for that scene's ID and badge type. For any other badge
     * type nothing is zeroed or re-fetched, and the broadcast goes out without a badge type extra.
     */
    public void didResetBadgeForScene(Scene scene, NotificationBadgeType notiType) {
        Intent sceneBroadCastIntent = new Intent();
        sceneBroadCastIntent.setAction("NOTIFICATION_SCENE_BROADCAST");
        sceneBroadCastIntent.putExtra("NOTIFICATON_SCENE_COUNT", 0);
        sceneBroadCastIntent.putExtra("NOTIFICATION_SCENE_ID", scene.scene_id);
        switch (notiType) {
            case NOTIFICATION_BADGE_TYPE_SCENE_USERS:
                scene.user_notification_count = 0;
                refreshSceneNotificationBadge();
                sceneBroadCastIntent.putExtra("NOTIFICATION_BADGE_TYPE", NotificationBadgeType.NOTIFICATION_BADGE_TYPE_SCENE_USERS);
                break;
            case NOTIFICATION_BADGE_TYPE_SCENE_CHATS:
                scene.message_notification_count = 0;
                refreshSceneNotificationBadge();
                sceneBroadCastIntent.putExtra("NOTIFICATION_BADGE_TYPE", NotificationBadgeType.NOTIFICATION_BADGE_TYPE_SCENE_CHATS);
                break;
            case NOTIFICATION_BADGE_TYPE_SCENE_PHOTOS:
                scene.photo_notification_count = 0;
                refreshSceneNotificationBadge();
                sceneBroadCastIntent.putExtra("NOTIFICATION_BADGE_TYPE", NotificationBadgeType.NOTIFICATION_BADGE_TYPE_SCENE_PHOTOS);
                break;
            default:
                break;
        }
        MyApp.getContext().sendBroadcast(sceneBroadCastIntent);
    }
}
