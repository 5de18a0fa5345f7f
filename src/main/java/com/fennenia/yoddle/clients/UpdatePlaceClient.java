/*
 * Sends an edited place to the update-place script and returns the server's copy of it.
 * updatePlace copies each readable key of the given JSON object into a form field and starts an
 * asynchronous PostRequest. onResponseReceived builds a YoPlace from the reply and passes it to
 * the success listener. Server error codes, bad JSON and transport errors go to the fail listener
 * instead.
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
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePlaceClient extends BaseClient implements ResponseListener
{	
	public UpdatePlaceClient(ClientListener clientListener)
	{
		super(clientListener);
	}
	
	public void updatePlace(JSONObject placeJSON)
	{
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		
		Iterator<String> keys = placeJSON.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			String value = null;
			try
			{
				// A value that getString cannot read is logged and then left out of the request,
				// and the loop carries on with the next key.
				value = placeJSON.getString(key);
			}
			catch (JSONException e1)
			{
				// you should never get here...
				e1.printStackTrace();
			}
			if (value != null)
			{
				postValues.add(new BasicNameValuePair(key, value));
			}
		}
		
		new PostRequest(NetworkUtils.getScriptUrl("update-place"), postValues, this).execute();
	}

	@Override
	public void onResponseReceived(String response)
	{
		try
		{
			JSONObject jsonResponse = new JSONObject(response);
			if (!ResponseCodeParser.hasErrorCode(jsonResponse, true, MyApp.getInstance().getCurrentActivity()))
			{
				// The top-level reply object itself is read as the place; no wrapper key is looked
				// up.
				YoPlace yoPlace = new YoPlace(jsonResponse);
				callSuccessListener(yoPlace);
			}
			else
			{
				callFailListener("Error Code on Server" + jsonResponse.toString());
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			callFailListener(e.getMessage());
		}
	}

	@Override
	public void onErrorReceived(String error)
	{
		if (error != null)
		{
			callFailListener(error);
		}
		else callFailListener();
	}
}
