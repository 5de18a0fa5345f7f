/*
 * Registers a sponsor for a place by posting an email and the numeric place id to create-sponsor.
 * A reply without an error code is turned into a Sponsor and handed to the success listener. An
 * error code or a JSON parse failure reaches the fail listener with a message, and a transport
 * error does so with its message, or with none when that message is null.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.models.Sponsor;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateSponsorClient extends BaseClient implements ResponseListener{

	
		public CreateSponsorClient(ClientListener clientListener) {
			super(clientListener);
		}
		
		public void createSponsorWithEmail(String email, int place_id){
			
			ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
			postValues.add(new BasicNameValuePair("email", email));
		    postValues.add(new BasicNameValuePair("place_id", Integer.toString(place_id)));
		    new PostRequest(NetworkUtils.getScriptUrl("create-sponsor"), postValues, this).execute();
		    
		}

		@Override
		public void onResponseReceived(String response) {
			try {
				JSONObject json = new JSONObject(response);

				if (!ResponseCodeParser.hasErrorCode(json, true, MyApp.getInstance().getCurrentActivity()))
				{
					// The Sponsor is built only after the error check, so its constructor sees
					// only replies that lack an error code.
					Sponsor newSponsor = new Sponsor(json);
					callSuccessListener(newSponsor);
				}else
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
