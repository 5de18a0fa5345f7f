/*
 * Creates scenes on the server for the signed-in user held by UserManager. createScene posts the
 * owner id, a title and coordinates to create-scene, and createPrivateScene posts the owner id,
 * the other user's id and a generated name to create-private-scene. When the current user or the
 * argument is null, either method only logs a warning and calls neither listener. Both requests
 * share one onResponseReceived, which builds a Scene from any reply without an error code.
 */
package com.fennenia.yoddle.clients;

import android.location.Location;
import android.util.Log;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateSceneClient extends BaseClient implements ResponseListener {

	public CreateSceneClient(ClientListener clientListener) {
		super(clientListener);
	}
	
	public void createScene(String sceneTitle, Location location){
		User user = UserManager.getInstance().currentUser;
		// Only the user and the location are checked; sceneTitle is sent as given.
		if(user != null && location != null){
			ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(4);
			postValues.add(new BasicNameValuePair("owner_id", Integer.toString(user.user_id)));
			postValues.add(new BasicNameValuePair("name", sceneTitle));
			postValues.add(new BasicNameValuePair("latitude", Double.toString(location.getLatitude())));
			postValues.add(new BasicNameValuePair("longitude", Double.toString(location.getLongitude())));
			new PostRequest(NetworkUtils.getScriptUrl("create-scene"), postValues, this).execute();
		}else{
			Log.w("WARNING", "CreateSceneClient.createScene has null values, not sending data to server");
		}
		
	}
	
	public void createPrivateScene(User otherUser){
		
		User user = UserManager.getInstance().currentUser;
		if(user != null && otherUser != null){
			
			// create the private scene name
			String privateSceneName = user.username + " / " +  otherUser.username;
			
			ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(3);
			postValues.add(new BasicNameValuePair("owner_id", Integer.toString(user.user_id)));
			postValues.add(new BasicNameValuePair("invited_id", Integer.toString(otherUser.user_id)));
			postValues.add(new BasicNameValuePair("name", privateSceneName));
            new PostRequest(NetworkUtils.getScriptUrl("create-private-scene"), postValues, this).execute();
		}else{
			Log.w("WARNING", "CreateSceneClient.createPrivateScene has null values, not sending data to server");
		}
	}

	@Override
	public void onResponseReceived(String response) {

		try {
			JSONObject json = new JSONObject(response);
			

			if (!ResponseCodeParser.hasErrorCode(json, true, MyApp.getInstance().getCurrentActivity()))
			{
				// The same handler serves both request kinds, so public and private scenes come
				// back as the same Scene type.
				Scene scene = new Scene(json);
				callSuccessListener(scene);
			}else
				callFailListener("Error Code on Server" + json.toString());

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
