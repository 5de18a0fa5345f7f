package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.managers.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible to post the current location of the user to the server.
 */
public class LocationPosterClient extends BaseClient implements ResponseListener {
	
	public LocationPosterClient(ClientListener listener) {
		super(listener);
	}
	
	/**
	 * Coordinates are posted with Double.toString. For example, 40.5 becomes "40.5", but 0.00001
	 * becomes "1.0E-5" in scientific notation.
	 */
	public void syncLocation(double lat, double lon)
	{
		int user_id = 1;
		if(UserManager.getInstance().currentUser != null){
			user_id = UserManager.getInstance().currentUser.user_id;
		}
        final List<NameValuePair> postValues = new ArrayList<NameValuePair>(3);
        // Send both latitude and longitude with the post
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(user_id)));
        postValues.add(new BasicNameValuePair("latitude", Double.toString(lat)));
        postValues.add(new BasicNameValuePair("longitude", Double.toString(lon)));
        
        final PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("update-user-location"), postValues, this);
        // execute request
        request.execute();
    }
    
    /**
     * Response received logic goes here.
     */
	@Override
	public void onResponseReceived(String body) {
		final JSONObject jsonObj;

        try {
            jsonObj = new JSONObject(body);
            // Check if any Error Codes where returned back from the Server
            if (!ResponseCodeParser.hasErrorCode(jsonObj)) {
                // The listener gets only the literal "Success"; the reply body is not passed on.
                this.callSuccessListener("Success");
            } else {
                this.callFailListener("Error Code on Server" + jsonObj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.callFailListener(e.getMessage());
        }
	}
	
    /**
     * Network error happen logic goes here
     */
	@Override
	public void onErrorReceived(String errorMsg) {
		// A null error falls back to the no-argument fail callback.
		if (errorMsg != null) {
            this.callFailListener(errorMsg);
     } else {
            this.callFailListener();
     }
	}
}
