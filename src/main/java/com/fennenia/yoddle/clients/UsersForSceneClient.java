/*
 * Fetches the users subscribed to one scene and returns them as a list of User objects.
 * retrieveUsersSubscribedToScene posts the scene id to get-users-subscribed-to-scene.
 * onResponseReceived reads the users array, converts each element in order and delivers the list
 * to the success listener. Server error codes, JSON errors and transport errors are routed to the
 * fail listener.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersForSceneClient extends BaseClient implements ResponseListener
{
	
	public UsersForSceneClient(ClientListener clientListener)
	{
		super(clientListener);
	}
	
	public void retrieveUsersSubscribedToScene(int scene_id)
	{
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);
		postValues.add(new BasicNameValuePair("scene_id", Integer.toString(scene_id)));
		
		new PostRequest(NetworkUtils.getScriptUrl("get-users-subscribed-to-scene"), postValues, this).execute();
	}

	@Override
	public void onResponseReceived(String response)
	{
		try
		{
			JSONObject jsonResponse = new JSONObject(response);
			if (!ResponseCodeParser.hasErrorCode(jsonResponse, true, MyApp.getInstance().getCurrentActivity()))
			{
				// A missing users key throws and becomes a failure rather than an empty list. An
				// empty array yields an empty list.
				JSONArray usersJSON = jsonResponse.getJSONArray("users");
				
				int len = usersJSON.length();
				ArrayList<User> users = new ArrayList<User>(len);
				// The list keeps the server's order. If one element cannot be read, the whole
				// reply fails and no partial list is delivered.
				for (int i = 0; i < len; ++i)
				{
					User user = new User(usersJSON.getJSONObject(i));
					users.add(user);
				}
				
				callSuccessListener(users);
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
