/*
 * Fetches one scene by id and delivers it to the listener as a model object. loadSingleScene posts
 * scene_id to the scene script with this object as the response listener. The reply lands in
 * onResponseReceived, which checks for server error codes and then builds either a YoPlace or a
 * plain Scene, depending on the JSON. Network errors go to onErrorReceived and become fail
 * callbacks.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.YoPlace;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadSingleSceneClient extends BaseClient implements ResponseListener {
	
	public LoadSingleSceneClient(ClientListener listener) {
		super(listener);
	}
	
	public void loadSingleScene(int scene_id) {
		// Populate the params
        final List<NameValuePair> requestValues = new ArrayList<NameValuePair>(1);
        requestValues.add(new BasicNameValuePair("scene_id", Integer.toString(scene_id)));
		// build request
        final PostRequest request = new PostRequest(NetworkUtils
              .getScriptUrl("get-single-scene-by-id"), requestValues, this);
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
	        	Scene scene = null;
	        	// YoPlace.isJSONAPlace picks the type: a place reply yields a YoPlace, which this
	        	// variable can hold as a Scene, and any other reply yields a plain Scene.
	        	if(YoPlace.isJSONAPlace(apiResponse)){
	        		scene = new YoPlace(apiResponse);
	        	}
	        	else {
	        		scene = new Scene(apiResponse);
	        	}   
                // The listener receives the object with static type Scene either way and must
                // check for YoPlace itself if it needs place data.
                this.callSuccessListener(scene);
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
	  	if (error != null) {
	           this.callFailListener(error);
	     } else {
	           this.callFailListener();
	    }
	}

}
