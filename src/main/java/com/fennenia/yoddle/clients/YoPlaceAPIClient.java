/*
 * Creates or updates a place on the server and returns the resulting YoPlace. createPlace turns
 * place detail into form fields, tags them with the signed-in user as owner and posts them to
 * create-place. updatePlace adds a place id to the fields the caller supplies and posts them to
 * update-place. Both requests share one onResponseReceived, so the success listener gets a YoPlace
 * either way and the callback does not say which call produced it.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.GMPlaceDetail;
import com.fennenia.yoddle.models.YoPlace;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class YoPlaceAPIClient extends BaseClient implements ResponseListener
{
	public YoPlaceAPIClient(ClientListener clientListener)
	{
		super(clientListener);
	}
	
	public void createPlace(GMPlaceDetail googlePlaceDetail)
	{
		// Needs a signed-in user, because currentUser is read here without a null check. The
		// owner_id field is appended to the list that toArrayList returns.
		ArrayList<NameValuePair> postValues = googlePlaceDetail.toArrayList();
		postValues.add(new BasicNameValuePair("owner_id", Integer.toString(UserManager.getInstance().currentUser.user_id)));
		
		new PostRequest(NetworkUtils.getScriptUrl("create-place"), postValues, this).execute();
	}
	
	public void updatePlace(int place_id, ArrayList<NameValuePair> postValues)
	{
		// The caller's list is changed in place. Passing the same list to a second call sends
		// place_id twice.
		postValues.add(new BasicNameValuePair("place_id", Integer.toString(place_id)));
		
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
