package com.fennenia.yoddle.fragments.yofile.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.main.YofileActivity;
import com.fennenia.yoddle.array_adapters.FriendListArrayAdapter;
import com.fennenia.yoddle.fragments.BaseContentFragment;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.models.User;

import java.util.ArrayList;

/**
 * Lists the friends of the Yo-file's user as FriendManager holds them: your own friends, a
 * friend's friends, or the friends you share with anyone else. The list follows every
 * "FRIEND_LIST_REFRESHED" broadcast while the fragment is started.
 */
public class YofileFriendsContentFragment extends BaseContentFragment {

	private FriendListArrayAdapter adapter;
	/**
	 * The adapter holds this same list, so it is refilled rather than replaced.
	 */
	private final ArrayList<User> tableData = new ArrayList<User>();

	private final BroadcastReceiver friendsListRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUI();
		}
	};

	private final View.OnClickListener addFriendBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Activity activity = getActivity();
			if (activity instanceof YofileActivity) {
				((YofileActivity) activity).showInviteFriends();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_yofile_friends_list, container, false);
		ListView listView = view.findViewById(R.id.yofile_friends_list_view);
		adapter = new FriendListArrayAdapter(activeActivity, R.layout.cell_friend_list, tableData);
		listView.setAdapter(adapter);
		view.findViewById(R.id.yofile_friends_list_addFriendBtn).setOnClickListener(addFriendBtnClickListener);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("FRIEND_LIST_REFRESHED");
		MyApp.getContext().registerReceiver(friendsListRefreshReceiver, intentFilter);
		refreshUI();
	}

	@Override
	public void onStop() {
		MyApp.getContext().unregisterReceiver(friendsListRefreshReceiver);
		super.onStop();
	}

	/**
	 * The user may arrive before the fragment is attached; onStart shows it then.
	 */
	@Override
	public void setUserToDisplay(User newUser) {
		super.setUserToDisplay(newUser);
		if (isResumed()) {
			refreshUI();
		}
	}

	/**
	 * Shows the cached list; YofileActivity asks FriendManager to fetch it on every start.
	 */
	@Override
	protected void refreshUI() {
		super.refreshUI();
		if (userToDisplay != null && adapter != null) {
			tableData.clear();
			tableData.addAll(FriendManager.getInstance().getFriendsListForUserID(userToDisplay.user_id));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean isSceneContent() {
		return false;
	}
}
