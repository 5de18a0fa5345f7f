/*
 * Asks the server to delete a chat, identified by its event id, for the current user. The user id
 * is read from UserManager when deleteChat is called, and 0 is sent when no user is signed in. A
 * reply without an error code reports the fixed string "Success", so the reply body is not passed
 * on. Error codes, parse failures and transport errors reach the fail listener.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.managers.UserManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DeletionClient extends BaseClient implements ResponseListener {


    public DeletionClient(ClientListener clientListener) {
        super(clientListener);
    }

    public void deleteChat(int event_id) {

        int user_id = 0;
        if (UserManager.getInstance().currentUser != null) {
            user_id = UserManager.getInstance().currentUser.user_id;
        }

        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("event_id", Integer.toString(event_id)));
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(user_id)));

        new PostRequest(NetworkUtils.getScriptUrl("delete-chat"), postValues, this).execute();


    }

    @Override
    public void onResponseReceived(String response) {
        try {
            JSONObject json = new JSONObject(response);

            // The one-argument form of the error check is given only the JSON, not the current
            // activity.
            if (!ResponseCodeParser.hasErrorCode(json))
            {
                callSuccessListener("Success");
            } else {
                callFailListener("Error Code on Server" + json.toString());
            }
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
