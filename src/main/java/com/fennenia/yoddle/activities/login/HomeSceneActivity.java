package com.fennenia.yoddle.activities.login;

import android.os.Bundle;
import android.view.View;

import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.MenuActivity;

/**
 * Home screen opened from The Know's logo: big buttons for The Know, Locate Friends and Create
 * Scene. Each works like the tab of the same name, including the login dialog when logged out.
 */
public class HomeSceneActivity extends MenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_scene);
	}

	public void theKnowBtnClicked(View v) {
		tabBar.tabBtnTapped(tabBar.theKnowBtn);
	}

	public void locateFriendsBtnClicked(View v) {
		tabBar.tabBtnTapped(tabBar.locateFriendsBtn);
	}

	public void createSceneBtnClicked(View v) {
		tabBar.tabBtnTapped(tabBar.createSceneBtn);
	}
}
