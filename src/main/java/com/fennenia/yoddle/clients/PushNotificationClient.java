/*
 * Sends a user's push notification token and notification on/off preference to server scripts via
 * PostRequest. Both calls share onResponseReceived, which logs the raw reply, parses it as a JSON
 * object and passes it whole to the success listener. A null reply or a parse failure goes to the
 * fail listener instead.
 */
package com.fennenia.yoddle.clients;

import android.util.Log;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationClient extends BaseClient implements ResponseListener {

    public PushNotificationClient(ClientListener clientListener) {
        super(clientListener);
    }

    /**
     * Posts user_id, token and tokenType exactly as given. The outcome is reported through the
     * listener, not returned.
     */
    public void setNotificationToken(int user_id, String token, String tokenType) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", ""+user_id));
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("tokenType", tokenType));
        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("save-notification-token"), params, this);
        request.execute();
    }

    /**
     * notificationsEnabled is sent as its decimal text, so 1 becomes "1". This code places no
     * limit on its range.
     */
    public void setNotificationPreferences(int user_id, int notificationsEnabled) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", ""+user_id));
        params.add(new BasicNameValuePair("notification_enabled", ""+notificationsEnabled));
        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("update_user_notification_pref"), params, this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String response) {
        if (response != null) {
            // The tag "token_response" is also used for preference replies, because both requests
            // share this handler.
            Log.i("token_response", response);
            try {

                JSONObject jsonResponse = new JSONObject(response);
                // The object is passed on without being read here, so callers inspect its fields
                // themselves.
                callSuccessListener(jsonResponse);
            } catch(JSONException ex) {
                callFailListener(ex.getMessage());
            }
        } else {
            // A null body is reported with a fixed message rather than being parsed.
            callFailListener("Something wrong happened");
        }
    }

    @Override
    public void onErrorReceived(String errorMsg) {
        if (errorMsg != null) {
            callFailListener(errorMsg);
        } else {
            callFailListener();
        }
    }
}
