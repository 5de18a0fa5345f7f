/*
 * Holds one contact. It is either made empty and filled by the caller, or read from a server JSON
 * object in which only "username" is required. An email from the JSON goes into emailList, and
 * getName never returns null.
 */
package com.fennenia.yoddle.models;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalContact {
	public int user_id;
	public String name;
	public String email;
	public String facebook_id;
	public ArrayList<String> emailList;
	public boolean hasFriendRequest;
	public boolean isHeader1;
	public boolean isHeader2;
	public boolean isAYoddler;
	
	public LocalContact() {
	}
	
	public LocalContact(JSONObject dictionary) {
		try {
			// A missing "user_id" gives 0.
			if (dictionary.has("user_id") == true) {
				user_id = dictionary.getInt("user_id");
			}
			else {
				user_id = 0;
			}
			// If "username" is missing, the exception comes before emailList is created, so
			// emailList stays null.
			name = dictionary.getString("username");
			emailList = new ArrayList<String>();
			if (dictionary.has("email")) {
				// This local variable shadows the email field, so the field is never set here;
				// only emailList gets the value.
				String email = dictionary.getString("email");
				emailList.add(email);				
			}
			if (dictionary.has("hasFriendRequest")) {
				hasFriendRequest = dictionary.getBoolean("hasFriendRequest");
			}
			else {
				hasFriendRequest = false;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getName() {
		return name != null ? name : "";
	}
}
