/*
 * Holds a user's profile details parsed from JSON and writes them back under the same keys. The
 * JSON constructor needs ten string keys and is_salesman, and reads the three counts only when
 * scene_count is present. It stops at the first failing read, leaving the remaining fields null,
 * false or zero. The empty constructor gives an all-default profile, which User fills with just a
 * status when its JSON carries no nested profile.
 */
package com.fennenia.yoddle.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends YoddleItem{
	// JSON Values
    private static final String kUserProfileZipKey = "zip";
    private static final String kUserProfileStateKey = "state";
    private static final String kUserProfileCityKey = "city";
    private static final String kUserProfileProfileImageKey = "profile_image";
    private static final String kUserProfileFullnameKey = "fullname";
    private static final String kUserProfileBirthdateKey = "birthdate";
    private static final String kUserProfileGenderKey = "gender";
    private static final String kUserProfileStatusKey = "status";
    private static final String kUserProfileFriendCountKey = "friend_count";
    private static final String kUserProfilePhotoCountKey = "photo_count";
    private static final String kUserProfileSceneCountKey = "scene_count";
    private static final String kUserProfileMobileKey = "mobile";
    private static final String kUserProfileIsSalesmanKey = "is_salesman";
    private static final String kUserProfileMaritalStatusKey = "marital_status";

    public String state;
    public String status;
    public String gender;
    public String birthdate;
    public String fullname;
    public String profileImage;
    public String city;
    public String zip;
    public String mobile;
    public boolean isSalesman;
    public String maritalStatus;
    public int photoCount;
    public int sceneCount;
    public int friendCount;


    public UserProfile(JSONObject json) {
        try {
            // Accessing JSON
            status = json.getString(kUserProfileStatusKey);
            // String fields are read one after another, so a missing key ends parsing at that
            // point.
            gender = json.getString(kUserProfileGenderKey);
            birthdate = json.getString(kUserProfileBirthdateKey);
            fullname = json.getString(kUserProfileFullnameKey);
            profileImage = json.getString(kUserProfileProfileImageKey);
            city = json.getString(kUserProfileCityKey);
            state = json.getString(kUserProfileStateKey);
            zip = json.getString(kUserProfileZipKey);
            mobile = json.getString(kUserProfileMobileKey);
            maritalStatus = json.getString(kUserProfileMaritalStatusKey);
            // getBoolean accepts a JSON boolean or the strings true and false. Any other value
            // falls back to getInt, where 1 means true and any other number, e.g. 0 or 2, means
            // false. A value that is neither throws to the outer catch.
            try {
            	isSalesman = json.getBoolean(kUserProfileIsSalesmanKey);
            } catch (JSONException ex) {
            	isSalesman = (json.getInt(kUserProfileIsSalesmanKey) == 1);
            }
            // Only scene_count is checked; once it exists, photo_count and friend_count are
            // required too, and without it all three are zero.
            if (json.has(kUserProfileSceneCountKey)) {
                sceneCount = json.getInt(kUserProfileSceneCountKey);
                photoCount = json.getInt(kUserProfilePhotoCountKey);
                friendCount = json.getInt(kUserProfileFriendCountKey);
            } else {
                sceneCount = 0;
                photoCount = 0;
                friendCount = 0;
            }
        } catch (JSONException ex) {
            Log.e(this.getClass().getSimpleName(), ex.toString());
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            // Catches a null json argument, which fails on the first read.
            Log.e(this.getClass().getSimpleName(), ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Leaves every string null and every count at zero; callers set fields directly.
     */
    public UserProfile() {    
    }
    
    /**
     * A null string field is omitted from the output, since put with a null value removes the key.
     * isSalesman is written as a boolean, which the JSON constructor reads back through
     * getBoolean.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(kUserProfileStatusKey, status);
            obj.put(kUserProfileGenderKey, gender);
            obj.put(kUserProfileBirthdateKey, birthdate);
            obj.put(kUserProfileFullnameKey, fullname);
            obj.put(kUserProfileProfileImageKey, profileImage);
            obj.put(kUserProfileCityKey, city);
            obj.put(kUserProfileStateKey, state);
            obj.put(kUserProfileZipKey, zip);
            obj.put(kUserProfileMobileKey, mobile);
            obj.put(kUserProfileMaritalStatusKey, maritalStatus);
            obj.put(kUserProfileIsSalesmanKey, isSalesman);
            obj.put(kUserProfileSceneCountKey, sceneCount);
            obj.put(kUserProfilePhotoCountKey, photoCount);
            obj.put(kUserProfileFriendCountKey, friendCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
