/*
 * Base for content fragments: keeps a reference to the host activity and the user or scene to
 * display, which outside callers set, and lets subclasses ask the host to reload its data.
 * refreshUI and isSceneContent are hooks for subclasses, defaulting to doing nothing and to true.
 */
package com.fennenia.yoddle.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fennenia.yoddle.activities.main.YofileActivity;
import com.fennenia.yoddle.activities.scenes.SceneActivity;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.User;

public class BaseContentFragment extends BaseFragment {
	
	public Activity activeActivity;
	protected User userToDisplay;
	protected Scene sceneToDisplay;
	
	/****************************************************************/
	/*Override Methods*/
	/****************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach has already stored the activity; this only overwrites it when getActivity is
		// non-null.
		if ( this.getActivity() != null)
			this.activeActivity = this.getActivity();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activeActivity = activity;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/****************************************************************/
	/*API*/
	/****************************************************************/
	
	public void setSceneToDisplay( Scene newScene ) {
		this.sceneToDisplay = newScene;
	}
	
	public void setUserToDisplay( User newUser) {
		this.userToDisplay = newUser;
	}
	
	protected void refreshUI() {
		
	}
	
	public boolean isSceneContent() {
		//Default to true
		return true;
	}
	
	/**
	 * The cast throws ClassCastException if the host is not a FragmentActivity; a null activity
	 * passes the cast and neither branch runs. Hosts other than SceneActivity and YofileActivity
	 * are left alone.
	 */
	public void refreshParentActivity() {
		//Refresh Parent Activity Data
		FragmentActivity activity = (FragmentActivity) this.activeActivity;
		if ( activity instanceof SceneActivity )
		{
			SceneActivity sceneActivity = (SceneActivity)activity;
			sceneActivity.requestUpdatedSceneInfo();
		}else if ( activity instanceof YofileActivity )
		{
			YofileActivity yofileActivity = (YofileActivity)activity;
			yofileActivity.requestUpdatedUserInfo();
		}
	}
	


}
