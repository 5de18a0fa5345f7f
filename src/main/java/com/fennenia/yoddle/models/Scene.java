/*
 * Reads a scene from JSON, including its position, counts, owner and notification badges. It can
 * clear badges, take fresh counts from a newer copy, and give its position as a Location for
 * distance checks. If a required key is missing, parsing stops, and later fields keep their
 * defaults.
 */
package com.fennenia.yoddle.models;

import android.location.Location;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Scene extends YoddleItem {
	public int scene_id;
	public double latitude;
	public double longitude;
	public String name;
	public int owner_id;
	public int user_count;
	public int message_count;
	public int message_notification_count;
	public int photo_count;
	public int photo_notification_count;
	public int user_notification_count;
	public boolean isPrivate = false;
	public boolean hasFriend;
	public String profile_image;
	public String owner_name;
	public String last_update;
	
	public String geoCodedAddress;
	
	public Scene(JSONObject json) {
		try {
			scene_id = json.getInt("scene_id");
			latitude = json.getDouble("latitude");
			longitude = json.getDouble("longitude");
			owner_id = json.getInt("owner_id");
			name = json.getString("name");
			user_count = json.getInt("user_count");
			message_count = json.getInt("message_count");
			photo_count = json.getInt("photo_count");
			profile_image = json.getString("profile_image");
			owner_name = json.getString("owner_name");
			// Only a value of 1 means private; any other integer gives false. The same rule
			// applies to has_friend below.
			isPrivate = json.getInt("is_private") == 1 ? true : false;
			message_notification_count = json.getInt("message_notification_count");
			photo_notification_count = json.getInt("photo_notification_count");
			user_notification_count = json.getInt("user_notification_count");
			if (json.has("has_friend")) {
				hasFriend = json.getInt("has_friend") == 1 ? true : false;
			}
			
			if (json.has("last_update")) {
				last_update = json.getString("last_update");
			}
			else {
				// Without last_update, the value is "Z".
				last_update = "Z";
			}
		}
		catch (JSONException e) {
			Log.e(getClass().getSimpleName(), e.toString());
			e.printStackTrace();
		}		
	}
	
	// Set the count of new X associated with scene to 0
	public void clearBadgeInfo() {
		message_notification_count = 0;
		photo_notification_count = 0;
		user_notification_count = 0;
	}
	
	/**
	 * Copies the counts, image, owner name, friend flag and last_update. It does not copy the id,
	 * name, position, privacy or notification counts, so unseen badges survive. newScene must not
	 * be null.
	 */
	public void updateWithScene(Scene newScene) {
		this.user_count = newScene.user_count;
		this.message_count = newScene.message_count;
		this.photo_count = newScene.photo_count;
		this.profile_image = newScene.profile_image;
		this.owner_name = newScene.owner_name;
		this.hasFriend = newScene.hasFriend;
		this.last_update = newScene.last_update;
	}
	
	/**
	 * Both positions are rebuilt from latitude and longitude, and the distance is in meters. scene
	 * must not be null.
	 */
	public double distanceToSceneInMeters(Scene scene) {
		Location sceneLocation = scene.getItemLocation();
		Location myLocation = getItemLocation();
		return sceneLocation.distanceTo(myLocation);
	}

	// Item methods
	public boolean isPlace() {
		// A scene is never a place.
		return false;
	}
	
	@Override
	public Location getItemLocation() {
		// Builds a new Location on each call, so callers can change it without affecting this
		// scene.
		Location loc = new Location("");
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		return loc;
	}
}
