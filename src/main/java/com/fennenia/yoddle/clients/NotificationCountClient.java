/*
 * Asks the server for notification counts for a user and passes the count to the listener as an
 * int. Both request methods post user_id to different count scripts and share one response
 * handler, so the listener receives a bare number with nothing saying which request produced it.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCountClient extends BaseClient implements ResponseListener{
	public NotificationCountClient(final ClientListener listener) {
        super(listener);
    }
    
    /**
     * Fetch the notification count for a single user
     */
    public void fetchNotificationCountForUser(int user_id) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The empty-string concatenation yields the plain decimal text of the id.
        params.add(new BasicNameValuePair("user_id", "" + user_id));
        // build request
        final PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("get-notif-count-for-user"), params, this);
        // execute request
        request.execute();
    }
    
    public void fetchSceneNotificationCount(int user_id) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", "" + user_id));
        // build request
        final PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("get-user-scene-notification-count"), params, this);
        // execute request
        request.execute();
    }
    
    @Override
    public void onResponseReceived(final String body) {
        JSONObject jsonObjectCount;
        try {
        	jsonObjectCount = new JSONObject(body);
        	// A reply without a "count" key still succeeds with 0, e.g. {} yields 0 and
        	// {"count":5} yields 5.
        	int count = 0;
        	if(jsonObjectCount.has("count"))
        		count = jsonObjectCount.getInt("count");
        	
            // No server error-code check is made here; any JSON object body reaches the success
            // callback.
            this.callSuccessListener(count);
        } 
        catch (JSONException e) {
            e.printStackTrace();
            // A body that is not a JSON object, or a count that cannot be read as an int, fails
            // with the parser's message.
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
