/*
 * Sends friend and block actions to server scripts and routes every reply through one shared pair
 * of callbacks. Each public action builds its form values and passes them with a script name to
 * post. post issues the request with this client as listener. Since all actions share those
 * callbacks, the listener cannot tell from the result which action a reply answers when one
 * instance has several requests open.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.MsgCenterData;
import com.fennenia.yoddle.models.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Friend requests, unfriending and blocking. Every action is made as the current user; on
 * success the listener gets the reply JSONObject.
 */
public class FriendClient extends BaseClient implements ResponseListener {

    public FriendClient(ClientListener clientListener) {
        super(clientListener);
    }

    public void addFriend(int user_id) {
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        // currentUser must be set before calling. Here, as in removeFriend and postBlock, it is
        // read without a null check, so a missing user throws.
        postValues.add(new BasicNameValuePair("inviter_id", Integer.toString(UserManager.getInstance().currentUser.user_id)));
        postValues.add(new BasicNameValuePair("invitee_id", Integer.toString(user_id)));
        post("send-friend-request", postValues);
    }

    public void acceptFriendRequest(MsgCenterData notification) {
        // Answering a friend request sends only the notification's id, not either user's id.
        postNotification("accept-friend-request", notification);
    }

    public void denyFriendRequest(MsgCenterData notification) {
        postNotification("deny-friend-request", notification);
    }

    public void dismissFriendRequest(MsgCenterData notification) {
        postNotification("delete-friend-request", notification);
    }

    public void removeFriend(User user) {
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(UserManager.getInstance().currentUser.user_id)));
        postValues.add(new BasicNameValuePair("friend_id", Integer.toString(user.user_id)));
        post("remove-friend", postValues);
    }

    public void blockFriend(User user) {
        postBlock("block-user", user);
    }

    public void unBlockFriend(User user) {
        postBlock("unblock-user", user);
    }

    /**
     * Shared by accept, deny and dismiss, which differ only in the script name.
     */
    private void postNotification(String script, MsgCenterData notification) {
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);
        postValues.add(new BasicNameValuePair("notification_id", Integer.toString(notification.notification_id)));
        post(script, postValues);
    }

    /**
     * Block and unblock send the same two fields, current user and target, and differ only in the
     * script.
     */
    private void postBlock(String script, User user) {
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(UserManager.getInstance().currentUser.user_id)));
        postValues.add(new BasicNameValuePair("blocked_user_id", Integer.toString(user.user_id)));
        post(script, postValues);
    }

    /**
     * Every action ends here, with this client given as the listener for the response.
     */
    private void post(String script, ArrayList<NameValuePair> postValues) {
        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl(script), postValues, this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String body) {
        try {
            JSONObject jsonObj = new JSONObject(body);
            if (!ResponseCodeParser.hasErrorCode(jsonObj, true, MyApp.getInstance().getCurrentActivity())) {
                callSuccessListener(jsonObj);
            } else {
                // The reply's JSON text follows the prefix directly, with no separator.
                callFailListener("Error Code on Server" + jsonObj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callFailListener(e.getMessage());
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
