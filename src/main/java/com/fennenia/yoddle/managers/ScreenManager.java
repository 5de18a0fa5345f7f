/*
 * Tracks which screen type is showing, the display size, and, per screen type, the activities left
 * behind so they can later be finished together. Each activity is filed in one of six lists chosen
 * by the ScreenType ordinal, under the current type unless a type is given. The purge methods call
 * finish on every non-null entry and then empty that list. A newly logged-in user triggers a purge
 * of the YO_FILE_SCREEN list. setScreenSize must run before the size getters return anything but
 * 0.
 */
package com.fennenia.yoddle.managers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.fennenia.yoddle.globals.Constants.ScreenType;

import java.util.ArrayList;

public class ScreenManager
{
    private static ScreenManager instance;
    private int screenWidth;
    private int screenHeight;
    public ScreenType currentScreenType;
    /**
     * Indexed by ScreenType.ordinal(). init creates exactly six lists, so any type whose ordinal
     * is 6 or more makes get throw IndexOutOfBoundsException.
     */
    public ArrayList<ArrayList<Activity>> tabActivities;

    private ScreenManager()
    {
        currentScreenType = ScreenType.THE_KNOW_SCREEN;
        tabActivities = new ArrayList<ArrayList<Activity>>();
        init();
    }

    public static synchronized ScreenManager getInstance()
    {
        if( instance == null )
        {
            instance = new ScreenManager();
        }

        return instance;
    }

    private void init()
    {
        for( int x = 0; x < 6; ++x )
        {
            tabActivities.add( new ArrayList<Activity>() );
        }
    }

    public void newUserLoggedIn()
    {
        purgeAllActivitiesOfType( ScreenType.YO_FILE_SCREEN );
    }

    public void setCurrentScreenType( ScreenType type )
    {
        currentScreenType = type;
    }

    public void setScreenSize( Context context )
    {
        // Display.getSize fills in the default display's size in pixels.
        WindowManager wm = (WindowManager)context.getSystemService( Context.WINDOW_SERVICE );
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize( size );
        screenWidth = size.x;
        screenHeight = size.y;
    }

    public int getScreenWidth()
    {
        return screenWidth;
    }

    public int getScreenHeight()
    {
        return screenHeight;
    }

    public void addUnusedActivity( Activity activity )
    {
        addUnusedActivity( activity, currentScreenType );
    }

    public void addUnusedActivity( Activity activity, ScreenType type )
    {
        // Uses the list for the given type; for example, a type with ordinal 2 goes into
        // tabActivities.get(2).
        ArrayList<Activity> screenSpecific = tabActivities.get( type.ordinal() );
        screenSpecific.add( activity );
    }

    public boolean purgeUnusedActivites( ScreenType type )
    {
        ArrayList<Activity> activities = tabActivities.get( type.ordinal() );

        boolean purgedActivtites = false;
        int activityCount = activities.size();
        for( int x = 0; x < activityCount; ++x )
        {
            Activity activity = activities.get( x );
            if( activity != null )
            {
                Log.d( "ScreenManager", "purging Screen" );
                activity.finish();
            }
        }

        // Returns true whenever the list held entries, even if all of them were null; an empty
        // list gives false and is left as is.
        if( activityCount > 0 )
        {
            purgedActivtites = true;
            activities.clear();
        }
        return purgedActivtites;
    }

    /**
     * Runs the same purge as purgeUnusedActivites but does not report whether anything was there.
     */
    public void purgeAllActivitiesOfType( ScreenType type )
    {
        ArrayList<Activity> activities = tabActivities.get( type.ordinal() );
        int activityCount = activities.size();
        for( int x = 0; x < activityCount; ++x )
        {
            Activity activity = activities.get( x );
            if( activity != null )
            {
                Log.d( "ScreenManager", "purging Screen" );
                activity.finish();
            }
        }

        if( activityCount > 0 )
        {
            activities.clear();
        }
    }
}
