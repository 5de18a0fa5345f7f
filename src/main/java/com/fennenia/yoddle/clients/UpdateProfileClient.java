/*
 * Sends profile edits for the signed-in user to the update-user-profile script and returns the
 * updated profile. updateProfile first adds the current user's id, then adds one form field per
 * readable key of the given JSON object. onResponseReceived turns a reply without an error code
 * into a UserProfile for the success listener. Server error codes, JSON errors and transport
 * errors go to the fail listener.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.UserProfile;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileClient extends BaseClient implements ResponseListener
{
	public UpdateProfileClient(ClientListener clientListener)
	{
		super(clientListener);
	}

	public void updateProfile(JSONObject userProfileJSON)
	{
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();

		// Requires a signed-in user, because currentUser is dereferenced here without a null
		// check.
		postValues.add(new BasicNameValuePair("user_id", Integer.toString(UserManager.getInstance().currentUser.user_id)));

		// A user_id key inside the JSON is added as a second user_id field; it does not replace
		// the first one.
		Iterator<String> keys = userProfileJSON.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			String value = null;
			try
			{
				value = userProfileJSON.getString(key);
			}
			catch (JSONException e1)
			{
				// you should never get here...
				e1.printStackTrace();
			}
			// Keys whose value could not be read are dropped, so the request can carry fewer
			// fields than the object has.
			if (value != null)
			{
				postValues.add(new BasicNameValuePair(key, value));
			}
		}

		new PostRequest(NetworkUtils.getScriptUrl("update-user-profile"), postValues, this).execute();
	}

	@Override
	public void onResponseReceived(String response)
	{
		try
		{
			JSONObject jsonResponse = new JSONObject(response);
			if (!ResponseCodeParser.hasErrorCode(jsonResponse, true, MyApp.getInstance().getCurrentActivity()))
			{
				// The reply body itself is the profile; no wrapper key is read.
				UserProfile userProfile = new UserProfile(jsonResponse);
				callSuccessListener(userProfile);
			}
			else
			{
				callFailListener("Error Code on Server" + jsonResponse.toString());
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			callFailListener(e.getMessage());
		}
	}

	@Override
	public void onErrorReceived(String error)
	{
		if (error != null)
		{
			callFailListener(error);
		}
		else callFailListener();
	}
}
