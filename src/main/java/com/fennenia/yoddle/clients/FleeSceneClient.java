/*
 * Posts a request that unsubscribes the current user from a scene and reports the outcome through
 * the listener held by BaseClient. The client is its own response listener. Each reply, parsed
 * JSON or a transport error, passes through the two callbacks below into the success or fail
 * listener.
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes the current user from a scene. On success the listener gets the raw reply JSONObject.
 */
public class FleeSceneClient extends BaseClient implements ResponseListener {

    public FleeSceneClient(ClientListener clientListener) {
        super(clientListener);
    }

    /** Without a current user this returns silently and no listener fires. */
    public void removeCurrentUserFromScene(int scene_id) {
        if (UserManager.getInstance().currentUser == null) return;
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        // The user id sent is the current user's at the moment of the call.
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(UserManager.getInstance().currentUser.user_id)));
        postValues.add(new BasicNameValuePair("scene_id", Integer.toString(scene_id)));
        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("unsubscribe-user-from-scene"), postValues, this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String body) {
        try {
            JSONObject apiResponse = new JSONObject(body);
            if (!ResponseCodeParser.hasErrorCode(apiResponse, true, MyApp.getInstance().getCurrentActivity())) {
                callSuccessListener(apiResponse);
            } else {
                // The server's JSON text is appended directly after the prefix, with no separator
                // between them.
                callFailListener("Error Code on Server" + apiResponse.toString());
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
            // A null error leads to the fail call without a message.
            callFailListener();
        }
    }
}
