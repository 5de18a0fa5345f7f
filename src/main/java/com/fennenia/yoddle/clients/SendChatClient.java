/*
 * Posts a chat event's scene, user, image path, message and creation code to the server, then
 * checks the JSON reply for an error code. On a clean reply that carries event_id, ContentManager
 * is told through didPostChat before the success listener receives the whole reply object.
 * Error-coded replies and parse failures go to the fail listener.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.managers.ContentManager;
import com.fennenia.yoddle.models.YoddleChatEvent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SendChatClient extends BaseClient implements ResponseListener {

    public SendChatClient(ClientListener clientListener) {
        super(clientListener);
    }

    /**
     * Nothing is returned; the outcome arrives through onResponseReceived or onErrorReceived.
     */
    public void sendChatMessage(YoddleChatEvent eventToSend) {
        ArrayList<NameValuePair> postValues = new  ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("scene_id", Integer.toString(eventToSend.scene_id)));
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(eventToSend.user_id)));
        postValues.add(new BasicNameValuePair("image_path", eventToSend.image_path));
        postValues.add(new BasicNameValuePair("message", eventToSend.message));
        postValues.add(new BasicNameValuePair("event_creation_code", eventToSend.event_creation_code));
        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("send-chat-msg"), postValues, this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String responseBody) {
        try {

            JSONObject jsonResponse = new JSONObject(responseBody);

            // Unlike SceneInfoClient, this check uses the single-argument form without an
            // activity.
            if (!ResponseCodeParser.hasErrorCode(jsonResponse)) {
                // event_id is optional: a clean reply without it still reaches the success
                // listener, only without notifying ContentManager.
                if (jsonResponse.has("event_id")) {
                    int event_id = jsonResponse.getInt("event_id");

                    // This runs before callSuccessListener, so by the time listeners are called
                    // ContentManager has already been told about the event.
                    ContentManager.getInstance().didPostChat(event_id);
                }
                callSuccessListener(jsonResponse);
            } else{
                // The raw body text is appended after a space, for example "Error Code on Server
                // {...}".
                callFailListener("Error Code on Server " + responseBody);
            }
        } catch(JSONException ex) {
            ex.printStackTrace();
            callFailListener(ex.getMessage());
        }
    }


    @Override
    public void onErrorReceived(String errorMsg) {
        // A null message falls back to the no-argument fail call.
        if (errorMsg != null) {
            callFailListener(errorMsg);
        } else {
            callFailListener();
        }
    }

}
