/*
 * Signs a user in with a social network account by posting the account details to a server login
 * script and then reading the JSON reply. Each register method only starts an asynchronous
 * PostRequest with this object as its listener. The result arrives later in onResponseReceived or
 * onErrorReceived, which report to the ClientListener given to the constructor through the
 * BaseClient success and fail callbacks. When the reply marks a returning user, the shared
 * UserManager singleton is updated before success is reported.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.managers.UserManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialNetworkUserClient extends BaseClient implements ResponseListener
{
	public SocialNetworkUserClient(ClientListener clientListener)
	{
		super(clientListener);
	}

	public void registerFacebookClient(String name, String email,
			String birthday, String id, String gender)
	{
		// The fields go into one JSON object, which is sent as the single form value fb_user_json
		// rather than as separate post fields.
		JSONObject json = new JSONObject();

		try
		{
			json.put("username", name);
			json.put("email", email);
			json.put("gender", gender);
			json.put("birthday", birthday);
			json.put("id", id);
		}
		catch (JSONException ex)
		{
			// A failed put is only logged, and the request still goes out with whatever fields
			// were added before the failure.
			ex.printStackTrace();
		}

		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("fb_user_json", json.toString()));

		new PostRequest(NetworkUtils.getScriptUrl("login-with-facebook"), postValues, this).execute();
	}
	
	public void registerTwitterClient(String name, long id)
	{
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		
		// Concatenating with an empty string turns the long id into its decimal text, so 1234
		// becomes "1234".
		postValues.add(new BasicNameValuePair("tw_id", ""+id));
		postValues.add(new BasicNameValuePair("username", name));

		new PostRequest(NetworkUtils.getScriptUrl("login-with-twitter"), postValues, this).execute();
	}

	@Override
	public void onResponseReceived(String response)
	{
		try
		{
			JSONObject jsonResponse = new JSONObject(response);
			if (!ResponseCodeParser.hasErrorCode(jsonResponse))
			{
				// a user counts as new unless the server says otherwise
				boolean newUser = true;
				// Only an explicit false for isNewUser marks a returning user. A missing key or
				// true keeps newUser true, and a value getBoolean cannot read throws JSONException
				// into the fail path.
				if (jsonResponse.has("isNewUser")
						&& (jsonResponse.getBoolean("isNewUser") == false))
					newUser = false;

				if (newUser)
				{
					callSuccessListener("NewUser");
				}
				else
				{
					// The user data is stored in UserManager before the success callback, so the
					// listener runs after the local state is already updated.
					UserManager.getInstance().willKeepSignedIn = true;
					UserManager.getInstance().updateLocalUserData(jsonResponse);
					UserManager.getInstance().markUserDidLoginOnDevice();
					callSuccessListener("Successful login/register");
				}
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
		// A null error message falls back to the no-argument fail callback.
		if (error != null)
		{
			callFailListener(error);
		}
		else callFailListener();
	}
}
