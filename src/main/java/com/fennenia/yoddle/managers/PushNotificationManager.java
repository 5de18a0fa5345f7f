/*
 * Registers the device's push token with the server once both a token and a signed-in user exist,
 * and sends the user's push on/off preference. gotToken and loggedIn may arrive in either order.
 * Each stores its value and calls tryToRegister, so registration happens on whichever call
 * completes the pair. Registration reads the user id from UserManager, while the preference call
 * uses the userId stored by loggedIn. Both clients are given listeners that ignore results and
 * failures.
 */
package com.fennenia.yoddle.managers;

import android.content.Intent;
import android.util.Log;

import com.drarevan.lib.clients.BaseClient;
import com.fennenia.yoddle.clients.PushNotificationClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationManager
{
    private static PushNotificationManager instance;

    public int userId;
    public String token;

    private final PushNotificationClient pushNotificationRegister;
    private final PushNotificationClient pushNotificationPreferences;

    private PushNotificationManager()
    {
        // -1 marks that loggedIn has not been called yet; setNotificationPreference sends whatever
        // value is here.
        userId = -1;
        token = null;
        pushNotificationRegister = new PushNotificationClient( new BaseClient.ClientListener()
        {
            @Override
            public void didExecuteWithResult( Object result )
            {
            }

            @Override
            public void didFail( String errorMessage )
            {
            }
        } );
        pushNotificationPreferences = new PushNotificationClient( new BaseClient.ClientListener()
        {
            @Override
            public void didExecuteWithResult( Object result )
            {
            }

            @Override
            public void didFail( String errorMessage )
            {
            }
        } );
    }

    public static synchronized PushNotificationManager getInstance()
    {
        if( instance == null )
        {
            instance = new PushNotificationManager();
        }

        return instance;
    }

    public void gotToken( String devToken )
    {
        token = devToken;
        tryToRegister();
    }

    public void loggedIn( int userId )
    {
        this.userId = userId;
        tryToRegister();
    }

    public void tryToRegister()
    {
        if( UserManager.getInstance().isLoggedIn() )
        {
            // This runs only after UserManager.isLoggedIn() is true, because currentUser is read
            // here without a further null check.
            int curUserId = UserManager.getInstance().currentUser.user_id;
            // Registers only with a known token and a user id above 1; otherwise nothing is sent,
            // and a later gotToken or loggedIn call retries.
            if( token != null && curUserId > 1 )
            {
                pushNotificationRegister.setNotificationToken( curUserId, token, "1" );
            }
        }
    }

    public void setNotificationPreference( boolean pushIsEnabled )
    {
        // The flag is sent as 1 for enabled and 0 for disabled.
        pushNotificationPreferences.setNotificationPreferences( userId, pushIsEnabled ? 1 : 0 );
    }

    public void didLaunchWithPushNotification( JSONObject userInfo )
    {
        Log.d( "PUSH", "DID LAUNCH WITH NOTIFICATION" );

        if( userInfo != null && userInfo.has( "aps" ) )
        {
            // org.json's getJSONObject and getString throw JSONException for a missing key instead
            // of returning null, so a payload without extra or message lands in the catch.
            try
            {
                JSONObject aps = userInfo.getJSONObject( "aps" );
                if( aps != null )
                {
                    JSONObject extraInfo = aps.getJSONObject( "extra" );
                    if( extraInfo != null )
                    {
                        String extra = extraInfo.getString( "message" );
                        if( extra != null && extra.equals( "Chat" ) )
                        {
                        }
                    }
                }
            }
            catch( JSONException e )
            {
                e.printStackTrace();
            }
        }
    }

    public void receivedNotification( Intent intent )
    {
        Log.d( "PUSH", "GOT PUSH IN PUSH NOTIFICATION MANAGER" );
    }
}
