/*
 * Looks up details for one Place through the Places details web service. The request URL carries
 * the place's reference. The "result" object of the JSON reply is turned into a GMPlaceDetail for
 * the success listener. Network and parse errors go to the fail listener.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;
import com.fennenia.yoddle.models.GMPlaceDetail;
import com.fennenia.yoddle.models.Place;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDetailClient extends BaseClient implements ResponseListener {

    public PlaceDetailClient(ClientListener clientListener) {
        super(clientListener);
    }

    public void requestPlaceDetail(Place place) {
        // All real parameters, including the reference, travel in the query string. The POST body
        // carries only one empty placeholder pair.
        String url = "https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_GOOGLE_PLACES_API_KEY&sensor=" + false;
        url += "&reference=" + place.reference;
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);
        postValues.add(new BasicNameValuePair("none", ""));
        PostRequest request = new PostRequest(url, postValues, this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String responseBody) {
        try {
            JSONObject placeDict = new JSONObject(responseBody);
            // getJSONObject throws JSONException when "result" is absent, for example in a reply
            // holding only a status field, so such replies reach the fail listener.
            JSONObject resultDict = placeDict.getJSONObject("result");
            GMPlaceDetail detail = new GMPlaceDetail(resultDict);
            callSuccessListener(detail);
        } catch(JSONException ex) {
            ex.printStackTrace();
            callFailListener(ex.getMessage());
        }
    }

    @Override
    public void onErrorReceived(String errorMsg) {
        // A null message falls back to the no-argument fail call.
        if (errorMsg != null) {
            callFailListener(errorMsg);
        } else {
            callFailListener();
        }
    }
}
