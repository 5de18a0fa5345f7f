/*
 * Posts a user id to the friends script and turns the reply, a JSON array of user objects, into a
 * FriendListResult for the success listener. The response listener is an anonymous class built for
 * each call, so it captures that call's user id.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.models.FriendListResult;
import com.fennenia.yoddle.models.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches a user's friends; the listener gets a FriendListResult with the requested user id.
 * Each request keeps its own user id, so requests for several users may overlap.
 */
public class FriendListClient extends BaseClient {

    public FriendListClient(ClientListener clientListener) {
        super(clientListener);
    }

    public void requestFriendsOfUser(final int user_id) {
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(user_id)));
        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("get-friends-of-user"), postValues, new ResponseListener() {
            @Override
            public void onResponseReceived(String responseBody) {
                try {
                    // The whole body must be a JSON array. A JSON object or other text throws and
                    // goes to the fail listener.
                    JSONArray friendsArray = new JSONArray(responseBody);
                    ArrayList<User> friends = new ArrayList<User>();
                    int len = friendsArray.length();
                    // Any element that is not an object aborts the loop, so the listener gets no
                    // partial list. An empty array succeeds with an empty list.
                    for (int i = 0; i < len; i++) {
                        friends.add(new User(friendsArray.getJSONObject(i)));
                    }
                    callSuccessListener(new FriendListResult(user_id, friends));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    callFailListener(ex.getMessage());
                }
            }

            @Override
            public void onErrorReceived(String errorMsg) {
                // A null message leads to the fail call without arguments.
                if (errorMsg != null) {
                    callFailListener(errorMsg);
                } else {
                    callFailListener();
                }
            }
        });
        request.execute();
    }
}
