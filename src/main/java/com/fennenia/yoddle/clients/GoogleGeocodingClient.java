/*
 * Puts the zip straight into a Google geocoding URL, sends it as a POST and, when the JSON answer
 * returns to this listener, reads the address components of the first result only. Locality,
 * first-level administrative area and postal code are picked out by their types. All three must be
 * found, or the listener gets "NO DATA". Malformed JSON and transport errors also go to the fail
 * callback.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up a US zip code with the Google geocoding service; the listener gets
 * "City, ST 12345".
 */
public class GoogleGeocodingClient extends BaseClient implements ResponseListener {

    public GoogleGeocodingClient(ClientListener clientListener) {
        super(clientListener);
    }

    public void requestCityStateForZip(String zip) {
        // Appending the boolean gives the text "false", so zip 90210 yields
        // "...json?address=90210&sensor=false".
        String url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + zip + "&sensor=" + false;
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);
        // Every real parameter travels in the URL. This single placeholder field only gives the
        // POST a body.
        postValues.add(new BasicNameValuePair("none", ""));
        PostRequest request = new PostRequest(url, postValues, this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String responseBody) {
        try {
            JSONArray results = new JSONObject(responseBody).getJSONArray("results");
            // An empty results array fails early, before index 0 is read.
            if (results.length() == 0) {
                callFailListener("NO DATA");
                return;
            }
            JSONArray components = results.getJSONObject(0).getJSONArray("address_components");
            String city = null, state = null, zip = null;
            for (int i = 0; i < components.length(); i++) {
                JSONObject component = components.getJSONObject(i);
                // The types array is matched through its JSON text with the quotes included, so
                // "\"locality\"" does not match inside "\"sublocality\"".
                String types = component.getJSONArray("types").toString();
                // The else-if chain gives each component at most one role, and a later component
                // of the same type overwrites an earlier one.
                if (types.contains("\"locality\"")) {
                    city = component.getString("long_name");
                } else if (types.contains("\"administrative_area_level_1\"")) {
                    state = component.getString("short_name");
                } else if (types.contains("\"postal_code\"")) {
                    zip = component.getString("long_name");
                }
            }
            if (city == null || state == null || zip == null) {
                callFailListener("NO DATA");
            } else {
                // For components Beverly Hills, CA (short name) and 90210, this sends "Beverly
                // Hills, CA 90210".
                callSuccessListener(city + ", " + state + " " + zip);
            }
        } catch (JSONException ex) {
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
