/*
 * Sends one scene id to the get-user-ids-and-invited-ids-of-scene script, with this object as the
 * request's listener. The reply body is read as a single flat JSON array and turned into a list of
 * strings for the success callback. The code keeps no marker of which ids are members and which
 * are invited. Parse errors and transport errors go to the fail callback.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches the ids of a scene's members and of the users already invited to it; the listener gets
 * them as an ArrayList of decimal strings.
 */
public class GetUserIdsOfSceneClient extends BaseClient implements ResponseListener {

    public GetUserIdsOfSceneClient(ClientListener clientListener) {
        super(clientListener);
    }

    public void fetchUserIdsAndInvitedIdsOfSceneId(int scene_id) {
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);
        postValues.add(new BasicNameValuePair("scene_id", Integer.toString(scene_id)));
        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("get-user-ids-and-invited-ids-of-scene"), postValues, this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String responseBody) {
        try {
            // A body that is not a JSON array throws here, before any list is built, and the
            // parser's message goes to the listener.
            JSONArray idsArray = new JSONArray(responseBody);
            ArrayList<String> ids = new ArrayList<String>();
            int len = idsArray.length();
            for (int i = 0; i < len; i++) {
                ids.add(idsArray.getString(i));
            }
            callSuccessListener(ids);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callFailListener(ex.getMessage());
        }
    }

    @Override
    public void onErrorReceived(String errorMsg) {
        // A null message picks the no-argument fail callback instead of passing null on.
        if (errorMsg != null) {
            callFailListener(errorMsg);
        } else {
            callFailListener();
        }
    }
}
