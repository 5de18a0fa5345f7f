/*
 * Parses a Google Places detail result into fields and flattens them into name/value pairs for a
 * form post. Missing optional text keys become "", while types and opening hours stay null when
 * absent. toArrayList adds an hours summary only when periods exist. That summary is built in
 * stages: makeMondayAsFirstDay reorders the raw periods, openingHoursDicts converts each one
 * through GMPeriod into a day and summary, and openingHoursSummary joins them one line per period.
 */
package com.fennenia.yoddle.models;

import android.location.Location;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMPlaceDetail {
	public Location location;
	public String icon;
	public String name;
	public String formattedAddress;
	public String internationalPhoneNumber;
	public String formattedPhoneNumber;
	public String placeID;
	public JSONArray types; // of Strings
	public String url;
	public String vicinity;
	public String website;
	public boolean isOpenNow;
	public JSONArray openingHours;
	
	public GMPlaceDetail(JSONObject dictionary) {
		try {
			// The geometry location, icon, id and name are required. If any one is missing,
			// parsing stops there, and every field after it stays null or false instead of "".
			JSONObject base  = dictionary.getJSONObject("geometry");
			JSONObject loc = base.getJSONObject("location");
			double lat = loc.getDouble("lat");
			double lng = loc.getDouble("lng");
			// The Location gets an empty provider name because it only carries coordinates.
			location = new Location("");
			location.setLatitude(lat);
			location.setLongitude(lng);
			icon = dictionary.getString("icon");
			placeID = dictionary.getString("id");
			name = dictionary.getString("name");
			if (dictionary.has("formatted_address"))  {
				formattedAddress = dictionary.getString("formatted_address");
			}
			else {
				formattedAddress = "";
			}
			if (dictionary.has("formatted_phone_number"))  {
				formattedPhoneNumber = dictionary.getString("formatted_phone_number");
			}
			else {
				formattedPhoneNumber = "";
			}
			if (dictionary.has("international_phone_number"))  {
				internationalPhoneNumber = dictionary.getString("international_phone_number");
			}
			else {
				internationalPhoneNumber = "";
			}
			// Without "types", the field stays null and toArrayList leaves out the "description"
			// pair.
			if (dictionary.has("types"))  {
				types = dictionary.getJSONArray("types");
			}
			if (dictionary.has("url"))  {
				url = dictionary.getString("url");
			}
			else {
				url = "";
			}
			if (dictionary.has("vicinity"))  {
				vicinity = dictionary.getString("vicinity");
			}
			else {
				vicinity = "";
			}
			if (dictionary.has("website"))  {
				website = dictionary.getString("website");
			}
			else {
				website = "";
			}
			// isOpenNow stays false unless "opening_hours" has "open_now".
			if (dictionary.has("opening_hours"))  {
				JSONObject hoursJSON = dictionary.getJSONObject("opening_hours");
				if (hoursJSON.has("open_now"))  {
					isOpenNow = hoursJSON.getBoolean("open_now");
				}
				if (hoursJSON.has("periods"))  {
					openingHours = hoursJSON.getJSONArray("periods");
				}
			}
			
		}
		catch (JSONException e) {
			Log.w(getClass().getSimpleName(), e.toString());
			e.printStackTrace();
		}				
	}
	
	/**
	 * location must be non-null here. It is only null when the constructor failed before setting
	 * it, and then getLatitude throws.
	 */
	public ArrayList<NameValuePair> toArrayList() {
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("address", formattedAddress));
		postValues.add(new BasicNameValuePair("phone_number", formattedPhoneNumber));
		postValues.add(new BasicNameValuePair("latitude", Double.toString(location.getLatitude())));
		postValues.add(new BasicNameValuePair("longitude", Double.toString(location.getLongitude())));
		postValues.add(new BasicNameValuePair("icon", icon));
		postValues.add(new BasicNameValuePair("google_place_id", placeID));
		postValues.add(new BasicNameValuePair("name", name));
		postValues.add(new BasicNameValuePair("open_now", Boolean.toString(isOpenNow)));
		postValues.add(new BasicNameValuePair("url", url));
		postValues.add(new BasicNameValuePair("vicinity", vicinity));
		postValues.add(new BasicNameValuePair("website", website));
		if (openingHours != null) {
			postValues.add(new BasicNameValuePair("hours", openingHoursSummary()));
		}

		// Joins the types with commas and no trailing comma, so ["cafe","food"] becomes
		// "cafe,food". If an element cannot be read as a string, the loop stops and keeps what was
		// joined so far.
		if (types != null) {
			String typesString = "";
			int len = types.length();
			for (int x = 0; x < len; x++) {
				try {
					if (x != len - 1) {
						typesString += types.getString(x) + ",";
					}
					else {
						typesString += types.getString(x);
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			postValues.add(new BasicNameValuePair("description", typesString));
		}
		return postValues;
	}
	
	/**
	 * Each line is the day name followed directly by its summary, with no separator, for example
	 * "Mon09:00 am to 05:00 pm". If an entry lacks a key, the loop stops and the lines so far are
	 * returned.
	 */
	private String openingHoursSummary() {
		String summary = "";
		if (openingHours != null) {
			JSONArray daysArray = openingHoursDicts(openingHours);
			
			int len = daysArray.length();
			for (int x = 0; x < len; x++) {
				try {
					JSONObject j = daysArray.getJSONObject(x);
					summary += j.getString("day") + j.getString("summary") + "\n";
				}
				catch (JSONException e) {
					Log.w(getClass().getSimpleName(), e.toString());
					e.printStackTrace();
					break;
				}
			}
		}
		return summary;
	}
	
	/**
	 * Each reordered period is passed through GMPeriod, which defaults any missing open or close
	 * part to 0. An element that is not an object stops the loop.
	 */
	private JSONArray openingHoursDicts(JSONArray hours) {
		JSONArray mondayAsFirst = makeMondayAsFirstDay(hours);
		
		JSONArray openingHours = new JSONArray();
		int len = mondayAsFirst.length();
		for (int x = 0; x < len; x++) {
			try {
				JSONObject dict = mondayAsFirst.getJSONObject(x);
				GMPeriod period = new GMPeriod(dict);
				openingHours.put(period.toJSON());
			}
			catch (JSONException e) {
				Log.w(getClass().getSimpleName(), e.toString());
				e.printStackTrace();
				break;
			}
		}
		
		return openingHours;
	}

	/**
	 * Moves the first element whose top-level "day" string equals "Mon" to the end of the list,
	 * and keeps all other elements in order. If there is no such element, the order is unchanged.
	 * The result is a new array rebuilt from each element's string form.
	 */
	private JSONArray makeMondayAsFirstDay(JSONArray openingHours) {
		JSONArray jsonArray = new JSONArray();
		try {
			JSONArray copy = new JSONArray(openingHours.toString());
			ArrayList<String> stringArraylist = jsonArrayToArrayList(copy);
			int len = copy.length();
			for (int x = 0; x < len; x++) {
				JSONObject j = copy.getJSONObject(x);
				if (j.has("day")) {
					String day = j.getString("day");
					if (day.equals("Mon")) {
						// Removing by x assumes stringArraylist lines up with copy. That holds
						// only if jsonArrayToArrayList did not stop early.
						String removed = stringArraylist.remove(x);
						stringArraylist.add(removed);
						break;
					}
				}
			}
			len = stringArraylist.size();
			for (int x = 0; x <len; x++) {
				String s = stringArraylist.get(x);
				jsonArray.put(new JSONObject(s));
			}
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonArray;
	}
	
	/**
	 * Serializes each element to a string. The first element that is not an object ends the loop,
	 * so the list can be shorter than the array.
	 */
	private ArrayList<String> jsonArrayToArrayList(JSONArray jA) {
		int len = jA.length();
		ArrayList<String> array = new ArrayList<String>(len);
		for (int x = 0; x < len; x++) {
			try {
				JSONObject j = jA.getJSONObject(x);
				array.add(j.toString());
			}
			catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}

		return array;
	}
}
