/*
 * Changes a scene's profile image on the server and returns the updated scene.
 * updateSceneProfileImage posts the scene id and the image value to update-scene-profile-image.
 * The asynchronous reply is parsed in onResponseReceived into a Scene for the success listener.
 * Server error codes, parse failures and transport errors are sent to the fail listener.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.models.Scene;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSceneClient extends BaseClient implements ResponseListener
{
	public UpdateSceneClient(ClientListener clientListener)
	{
		super(clientListener);
	}
	
	public void updateSceneProfileImage(int sceneId, String profileImage)
	{
		// The capacity of 2 matches the two fields added below.
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
		postValues.add(new BasicNameValuePair("scene_id", Integer.toString(sceneId)));
		postValues.add(new BasicNameValuePair("profile_image", profileImage));

		new PostRequest(NetworkUtils.getScriptUrl("update-scene-profile-image"), postValues, this).execute();
	}

	@Override
	public void onResponseReceived(String response)
	{
		try
		{
			JSONObject jsonResponse = new JSONObject(response);
			if (!ResponseCodeParser.hasErrorCode(jsonResponse, true, MyApp.getInstance().getCurrentActivity()))
			{
				// The top-level reply object is read directly as the scene.
				Scene scene = new Scene(jsonResponse);
				callSuccessListener(scene);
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
