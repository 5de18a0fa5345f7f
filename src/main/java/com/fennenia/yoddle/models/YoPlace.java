/*
 * Extends a scene with place details read from the same JSON: an id, an external place id,
 * description, contact and hours text, a sponsored flag with optional deal text, and a list of
 * Sponsor records. The superclass constructor parses the scene part first. updateWithPlace
 * refreshes the descriptive and sponsorship fields from a newer copy and leaves the ids untouched.
 */
package com.fennenia.yoddle.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoPlace extends Scene{
	 // For JSON
    private static final String kPlacePlaceIdKey = "place_id";
    private static final String kPlaceGooglePlaceIdKey = "google_place_id";
    private static final String kPlaceDescriptionKey = "description";
    private static final String kPlacePhoneNumberKey = "phone_number";
    private static final String kPlaceWebsiteKey = "website";
    private static final String kPlaceHoursKey = "hours";
    private static final String kPlaceIsSponsoredKey = "is_sponsored";
    private static final String kPlaceDealText = "deal_text";
    private static final String kPlaceSponsors = "sponsors";
    
    public int place_id;
    public String google_place_id;
    public String description;
    public String phone_number;
    public String website;
    public String hours;
    
    public boolean is_sponsored = false;
    public String deal_text;
    public ArrayList<Sponsor> sponsors;

    public YoPlace(JSONObject json) {
        super(json);

        try {
            // Accessing JSON
            place_id = json.getInt(kPlacePlaceIdKey);
            google_place_id = json.getString(kPlaceGooglePlaceIdKey);
            description = json.getString(kPlaceDescriptionKey);
            phone_number = json.getString(kPlacePhoneNumberKey);
            website = json.getString(kPlaceWebsiteKey);
            hours = json.getString(kPlaceHoursKey);
            // getInt also accepts a numeric string; 1 means sponsored and any other number means
            // not sponsored.
            is_sponsored = (json.getInt(kPlaceIsSponsoredKey) == 1);
            if(json.has(kPlaceDealText))
            	deal_text = json.getString(kPlaceDealText);
            
            if(json.has(kPlaceSponsors))
            {
            	// Each array element must be an object; each one becomes a Sponsor, whose own
            	// parse errors are printed rather than thrown.
            	JSONArray sponsorsJSONArray = json.getJSONArray(kPlaceSponsors);
            	int sponsorCount = sponsorsJSONArray.length();
            	sponsors = new ArrayList<Sponsor>(sponsorCount);
            	for(int i = 0; i < sponsorCount; i++)
            	{
            		JSONObject sponsorJSON = sponsorsJSONArray.getJSONObject(i);
            		Sponsor sponsor = new Sponsor(sponsorJSON);
            		sponsors.add(sponsor);
            	}
            }
            
            // Gives an empty list when the key is absent; this line runs only when every read
            // above succeeded.
            if(sponsors == null)
            	sponsors = new ArrayList<Sponsor>();
            
        } 
        catch (JSONException ex) 
        {
            Log.e(this.getClass().getSimpleName(), ex.toString());
            ex.printStackTrace();
        }
    }
    
    public static boolean isJSONAPlace(JSONObject json) {
        // Checks only that place_id is present, not its type or value.
        return json.has(kPlacePlaceIdKey);
    }
    
	@Override
	public boolean isPlace()
	{
        return true;
	}
	
	public void updateWithPlace(YoPlace place)
	{
	    description = place.description;
	    phone_number = place.phone_number;
	    website = place.website;
	    hours = place.hours;
	    
	    is_sponsored = place.is_sponsored;
	    deal_text = place.deal_text;
	    
	    // Takes the other place's list object itself, so both places then share one sponsors list.
	    sponsors = place.sponsors;
	}
}
