/*
 * Sends scene invite and notification actions to server scripts: accepting, denying, dismissing
 * and sending scene invites, deleting a notification and marking a tag notification viewed. Every
 * call posts through PostRequest with this object as listener. The shared onResponseReceived
 * ignores the reply's content and reports the string "Success" for any non-null body. Two methods
 * read the logged-in user's id from UserManager, so currentUser must be set when they are called.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.MsgCenterData;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SceneInviteClient extends BaseClient implements ResponseListener {

    public SceneInviteClient(ClientListener clientListener) {
        super(clientListener);
    }

    /**
     * Only the notification's id is sent.
     */
    public void acceptSceneInvite(MsgCenterData notification) {
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);
        postValues.add(new BasicNameValuePair("notification_id", Integer.toString(notification.notification_id)));

        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("accept-scene-invite"), postValues, this);
        request.execute();
    }



    /**
     * Same body as acceptSceneInvite, posted to the delete-notification script.
     */
    public void deleteNotification(MsgCenterData notification) {
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);
        postValues.add(new BasicNameValuePair("notification_id", Integer.toString(notification.notification_id)));

        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("delete-notification"), postValues, this);
        request.execute();
    }

    /**
     * Same single-field body, posted to the deny script.
     */
    public void denySceneInvite(MsgCenterData notification) {
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);
        postValues.add(new BasicNameValuePair("notification_id", Integer.toString(notification.notification_id)));
        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("deny-scene-invite"), postValues, this);
        request.execute();
    }

    /**
     * Differs from deleteNotification only in the script name, "delete-scene-invite".
     */
    public void dismissSceneInvite(MsgCenterData notification) {
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);
        postValues.add(new BasicNameValuePair("notification_id", Integer.toString(notification.notification_id)));
        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("delete-scene-invite"), postValues, this);
        request.execute();
    }

    /**
     * The inviter is always the logged-in user from UserManager, not a parameter. Reading
     * currentUser.user_id throws NullPointerException if currentUser is null.
     */
    public void sendSceneInviteToUserIDForSceneID(int user_id, int scene_id) {
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("inviter_id", Integer.toString(UserManager.getInstance().currentUser.user_id)));
        postValues.add(new BasicNameValuePair("invitee_id", Integer.toString(user_id)));
        postValues.add(new BasicNameValuePair("scene_id",Integer.toString(scene_id)));
        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("send-scene-invite"), postValues, this);
        request.execute();
    }


    /**
     * Sends the notification id together with the current user's id, which has the same
     * currentUser precondition as sendSceneInviteToUserIDForSceneID.
     */
    public void dismissTagNotification(MsgCenterData notification) {
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("notification_id", Integer.toString(notification.notification_id)));
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(UserManager.getInstance().currentUser.user_id)));
        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("mark-notification-viewed"), postValues, this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String response) {
        // Any non-null body counts as success, even one that reports a server-side error. Callers
        // get only the fixed string "Success".
        if (response != null) {
            callSuccessListener("Success");
        } else {
            callFailListener("Something wrong happened");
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
