/*
 * Title bar for a scene screen, with a back button, a join/flee toggle and a title. onCreateView
 * wires both buttons to one click listener. setSceneToDisplay supplies the scene whose id a tap
 * sends to the join or flee client. The userWillJoinScene flag picks which client runs and is
 * flipped at tap time. Client success updates the toggle image and asks a hosting SceneActivity to
 * reload, while failure restores the flag through setUserCanJoinScene.
 */
package com.fennenia.yoddle.fragments.scenes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.InternetConnectedAgent;
import com.drarevan.lib.ui.CustomImageButton;
import com.drarevan.lib.ui.CustomToggleImageButton;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.main.NotificationsActivity;
import com.fennenia.yoddle.activities.scenes.SceneActivity;
import com.fennenia.yoddle.clients.FleeSceneClient;
import com.fennenia.yoddle.clients.JoinSceneClient;
import com.fennenia.yoddle.dialogs.LoginDialog;
import com.fennenia.yoddle.fragments.BaseFragment;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.Scene;

public class SceneTitleBarFragment extends BaseFragment {

	private Scene sceneToDisplay;
	
	private CustomImageButton backBtn;
	private CustomToggleImageButton joinFleeBtn;	
	private TextView titleText;
	
	/**
	 * True means the next tap joins, and it matches the toggle's selected (join) image.
	 */
	private boolean userWillJoinScene = true;
	
	//init button clicklistener to use
	private final View.OnClickListener btnClickListener =  new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches by view identity, so clicks from any other view do nothing.
			if (v == backBtn)
				backBtnTapped(v);
			else if (v == joinFleeBtn) 
				joinFleeBtnTapped(v);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scene_title_bar, container, false);
		backBtn = view.findViewById(R.id.scene_title_bar_backBtn);
		joinFleeBtn = view.findViewById(R.id.scene_title_bar_joinFleeBtn);
		titleText = view.findViewById(R.id.scene_title_text);
		
		backBtn.setOnClickListener(btnClickListener);

		joinFleeBtn.setOnClickListener(btnClickListener);
		// Selected shows the join image and unselected shows the flee image, which the client
		// callbacks rely on.
		joinFleeBtn.setImagesForSelectionStates(R.drawable.button_join, R.drawable.button_flee);
		joinFleeBtn.setIsSelected(userWillJoinScene);
		joinFleeBtn.setWillChangeImageOnTap(true);
		
		// A logged-in user gets a disabled toggle until setUserCanJoinScene re-enables it.
		if (UserManager.getInstance().currentUser!=null)
			joinFleeBtn.setEnabled(false);
		
		return view;
	}	
	
	public void setSceneToDisplay(Scene newScene) {
		sceneToDisplay = newScene;
		// Before onCreateView the text view is null, so only the scene is stored and the title
		// stays unchanged.
		if (titleText!=null) {
			titleText.setText("Scene");
		}
	}
	
	public void setUserCanJoinScene(boolean canJoin) {
		// Before the view exists this does nothing, leaving both the flag and the button
		// unchanged.
		if (joinFleeBtn!=null)
		{
			joinFleeBtn.setEnabled(true);
			joinFleeBtn.setIsSelected(canJoin);
			userWillJoinScene = canJoin;
		}
	}
	
	public void backBtnTapped(View v) {
		// Finish activity
		getActivity().finish();
	}
	
	public void inviteToScenePressed(View v)
	{
		FragmentActivity activity = getActivity();
		if( activity instanceof SceneActivity )
		{
			SceneActivity sceneActivity = (SceneActivity)activity;
			sceneActivity.showInviteToScene();
		}
	}
	
	public void gotoNotificationsBtnTapped(View v)
	{
		// A logged-out user sees the login dialog with the notification message. Otherwise
		// NotificationsActivity is brought forward and this activity finishes.
		if (UserManager.getInstance().currentUser==null)
		{
			LoginDialog loginDialog = new LoginDialog(getActivity());
			loginDialog.setMessage(LoginDialog.LoginMessageType.NOTIF_MSG);
			loginDialog.show();
		}
		else
		{
			Intent intent = new Intent(getActivity(), NotificationsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			getActivity().finish();
		}			
	}
	
	public void joinFleeBtnTapped(View v) {
		if (!UserManager.getInstance().isLoggedIn())
		{
			LoginDialog loginDialog = new LoginDialog(getActivity());
			loginDialog.setMessage(LoginDialog.LoginMessageType.DEFAULT_MSG);
			loginDialog.show();
			// Puts the toggle back on its selected join image, since no request was sent.
			joinFleeBtn.setIsSelected(true);
		}
		else if (sceneToDisplay!=null && InternetConnectedAgent.isConnectedToInternetWithNotification(getActivity()) )
		{
			if (userWillJoinScene)
				joinSceneClient.subscribeCurrentUserToScene(sceneToDisplay.scene_id);
			else
				fleeSceneClient.removeCurrentUserFromScene(sceneToDisplay.scene_id);
	
			// Flipped before the result arrives. Example: true sends a join request and becomes
			// false. If the join then fails, setUserCanJoinScene(!false) restores true.
			userWillJoinScene = !userWillJoinScene;
		}
	}

	/**
	 * On success the toggle returns to the join image, because the user has left the scene.
	 */
	private final FleeSceneClient fleeSceneClient = new FleeSceneClient(new BaseClient.ClientListener() {

		@Override
		public void didExecuteWithResult(Object result) {
			if (joinFleeBtn!=null)
				joinFleeBtn.setIsSelected(true);
			refreshParentActivity();
		}
	
		@Override
		public void didFail(String errorMessage) {
			Log.w(getClass().getSimpleName(), errorMessage);
			// Back to the state before the tap.
			setUserCanJoinScene(!userWillJoinScene);
		}
		
	});

	/**
	 * On success the toggle shows the flee image, because the user is now in the scene.
	 */
	private final JoinSceneClient joinSceneClient = new JoinSceneClient(new BaseClient.ClientListener() {
		@Override
		public void didExecuteWithResult(Object result) {
			if (joinFleeBtn!=null)
				joinFleeBtn.setIsSelected(false);
			refreshParentActivity();
		}
	
		@Override
		public void didFail(String errorMessage) {
			Log.w(getClass().getSimpleName(), errorMessage);
			setUserCanJoinScene(!userWillJoinScene);
		}
		
	});

	/**
	 * Only a SceneActivity host is asked to reload the scene info; any other host is left alone.
	 */
	private void refreshParentActivity() {
		FragmentActivity activity = getActivity();
		if( activity instanceof SceneActivity )
		{
			SceneActivity sceneActivity = (SceneActivity)activity;
			sceneActivity.requestUpdatedSceneInfo();
		}
	}

}
