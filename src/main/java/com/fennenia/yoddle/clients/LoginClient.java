/*
 * Logs a user in by name or email and password, and on success stores the returned user data on
 * the device. loginWithCredentials picks the post key from the shape of the input and posts to the
 * login script with this object as the response listener. onResponseReceived checks the reply for
 * server error codes, updates UserManager and only then notifies the listener. Network errors
 * reach onErrorReceived and become fail callbacks.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.drarevan.lib.util.StringUtils;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.managers.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client to handle login requests.
 * 
 */
public class LoginClient extends BaseClient implements ResponseListener {

    /** Creates the client with the given listener. */
    public LoginClient(final ClientListener listener) {
        super(listener);
    }

    public void loginWithCredentials(final String nameOrEmail, final String password) {

        // Build POST parameters
        final List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        // Input that StringUtils accepts as an email is sent under "email" and anything else under
        // "username", so the server always receives exactly one of the two keys plus the password.
        final String emailKey;

        // noinspection ConstantConditions
        if (StringUtils.isValidEmail(nameOrEmail)) {
            emailKey = "email";
        } else {
            emailKey = "username";
        }

        postValues.add(new BasicNameValuePair(emailKey, nameOrEmail));
        
        postValues.add(new BasicNameValuePair("password", password));

        // Build the request
        final PostRequest request = new PostRequest(NetworkUtils
                .getScriptUrl("login-is-valid"), postValues, this);

        // Execute the request
        request.execute();
    }

    // ****************************************************************************
    // ** Client Callback code
    // ****************************************************************************

    /** Success code flow goes here. */
    @Override
    public void onResponseReceived(final String body) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(body);
            // Check to if any Error Codes where returned back
            if (!ResponseCodeParser.hasErrorCode(jsonObj, true, MyApp.getInstance().getCurrentActivity())) {
            	// The local user data is updated and the login is marked before the success
            	// callback, so a listener reading UserManager already sees the new user.
            	UserManager.getInstance().updateLocalUserData(jsonObj);
            	UserManager.getInstance().markUserDidLoginOnDevice();
                this.callSuccessListener(jsonObj);
            } else {
                // On a server error code UserManager is left untouched and the fail message
                // carries the full JSON reply.
                this.callFailListener("Error Code on Server" + jsonObj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not a JSON object fails with the parser's message, also without
            // touching UserManager.
            this.callFailListener(e.getMessage());
        }
    }

    /** Network error happen logic goes here. */
    @Override
    public void onErrorReceived(final String errorMsg) {
        // A null error message maps to the no-argument fail callback.
        if (errorMsg != null) {
            this.callFailListener(errorMsg);
        } else {
            this.callFailListener();
        }
    }
}
