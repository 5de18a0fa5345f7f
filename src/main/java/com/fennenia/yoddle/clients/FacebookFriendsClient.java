/*
 * Finds which Facebook friends already have accounts on the server. checkFacebookFriends turns the
 * GraphUser list into LocalContacts, stores them in the contacts field, and posts their
 * comma-joined ids with the sender's id to check-facebook-friends. onResponseReceived reads an
 * array of objects with fb_id, user_id and hasFriendRequest, then flags the matching contacts and
 * moves them into a second list. The result is one list: header1, matched contacts sorted by name,
 * header2, then the rest sorted by name. The handler relies on contacts having been set by an
 * earlier check call.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.facebook.model.GraphUser;
import com.fennenia.yoddle.globals.Functions;
import com.fennenia.yoddle.models.LocalContact;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class FacebookFriendsClient extends BaseClient implements ResponseListener{

	/**
	 * Set by checkFacebookFriends and emptied of matched entries by onResponseReceived; it stays
	 * null until the first check call.
	 */
	private ArrayList<LocalContact> contacts;
	
	public FacebookFriendsClient(ClientListener clientListener) {
		super(clientListener);
	}
	
	// make a comma separated string of facebook ids
	// converts graph users to regular contacts
	public void checkFacebookFriends(List<GraphUser> users, int idFrom){
		contacts = convertGraphUser(users);
		String fb_ids = buildString(contacts);
		
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("fb_id_list", fb_ids));
		postValues.add(new BasicNameValuePair("from_user_id", idFrom +""));
		
		new PostRequest(NetworkUtils.getScriptUrl("check-facebook-friends"), postValues, this).execute();
	}
	
	public String buildString(ArrayList<LocalContact> contacts){
		String output = "";
		// Ids are joined with commas and no trailing separator: ids 11, 22 and 33 give "11,22,33".
		for (int i = 0; i < contacts.size(); i++){
			if (i == 0)
				output = contacts.get(i).facebook_id;
			else
				output = output + "," + contacts.get(i).facebook_id;
		}
		return output;
		
	}
	
	/**
	 * Only the Facebook id and name are copied into each contact; the other LocalContact fields
	 * keep their defaults until a reply sets them.
	 */
	public ArrayList<LocalContact> convertGraphUser(List<GraphUser> users){
		ArrayList<LocalContact> contacts = new ArrayList<LocalContact>();
		
		// convert graph users to regular contacts
		for (GraphUser user : users){
			LocalContact contact = new LocalContact();
			contact.facebook_id = user.getId();
			contact.name = user.getName();
			contacts.add(contact);
		}
		return contacts;
	}

	@Override
	public void onResponseReceived(String response) {
		try {

			JSONArray json = new JSONArray(response);
			ArrayList<LocalContact> yoddlers = new ArrayList<LocalContact>();

			// clone so we can safely manipulate array
			ArrayList<LocalContact> contactClone = new ArrayList<LocalContact>(contacts);

			// build list of yoddle contacts
			for (int i = 0; i < json.length(); i++) {
				// getString throws JSONException when an entry lacks fb_id, which sends the whole
				// reply to the fail listener instead of a partial result.
				String yoddleFacebookId = json.getJSONObject(i).getString("fb_id");

				for (LocalContact contact : contactClone){
					if (contact.facebook_id.equals(yoddleFacebookId)){
						contact.isAYoddler = true;
						contact.user_id = json.getJSONObject(i).getInt("user_id");
						contact.hasFriendRequest = json.getJSONObject(i).getBoolean("hasFriendRequest");

						//remove from current contacts and add to yoddlers
						// removing from list because leftover contacts will be shown in different section
						yoddlers.add(contact);
						contacts.remove(contact); 
					}
				}
			}

			Functions.SortLocalContactArrayByName(yoddlers);

			// add header1
			LocalContact header1 = new LocalContact();
			header1.isHeader1 = true;	

			// add header2
			LocalContact header2 = new LocalContact();
			header2.isHeader2 = true;

			// header1 is inserted at index 0 after the sort, so sorting cannot move it, and
			// header2 follows the last matched contact.
			yoddlers.add(0, header1);
			yoddlers.add(header2);
			
			// The contacts left after matching are sorted on their own and appended after header2.
			Functions.SortLocalContactArrayByName(contacts);
			
			for (LocalContact contact : contacts){
				yoddlers.add(contact);
			}
			
			callSuccessListener(yoddlers);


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
