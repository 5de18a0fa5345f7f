/*
 * Changes a user's email on the server and returns the updated user record. updateUserEmail posts
 * the user id and the new address to the update-user script. onResponseReceived builds a User from
 * the reply for the success listener. Error codes, parse failures and transport errors reach the
 * fail listener instead.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.models.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserEmailClient extends BaseClient implements ResponseListener
{
	
	public UpdateUserEmailClient(ClientListener clientListener)
	{
		super(clientListener);
	}
	
	/**
	 * The user id comes from the caller, not from UserManager.
	 */
	public void updateUserEmail(int user_id, String email)
	{
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
		postValues.add(new BasicNameValuePair("user_id", Integer.toString(user_id)));
		postValues.add(new BasicNameValuePair("email", email));

		new PostRequest(NetworkUtils.getScriptUrl("update-user"), postValues, this).execute();
	}

	@Override
	public void onResponseReceived(String response)
	{
		try
		{
			JSONObject jsonResponse = new JSONObject(response);
			if (!ResponseCodeParser.hasErrorCode(jsonResponse, true, MyApp.getInstance().getCurrentActivity()))
			{
				// The returned User is only handed to the listener; nothing here updates
				// UserManager.
				User user = new User(jsonResponse);
				callSuccessListener(user);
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
