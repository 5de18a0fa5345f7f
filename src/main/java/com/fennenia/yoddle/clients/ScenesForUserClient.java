/*
 * Fetches the scenes belonging to a user and filters them depending on whether that user is the
 * one logged in. retrieveScenesForUser stores the requested id in userIdRequesting before posting.
 * onResponseReceived compares that id with UserManager's current user to choose the filtering.
 * Entries with a place_id become YoPlace and the others Scene, and the resulting list goes to the
 * success listener.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.YoPlace;
import com.fennenia.yoddle.models.YoddleItem;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenesForUserClient extends BaseClient implements ResponseListener {

    /**
     * This field is set by retrieveScenesForUser and read when the reply arrives. A second call
     * before the first reply overwrites it, so the first reply is then filtered against the newer
     * id.
     */
    public int userIdRequesting;

    public ScenesForUserClient(ClientListener clientListener) {
        super(clientListener);
    }

    public void retrieveScenesForUser(int user_id) {
        // This is stored before the request starts so the id is in place when the reply is
        // handled.
        userIdRequesting = user_id;
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(user_id)));
        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("scenes-for-user"), postValues, this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String responseBody) {
        try {
            JSONArray scenesArray = new JSONArray(responseBody);

            ArrayList<YoddleItem> scenesAndPlaces = new ArrayList<YoddleItem>();

            // This stays false when nobody is logged in, so the other-user filtering applies.
            boolean loadingLoggedInUserScenes = false;
            if (UserManager.getInstance().isLoggedIn()) {
                if (userIdRequesting == UserManager.getInstance().currentUser.user_id) {
                    loadingLoggedInUserScenes = true;
                } else {
                    loadingLoggedInUserScenes = false; //Note that if the user is not logged in, this will always be false;
                }
            }

            int len = scenesArray.length();
            for(int i = 0; i < len; i++) {
                JSONObject dict = scenesArray.getJSONObject(i);
                Scene sceneToAdd;
                // Only the presence of "place_id" decides the type; its value is not inspected.
                if (dict.has("place_id")) {
                    sceneToAdd = new YoPlace(dict);
                } else {
                    sceneToAdd = new Scene(dict);
                }

                // Example: viewing another user who has three scenes, one of them private, yields
                // two entries, each with its badge info cleared. The logged-in user's own list
                // keeps all three unchanged.
                if (!loadingLoggedInUserScenes) {
                    sceneToAdd.clearBadgeInfo();
                    if (!sceneToAdd.isPrivate) {
                        scenesAndPlaces.add(sceneToAdd);
                    }
                } else {
                    scenesAndPlaces.add(sceneToAdd);
                }
            }

            callSuccessListener(scenesAndPlaces);

        } catch(JSONException ex) {
            // A malformed element aborts the whole list, so no partial result reaches the success
            // listener.
            ex.printStackTrace();
            callFailListener(ex.getMessage());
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
