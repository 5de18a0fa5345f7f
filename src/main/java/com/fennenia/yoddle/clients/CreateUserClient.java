/*
 * Sends a new account's seven fields to the create-new-user target. When the reply carries no
 * error code, the parsed JSON is handed unchanged to the success listener. Otherwise, and on parse
 * or transport errors, the fail listener is called.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.fennenia.yoddle.MyApp;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserClient extends BaseClient implements ResponseListener {

	public CreateUserClient(ClientListener clientListener) {
		super(clientListener);
	}

	public void createUser(String username, String password, String email, String facebook_id,
                           String twitter_id, String gender, String birthday){
		
		// All seven values are strings taken as given; none is checked here for null or empty,
		// including the optional social ids, gender and birthday.
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(7);
		postValues.add(new BasicNameValuePair("username", username));
        postValues.add(new BasicNameValuePair("password", password));
        postValues.add(new BasicNameValuePair("email", email));
        postValues.add(new BasicNameValuePair("facebook_id", facebook_id));
        postValues.add(new BasicNameValuePair("twitter_id", twitter_id));
        postValues.add(new BasicNameValuePair("gender", gender));
        postValues.add(new BasicNameValuePair("birthday", birthday));
        new PostRequest("create-new-user", postValues, this).execute();
	}

	@Override
	public void onResponseReceived(String response) {
		
		try {
			JSONObject json = new JSONObject(response);
			

			if (!ResponseCodeParser.hasErrorCode(json, true, MyApp.getInstance().getCurrentActivity())){
				// Callers receive the raw JSONObject and must read the new account's fields from
				// it themselves.
				callSuccessListener(json);
				}
			else
				callFailListener("Error Code on Server" + json.toString());

		} catch (JSONException e) {
			e.printStackTrace();
			callFailListener(e.getMessage());
		}

	}

	@Override
	public void onErrorReceived(String error) {
		if (error != null) {
			callFailListener(error);
		} else {
			callFailListener();
		}

	}

}
