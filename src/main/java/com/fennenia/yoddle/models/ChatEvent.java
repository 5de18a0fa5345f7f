/*
 * Builds one chat event from a server JSON object. The id, user, image, epoch and message keys are
 * required: the first missing one is logged and stops parsing, so later fields keep their
 * defaults. The optional keys get defaults instead: username stays null, and the creation code and
 * image path become empty strings.
 */
package com.fennenia.yoddle.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatEvent {
	public int event_id;
	public int user_id;
	public int image_id;
	public long epoch;
	public String message;
	public String username;
	public String event_creation_code;
	public String image_path;
	public boolean isWaitingForSendSuccess;
	
	public ChatEvent(JSONObject o) {
		try {
			event_id = o.getInt("event_id");
			user_id = o.getInt("user_id");
			image_id = o.getInt("image_id");
			epoch = o.getLong("epoch");
			message = o.getString("message");
			isWaitingForSendSuccess = false;
			
			if (o.has("username")) {
				username = o.getString("username");
			}
			if (o.has("event_creation_code")) {
				event_creation_code = o.getString("event_creation_code");
			}
			else {
				event_creation_code = "";
			}
			// An explicit JSON null is treated the same as a missing key, so image_path becomes ""
			// rather than a value read from the null.
			if (o.has("image_path") && !o.isNull("image_path")) {
				image_path = o.getString("image_path");
			}
			else {
				image_path = "";
			}
		}
		catch (JSONException e) {
			Log.e(getClass().getSimpleName(), e.toString());
			e.printStackTrace();
		}
	}
}
