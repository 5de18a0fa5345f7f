/*
 * Sends the emails of address-book contacts to the check-local-contacts script and splits the
 * contacts into those the server knows and the rest. sendContacts stores the caller's list in the
 * contacts field, and onResponseReceived later removes entries from that same list, so a response
 * is only meaningful after sendContacts. The reply is an array of objects with email,
 * hasFriendRequest and user_id. The result is one list: header1, matched contacts sorted by name,
 * header2, then the remaining contacts sorted by name.
 */
package com.fennenia.yoddle.clients;

import android.util.Log;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.globals.Functions;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.LocalContact;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class ContactClient extends BaseClient implements ResponseListener {

	/**
	 * Holds the caller's list itself, not a copy, so removals made while handling the response
	 * also shrink the caller's list.
	 */
	private ArrayList<LocalContact> contacts = new ArrayList<LocalContact>();

	public ContactClient(ClientListener clientListener) {
		super(clientListener);
	}

	public void sendContacts(ArrayList<LocalContact> contacts, int fromId) {
		this.contacts = contacts;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		String emailList = convertEmailList(contacts);
		postValues.add(new BasicNameValuePair("email_list", emailList));
		postValues.add(new BasicNameValuePair("from_user_id", fromId + ""));
		new PostRequest(NetworkUtils.getScriptUrl("check-local-contacts"),
				postValues, this).execute();
	}

	// build a comma separated string of emails to send to server
	public String convertEmailList(ArrayList<LocalContact> contactList) {
		// The first contact contributes its emailList comma-joined, or its single email when that
		// list is empty; later contacts contribute only their emailList entries. For example, a
		// first contact with emails a1 and a2 and a second with b1 give "a1,a2,b1".
		String output = "";
		for (int i = 0; i < contactList.size(); i++) {
			if (i == 0) {
				output = contactList.get(i).email;

				String temp = "";
				// account for additional emails for users
				ArrayList<String> emails = contactList.get(i).emailList;
				Log.i("size", emails.size()+"");
				if (!emails.isEmpty()) {
					for (int e = 0; e < emails.size(); e++) {
						if (e == 0) {
							temp = emails.get(e);
						} else {
							temp += "," + emails.get(e);
						}
					}
					output = temp;
				}

			} else {
				ArrayList<String> emails = contactList.get(i).emailList;
				for (int e = 0; e < emails.size(); e++) {
					output = output + "," + emails.get(e);
				}

			}
		}

		return output;
	}

	@Override
	public void onResponseReceived(String response) {

		try {
			// response is an array of emails
			// parse, store, and remove
			JSONArray json = new JSONArray(response);
			ArrayList<LocalContact> yoddleContacts = new ArrayList<LocalContact>();
			String userEmail = UserManager.getInstance().currentUser.email;
			ArrayList<LocalContact> finalList = new ArrayList<LocalContact>();
			for (int i = 0; i < json.length(); i++) {
				if (json.getJSONObject(i).has("email")) {
					// The loop walks a fresh copy while removing from contacts. Because the copy
					// is rebuilt for each reply entry, a contact already moved out is not matched
					// again by a later entry.
					ArrayList<LocalContact> contactClone = new ArrayList<LocalContact>(
							contacts);

					String yoddleEmail = json.getJSONObject(i).getString("email");
					for (LocalContact indivContact : contactClone) {
						// Entries for the signed-in user (the user's email is in the contact's
						// email list or equals its name) are removed and appear in neither section
						// of the result.
						if (indivContact.emailList.contains(userEmail) ||
								indivContact.name.equals(userEmail)){
							contacts.remove(indivContact);	
							continue;
						}
						
						// check for emails					
						if (indivContact.emailList.contains(yoddleEmail)) {
							indivContact.isAYoddler = true;
							indivContact.hasFriendRequest = json.getJSONObject(i).getBoolean(
									"hasFriendRequest");
							indivContact.user_id = json.getJSONObject(i).getInt("user_id");
							yoddleContacts.add(indivContact);
							contacts.remove(indivContact);
						}
					}
				}
			}

			//add header 1 for your yoddler friends
			LocalContact header1 = new LocalContact();
			header1.isHeader1 = true;

			//add header 2 for other contacts
			LocalContact header2 = new LocalContact();
			header2.isHeader2 = true;

			finalList.add(header1);
			Functions.SortLocalContactArrayByName(yoddleContacts);
			for (LocalContact yoddler : yoddleContacts){
				finalList.add(yoddler);
			}
			finalList.add(header2);
			// What is left in contacts after the matching loop forms the second section.
			Functions.SortLocalContactArrayByName(contacts);
			for (LocalContact notYoddler : contacts){
				finalList.add(notYoddler);
			}
			callSuccessListener(finalList);

		} catch (JSONException e) {
			e.printStackTrace();
			callFailListener(e.getMessage());
		}

	}

	@Override
	public void onErrorReceived(String error) {
		if (error != null) {
			callFailListener(error);
		} else {
			callFailListener();
		}

	}

}
