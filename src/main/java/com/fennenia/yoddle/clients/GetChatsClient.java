/*
 * Sends the scene id, epoch and viewer id as a POST to the get-chats-for-scene script, with this
 * object as the request's ResponseListener. When the body comes back to onResponseReceived, it is
 * parsed as a JSON array and each element becomes a chat event; the whole list goes to the success
 * callback. Parse errors and transport errors both end in the fail callback.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.YoddleChatEvent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches a page of a scene's chats older than the given epoch (seconds); the listener gets them
 * as YoddleChatEvents. The viewer's id (0 when logged out) goes along.
 */
public class GetChatsClient extends BaseClient implements ResponseListener {

    public GetChatsClient(ClientListener clientListener) {
        super(clientListener);
    }

    public void requestChatsForScene(int scene_id, long epoch) {
        // A logged-out viewer is sent as user_id 0 rather than left out, so the server gets all
        // three fields on every call.
        int user_id = UserManager.getInstance().currentUser != null ? UserManager.getInstance().currentUser.user_id : 0;
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(3);
        postValues.add(new BasicNameValuePair("scene_id", Integer.toString(scene_id)));
        postValues.add(new BasicNameValuePair("epoch", Long.toString(epoch)));
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(user_id)));
        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("get-chats-for-scene"), postValues, this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String responseBody) {
        try {
            JSONArray chatsArray = new JSONArray(responseBody);
            ArrayList<YoddleChatEvent> chats = new ArrayList<YoddleChatEvent>();
            int len = chatsArray.length();
            for (int i = 0; i < len; i++) {
                // getJSONObject throws if any element is not an object. The catch below then drops
                // the whole page, and the partly filled list is never delivered.
                chats.add(new YoddleChatEvent(chatsArray.getJSONObject(i)));
            }
            callSuccessListener(chats);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callFailListener(ex.getMessage());
        }
    }

    @Override
    public void onErrorReceived(String errorMsg) {
        // A null message picks the no-argument fail callback, so this path never hands a listener
        // a null string.
        if (errorMsg != null) {
            callFailListener(errorMsg);
        } else {
            callFailListener();
        }
    }
}
