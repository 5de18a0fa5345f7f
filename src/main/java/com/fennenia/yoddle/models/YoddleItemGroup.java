/*
 * Collects map items into one cluster, sorting each added item by its exact class into scene,
 * place or friend lists while also keeping every item in allItems. Each addition calls refresh,
 * which recounts the typed items, recomputes the center and picks a representative image.
 * isEqualToGroup and syncGroup compare two groups position by position, so both groups must have
 * added the same items in the same order.
 */
package com.fennenia.yoddle.models;

import android.location.Location;

import java.util.ArrayList;

public class YoddleItemGroup {
	public ArrayList<YoddleItem> places;
	public ArrayList<YoddleItem> scenes;
	public ArrayList<YoddleItem> friends;
	public ArrayList<YoddleItem> allItems;
	public Location center;
	public String image_path;
	public int numObjects;
	
	public YoddleItemGroup () {
		places = new ArrayList<YoddleItem>();
		scenes = new ArrayList<YoddleItem>();
		friends = new ArrayList<YoddleItem>();
		allItems = new ArrayList<YoddleItem>();
	}
	
	public void addItemToGroup(YoddleItem item){
		// Exact class checks, not instanceof: a YoPlace goes only to places, and an item of any
		// other class is kept only in allItems.
		if (item.getClass() == Scene.class) {
			this.scenes.add(item);
		} else if (item.getClass() == YoPlace.class) {
			this.places.add(item);
		} else if (item.getClass() == User.class) {
			this.friends.add(item);
		}
		this.allItems.add(item);
		this.refresh();
	}
	
	public void reCalcCenter () {
		// Averages in float, e.g. items at (10, 20) and (30, 40) give a center of (20, 30); a
		// single item's own location is used directly, so allItems must hold at least one item.
		if (this.allItems.size() > 1) {
			float lat = 0;
			float lon = 0;
			float num = 0;
			for (int i = 0; i < this.allItems.size(); i++) {
				Location l = this.allItems.get(i).getItemLocation();
				lat += l.getLatitude();
				lon += l.getLongitude();
				num += 1;
			}
			if (num > 0) {
				center = new Location("");
				center.setLatitude(lat/num);
				center.setLongitude(lon/num);
			}
		} else {
			center = this.allItems.get(0).getItemLocation();
		}
	}
	
	public void refresh() {
		// Counts only the three typed lists, so items kept only in allItems are not included.
		numObjects = places.size() + scenes.size() + friends.size();
		reCalcCenter();
		// Pick the first available image: scenes, then places, then friends
		String maybe_path = null;
		for (YoddleItem item : scenes) {
			Scene s = (Scene)item;
			if (s.profile_image != null && s.profile_image.length() > 0) {
				maybe_path = s.profile_image;
				break;
			}
		}
		if (maybe_path == null) {
			for (YoddleItem item : places) {
				Scene s = (Scene)item;
				if (s.profile_image != null && s.profile_image.length() > 0) {
					maybe_path = s.profile_image;
					break;
				}
			}
		}
		if (maybe_path == null) {
			for (YoddleItem item : friends) {
				User u = (User)item;
				if (u.getProfileImage() != null && u.getProfileImage().length() > 0) {
					maybe_path = u.getProfileImage();
					break;
				}
			}
		}
		image_path = maybe_path;
	}
	
	public boolean isEqualToGroup (YoddleItemGroup group2) {
		// The counts must match first; then ids are compared at equal positions, so the same items
		// in a different order are unequal.
		if (this.numObjects != group2.numObjects || this.places.size() != group2.places.size() || this.scenes.size() != group2.scenes.size() || this.friends.size() != group2.friends.size()) {
			return false;
		}
		for (int i = 0; i < this.friends.size(); i++) {
			User u1 = (User)this.friends.get(i);
			User u2 = (User)group2.friends.get(i);
			if (u1.user_id != u2.user_id) {
				return false;
			}
		}
		for (int i = 0; i < this.scenes.size(); i++) {
			Scene s1 = (Scene)this.scenes.get(i);
			Scene s2 = (Scene)group2.scenes.get(i);
			if (s1.scene_id != s2.scene_id) {
				return false;
			}
		}
		for (int i = 0; i < this.places.size(); i++) {
			Scene s1 = (Scene)this.places.get(i);
			Scene s2 = (Scene)group2.places.get(i);
			if (s1.scene_id != s2.scene_id) {
				return false;
			}
		}
		return true;
	}
	
	public void syncGroup (YoddleItemGroup group2) {
		// Indexes group2 by this group's positions, so its lists must be at least as long. Items
		// update only where ids match, and friends update through a JSON round trip.
		for (int i = 0; i < this.friends.size(); i++) {
			User u1 = (User)this.friends.get(i);
			User u2 = (User)group2.friends.get(i);
			if (u1.user_id == u2.user_id) {
				u1.updateWithJSONObject(u2.toJSONObject());
			}
		}
		for (int i = 0; i < this.scenes.size(); i++) {
			Scene s1 = (Scene)this.scenes.get(i);
			Scene s2 = (Scene)group2.scenes.get(i);
			if (s1.scene_id == s2.scene_id) {
				s1.updateWithScene(s2);
			}
		}
		for (int i = 0; i < this.places.size(); i++) {
			YoPlace s1 = (YoPlace)this.places.get(i);
			YoPlace s2 = (YoPlace)group2.places.get(i);
			if (s1.scene_id == s2.scene_id) {
				s1.updateWithScene(s2);
			}
		}
		refresh();
	}
}
