/*
 * Sends join and scene-reset requests for a place to the server and turns the reply into a
 * YoPlace. Each two-argument request method posts user_id and place_id to its own script through
 * PostRequest, with this object as the ResponseListener. The reply comes back through
 * onResponseReceived or onErrorReceived, which report to the ClientListener given to the
 * constructor through the success or fail callbacks. The one-argument overloads read the signed-in
 * user from UserManager first. Both request kinds share one response handler, so a success from
 * either delivers a YoPlace parsed from the reply.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.User;
import com.fennenia.yoddle.models.YoPlace;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinPlaceClient extends BaseClient implements ResponseListener{
	
	public JoinPlaceClient(ClientListener listener) {
		super(listener);
	}
	
	/**
	 * Convenience overload; when UserManager has no current user it returns silently, so no
	 * request is sent and neither callback fires.
	 */
	public void joinPlace(int place_id) {
		User currentUser = UserManager.getInstance().currentUser;
		
		if(currentUser != null) {
			this.joinPlace(currentUser.user_id, place_id);
		}
	}
	
	/**
	 * Use this method to have a user join a place
	 */
	public void joinPlace(int user_id, int place_id) {
		// Capacity 2 matches the two fields posted.
		final List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
		postValues.add(new BasicNameValuePair("user_id", Integer.toString(user_id)));
		postValues.add(new BasicNameValuePair("place_id", Integer.toString(place_id)));
        final PostRequest request = new PostRequest(NetworkUtils
                .getScriptUrl("subscribe-user-to-place"), postValues, this);
        request.execute();
	}
	
	/**
	 * Clear the photo scene of the place for the current user.
	 */
	public void wipePlaceSceneAndCreateNewPlace(int place_id) {
		User currentUser = UserManager.getInstance().currentUser;
		
		if(currentUser != null) {
			this.wipePlaceSceneAndCreateNewPlace(currentUser.user_id, place_id);
		}
	}
	
	/**
	 * Posts the same two fields as joinPlace but to the reset script; the reply goes through the
	 * same handler, so success here also yields a YoPlace.
	 */
	public void wipePlaceSceneAndCreateNewPlace(int user_id, int place_id) {
		final List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
		postValues.add(new BasicNameValuePair("user_id", Integer.toString(user_id)));
		postValues.add(new BasicNameValuePair("place_id", Integer.toString(place_id)));
        final PostRequest request = new PostRequest(NetworkUtils
                .getScriptUrl("reset-place-scene"), postValues, this);
        request.execute();
	}

	@Override
	public void onResponseReceived(String response) {
		 try {
            // Build a JSON object
            final JSONObject apiResponse = new JSONObject(response);
            // Only a reply that passes the server error-code check is parsed into a model; the
            // current activity is handed to the parser along with the JSON.
            if (!ResponseCodeParser.hasErrorCode(apiResponse, true, MyApp.getInstance().getCurrentActivity())) {
                YoPlace place = new YoPlace(apiResponse);
                this.callSuccessListener(place);
            } else {
                // The fail message is a fixed prefix followed by the whole JSON reply, e.g. "Error
                // Code on Server{...}".
                this.callFailListener("Error Code on Server" + apiResponse.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not a JSON object ends in a fail callback carrying the parser's
            // message.
            this.callFailListener(e.getMessage());
        }
	}

	@Override
	public void onErrorReceived(String errorMsg) {
		// A null network error message falls back to the no-argument fail callback.
		if (errorMsg != null) {
            this.callFailListener(errorMsg);
        } else {
            this.callFailListener();
        }
	}

}
