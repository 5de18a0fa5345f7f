/*
 * Builds Places text-search or nearby-search request URLs, posts them, and turns the "results"
 * array of the JSON reply into a list of Place objects for the success listener. The two public
 * query overloads and requestNearbyPlacesList all lead into the private six-argument
 * requestPlacesList. That method picks the endpoint from PlaceSearchType, then appends key,
 * sensor, an optional query, an optional location and the radius. Zero stands for "not given" for
 * both the coordinates and the radius.
 */
package com.fennenia.yoddle.clients;

import android.net.Uri;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;
import com.fennenia.yoddle.models.Place;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesSearchClient extends BaseClient implements ResponseListener {

    /**
     * NORMAL selects the text-search endpoint and NEARBY the nearby-search endpoint.
     */
    public static enum PlaceSearchType { NORMAL, NEARBY };
    /**
     * This is a float, so when it replaces a double radius the URL gets "250.0".
     */
    private static final float DEFAULT_RADIUS = 250; //250m

    public PlacesSearchClient(ClientListener clientListener) {
        super(clientListener);
    }

    public void requestPlacesList(String query, boolean sensor) {
        query = query.replace(" ", "%20"); //Replace spaces in the query with %20
        // Zero coordinates and a zero radius mean no location is sent and the default radius is
        // used.
        requestPlacesList(query, sensor, 0d, 0d, 0f); //Call with dummy values
    }

    public void requestPlacesList(String query, boolean sensor, double current_latitude, double current_longitude, double searchRadius) {
        query = query.replace(" ", "%20"); //Replace spaces in the query with %20
        requestPlacesList(PlaceSearchType.NORMAL, query, sensor, current_latitude, current_longitude, searchRadius);
    }

    public void requestNearbyPlacesList(boolean sensor, double current_latitude, double current_longitude, double searchRadius) {
        // A null query skips both the space replacement and the query parameter.
        requestPlacesList(PlaceSearchType.NEARBY, null, sensor, current_latitude, current_longitude, searchRadius);
    }

    private void requestPlacesList(PlaceSearchType searchType, String query, boolean sensor, double current_latitude, double current_longitude, double searchRadius) {
        if (query != null)
            query = query.replace(" ", "%20"); //Replace spaces in the query with %20

        String url = "";

        if (searchType == PlaceSearchType.NORMAL) {
            url = "https://maps.googleapis.com/maps/api/place/textsearch/json?";
        } else if (searchType == PlaceSearchType.NEARBY) {
            url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?";
        }

        url += "key=YOUR_GOOGLE_PLACES_API_KEY";
        url += "&sensor=" + Boolean.toString(sensor);

        // Uri.encode with "%" allowed leaves the %20 escapes intact while encoding other reserved
        // characters. For example, "pizza & beer" becomes "pizza%20&%20beer" after the replace and
        // "pizza%20%26%20beer" here. An empty query is left out like a null one.
        if (query != null && !query.equals(""))
            url += "&query=" + Uri.encode(query, "%"); // spaces are already %20

        // A value of exactly 0 on either axis counts as absent, so the location parameter is sent
        // only when both are non-zero.
        if (current_latitude != 0 && current_longitude != 0)
            url += "&location=" + current_latitude + "," + current_longitude;

        // Worked example: a radius of 0 becomes 250 and gives "&radius=250.0", while 1000 gives
        // "&radius=1000.0". The radius is appended for both search types.
        if (searchRadius == 0) {
            searchRadius = DEFAULT_RADIUS;
        }

        url += "&radius=" + searchRadius;

        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);
        postValues.add(new BasicNameValuePair("none", ""));
        PostRequest request = new PostRequest(url, postValues, this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String responseBody) {
        try {
            // The reply must be an object with a "results" array. A missing key throws
            // JSONException and goes to the fail listener.
            JSONArray placesArray = new JSONObject(responseBody).getJSONArray("results");
            int len = placesArray.length();
            ArrayList<Place> places = new ArrayList<Place>(len);
            for(int i=0; i< len; i++) {
                JSONObject placeDictionary = placesArray.getJSONObject(i);

                Place place = new Place(placeDictionary);
                places.add(place);
            }
            callSuccessListener(places);
        } catch(JSONException ex) {
            ex.printStackTrace();
            callFailListener(ex.getMessage());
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
