/*
 * Fetches one user by id and hands it to the listener as a User model. loadSingleUser posts
 * user_id to the user script with this object as the response listener. onResponseReceived parses
 * the reply, checks it for server error codes and builds the User, while onErrorReceived turns
 * network errors into fail callbacks.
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadSingleUserClient extends BaseClient implements ResponseListener {

	public LoadSingleUserClient(ClientListener listener) {
		super(listener);
	}
	
	public void loadSingleUser(int user_id) {
		// Populate the params
        final List<NameValuePair> requestValues = new ArrayList<NameValuePair>(1);
        requestValues.add(new BasicNameValuePair("user_id", Integer.toString(user_id)));
		// build request
        final PostRequest request = new PostRequest(NetworkUtils
              .getScriptUrl("get-single-user-by-id"), requestValues, this);
        // execute request
        request.execute();
	}

	@Override
	public void onResponseReceived(String body) {
		 try {
			 // Build a JSON object
	         final JSONObject apiResponse = new JSONObject(body);
	         // Check for Error Codes on the Server
	         if (!ResponseCodeParser.hasErrorCode(apiResponse, true, MyApp.getInstance().getCurrentActivity())) {
	            // The User is built from the whole reply object, and only after the error-code
	            // check passes.
	            final User user = new User(apiResponse);
	            this.callSuccessListener(user);
	         } else {
	            // The fail message is the fixed prefix followed by the full JSON reply.
	            this.callFailListener("Error Code on Server" + apiResponse.toString());
	         }
	      } catch (JSONException e) {
	         e.printStackTrace();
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
