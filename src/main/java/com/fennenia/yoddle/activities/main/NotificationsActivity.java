/*
 * Shows the signed-in user's notifications in a list and carries out the actions taken on them.
 * Loading is asynchronous: onCreate and onStart ask NotificationManager to load, and the list
 * fills only when a "NOTIFICATION_LISTVIEW_LOADED" broadcast arrives and the receiver reads the
 * manager's list. Each action method builds a client whose success callback asks for another load,
 * so a finished action ends in the same broadcast refresh. Failures are only logged. The receiver
 * is registered in onCreate and unregistered in onDestroy, so refreshes arrive for the whole life
 * of the activity, even while it is stopped.
 */
package com.fennenia.yoddle.activities.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarevan.lib.clients.BaseClient;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.MenuActivity;
import com.fennenia.yoddle.activities.scenes.SceneActivity;
import com.fennenia.yoddle.array_adapters.NotificationArrayAdapter;
import com.fennenia.yoddle.clients.FriendClient;
import com.fennenia.yoddle.clients.LoadSingleSceneClient;
import com.fennenia.yoddle.clients.SceneInviteClient;
import com.fennenia.yoddle.managers.NotificationManager;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.models.MsgCenterData;
import com.fennenia.yoddle.models.Scene;

import java.util.ArrayList;

public class NotificationsActivity extends MenuActivity {

	/**
	 * Holds the activity itself so the anonymous receiver can hand it to the adapter constructor.
	 */
	private Context context;
	/**
	 * Set from NotificationManager on each broadcast; the adapter is built over the list object
	 * seen on the first broadcast.
	 */
	private ArrayList<MsgCenterData> notificationList;
	private NotificationArrayAdapter notificationAdapter;
	private ListView notificationListView;
	private ImageView noNotifications;
	
	/**
	 * Each scene or friend action replaces these client fields with a new client, so they only
	 * hold the most recent request.
	 */
	public LoadSingleSceneClient loadSingleSceneClient;
	public SceneInviteClient sceneClient;
	private FriendClient friendClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		
		noNotifications = findViewById(R.id.imageView1);
		
		notificationListView = findViewById(R.id.notificationListview);
		
		context = this;
		
		// Only starts the load; the result comes back through the broadcast handled by
		// listViewLoaded, not as a return value.
		NotificationManager.getInstance().loadUserNotifications();
		
		IntentFilter localFilter = new IntentFilter();
		localFilter.addAction("NOTIFICATION_LISTVIEW_LOADED");
		// Registration is paired with unregisterReceiver in onDestroy.
		this.registerReceiver(listViewLoaded, localFilter);
		
		// Lets a long press on a row open the delete context menu.
		this.registerForContextMenu(notificationListView);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Runs on every return to the screen, so the list is refreshed each time; on first launch
		// it follows the load already started in onCreate.
		NotificationManager.getInstance().loadUserNotifications();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps any options menu from being shown on this screen.
		return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_delete, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // Gives the position of the long-pressed row in the adapter.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    switch (item.getItemId()) {
	        case R.id.action_delete:
	        	// The adapter is null until the first broadcast has arrived, so a delete before
	        	// then does nothing.
	        	if(info.position >= 0 && notificationAdapter != null) {
	        		//delete an item
	        		deleteNotification(notificationAdapter.getItem(info.position));
	        		// The row is removed at once, without waiting for the server; the delete's
	        		// success callback later reloads the list.
	        		notificationAdapter.remove(notificationAdapter.getItem(info.position));
	        		notificationAdapter.notifyDataSetChanged();
	        	}
	            return true;
	        default:
	            return super.onContextItemSelected(item);
	    }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterForContextMenu(notificationListView);
		this.unregisterReceiver(listViewLoaded);
	}
	
	/**
	 * Shows the placeholder image when the loaded list is empty and hides it otherwise, then binds
	 * or refreshes the list view.
	 */
	private final BroadcastReceiver listViewLoaded = new BroadcastReceiver() {

		@Override
		public void onReceive(Context receivedContext, Intent intent) {
			notificationList = NotificationManager.getInstance().getUserNotifications();
			
			if(notificationList.size() > 0) {
				noNotifications.setVisibility(View.GONE);
			} else {
				noNotifications.setVisibility(View.VISIBLE);
			} 
			
			// The adapter is created only on the first broadcast; later broadcasts just call
			// notifyDataSetChanged on it.
			if(notificationAdapter == null) {
				notificationAdapter = new NotificationArrayAdapter(context, R.layout.cell_notification, notificationList);
				notificationListView.setAdapter(notificationAdapter);
			} else {
				notificationAdapter.notifyDataSetChanged();
			}
			
		}
	};
	
	/**
	 * Sends the delete to the server; on success the notifications are reloaded, on failure the
	 * warning is logged and the locally removed row stays gone.
	 */
	public void deleteNotification(MsgCenterData inviteData) {
		sceneClient = new SceneInviteClient(new BaseClient.ClientListener() {
			@Override
			public void didExecuteWithResult(Object result) {	
				NotificationManager.getInstance().loadUserNotifications();
			}

			@Override
			public void didFail(String errorMessage) {
				Log.w(TAG, errorMessage);
			}
		});
		sceneClient.deleteNotification(inviteData);
	}
	
	/**
	 * Accepts the friend request; success triggers a notification reload so the handled entry can
	 * drop out of the list.
	 */
	public void acceptFriendRequest(MsgCenterData inviteData) {
		friendClient = new FriendClient(new BaseClient.ClientListener() {
			@Override
			public void didExecuteWithResult(Object result) {			
				NotificationManager.getInstance().loadUserNotifications();
			}

			@Override
			public void didFail(String errorMessage) {
				Log.w(TAG, errorMessage);
			}
		});
		
		friendClient.acceptFriendRequest(inviteData);
	}
	
	public void dismissFriendRequest(MsgCenterData inviteData) {
		friendClient = new FriendClient(new BaseClient.ClientListener() {
			@Override
			public void didExecuteWithResult(Object result) {			
				NotificationManager.getInstance().loadUserNotifications();
			}

			@Override
			public void didFail(String errorMessage) {
				Log.w(TAG, errorMessage);
			}
		});
		
		friendClient.dismissFriendRequest(inviteData);
	}
	
	/**
	 * Uses the client's denyFriendRequest, while dismissFriendRequest above uses its own client
	 * call.
	 */
	public void ignoreFriendRequest(MsgCenterData inviteData) {
		friendClient = new FriendClient(new BaseClient.ClientListener() {
			@Override
			public void didExecuteWithResult(Object result) {			
				NotificationManager.getInstance().loadUserNotifications();
			}

			@Override
			public void didFail(String errorMessage) {
				Log.w(TAG, errorMessage);
			}
		});
		
		friendClient.denyFriendRequest(inviteData);
	}
	
	public void ignoreSceneRequest(MsgCenterData inviteData) {
		sceneClient = new SceneInviteClient(new BaseClient.ClientListener() {
			@Override
			public void didExecuteWithResult(Object result) {			
				NotificationManager.getInstance().loadUserNotifications();
			}

			@Override
			public void didFail(String errorMessage) {
				Log.w(TAG, errorMessage);
			}
		});
		
		sceneClient.denySceneInvite(inviteData);
	}
	
	public void joinSceneRequest(MsgCenterData inviteData) {
		// The scene is opened before the invite is accepted; the two requests run independently
		// and neither waits for the other.
		int scene_id = inviteData.scene_id;
		
		openScene(scene_id);
		
		sceneClient = new SceneInviteClient(new BaseClient.ClientListener() {
			@Override
			public void didExecuteWithResult(Object result) {			
				NotificationManager.getInstance().loadUserNotifications();
			}

			@Override
			public void didFail(String errorMessage) {
				Log.w(TAG, errorMessage);
			}
		});
		
		sceneClient.acceptSceneInvite(inviteData);
	}
	
	public void dismissSceneRequest(MsgCenterData inviteData) {
		sceneClient = new SceneInviteClient(new BaseClient.ClientListener() {
			@Override
			public void didExecuteWithResult(Object result) {			
				NotificationManager.getInstance().loadUserNotifications();
			}

			@Override
			public void didFail(String errorMessage) {
				Log.w(TAG, errorMessage);
			}
		});
		
		sceneClient.dismissSceneInvite(inviteData);
	}
	
	public void dismissTagNotification(MsgCenterData inviteData) {
		sceneClient = new SceneInviteClient(new BaseClient.ClientListener() {
			@Override
			public void didExecuteWithResult(Object result) {			
				NotificationManager.getInstance().loadUserNotifications();
			}

			@Override
			public void didFail(String errorMessage) {
				Log.w(TAG, errorMessage);
			}
		});
		
		sceneClient.dismissTagNotification(inviteData);
	}
	
	/**
	 * Loads the scene by id and, on success, stores it in the static SceneManager.sceneToDisplay
	 * for SceneActivity to read, then starts that activity with CONTENT_TYPE set to 1.
	 */
	public void openScene(int sceneId) {
		loadSingleSceneClient = new LoadSingleSceneClient(new BaseClient.ClientListener<Scene>() {

			@Override
			public void didExecuteWithResult(Scene result) {
				SceneManager.sceneToDisplay = result;
				Intent intent = new Intent(NotificationsActivity.this, SceneActivity.class);
				intent.putExtra(SceneActivity.CONTENT_TYPE, 1);
				startActivity(intent);
			}

			@Override
			public void didFail(String errorMessage) {
				Log.w(TAG, errorMessage);
			}
		});
		loadSingleSceneClient.loadSingleScene(sceneId);
	}
}
