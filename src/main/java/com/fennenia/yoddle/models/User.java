/*
 * Models a user account parsed from server JSON: identity, social ids, last known coordinates,
 * location-visibility flags, a list of blocked user ids and a nested UserProfile.
 * updateWithJSONObject fills the fields and can be called again on a live object. toJSONObject
 * writes a flat form back out, and updateWithJSONObject also accepts that form through its
 * top-level latitude and longitude branch. Most display getters read straight from userProfile, so
 * they expect parsing to have reached the profile step. Birthdates stay as month/day/year strings
 * and are parsed on demand for display and age.
 */
package com.fennenia.yoddle.models;

import android.location.Location;
import android.util.Log;

import com.drarevan.lib.util.DateUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends YoddleItem implements Serializable{
	private static final long serialVersionUID = 1L;

	// For JSON
    private static final String kUserUserProfileKey = "userProfile";
    private static final String kUserUserLocationKey = "userLocation";
    private static final String kUserUserIdKey = "user_id";
    private static final String kUserUsernameKey = "username";
    private static final String kUserFacebookIdKey = "facebook_id";
    private static final String kUserTwitterIdKey = "twitter_id";
    private static final String kUserEmailKey = "email";
    private static final String kUserLongitudeKey = "longitude";
    private static final String kUserLatitudeKey = "latitude";
    private static final String kUserEpochKey = "epoch";
    private static final String kUserBlockListKey = "blockList";
    private static final String kLocationDisabledForUser = "location_disabled_for_user";
    private static final String kYouHaveBlockedLocation = "you_have_blocked_location";

    public int user_id;
    public String username;
    public String facebook_id;
    public String twitter_id;
    public String email;
    public double latitude;
    public double longitude;
    public float center_map_dist;
    public long epoch;
    public int location_disabled_for_user;
    public int you_have_blocked_location;
    /**
     * Starts as an empty array rather than null, so hasBlockedUserWithID and modifyBlockList work
     * before any JSON has been applied.
     */
    public int[] blockList = new int[0];
    public UserProfile userProfile;


    /**
     * Delegates all parsing; a malformed object leaves the instance partly filled instead of
     * throwing.
     */
    public User(JSONObject json) {
        updateWithJSONObject(json);
    }


    /**
     * user_id, username and email must be present, or the JSONException skips every step after the
     * failing read and those fields keep their earlier values. When optional keys are absent, the
     * two location flags keep their current values, while the social ids, epoch and block list
     * reset to defaults.
     */
    public void updateWithJSONObject(JSONObject json) {
        try {
            // Accessing JSON
            // Grab fields
            user_id = json.getInt(kUserUserIdKey);
            username = json.getString(kUserUsernameKey);
            email = json.getString(kUserEmailKey);

            // Optional location visibility flags
            if (json.has(kLocationDisabledForUser))
            	location_disabled_for_user = json.getInt(kLocationDisabledForUser);
            if (json.has(kYouHaveBlockedLocation))
            	you_have_blocked_location = json.getInt(kYouHaveBlockedLocation);

            // Missing social ids become the string "0" rather than null.
            if (json.has(kUserFacebookIdKey))
            	facebook_id = json.getString(kUserFacebookIdKey);
            else
            	facebook_id = "0";

            if (json.has(kUserTwitterIdKey))
            	twitter_id = json.getString(kUserTwitterIdKey);
            else
            	twitter_id = "0";

            // Epoch resets to 0 here and may be replaced by the nested location's epoch further
            // down.
            if (json.has(kUserEpochKey))
            	epoch = json.getLong(kUserEpochKey);
            else
            	epoch = 0;

            // A missing or malformed block list leaves it empty
            try {
                // getJSONArray throws for an absent key and for a non-array value, and getInt
                // throws for a non-integer element; e.g. [3, 8] gives {3, 8}.
                JSONArray block_list_json = json.getJSONArray(kUserBlockListKey);
                // Store as int array

                int len = block_list_json.length();

                blockList = new int[len];
                for (int i = 0; i < len; i++) {
                    blockList[i] = block_list_json.getInt(i);
                }
            } catch (JSONException ex) {
                blockList = new int[0];
            }

            // User's profile
            if (json.has(kUserUserProfileKey) && json.getJSONObject(kUserUserProfileKey) != null) {
            	userProfile = new UserProfile(json.getJSONObject(kUserUserProfileKey));
            } else {
            	// Without a nested profile, the top-level status key is required; if it is absent,
            	// the JSONException also skips the location step.
            	userProfile = new UserProfile();
            	userProfile.status = json.getString("status");
            }

            // User's location
            if (json.has(kUserUserLocationKey) && json.getJSONObject(kUserUserLocationKey) != null) {
                // A nested userLocation object takes precedence and also overrides epoch.
                // Otherwise top-level latitude and longitude are used only when both exist, and
                // with neither the old coordinates stay.
                JSONObject userLocation = json.getJSONObject(kUserUserLocationKey);
                latitude = userLocation.getDouble(kUserLatitudeKey);
                longitude = userLocation.getDouble(kUserLongitudeKey);
                epoch = userLocation.getLong(kUserEpochKey);
            } else if (json.has(kUserLatitudeKey) && json.has(kUserLongitudeKey)) {
                latitude = json.getDouble(kUserLatitudeKey);
                longitude = json.getDouble(kUserLongitudeKey);
            }

        } catch (JSONException ex) {
            Log.e(this.getClass().getSimpleName(), ex.toString());
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            // Catches a null json argument, which fails on the first getInt.
            Log.e(this.getClass().getSimpleName(), ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Coordinates and epoch go at the top level, not under userLocation. put with a null value
     * removes the key, so a null userProfile or a null string field is left out.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(kUserUserIdKey, user_id);
            obj.put(kUserUsernameKey, username);
            obj.put(kUserFacebookIdKey, facebook_id);
            obj.put(kUserTwitterIdKey, twitter_id);
            obj.put(kUserEmailKey, email);
            obj.put(kUserLatitudeKey, latitude);
            obj.put(kUserLongitudeKey, longitude);
            obj.put(kUserEpochKey, epoch);
            obj.put(kLocationDisabledForUser, location_disabled_for_user);
            obj.put(kYouHaveBlockedLocation, you_have_blocked_location);
            obj.put(kUserBlockListKey, new JSONArray(blockList));
            obj.put(kUserUserProfileKey, userProfile != null ? userProfile.toJSONObject() : null);
        } catch (JSONException ex) {
            Log.w("User", ex);
        }
        return obj;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    public String getStatus(){
        return userProfile.status;
    }

    public String getGender(){
        // Maps the stored one-letter code: F to Female, M to Male, N to Not Specified, and
        // anything else to an empty string.
        return userProfile.gender.equals("F") ? "Female" : (userProfile.gender.equals("M") ? "Male" : (userProfile.gender.equals("N") ? "Not Specified" : ""));
    }

    public String getBirthdate(){
        return userProfile.birthdate;
    }

    public String getBirthdateAndAge(){
    	// "00/00/0000" counts as no birthdate. Otherwise the result reads "Month dd, yyyy / age"
    	// (a date in another form shows as given, with age -1).
    	if(userProfile.birthdate.equals("") || userProfile.birthdate.equals("00/00/0000"))
    		return  "";
    	else
    		return convertDateToDisplayFormat(userProfile.birthdate) + " / " +getAgeFromBirthdayString(userProfile.birthdate);
    }

    public String getFullname(){
        return userProfile.fullname;
    }

    public String getProfileImage(){
        return userProfile.profileImage;
    }

    public String getLocation(){
        // Joins city, state and zip as "Springfield, IL 62701"; an empty or null city yields an
        // empty string even if state and zip are set.
        return (userProfile.city != null && userProfile.city.length() > 0) ? userProfile.city + ", " + userProfile.state + " " + userProfile.zip : "";
    }

    public String getMobile(){
        return userProfile.mobile;
    }

    public String getAge(){
        // Gives "-1" when a non-empty birthdate does not parse as month/day/year, and an empty
        // string when there is no birthdate.
        return (userProfile.birthdate != null && !userProfile.birthdate.equals("")) ? Integer.toString(getAgeFromBirthdayString(userProfile.birthdate)) : "";
    }

    public boolean isSalesman(){
        return userProfile.isSalesman;
    }

    public String getMaritalStatus(){
        return userProfile.maritalStatus;
    }

	public boolean isMatchedWithEmail(String emailToMatch)
	{
		// Exact, case-sensitive comparison, unlike Sponsor.isUserSponsor, which lowercases both
		// emails.
		return emailToMatch.equals(this.email);
	}
	
	public boolean hasBlockedUserWithID(int other_user_id)
	{
		// Scans the whole list even after a match, so duplicate ids make no difference to the
		// result.
		boolean user_in_block_list = false;
		for(int i = 0;i< blockList.length ; i++){
			int blocked_id =blockList[i];
			if (blocked_id==other_user_id) user_in_block_list=true;
		}
		return user_in_block_list;
	}
	
	/**
	 * Blocking appends the id without checking for duplicates, e.g. {4, 7} plus 9 gives {4, 7, 9}.
	 * Unblocking sizes the result one shorter and copies the other ids in order, so it expects the
	 * id to appear exactly once: {4, 7, 9} minus 7 gives {4, 9}.
	 */
	public void modifyBlockList(User user, boolean shouldUnblock)
	{
		int[] newBlockList;
		
		if(shouldUnblock)
		{
			newBlockList = new int[blockList.length - 1];
			
			int j = 0;
			for(int i = 0; i<blockList.length;i++)
			{
				int blocked_id =blockList[i];
				if(blocked_id != user.user_id)
				{
					newBlockList[j] = blocked_id;
					j++;
				}
			}	
		}
		else
		{
			int originSize = blockList.length;
			
			newBlockList = new int[originSize+1];
			System.arraycopy(blockList, 0, newBlockList, 0, originSize);
			newBlockList[originSize] = user.user_id;
		}
		
		blockList = new int[newBlockList.length];
		for(int i = 0; i < newBlockList.length; i++)
				blockList[i] = newBlockList[i];
	}
	


    @Override
    public Location getItemLocation() {
        // Builds a fresh Location on each call, so a caller can change it without touching the
        // user's fields.
        Location loc = new Location("");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        return loc;
    }


	// Parse a date from the profile birthdate string
    private static final String YO_DATE_FORMAT = "MM/dd/yyyy";
	/**
	 * Parses with a fixed US-locale month/day/year pattern in the device's time zone and returns
	 * null after printing the ParseException; "07/04/1990" parses, "1990-07-04" does not.
	 */
	private Date getDateFromBirthdayString(String birthdayString){	
		Date date = null;
		SimpleDateFormat formatter = new SimpleDateFormat(YO_DATE_FORMAT, Locale.US);
		formatter.setTimeZone(TimeZone.getDefault());

	    try {
	        date = formatter.parse(birthdayString);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    
	    return date;
	}

	/**
	 * Turns "07/04/1990" into "July 04, 1990"; an unparseable string is returned unchanged.
	 */
	private String convertDateToDisplayFormat(String dateString) {		
		Date birthdate = getDateFromBirthdayString(dateString);

		SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
		formatter.setTimeZone(TimeZone.getDefault());
		
		return birthdate != null ? formatter.format(birthdate) : dateString;
	}

	/**
	 * Returns -1 for an empty or unparseable string, otherwise the years between the birthdate and
	 * now as computed by DateUtils.getYearsDiff.
	 */
	private int getAgeFromBirthdayString(String dateString)
	{
		if (!dateString.equals(""))
		{
			Date birthdate = getDateFromBirthdayString(dateString);
			Date now = new Date();
			if (null != birthdate)
			{
				return DateUtils.getYearsDiff(birthdate, now);
			}
		}
		
		return -1;
	}



    @Override
    public boolean locationIsValid() {
        // A user who has disabled location counts as invalid even with non-zero coordinates;
        // otherwise the base coordinate check decides.
        return location_disabled_for_user == 0 && super.locationIsValid();
    }
}
