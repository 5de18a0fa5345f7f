/*
 * Lists the users subscribed to a scene and offers an invite button. refreshUI asks
 * usersForSceneClient for the scene's users, and its listener replaces tableData and binds a new
 * UserListArrayAdapter to the list. didStart, true between onStart and onStop, decides whether a
 * newly set scene refreshes at once or waits for the next start.
 */
package com.fennenia.yoddle.fragments.scenes.content;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.ui.CustomImageButton;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.MenuActivity;
import com.fennenia.yoddle.activities.scenes.SceneActivity;
import com.fennenia.yoddle.array_adapters.UserListArrayAdapter;
import com.fennenia.yoddle.clients.UsersForSceneClient;
import com.fennenia.yoddle.fragments.BaseContentFragment;
import com.fennenia.yoddle.fragments.NotificationBadgeFragment;
import com.fennenia.yoddle.managers.NotificationManager;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.User;

import java.util.ArrayList;

public class SceneUserListContentFragment extends BaseContentFragment {
 	private ListView listView;
	private ArrayList<User> tableData;
	private UserListArrayAdapter adapter;
 	
 	/**
 	 * Set in onStart after the first refresh and cleared in onStop, so that setSceneToDisplay
 	 * makes no requests while the fragment is not started.
 	 */
 	private boolean didStart = false;
 	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
 	
	@Override
 	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 		View view = inflater.inflate(R.layout.fragment_user_list_content, container, false);

 		listView = view.findViewById(R.id.user_list_view);
 		
 		CustomImageButton inviteButton = view.findViewById(R.id.send_invite_button);
 		// The badge reset below runs on every view creation, using whatever scene is set at that
 		// moment.
 		inviteButton.setOnClickListener(inviteButtonPressed);
 		
 		//reset notification badge
		NotificationManager.getInstance().didResetBadgeForScene(sceneToDisplay, NotificationBadgeFragment.NotificationBadgeType.NOTIFICATION_BADGE_TYPE_SCENE_USERS);
		
 		return view;
 	}
	
	@Override
	public void onStart(){
		super.onStart();

		refreshUI();
		didStart = true;
	}
	
	@Override
	public void onStop(){
		super.onStop();
		didStart = false;
	}
	
 	//Selectors
	@Override
 	public void setSceneToDisplay(Scene newScene) {
		super.setSceneToDisplay(newScene);
 		
 		// Before start, onStart will refresh anyway, so only a started fragment fetches
 		// immediately.
 		if (didStart) {
 			refreshUI();
 		}
	}
	
	@Override
	protected void refreshUI() {
		super.refreshUI();
	
		if (sceneToDisplay != null) {
			// Results arrive asynchronously through usersForSceneClient's listener.
			usersForSceneClient.retrieveUsersSubscribedToScene(sceneToDisplay.scene_id);
		}
	}
	
	//Invite button listener
	private final View.OnClickListener inviteButtonPressed = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MenuActivity activity = (MenuActivity)getActivity();
			// The invite screen opens only when the host is a SceneActivity; any other host
			// ignores the tap.
			if (activity instanceof SceneActivity) {
				SceneActivity sceneActivity = (SceneActivity)activity;

				sceneActivity.showInviteToScene();
			}
		}
	};
	
	private final UsersForSceneClient usersForSceneClient = new UsersForSceneClient(new BaseClient.ClientListener<ArrayList<User>>(){
		@Override
		public void didExecuteWithResult(ArrayList<User> result) {
			
			// Each reply replaces the data and the adapter wholesale; listView must already be
			// inflated.
			tableData = result;
			adapter = new UserListArrayAdapter(activeActivity, R.layout.cell_user_list, tableData);
			
			// Bind to our new adapter.
			listView.setAdapter(adapter);
		
		}

		@Override
		public void didFail(String errorMessage) {
			// Failures are only logged, leaving the previous list on screen.
			Log.w(this.getClass().getSimpleName(), errorMessage);
		}
	});
}
