/*
 * Blocks or unblocks sharing of the current user's location with another user on the server. Both
 * request methods post the current user's id and the other user's id, differing only in the script
 * they call. Both share one response handler, so the listener cannot tell from the callback which
 * request finished. The handler does not use the shared error-code parser; it inspects the reply's
 * keys itself.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.managers.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationBlockClient extends BaseClient implements ResponseListener{
	
	public LocationBlockClient(ClientListener listener) {
		super(listener);
	}
	
	public void blockLocationForUser(int blocked_user_id)
	{
		// With no signed-in user the id stays 0 and the request is still sent with that value.
		int user_id = 0;
		if(UserManager.getInstance().currentUser != null){
			user_id = UserManager.getInstance().currentUser.user_id;
		}
        final List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(user_id)));
        postValues.add(new BasicNameValuePair("blocked_user_id", Integer.toString(blocked_user_id)));
        
        final PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("block-user-location"), postValues, this);
        // execute request
        request.execute();
    }

	public void unblockLocationForUser(int blocked_user_id)
	{
		// Same fallback to 0 as in blockLocationForUser.
		int user_id = 0;
		if(UserManager.getInstance().currentUser != null){
			user_id = UserManager.getInstance().currentUser.user_id;
		}
        final List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(user_id)));
        postValues.add(new BasicNameValuePair("blocked_user_id", Integer.toString(blocked_user_id)));
        
        final PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("unblock-user-location"), postValues, this);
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
        	 // A null body is skipped, so in that case neither listener callback is called.
        	 if (body != null) {
                jsonObj = new JSONObject(body);
                // Key checks run in order: error_name wins over success_message, so a reply
                // holding both counts as a failure, and a reply with neither fails with "NO DATA".
                if (jsonObj.has("error_name")) {
                   this.callFailListener("Error Code on Server" + jsonObj.toString());
               } else if(jsonObj.has("success_message")) {
                	// Success passes the reply re-serialized as a string, not the JSONObject.
                	this.callSuccessListener(jsonObj.toString());
               }
               else {
            	   this.callFailListener("NO DATA");
               }
            }
        } catch (JSONException e) {
            // Unlike the other handlers, no stack trace is printed; only the parser message
            // reaches the fail callback.
            this.callFailListener(e.getMessage());
        }
	}
	
    /**
     * Network error happen logic goes here
     */
	@Override
	public void onErrorReceived(String errorMsg) {
		// A null error message maps to the no-argument fail callback.
		if (errorMsg != null) {
            this.callFailListener(errorMsg);
     } else {
            this.callFailListener();
     }
	}

}
