package com.fennenia.yoddle.fragments.yofile.content;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarevan.lib.clients.BaseClient;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.array_adapters.KnowListArrayAdapter;
import com.fennenia.yoddle.clients.ScenesForUserClient;
import com.fennenia.yoddle.fragments.BaseContentFragment;
import com.fennenia.yoddle.models.User;
import com.fennenia.yoddle.models.YoddleItem;

import java.util.ArrayList;

/**
 * Lists the scenes and places of the Yo-file's user. The client already leaves out private scenes
 * when the viewer is someone else.
 */
public class YofileScenesContentFragment extends BaseContentFragment {

	private KnowListArrayAdapter adapter;
	/**
	 * The adapter holds this same list, so it is refilled rather than replaced.
	 */
	private final ArrayList<YoddleItem> tableData = new ArrayList<YoddleItem>();

	private final ScenesForUserClient scenesForUserClient = new ScenesForUserClient(new BaseClient.ClientListener<ArrayList<YoddleItem>>() {
		@Override
		public void didExecuteWithResult(ArrayList<YoddleItem> result) {
			tableData.clear();
			tableData.addAll(result);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void didFail(String errorMessage) {
			Log.w(TAG, errorMessage);
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_yofile_scenes, container, false);
		ListView listView = view.findViewById(R.id.scenes_item_list);
		// The adapter's context is the YofileActivity, which receives the cells' taps.
		adapter = new KnowListArrayAdapter(activeActivity, R.layout.cell_scene_info, tableData);
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		refreshUI();
	}

	/**
	 * The user may arrive before the fragment is attached; onStart loads it then.
	 */
	@Override
	public void setUserToDisplay(User newUser) {
		super.setUserToDisplay(newUser);
		if (isResumed()) {
			refreshUI();
		}
	}

	@Override
	protected void refreshUI() {
		super.refreshUI();
		if (userToDisplay != null) {
			scenesForUserClient.retrieveScenesForUser(userToDisplay.user_id);
		}
	}

	@Override
	public boolean isSceneContent() {
		return false;
	}
}
