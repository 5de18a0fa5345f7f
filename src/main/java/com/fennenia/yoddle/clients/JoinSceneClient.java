/*
 * Subscribes a user to a scene on the server and passes the raw JSON reply to the listener.
 * subscribeUserToScene posts user_id and scene_id to the subscribe script with this object as the
 * response listener, while subscribeCurrentUserToScene first looks up the signed-in user in
 * UserManager. Replies come back through onResponseReceived or onErrorReceived, which map them
 * onto the success or fail callbacks of the ClientListener from the constructor.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.managers.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinSceneClient extends BaseClient implements ResponseListener {

	public JoinSceneClient(ClientListener listener) {
		super(listener);
	}

	public void subscribeUserToScene(int user_id, int scene_id) {
		// Populate the params
        final List<NameValuePair> requestValues = new ArrayList<NameValuePair>(2);
        requestValues.add(new BasicNameValuePair("user_id", Integer.toString(user_id)));
        requestValues.add(new BasicNameValuePair("scene_id", Integer.toString(scene_id)));
		// build request
        final PostRequest request = new PostRequest(NetworkUtils
              .getScriptUrl("subscribe-user-to-scene"), requestValues, this);
        // execute request
        request.execute();
	}

	public void subscribeCurrentUserToScene(int scene_id) {
		// safety check
		if(UserManager.getInstance().currentUser == null) return;
		// Reached only when a current user exists; with none, the method returns before any
		// request, so neither callback fires.
		final int user_id = UserManager.getInstance().currentUser.user_id;
		// Submit request
		this.subscribeUserToScene(user_id, scene_id);
	}
	
	@Override
	public void onResponseReceived(String body) {
		 try {
			 // Build a JSON object
	         final JSONObject apiResponse = new JSONObject(body);
	         // Check for Error Codes on the Server
	         if (!ResponseCodeParser.hasErrorCode(apiResponse, true, MyApp.getInstance().getCurrentActivity())) {
	            // Success hands over the parsed JSONObject itself rather than a model object.
	            this.callSuccessListener(apiResponse);
	         } else {
	            this.callFailListener("Error Code on Server" + apiResponse.toString());
	         }
	      } catch (JSONException e) {
	         e.printStackTrace();
	         // An unparseable body ends as a failure carrying the JSON parser's message.
	         this.callFailListener(e.getMessage());
	      }
	}

	@Override
	public void onErrorReceived(String error) {
		// A null error message maps to the no-argument fail callback.
		if (error != null) {
	           this.callFailListener(error);
	     } else {
	           this.callFailListener();
	    }
	}

}
