/*
 * Loads a user's notifications and delivers them as a list of MsgCenterData. getNotifications
 * posts user_id to the notifications script with this object as the response listener.
 * onResponseReceived expects a JSON array, turns each element into a MsgCenterData in order and
 * passes the list to the success callback. Network errors arrive in onErrorReceived and become
 * fail callbacks.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.models.MsgCenterData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationClient extends BaseClient implements ResponseListener{
	public NotificationClient(final ClientListener listener) {
        super(listener);
    }
    
    /**
     * Get the notifications for a single user
     */
    public void getNotifications(int user_id) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
        // build request
        final PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("get-notifications-for-user-id"), params, this);
        // execute request
        request.execute();
    }
    
    @Override
    public void onResponseReceived(final String body) {
        JSONArray arrayOfNotifications;
        // The body must be a top-level JSON array; a JSON object or other text throws
        // JSONException and ends in a fail callback.
        try {
        	// Initiated our JSON array of notifications
            arrayOfNotifications = new JSONArray(body);
            // An empty array counts as a failure, so the listener never receives an empty list.
            if(arrayOfNotifications.length() > 0){
	            // Build our notification array that will get sent to the user
	            final int listCount = arrayOfNotifications.length();
	            final ArrayList<MsgCenterData> notificationList = new ArrayList<MsgCenterData>(listCount);
	            // Index order is kept, e.g. three elements yield a three-item list in the same
	            // order; an element that is not an object throws and discards the whole list.
	            for (int count = 0; count < listCount; count++) {
	            	// Get the notification dictionary
	                final JSONObject notificationDict = arrayOfNotifications.getJSONObject(count);
	                final MsgCenterData aNotif = new MsgCenterData(notificationDict);
		            notificationList.add(aNotif);
    		   }
	           this.callSuccessListener(notificationList);
            }
            else {
            	// This fixed message is the only fail text the empty case produces.
            	this.callFailListener("Something went wrong");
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
	public void onErrorReceived(String err) {
		// A null error message maps to the no-argument fail callback.
		if (err != null) {
            this.callFailListener(err);
        } else {
            this.callFailListener();
        }
	}
}
