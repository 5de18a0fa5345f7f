/*
 * Parses a sponsor record from JSON and decides whether a given user is that sponsor, matching
 * case-insensitively on email or, failing that, on a non-empty username.
 */
package com.fennenia.yoddle.models;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Sponsor
{
	public int sponsor_id;
	public int place_id;
	public String email;
	public String username;
	
	
	public Sponsor(JSONObject json)
	{
		// Fields are read in order, so a missing key stops the reads after it and leaves those
		// fields at 0 or null.
		try
		{
			sponsor_id = json.getInt("sponsor_id");
			email = json.getString("email");
			username = json.getString("username");
			place_id =  json.getInt("place_id");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public boolean isUserSponsor(User user)
	{
		if(user != null)
		{
			if(email != null && user.email != null && email.toLowerCase(Locale.getDefault()).equals(user.email.toLowerCase(Locale.getDefault())))
				return true;
			
			// Empty usernames never match, so two accounts that both lack a username are not taken
			// as the same person.
			if(username != null && !username.equals("") && user.username != null && !user.username.equals(""))
				if(username.toLowerCase(Locale.getDefault()).equals(user.username.toLowerCase(Locale.getDefault())))
					return true;
		}
		
		return false;
	}
}
