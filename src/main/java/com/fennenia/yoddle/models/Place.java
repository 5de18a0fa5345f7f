/*
 * Reads a place search result from JSON, which needs geometry, icon and name, and measures the
 * distance between two places. formattedAddress falls back to vicinity and then to "", and placeID
 * falls back to "Friend".
 */
package com.fennenia.yoddle.models;

import android.location.Location;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Place {
	public Location location;
	public String formattedAddress;
	public String icon;
	public String name;
	public String placeID;
	public int rating;
	public String reference;	

	public Place() {
	}
	
	public Place(JSONObject dictionary)  {
		try  {
			JSONObject base  = dictionary.getJSONObject("geometry");
			JSONObject loc = base.getJSONObject("location");
			double lat = loc.getDouble("lat");
			double lng = loc.getDouble("lng");
			location = new Location("");
			location.setLatitude(lat);
			location.setLongitude(lng);
			if (dictionary.has("formatted_address")) {
				formattedAddress = dictionary.getString("formatted_address");
			}
			else if (dictionary.has("vicinity"))  {
				formattedAddress = dictionary.getString("vicinity");
			}
			else {
				formattedAddress = "";
			}
			icon = dictionary.getString("icon");
			placeID = "Friend"; // default it to Friend in case no id is available
			if (dictionary.has("id")) placeID = dictionary.getString("id");
			name = dictionary.getString("name");
			// rating stays 0 if absent. getInt truncates a decimal, so 4.5 becomes 4.
			if (dictionary.has("rating")) {
				rating = dictionary.getInt("rating");
			}
			if (dictionary.has("reference")) {
				reference = dictionary.getString("reference");
			}
			else {
				reference = "";
			}
		}	
		catch (JSONException e) {
			Log.w(getClass().getSimpleName(), e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the distance in meters. If either place has no location, or place is null, it
	 * returns -1.
	 */
	public float distanceBetween(Place place)  {
		float dist = -1;
		
		if (place != null) {
			if (place.location != null && location != null) {
				dist = location.distanceTo(place.location);
			}
		}
		return dist;
	}
}
