/*
 * Holds the app-wide place state: the list parsed from a JSON array of places, the place most
 * recently returned by the place API, and the rule for whether the signed-in user may edit a
 * place. Creating a place is a two-step chain. createPlace(Place) asks the detail client for
 * details, and that client's listener passes any non-null detail to createPlace(GMPlaceDetail).
 * The place API client's listener then stores the returned YoPlace in currentPlace and broadcasts
 * PLACE_MANAGER_DID_CREATE_PLACE. Both requests answer through listeners rather than return
 * values, so callers read currentPlace once the broadcast arrives. Edit rights are checked against
 * UserManager's current user.
 */
package com.fennenia.yoddle.managers;

import android.content.Intent;
import android.util.Log;

import com.drarevan.lib.clients.BaseClient;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.clients.PlaceDetailClient;
import com.fennenia.yoddle.clients.YoPlaceAPIClient;
import com.fennenia.yoddle.models.GMPlaceDetail;
import com.fennenia.yoddle.models.Place;
import com.fennenia.yoddle.models.Sponsor;
import com.fennenia.yoddle.models.User;
import com.fennenia.yoddle.models.YoPlace;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceManager
{
    private static PlaceManager instance = null;
    /**
     * A null detail ends the chain without creating a place or sending a broadcast; failures are
     * only logged.
     */
    private final PlaceDetailClient placeDetailClient = new PlaceDetailClient( new BaseClient.ClientListener<GMPlaceDetail>()
    {
        @Override
        public void didExecuteWithResult( GMPlaceDetail result )
        {
            if( result != null )
            {
                createPlace( result );
            }
        }

        @Override
        public void didFail( String errorMessage )
        {
            Log.w( this.getClass().getSimpleName(), errorMessage );
        }
    } );
    private final YoPlaceAPIClient yoPlaceAPIClient = new YoPlaceAPIClient( new BaseClient.ClientListener<YoPlace>()
    {
        @Override
        public void didExecuteWithResult( YoPlace result )
        {
            // Each YoPlace this listener receives replaces currentPlace, so receivers of the
            // broadcast can read the new place from this field.
            currentPlace = result;
            Intent intent = new Intent();
            intent.setAction( "PLACE_MANAGER_DID_CREATE_PLACE" );
            MyApp.getContext().sendBroadcast( intent );
        }

        @Override
        public void didFail( String errorMessage )
        {
            Log.w( this.getClass().getSimpleName(), errorMessage );
        }
    } );
    public YoPlace currentPlace;
    /**
     * gotPlaces swaps in a new list rather than editing this one, so references taken earlier keep
     * the old contents.
     */
    public ArrayList<YoPlace> theKnowPlaces = new ArrayList<YoPlace>();

    private PlaceManager()
    {
    }

    public static synchronized PlaceManager getInstance()
    {
        if( instance == null )
        {
            instance = new PlaceManager();
        }

        return instance;
    }

    public void gotPlaces( JSONArray places )
    {
        int len = places.length();

        ArrayList<YoPlace> newPlaces = new ArrayList<YoPlace>( len );
        for( int x = 0; x < len; ++x )
        {
            try
            {
                JSONObject place = places.getJSONObject( x );
                YoPlace newPlace = new YoPlace( place );
                newPlaces.add( newPlace );
            }
            catch( JSONException e )
            {
                Log.e( this.getClass().getSimpleName(), e.toString() );
                e.printStackTrace();
                // Stops at the first entry that raises JSONException but keeps the entries parsed
                // before it: with 5 entries and a bad third one, theKnowPlaces ends up holding 2.
                break;
            }
        }
        theKnowPlaces = newPlaces;
    }

    public boolean canUserEditPlace( YoPlace place )
    {
        // Salesmen may edit any place; other users may edit only a sponsored place where one of
        // its sponsors matches them; with no signed-in user the answer is false.
        boolean canEditPlace = false;
        User currentUser = UserManager.getInstance().currentUser;
        if( currentUser != null )
        {
            if( currentUser.isSalesman() )
            {
                canEditPlace = true;
            }
            else if( place.is_sponsored && place.sponsors.size() > 0 )
            {
                for( Sponsor s : place.sponsors )
                {
                    if( s.isUserSponsor( currentUser ) )
                    {
                        canEditPlace = true;
                        break;
                    }
                }
            }
        }
        return canEditPlace;
    }

    public void updatePlaceInfo( int placeID, ArrayList<NameValuePair> params )
    {
        // Goes through the same client, and so the same listener, as createPlace(GMPlaceDetail).
        yoPlaceAPIClient.updatePlace( placeID, params );
    }

    public void createPlace( Place place )
    {
        placeDetailClient.requestPlaceDetail( place );
    }

    public void createPlace( GMPlaceDetail place )
    {
        yoPlaceAPIClient.createPlace( place );
    }
}
