/*
 * Asks the server for scenes, friends and places near a location and passes the reply to the app's
 * manager singletons. getInTheKnow posts the coordinates, the radius and the current user id to
 * the get-in-the-know script, with this object as listener. onResponseReceived hands the scenes
 * array to SceneManager and, when present, the friends and places arrays to FriendManager and
 * PlaceManager, and only then calls the success listener. Server error codes, malformed JSON and
 * transport errors all end in the fail listener.
 */
package com.fennenia.yoddle.clients;

import android.location.Location;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.managers.PlaceManager;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.managers.UserManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TheKnowClient extends BaseClient implements ResponseListener
{
	public TheKnowClient(ClientListener clientListener)
	{
		super(clientListener);
	}

	public void getInTheKnow(Location location, double radius)
	{
		// With no signed-in user, the request is sent with user_id 0.
		int userId = 0;
		if (UserManager.getInstance().currentUser != null)
		{
			userId = UserManager.getInstance().currentUser.user_id;
		}

		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(4);
		// Coordinates and radius are sent as Double.toString text, so a latitude of 51.5 becomes
		// "51.5".
		postValues.add(new BasicNameValuePair("latitude", Double.toString(location.getLatitude())));
		postValues.add(new BasicNameValuePair("longitude", Double.toString(location.getLongitude())));
		postValues.add(new BasicNameValuePair("radius", Double.toString(radius)));
		postValues.add(new BasicNameValuePair("user_id", Integer.toString(userId)));

		new PostRequest(NetworkUtils.getScriptUrl("get-in-the-know"), postValues, this).execute();
	}

	@Override
	public void onResponseReceived(String response)
	{
		try
		{
			JSONObject jsonResponse = new JSONObject(response);
			if (!ResponseCodeParser.hasErrorCode(jsonResponse))
			{
				// The scenes array is required. If the key is missing, getJSONArray throws, the
				// whole reply goes to the fail listener, and friends and places are never handed
				// on.
				JSONArray scenes = jsonResponse.getJSONArray("scenes");
				SceneManager.getInstance().gotKnowScenes(scenes);

				// friends and places are optional, and each is handed on only if its key exists.
				// The friends call uses the same fallback of user id 0 when nobody is signed in.
				if (jsonResponse.has("friends"))
				{
					JSONArray friends = jsonResponse.getJSONArray("friends");
					if (friends != null)
						FriendManager.getInstance().gotNewFriendsList(friends, UserManager.getInstance().currentUser != null ? UserManager.getInstance().currentUser.user_id : 0);
				}
				if (jsonResponse.has("places"))
				{
					JSONArray places = jsonResponse.getJSONArray("places");
					if (places != null)
						PlaceManager.getInstance().gotPlaces(places);
				}

				// The server's message value is passed on as it is, whatever its JSON type.
				// Without one, the listener gets the text "No Message".
				if (jsonResponse.has("message"))
					callSuccessListener(jsonResponse.get("message"));
				else callSuccessListener("No Message");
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
