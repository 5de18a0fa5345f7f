/*
 * Asks the server whether a place with a given Google place id is already known, by posting that
 * id to the check-if-placeId-exist script with this object as the listener. onResponseReceived
 * sorts the reply three ways: a success code reports success with no value, an error code reports
 * failure, and any other JSON object is built into a YoPlace and passed to the success listener.
 * Transport errors and unparseable replies go to the fail listener.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.models.YoPlace;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckPlaceExistenceClient extends BaseClient implements ResponseListener{

	public CheckPlaceExistenceClient(ClientListener clientListener) {
		super(clientListener);

	}
	
	public void checkIfPlaceWithGooglePlaceIdExists(String GooglePlaceId){
	
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);
		postValues.add(new BasicNameValuePair("google_place_id", GooglePlaceId));

		new PostRequest(NetworkUtils.getScriptUrl("check-if-placeId-exist"), postValues, this).execute();
		
		
	}

	@Override
	public void onResponseReceived(String response) {

		try {
			JSONObject json = new JSONObject(response);

			// The success-code check runs before the error-code check, so only a reply that
			// carries neither code is read as place data.
			if (ResponseCodeParser.hasSuccessCode(json, false, MyApp.getInstance().getCurrentActivity())){
				callSuccessListener(null);
			} else if (ResponseCodeParser.hasErrorCode(json, false, MyApp.getInstance().getCurrentActivity())){
				callFailListener("Error Code on Server" + json.toString());
			} else{
				
				// Reaching this branch is how the caller learns the place exists: the success
				// value is a YoPlace here and null in the branch above.
				YoPlace aPlace = new YoPlace(json);
				callSuccessListener(aPlace);
			}
		}catch (JSONException e) {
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
