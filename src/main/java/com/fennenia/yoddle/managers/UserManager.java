/*
 * Keeps the signed-in user in memory and, when willKeepSignedIn is set, in the app's private
 * preferences as the User's string form; loadLocalUserData restores it at startup.
 * loadLocalUserData and the first updateLocalUserData pass the user id to PushNotificationManager
 * so push registration can go ahead, and that first update also purges file screens left by a
 * previous user. Network clients update currentUser or its profile asynchronously through
 * listeners, and a profile update is announced with a USER_PROFILE_UPDATES broadcast. Each
 * location update is both kept here and posted to the server.
 */
package com.fennenia.yoddle.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.drarevan.lib.clients.BaseClient;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.clients.LoadSingleUserClient;
import com.fennenia.yoddle.clients.LocationPosterClient;
import com.fennenia.yoddle.clients.UpdateProfileClient;
import com.fennenia.yoddle.models.Place;
import com.fennenia.yoddle.models.User;
import com.fennenia.yoddle.models.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton for the current user, their location, and login data stored locally in the
 * "com.fennenia.yoddle" preferences.
 */
public class UserManager
{
    private static final String kUserData = "UserData";
    private static final String kUserHasLoggedInKey = "UserHasLoggedIn";
    /**
     * Its listener ignores successful posts and only logs failures.
     */
    protected final LocationPosterClient locationPosterClient;
    private final LoadSingleUserClient loadSingleUserClient = new LoadSingleUserClient( new BaseClient.ClientListener<User>()
    {
        @Override
        public void didExecuteWithResult( User result )
        {
            // Replaces currentUser with the freshly loaded user; a null result would make
            // isLoggedIn return false.
            currentUser = result;
        }

        @Override
        public void didFail( String errorMessage )
        {
            Log.w( this.getClass().getSimpleName(), errorMessage );
        }
    } );
    private final UpdateProfileClient updateProfileClient = new UpdateProfileClient( new BaseClient.ClientListener<UserProfile>()
    {
        @Override
        public void didExecuteWithResult( UserProfile result )
        {
            // The profile is dropped if nobody is signed in, but the USER_PROFILE_UPDATES
            // broadcast is sent either way.
            if( currentUser != null )
            {
                currentUser.userProfile = result;
            }
            Intent intent = new Intent();
            intent.setAction( "USER_PROFILE_UPDATES" );
            MyApp.getContext().sendBroadcast( intent );
        }

        @Override
        public void didFail( String errorMessage )
        {
            Log.w( this.getClass().getSimpleName(), errorMessage );
        }
    } );
    private static UserManager instance;
    /**
     * updateLocalUserData writes the user to preferences only when this is true; it starts false.
     */
    public boolean willKeepSignedIn;
    public User currentUser;
    private PushNotificationManager pushNotificationManager;
    public Location currentLocation;
    public Place placeToCreateNewSceneAt;
    public Location newSceneCoordinate;
    public Location locationToCreateNewSceneAt;

    private UserManager()
    {
        locationPosterClient = new LocationPosterClient( new BaseClient.ClientListener()
        {
            @Override
            public void didExecuteWithResult( Object result )
            {

            }

            @Override
            public void didFail( String errorMessage )
            {
                Log.w( getClass().getSimpleName(), errorMessage );
            }
        } );
    }

    public static synchronized UserManager getInstance()
    {
        if( instance == null )
        {
            instance = new UserManager();
        }

        return instance;
    }

    public void setCurrentLocation( Location location )
    {
        currentLocation = location;
        // The location must be non-null, because updateUserLocation reads its latitude and
        // longitude right away.
        updateUserLocation( location );
    }

    public void updateUserLocation( Location location )
    {
        locationPosterClient.syncLocation( location.getLatitude(), location.getLongitude() );
    }

    public void loadLocalUserData()
    {
        SharedPreferences pref = MyApp.getContext().getSharedPreferences( "com.fennenia.yoddle", Context.MODE_PRIVATE );

        String userData = null;
        if( pref != null )
        {
            userData = pref.getString( kUserData, null );
        }

        if( userData != null )
        {
            try
            {
                JSONObject userJSON = new JSONObject( userData );
                currentUser = new User( userJSON );
                // Friends are refreshed only when stored user data parses; a JSONException leaves
                // currentUser as it was.
                FriendManager.getInstance().refreshFriendsList();
            }
            catch( JSONException e )
            {
                e.printStackTrace();
            }
        }

        // Runs even when currentUser was set before this call and nothing was stored, so an
        // existing user is announced to PushNotificationManager again.
        if( currentUser != null )
        {
            pushNotificationManager = PushNotificationManager.getInstance();
            pushNotificationManager.loggedIn( currentUser.user_id );
        }
    }

    public void updateLocalUserData( JSONObject userJSON )
    {
        // For the first user of this session this also registers the user id for push and finishes
        // any YO_FILE_SCREEN activities left by an earlier user; later calls only merge the JSON
        // into the existing User.
        if( currentUser == null )
        {
            currentUser = new User( userJSON );
            pushNotificationManager = PushNotificationManager.getInstance();
            pushNotificationManager.loggedIn( currentUser.user_id );
            ScreenManager.getInstance().newUserLoggedIn();
        }
        else
        {
            currentUser.updateWithJSONObject( userJSON );
        }
        Log.i( "willKeepSignedin", "" + willKeepSignedIn );
        if( willKeepSignedIn )
        {
            SharedPreferences pref = MyApp.getContext().getSharedPreferences( "com.fennenia.yoddle", Context.MODE_PRIVATE );

            if( pref != null && currentUser != null )
            {
                SharedPreferences.Editor editor = pref.edit();
                // Stored as currentUser.toString(), which loadLocalUserData later parses back with
                // new JSONObject; commit writes synchronously.
                editor.putString( kUserData, currentUser.toString() );
                editor.commit();
            }
        }
    }

    public void logoutUser()
    {
        SharedPreferences pref = MyApp.getContext().getSharedPreferences( "com.fennenia.yoddle", Context.MODE_PRIVATE );

        if( pref != null )
        {
            SharedPreferences.Editor editor = pref.edit();
            // Also clears the push registration keys, but kUserHasLoggedInKey is kept, so
            // userHasLoggedInOnDevice still returns true after logout.
            editor.remove( kUserData );
            editor.remove( "appVersion" );
            editor.remove( "registration_id" );
            editor.commit();
        }
        ContentManager.getInstance().loggedOut();
        currentUser = null;
    }

    public void refreshUser()
    {
        // A user id of 0 is skipped; the reload answers through loadSingleUserClient's listener,
        // which replaces currentUser.
        if( currentUser != null && currentUser.user_id != 0 )
        {
            loadSingleUserClient.loadSingleUser( currentUser.user_id );
        }
    }

    public boolean isLoggedIn()
    {
        return currentUser != null;
    }

    public void updateProfileWithJSON( JSONObject userJSON )
    {

        updateProfileClient.updateProfile( userJSON );
    }

    public void updateEmailWithText( String emailAddress )
    {

    }

    public double distanceToUserInMiles( User user )
    {
        double distance = -1.0;

        Location location = user.getItemLocation();
        if( currentLocation != null && location != null )
        {
            // distanceTo returns meters and a mile is 1609.34 meters, so 3218.68 m gives 2.0; the
            // result stays -1.0 when either location is unknown.
            distance = location.distanceTo( currentLocation ) / 1609.34;
        }
        return distance;
    }

    public void markUserDidLoginOnDevice()
    {
        SharedPreferences pref = MyApp.getContext().getSharedPreferences( "com.fennenia.yoddle", Context.MODE_PRIVATE );

        if( pref != null )
        {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean( kUserHasLoggedInKey, true );
            // apply writes in the background, unlike the commit calls elsewhere in this class.
            editor.apply();
        }
    }

    public boolean userHasLoggedInOnDevice()
    {
        SharedPreferences pref = MyApp.getContext().getSharedPreferences( "com.fennenia.yoddle", Context.MODE_PRIVATE );

        boolean userHasLoggedIn = false;
        if( pref != null )
        {
            userHasLoggedIn = pref.getBoolean( kUserHasLoggedInKey, false );
        }

        return userHasLoggedIn;
    }
}
