/*
 * Shows a notification count as a small text badge that hides itself at zero and caps its text at
 * "99+". setArguments stores the badge type and scene id, registers a receiver for
 * "NOTIFICATION_SCENE_BROADCAST" and seeds the count; each later broadcast flows through
 * parseIntent and updateCount, which accept it only for a matching type and scene, and setCount
 * redraws. The listening flag is shared with the attach and detach hooks, so detaching unregisters
 * only a receiver this view registered and re-attaching registers it again.
 */
package com.fennenia.yoddle.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.fragments.NotificationBadgeFragment.NotificationBadgeType;
import com.fennenia.yoddle.managers.NotificationManager;

public class BadgeNotification extends TextView {
    public int sceneId;
    public NotificationBadgeType badgeType;

    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            if(extras != null) {
                parseIntent(extras);
            }
        }
    };
    private int notiCount = 0;
    /**
     * True while notificationReceiver is registered on the application context; unregistering a
     * receiver that is not registered throws IllegalArgumentException, which this flag avoids.
     */
    private boolean listening;

    public BadgeNotification(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BadgeNotification(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this before the badge can react to broadcasts. The receiver is registered on the
     * application context; it is let go when the view leaves its window and taken up again when
     * the view comes back.
     */
    public void setArguments(NotificationBadgeType notificationBadgeType, int scene_id) {
        badgeType = notificationBadgeType;
        sceneId = scene_id;

        // Listen for scene notification count broadcasts
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("NOTIFICATION_SCENE_BROADCAST");
        MyApp.getContext().registerReceiver(notificationReceiver, iFilter);
        listening = true;

        grabCurrentCountAfterCreate();
    }

    /**
     * With no badge type set nothing changes and nothing is shown. Message and scene types copy
     * their counts from the notification manager singleton, while the three scene sub-types start
     * at zero and only log their name before setCount runs.
     */
    public void grabCurrentCountAfterCreate() {
        String notificationName = null;

        if (badgeType != null) {
            switch (badgeType) {
                case NOTIFICATION_BADGE_TYPE_MESSAGE:
                    notiCount = NotificationManager.getInstance().notificationCount;
                    break;
                case NOTIFICATION_BADGE_TYPE_SCENE:
                    notiCount = NotificationManager.getInstance().scene_notificationCount;
                    break;
                case NOTIFICATION_BADGE_TYPE_SCENE_CHATS:
                    notiCount = 0;
                    notificationName = "NOTIFICATION_MANAGER_DID_SUCCESS_RERESH_SCENE_CHATS";
                    break;
                case NOTIFICATION_BADGE_TYPE_SCENE_PHOTOS:
                    notiCount = 0;
                    notificationName = "NOTIFICATION_MANAGER_DID_SUCCESS_RERESH_SCENE_PHOTOS";
                    break;
                case NOTIFICATION_BADGE_TYPE_SCENE_USERS:
                    notiCount = 0;
                    notificationName = "NOTIFICATION_MANAGER_DID_SUCCESS_RERESH_SCENE_USERS";
                    break;
            }
            if (notificationName != null) {
                Log.i("TEST", "Notification: " + notificationName);
            }

            setCount();
        }
    }

    public void parseIntent(Bundle intentExtras) {
        NotificationBadgeType intentType = null;
        int intentScene = 0;

        // A missing type leaves intentType null and a missing scene leaves 0, and updateCount
        // drops the broadcast in both cases.
        if (intentExtras.containsKey("NOTIFICATION_BADGE_TYPE")) {
            intentType = (NotificationBadgeType) intentExtras.getSerializable("NOTIFICATION_BADGE_TYPE");
        }
        if (intentExtras.containsKey("NOTIFICATION_SCENE_ID")) {
            intentScene = intentExtras.getInt("NOTIFICATION_SCENE_ID");
        }
        int notiCount = intentExtras.getInt("NOTIFICATON_SCENE_COUNT");

        updateCount(intentType, intentScene, notiCount);
    }

    public void updateCount(NotificationBadgeType nType, int sId, int nCount) {
        if (nType == null || nType != badgeType) {
            return;
        }

        // A positive scene id updates only the badge for that scene, a negative id updates every
        // badge of the matching type, and 0 is ignored. With sceneId 5 and count 3, id 5 or -1
        // shows "3", while id 7 or 0 leaves the badge unchanged.
        if (sId > 0 && sId == sceneId) {
            notiCount = nCount;
            setCount();
        }
        else if (sId < 0) {
            notiCount = nCount;
            setCount();
        }
    }

    public void setCount() {
        // 150 shows "99+", 42 shows "42", and 0 or a negative count sets GONE so the badge takes
        // no layout space.
        if (notiCount > 99) {
            setText("99+");
            setVisibility(View.VISIBLE);
        }
        else if (notiCount > 0) {
            setText("" + notiCount);
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    } // setCount

    public void setInitialNumber(int message_notification_count) {
        notiCount = message_notification_count;
        setCount();
    } // setInitialNumber

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again only for a badge that setArguments has configured and that is not
        // already listening, such as one detached and then re-attached.
        if (badgeType != null && !listening) {
            MyApp.getContext().registerReceiver(notificationReceiver, new IntentFilter("NOTIFICATION_SCENE_BROADCAST"));
            listening = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listening) {
            MyApp.getContext().unregisterReceiver(notificationReceiver);
            listening = false;
        }
    }
}
