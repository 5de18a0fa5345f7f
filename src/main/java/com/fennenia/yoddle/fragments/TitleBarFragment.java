/*
 * Builds the app's title bar: a left button, a right button, a title text and a logo that stands
 * in for the title on one screen. Views and listeners are wired in onCreateView, and each listener
 * forwards to a public tap method that acts on the host activity. The left button opens the host's
 * slide menu, the right button calls a screen-specific action, and the logo opens the home scene.
 * Hosts call updateTitleBarForScreen, and on the Yo-file screen optionally
 * overrideTitleBarTitleForYoFile, to set the bar up for the current screen. Both need the view to
 * have been created first.
 */
package com.fennenia.yoddle.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevan.lib.ui.CustomImageButton;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.MenuActivity;
import com.fennenia.yoddle.activities.login.HomeSceneActivity;
import com.fennenia.yoddle.activities.main.LocateFriendsActivity;
import com.fennenia.yoddle.activities.main.TheKnowActivity;
import com.fennenia.yoddle.activities.main.YofileActivity;
import com.fennenia.yoddle.globals.Constants;

public class TitleBarFragment extends BaseFragment {

	/**
	 * These view references stay null until onCreateView runs, so the update methods below must
	 * not be called before the view exists.
	 */
	private TextView titleTextView;
	private ImageView logoImageView;
	private CustomImageButton leftBtn;
	private CustomImageButton rightBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_title_bar, container, false);

		leftBtn = view.findViewById(R.id.title_bar_left_btn);
		rightBtn = view.findViewById(R.id.title_bar_right_btn);
		titleTextView = view.findViewById(R.id.title_bar_title_text_view);
		logoImageView = view.findViewById(R.id.title_bar_logo);

		
		// The listener fields are declared further down but are initialised when the fragment is
		// constructed, so they are already non-null by the time onCreateView runs.
		logoImageView.setOnClickListener(centerButtonClickListener);
		leftBtn.setOnClickListener(leftBtnClickListener);
		rightBtn.setOnClickListener(rightBtnClickListener);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Each listener only forwards to a public method, so a host can also trigger the same action
	 * directly.
	 */
	private final View.OnClickListener leftBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			leftBtnTapped(v);
		}
	};

	private final View.OnClickListener rightBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			rightBtnTapped(v);
		}
	};

	private final View.OnClickListener centerButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			centerBtnTapped(v);
		}
	};

	/**
	 * Assumes the host is a MenuActivity; the menu is shown only when that activity has already
	 * created its slideMenu.
	 */
	public void leftBtnTapped(View v) {
		MenuActivity activity = (MenuActivity)getActivity();
		if (activity != null && activity.slideMenu != null) {
			activity.slideMenu.show();
		}		
	}
	/**
	 * The action depends on the concrete host class; any other MenuActivity subclass gets no
	 * response from the right button.
	 */
	public void rightBtnTapped(View v) {
		MenuActivity activity = (MenuActivity)getActivity();
		if (activity instanceof TheKnowActivity ){
			((TheKnowActivity)activity).filterButtonPressed();
		}
		else if ( activity instanceof LocateFriendsActivity ){
			((LocateFriendsActivity)activity).inviteToYoddleButtonClicked();
		}
		else if(activity instanceof YofileActivity){
			((YofileActivity) activity).showInviteFriends();
		}
	}

	/**
	 * The logo reacts only inside TheKnowActivity, which matches the THE_KNOW_SCREEN case below
	 * being the only one that makes the logo visible.
	 */
	public void centerBtnTapped(View v){
		MenuActivity activity = (MenuActivity)getActivity();
		if (activity instanceof TheKnowActivity ){
			Intent i = new Intent(activity, HomeSceneActivity.class);
			startActivity(i);
		}
	}
	
	/**
	 * Every visibility is reset before the switch, so a GONE set for an earlier screen does not
	 * carry over. For example, after CREATE_SCENE_SCREEN hides the right button, a later
	 * LOCATE_FRIENDS_SCREEN call shows it again. Unlisted screen types keep these defaults and
	 * whatever title text was already set.
	 */
	public void updateTitleBarForScreen(Constants.ScreenType sceenType){
		// Default is invisible for the center button
		titleTextView.setVisibility(View.VISIBLE);
		logoImageView.setVisibility(View.INVISIBLE);

		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		
		switch (sceenType) {
		case LOCATE_FRIENDS_SCREEN:
			titleTextView.setText("Find Friends");
			rightBtn.setImageResource(R.drawable.icon_invite_friends);
			break;
		case YO_FILE_SCREEN:
			titleTextView.setText("Yo-file");
			rightBtn.setImageResource(R.drawable.icon_invite_friends);
			break;
		case CREATE_SCENE_SCREEN:
			titleTextView.setText("Create Scene");
			rightBtn.setVisibility(View.GONE);
			break;
		case THE_KNOW_SCREEN:
			// On this screen the logo replaces the text title, and the right button keeps its
			// previous image.
			titleTextView.setVisibility(View.GONE);
			logoImageView.setVisibility(View.VISIBLE);
			break;
		case NOTIFICATIONS_SCREEN:
			titleTextView.setText("Invitations");
			rightBtn.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Only the text changes, so call this after updateTitleBarForScreen(YO_FILE_SCREEN), which
	 * would otherwise overwrite it with "Yo-file". isRoot is unboxed and must not be null.
	 */
	public void overrideTitleBarTitleForYoFile(Boolean isRoot){
		if (isRoot){
			titleTextView.setText("My Scenes");
		}
		else {
			titleTextView.setText("Yo-file");
		}
	}
	

}
