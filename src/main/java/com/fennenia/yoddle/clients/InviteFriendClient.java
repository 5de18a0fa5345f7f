/*
 * Posts the inviting user's id and the target email to the send-invite-email script, then checks
 * the JSON reply for a server error code before reporting. Only a reply without an error code
 * reaches the success callback, which gets the whole parsed object. Error-code replies,
 * unparseable bodies and transport errors all end in the fail callback.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.MyApp;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** Emails an invitation to the app to someone who is not a user yet. */
public class InviteFriendClient extends BaseClient implements ResponseListener {

    public InviteFriendClient(ClientListener clientListener) {
        super(clientListener);
    }

    public void sendInvite(int userId, String email) {
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(userId)));
        postValues.add(new BasicNameValuePair("email", email));
        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("send-invite-email"), postValues, this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String body) {
        try {
            JSONObject jsonObj = new JSONObject(body);
            // The current activity is read from MyApp when the reply arrives, not when the invite
            // was sent.
            if (!ResponseCodeParser.hasErrorCode(jsonObj, true, MyApp.getInstance().getCurrentActivity())) {
                callSuccessListener(jsonObj);
            } else {
                // The prefix is joined to the JSON text with no separator, giving text such as
                // "Error Code on Server{...}".
                callFailListener("Error Code on Server" + jsonObj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callFailListener(e.getMessage());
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
