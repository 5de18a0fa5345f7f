/*
 * Builds the contacts tab of the invite-friends screen. A ContactsTask reads device contacts that
 * have at least one email while a progress dialog is shown. Its result goes to contactsCallback,
 * which sends the list to the server through ContactClient with the current user's id. The
 * server's returned list is what gets displayed and later filtered by filterResultsBySearchTerm.
 * The sequence is read, then send, then display, and each step starts from the previous one's
 * callback.
 */
package com.fennenia.yoddle.fragments.invite_friends;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarevan.lib.clients.BaseClient;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.array_adapters.ContactListArrayAdapter;
import com.fennenia.yoddle.clients.ContactClient;
import com.fennenia.yoddle.fragments.InviteFriendContentFragment;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.LocalContact;

import java.util.ArrayList;

public class InviteFriendsContactsFragment extends InviteFriendContentFragment {

	/**
	 * This is the server's version of the contacts, the source for display and search. It stays
	 * null until ContactClient responds.
	 */
	private ArrayList<LocalContact> parsedListOfContacts;

	private ListView contactListView;
	private ContactListArrayAdapter cListAdapter;
	/**
	 * This is the raw device list. Once set, the device is not read again when the view is
	 * re-created.
	 */
	private ArrayList<LocalContact> contactsList;

	private final ContactClient contactClient = new ContactClient(new BaseClient.ClientListener<ArrayList<LocalContact>>() {

		@Override
		public void didExecuteWithResult(ArrayList<LocalContact> result) {
			// An empty result is stored but leaves the list view untouched. The adapter is only
			// built or refreshed when there are entries and the fragment is attached.
			parsedListOfContacts = result;

			if (parsedListOfContacts.size() > 0 && getActivity() != null) {			
				if (cListAdapter == null) {
					cListAdapter = new ContactListArrayAdapter(getActivity(), R.layout.cell_invite_friends, parsedListOfContacts);
					contactListView.setAdapter(cListAdapter);
				}
				else {
					cListAdapter.notifyDataSetChanged();
				}
			}
			
		}

		@Override
		public void didFail(String errorMessage) {
		}
	});

	/**
	 * On a re-created view, onStart re-binds the stored server list; a fresh read happens only
	 * while no device list has been delivered.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_local_contacts,
				container, false);

		contactListView = view
				.findViewById(R.id.fragment_local_contact_listview);

		if (contactsList == null){
			readContacts();
		}

		return view;
	}

	public void onStart() {
		super.onStart();

		// A newly inflated ListView has no adapter, so the stored server list is bound again.
		if(parsedListOfContacts != null) {
			cListAdapter = new ContactListArrayAdapter(getActivity(), R.layout.cell_invite_friends, parsedListOfContacts);
			contactListView.setAdapter(cListAdapter);
		}
	}

	public void readContacts(){
		new ContactsTask().execute();
	}
	
	/**
	 * Runs on the main thread from onPostExecute. A null list sends nothing, and sending needs
	 * UserManager to hold a current user.
	 */
	public void contactsCallback(ArrayList<LocalContact> contactsList) {
		this.contactsList = contactsList;
		//send contacts to the server and receive a parsed list of contacts.
		if(contactsList != null){
			contactClient.sendContacts(contactsList, UserManager.getInstance().currentUser.user_id);
		}
	}

	@Override
	public void filterResultsBySearchTerm(String searchTerm) {

		ArrayList<LocalContact> searchedContacts = new ArrayList<LocalContact>();

		if (searchTerm == null || searchTerm.equals("")) {
			searchedContacts = parsedListOfContacts;
		}
		else {

			String lowercaseSearchTerm = searchTerm.toLowerCase();

			if (parsedListOfContacts != null) {

				for(LocalContact contact : parsedListOfContacts) {
					if (contact.name != null && contact.name.toLowerCase().startsWith(lowercaseSearchTerm) ) {
						searchedContacts.add(contact);
					}
					else if (contact.email != null && contact.email.toLowerCase().startsWith(lowercaseSearchTerm)) {
						searchedContacts.add(contact);
					}
				}

			}
		}

		if (searchedContacts != null) {
			cListAdapter = new ContactListArrayAdapter(getActivity(), R.layout.cell_invite_friends, searchedContacts);
			contactListView.setAdapter(cListAdapter);
		}
	}
	/**
	 * The dialog cannot be cancelled, so the user waits until the read ends and onPostExecute
	 * dismisses it.
	 */
	public class ContactsTask extends AsyncTask<Void, Void, ArrayList<LocalContact>> {

		private ProgressDialog pd;

		protected void onPreExecute(){
			pd = new ProgressDialog( getActivity());

			pd.setIndeterminate(true);
			pd.setCancelable(false);
			pd.setTitle("Reading contacts");
			pd.setMessage("Please wait.");
			pd.show();
		}

		@Override
		protected ArrayList<LocalContact> doInBackground(Void... params) {
			ArrayList<LocalContact> contacts = new ArrayList<LocalContact>();

			ContentResolver cr = getActivity().getContentResolver();
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
					null, null, null, null);

			// With no contacts the loop is skipped and an empty list is returned.
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {

					// get the contact's information
					String name = cur.getString(cur.getColumnIndex(
							ContactsContract.Contacts.DISPLAY_NAME));
					String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

					// get the user's email address
					Cursor ce = null;
					ce = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
					ArrayList<String> emailList = new ArrayList<String>();
					while (ce.moveToNext()) {
						String email = ce.getString(ce.getColumnIndex(
								ContactsContract.CommonDataKinds.Email.DATA));
						emailList.add(email);
					}
					ce.close();

					if (!emailList.isEmpty()) {
						LocalContact temp = new LocalContact();
						temp.emailList = emailList;
						temp.name = name;
						contacts.add(temp);			

					}
				}
			}
			cur.close();
			return contacts;
		}
		protected void onPostExecute(ArrayList<LocalContact> contacts){
			contactsCallback(contacts);
			pd.dismiss();
		}
	}
}
