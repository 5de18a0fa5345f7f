/*
 * Extends a chat event with its scene id, the poster's User record, a local image, and sponsor and
 * editing flags. The base class parses the common fields first; then scene_id is read and the
 * poster is rebuilt from user_data. createEmptyChatEvent builds a blank placeholder event for the
 * current user from hand-made JSON, and isMostLikely matches events by their creation code.
 */
package com.fennenia.yoddle.models;

import android.graphics.Bitmap;
import android.util.Log;

import com.fennenia.yoddle.managers.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class YoddleChatEvent extends ChatEvent {
    public int scene_id;
    public User userData;
    public Bitmap localImage;
    public boolean isChatEditable;
    public boolean wasPostedBySponsor;

    public YoddleChatEvent(JSONObject jsonObject) {
        super(jsonObject);

        try {
            // Extract YoddleEvent-specific data
            scene_id = jsonObject.getInt("scene_id");

            // Make sure isChatEditable defaults to false until the user instance has been populated
            isChatEditable = false;
            
            if (jsonObject.has("user_data"))
            {
	            // Grab the user data and populate the username
	            userData = new User(jsonObject.getJSONObject("user_data"));
	            // Replaces the inherited username with the embedded user's.
	            this.username = userData.username;
            }
            
            if(jsonObject.has("wasPostedBySponsor"))
            	try
            	{
            		// Accepts a JSON boolean, or falls back to an integer where 1 means true.
            		wasPostedBySponsor = jsonObject.getBoolean("wasPostedBySponsor");
            	}
	            catch(JSONException ex)
	            {
	            	wasPostedBySponsor = (jsonObject.getInt("wasPostedBySponsor") == 1);
	            }
            else
            	wasPostedBySponsor = false;
            

        } catch (JSONException ex) {
            Log.e(this.getClass().getSimpleName(), ex.toString());
            ex.printStackTrace();
        }
    }

    public static YoddleChatEvent createEmptyChatEvent(int scene_id, int user_id, long epoch_milliseconds_local) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Values are stored as strings; getInt coerces numeric strings, so the constructor
            // still reads scene_id.
            jsonObject.put("scene_id", Integer.toString(scene_id));
            jsonObject.put("user_id", Integer.toString(user_id));
            jsonObject.put("epoch", Long.toString(epoch_milliseconds_local));
            jsonObject.put("message", "");
            jsonObject.put("event_id", "-1");
            jsonObject.put("username", "User");
            jsonObject.put("image_id","0");
            jsonObject.put("image_path","");
            // Joins user id and local epoch, e.g. user 42 at epoch 5000 gives "42_5000".
            jsonObject.put("event_creation_code", Integer.toString(user_id) + "_" + Long.toString(epoch_milliseconds_local));
            // Copies the current user by reparsing its JSON text, giving the event a separate
            // object; currentUser must be non-null, since only JSONException is caught.
            JSONObject userJ = new JSONObject(UserManager.getInstance().currentUser.toString());
            jsonObject.put("user_data", userJ);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new YoddleChatEvent(jsonObject);
    }

    // Compare using an index value independent of event id
    public boolean isMostLikely(YoddleChatEvent event) {
        return event_creation_code.equals(event.event_creation_code);
    }

}
