/*
 * Builds the Facebook tab of the invite-friends screen. getFriends uses the active or cached
 * Facebook session to request the user's friends with id, name and picture. A non-empty result
 * goes through setList to FacebookFriendsClient with the current user's id, and the client's
 * returned contacts fill the list view. If the session is not open, the host InviteFriendsActivity
 * is asked to log the user in. filterResultsBySearchTerm narrows the shown contacts by name
 * prefix.
 */
package com.fennenia.yoddle.fragments.invite_friends;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarevan.lib.clients.BaseClient;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.InviteFriendsActivity;
import com.fennenia.yoddle.array_adapters.FacebookUserArrayAdapter;
import com.fennenia.yoddle.clients.FacebookFriendsClient;
import com.fennenia.yoddle.fragments.InviteFriendContentFragment;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.LocalContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InviteFriendsFacebookFragment extends InviteFriendContentFragment {

	private FacebookUserArrayAdapter facebookArrayAdapter;
	private List<GraphUser> userList;
	private ListView facebookUserListView;
	/**
	 * Starts empty rather than null, so a search before any result iterates nothing.
	 */
	private ArrayList<LocalContact> facebookContacts = new ArrayList<LocalContact>();

	/**
	 * Once set, this class never clears it, so onStart stops calling getFriends. After a login,
	 * getFriends has to be called from outside.
	 */
	private boolean hasRequestedCredentials = false;
	private final FacebookFriendsClient facebookClient = new FacebookFriendsClient(new BaseClient.ClientListener<ArrayList<LocalContact>>() {
		
		@Override
		public void didExecuteWithResult(ArrayList<LocalContact> result) {
			facebookContacts = result;

			// A detached fragment or an empty result clears the list instead of keeping stale
			// rows.
			if (getActivity() != null && facebookContacts.size() > 0) {
				facebookArrayAdapter = new FacebookUserArrayAdapter(getActivity(), R.layout.cell_invite_friends, facebookContacts);
				facebookUserListView.setAdapter(facebookArrayAdapter);
			} else {
				facebookUserListView.setAdapter(null);
			}
		}
		
		@Override
		public void didFail(String errorMessage) {
			// should implement this
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_invite_friends_facebook, container, false);
		facebookUserListView = view.findViewById(R.id.fragment_invite_friends_listview);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Only load friends if a Facebook login has not been requested yet
		if(!hasRequestedCredentials){
			this.getFriends();
		}
	}

	public void getFriends() {

		// The active session is tried first, then the cached one. With neither, the method returns
		// without asking for a login.
		Session session = Session.getActiveSession();
		if (session == null) {
			session = Session.openActiveSessionFromCache(getActivity());
		}

		if (session == null) {
			return;
		}

		if (session.isOpened()) {
			Request friendRequest =  Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {

				@Override
				public void onCompleted(List<GraphUser> users, Response response) {
					Log.i("users", response.toString());
					// A null or empty friend list leaves the current contents as they are.
					if (users != null && !users.isEmpty()) {
						setList(users);
					}
				}
			});

			Bundle params = new Bundle();
			params.putString("fields", "id, name, picture");
			friendRequest.setParameters(params);

			friendRequest.executeAsync();

		} else {
			// The flag is set before the login call, so the onStart that follows returning from
			// the login screen does not prompt again.
			hasRequestedCredentials = true;
			((InviteFriendsActivity)getActivity()).logUserIn();
		}
	}

	@Override
	public void filterResultsBySearchTerm(String searchTerm) {
		ArrayList<LocalContact> searchedFacebook = new ArrayList<LocalContact>();

		// Only the name is compared, as a prefix, and lowercasing with Locale.US keeps the match
		// independent of the device language.
		if (searchTerm == null || searchTerm.equals("")) {
			if (facebookContacts != null) {
				searchedFacebook = facebookContacts;
			}
		}
		else {
			for(LocalContact contact : facebookContacts) {

				if (contact != null && contact.name != null && contact.name.length() > 0 ) {
					String friendName = contact.name;
					if (friendName != null && friendName.toLowerCase(Locale.US).startsWith(searchTerm.toLowerCase(Locale.US))){
						searchedFacebook.add(contact);
					}
				}
			}
		}

		if (facebookUserListView != null) {
			facebookArrayAdapter = new FacebookUserArrayAdapter(getActivity(), R.layout.cell_invite_friends, searchedFacebook);
			if(facebookArrayAdapter != null) {
				facebookUserListView.setAdapter(facebookArrayAdapter);
			}
		}

	}


	/**
	 * The server's answer arrives asynchronously in the client listener above, which replaces
	 * facebookContacts.
	 */
	public void setList(List<GraphUser> list) {
		userList = list;
		facebookClient.checkFacebookFriends(userList, UserManager.getInstance().currentUser.user_id);
	}

}
