/*
 * Shows a notification count badge. setArguments sets the badge type and takes a starting count
 * from NotificationManager, and a receiver registered on the application context in onCreateView
 * takes later counts from "NOTIFICATION_SCENE_BROADCAST" broadcasts through parseIntent and
 * updateCount. setCount renders the stored count, and the receiver is unregistered in onDestroy
 * through that same context.
 */
package com.fennenia.yoddle.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.managers.NotificationManager;

public class NotificationBadgeFragment extends BaseFragment {
	
	public enum NotificationBadgeType {
		NOTIFICATION_BADGE_TYPE_MESSAGE,
		NOTIFICATION_BADGE_TYPE_SCENE,
		NOTIFICATION_BADGE_TYPE_SCENE_CHATS,
		NOTIFICATION_BADGE_TYPE_SCENE_PHOTOS,
		NOTIFICATION_BADGE_TYPE_SCENE_USERS
	};
	
	public NotificationBadgeType badgeType;
	public int sceneId;
	private TextView badgeCounter;
	private int notiCount = 0;
	
	public void setArguments(NotificationBadgeType badgeType, int scene_id) {
		this.badgeType = badgeType;
		this.sceneId   = scene_id;
		// If the view does not exist yet, the count is stored and only shown on a later setCount
		// call.
		grabCurrentCountAfterCreate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notification_badge, container, false);
		badgeCounter = view.findViewById(R.id.notification_badge_counter_textview);
		
		IntentFilter iFilter = new IntentFilter();
	    iFilter.addAction("NOTIFICATION_SCENE_BROADCAST");
		// Registered on the application context, so the same context must unregister it, as
		// onDestroy does.
		MyApp.getContext().registerReceiver(notificationReceiver, iFilter);
		return view;
	}

	//Grab the count from the manager after creation if applicable.
	public void grabCurrentCountAfterCreate() {
		String notificationName = null;
		if (this.badgeType != null) {
			// Message and scene types read their count from NotificationManager; the chat, photo
			// and user types reset it to zero and only log a name.
			switch ( this.badgeType )
			{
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
			
			if ( notificationName != null )
				Log.i("TEST", "Notification: " + notificationName);

			// badgeCounter is null before onCreateView, and setCount dereferences it.
			if ( badgeCounter != null )
				this.setCount();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApp.getContext().unregisterReceiver(notificationReceiver);
	}
	
	//call when broadcast is received
	public void parseIntent(Bundle intentExtras) {
		NotificationBadgeType intentType = null;
		int intentScene = 0;
		int notiCount = 0;
		
		if (intentExtras.containsKey("NOTIFICATION_BADGE_TYPE")) {
			intentType = (NotificationBadgeType)intentExtras.getSerializable("NOTIFICATION_BADGE_TYPE");
		}
		//Do the same for the scene id if necessary
		if (intentExtras.containsKey("NOTIFICATION_SCENE_ID")) {
			// Stays 0 when the key is absent, and updateCount needs a negative id, so such a
			// broadcast is ignored.
			intentScene = intentExtras.getInt("NOTIFICATION_SCENE_ID");
		}	
		
		//Grab The New Notification Count
		notiCount = intentExtras.getInt("NOTIFICATON_SCENE_COUNT");

		updateCount(intentType, intentScene, notiCount);
	}
	
	
	
	public void updateCount(NotificationBadgeType nType, int sId, int nCount) {
		
		// Only broadcasts of this badge's type without a scene id (negative) update the count
		if ( nType != null && nType == this.badgeType && sId < 0 ) {
			notiCount = nCount;
			this.setCount();
		}
	}
	
	
	/**
	 * Sets the badge counter label and its visibility.
	 */
	public void setCount() {
		// Examples: 100 shows "99+", 7 shows "7", and 0 or any negative count hides the badge.
		if (notiCount > 99) {
			badgeCounter.setText("99+");
			badgeCounter.setVisibility(View.VISIBLE);
		} else if (notiCount > 0) {
			badgeCounter.setText(""+notiCount);
			badgeCounter.setVisibility(View.VISIBLE);
		} else {
			badgeCounter.setVisibility(View.GONE);
		}
	}
	
	private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {


		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			// Broadcasts without extras are ignored.
			if (extras != null) {
				parseIntent(extras);
			}
		}
	};
	

}
