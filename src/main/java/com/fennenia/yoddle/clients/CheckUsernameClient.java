/*
 * Posts a username to the check-username script and reports the server's verdict. A reply without
 * an error code is passed whole to the success listener as a JSONObject, so the caller reads the
 * answer from that JSON itself. An error code, an unparseable reply or a transport error reaches
 * the fail listener instead.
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

public class CheckUsernameClient  extends BaseClient implements ResponseListener{

	public CheckUsernameClient(ClientListener clientListener) {
		super(clientListener);

	}
	
	public void checkUsername(String username){
	
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);
		postValues.add(new BasicNameValuePair("username", username));


		new PostRequest(NetworkUtils.getScriptUrl("check-username"), postValues, this).execute();
	}

	@Override
	public void onResponseReceived(String response) {

		try {
			JSONObject json = new JSONObject(response);
			

			// No success code is required; any parsed reply that lacks an error code counts as
			// success.
			if (!ResponseCodeParser.hasErrorCode(json, true, MyApp.getInstance().getCurrentActivity()))
				callSuccessListener(json);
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
