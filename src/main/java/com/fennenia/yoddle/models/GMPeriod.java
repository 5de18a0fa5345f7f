/*
 * Reads one opening period from JSON and turns it into a display object with "day" and "summary"
 * keys. Times are read as hhmm integers. The day name comes from openDay only, and the summary
 * joins the open and close times in twelve-hour style.
 */
package com.fennenia.yoddle.models;

import org.json.JSONException;
import org.json.JSONObject;

public class GMPeriod {
	public int closeDay;
	public int closeTime;
	public int openDay;
	public int openTime;
	/**
	 * Day indexes run from 0 for "Sun" to 6 for "Sat".
	 */
	private static final String[] days = new String[] {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
	
	public GMPeriod(JSONObject dictionary) {
		try {
			// If the "close" or "open" object is absent, its day and time stay 0.
			if (dictionary.has("close")) {
				JSONObject closeDict = dictionary.getJSONObject("close");
				closeDay = closeDict.getInt("day");
				closeTime = closeDict.getInt("time");
			}
			if (dictionary.has("open")) {
				JSONObject openDict = dictionary.getJSONObject("open");
				openDay = openDict.getInt("day");
				openTime = openDict.getInt("time");
			}	
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// openDay must be in 0..6; any other value throws ArrayIndexOutOfBoundsException.
		String day = days[openDay];
		String summary = twelvehourStyleString(openTime) + " to " + twelvehourStyleString(closeTime);
		try {
			json.put("day", day);
			json.put("summary", summary);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
	private String twelvehourStyleString(int time)  {
		// Example: 1730 gives hour 17 and minute 30, which formats as "5:30 pm".
		int hour = time / 100;
		int minute = time % 100;

		
		return twelveHourStyleString(hour, minute);
	}

	private String twelveHourStyleString(int hour, int minute)  {
		String minuteString;
		if  (minute >= 10) {
			minuteString = Integer.toString(minute);
		}
		else {
			minuteString = "0" + minute;
		}

		// Noon stays 12, so 1205 gives "12:05 pm". Morning hours below 10 are zero-padded, so 900
		// gives "09:00 am" and 0 gives "00:00 am".
		if (hour >= 12) {
			int twelveHourHour = hour > 12 ? hour - 12 : hour;
			String hourString = Integer.toString(twelveHourHour);
			return hourString + ":" + minuteString + " pm";
		}
		else {
			if  (hour >= 10) {
				String hourString = Integer.toString(hour);
				return hourString + ":" + minuteString + " am";
			}
			else {
				return "0" + hour + ":" + minuteString + " am";
			}
		}
	}
}
