/*
 * Shows search results supplied from outside, as a contact list sorted by name.
 * displaySearchResults sorts and stores the list and binds a new adapter. onStart binds the stored
 * list again when the view is re-created.
 */
package com.fennenia.yoddle.fragments.invite_friends;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennenia.yoddle.R;
import com.fennenia.yoddle.array_adapters.ContactListArrayAdapter;
import com.fennenia.yoddle.fragments.InviteFriendContentFragment;
import com.fennenia.yoddle.globals.Functions;
import com.fennenia.yoddle.models.LocalContact;

import java.util.ArrayList;

public class InviteFriendsSearchFragment extends InviteFriendContentFragment {

	private ListView listView;
	private ContactListArrayAdapter cListAdapter;
	/**
	 * Kept so the results can be shown again after the view is recreated. It stays null until
	 * results are supplied.
	 */
	private ArrayList<LocalContact> searchResults;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_invite_friends_search, container, false);
		listView = view.findViewById(R.id.fragment_invite_friends_listview);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		if (searchResults != null) {
			displaySearchResults(searchResults);
		}
	}

	/**
	 * The view must already exist because listView is set in onCreateView. The given list is
	 * sorted by Functions.SortLocalContactArrayByName and then stored, and that stored list backs
	 * the new adapter.
	 */
	public void displaySearchResults(ArrayList<LocalContact> searchedResults){
		Functions.SortLocalContactArrayByName(searchedResults);
		searchResults = searchedResults;
		cListAdapter = new ContactListArrayAdapter(getActivity(), R.layout.cell_invite_friends, this.searchResults);
		listView.setAdapter(cListAdapter);
	}
}
