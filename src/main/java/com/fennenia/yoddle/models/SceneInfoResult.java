/*
 * Parses one JSON object both as a Scene and for the "userDidJoinScene" flag. If that key is
 * missing, userIsSubscribedToScene stays false.
 */
package com.fennenia.yoddle.models;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneInfoResult {
	public Scene scene;
	public boolean userIsSubscribedToScene;
	
	public SceneInfoResult(JSONObject json) {
		scene = new Scene(json);
		try {
			userIsSubscribedToScene = json.getBoolean("userDidJoinScene");
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
