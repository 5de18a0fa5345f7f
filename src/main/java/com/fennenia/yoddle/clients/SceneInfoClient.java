/*
 * Requests information about one scene for a given user. When the JSON reply carries no error
 * code, it is wrapped in a SceneInfoResult for the success listener. The error-code check goes
 * through ResponseCodeParser, which receives the activity that MyApp reports as current.
 * Error-coded replies and parse failures go to the fail listener.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.models.SceneInfoResult;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneInfoClient extends BaseClient implements ResponseListener {

    public SceneInfoClient(ClientListener clientListener) {
        super(clientListener);
    }

    /**
     * Both ids are sent as decimal strings, and the result comes back through onResponseReceived.
     */
    public void requestInfo(int scene_id, int user_id) {
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("scene_id", Integer.toString(scene_id)));
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(user_id)));

        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("get-info-for-scene"), postValues, this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String responseBody) {
        try {
            JSONObject jsonResponse = new JSONObject(responseBody);


            // The check runs before SceneInfoResult is built, so a reply carrying a server error
            // code never becomes a result object.
            if (!ResponseCodeParser.hasErrorCode(jsonResponse, true, MyApp.getInstance().getCurrentActivity())) {
                SceneInfoResult result = new SceneInfoResult(jsonResponse);
                callSuccessListener(result);
            } else {
                // With no separating space, the message reads like "Error Code on Server{...}",
                // with the serialized JSON appended.
                callFailListener("Error Code on Server" + jsonResponse.toString());
            }
        } catch(JSONException ex) {
            ex.printStackTrace();
            callFailListener(ex.getMessage());
        }
    }

    /**
     * A null message falls back to the no-argument fail call.
     */
    @Override
    public void onErrorReceived(String errorMsg) {
        if (errorMsg != null) {
            callFailListener(errorMsg);
        } else {
            callFailListener();
        }
    }

}
