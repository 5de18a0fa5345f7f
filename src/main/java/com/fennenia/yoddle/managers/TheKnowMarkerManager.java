/*
 * Holds the map icons shown for scenes and groups and finds the scene behind a tapped map marker.
 */
package com.fennenia.yoddle.managers;

import com.google.android.gms.maps.model.Marker;
import com.fennenia.yoddle.fragments.scenes.BaseIcon;
import com.fennenia.yoddle.fragments.scenes.GroupIcon;
import com.fennenia.yoddle.fragments.scenes.SceneIcon;
import com.fennenia.yoddle.models.Scene;

import java.util.ArrayList;

public class TheKnowMarkerManager
{
    private static TheKnowMarkerManager instance = null;
    public ArrayList<BaseIcon> fullIcons;
    public ArrayList<GroupIcon> groupIcons;

    private TheKnowMarkerManager()
    {
        fullIcons = new ArrayList<BaseIcon>();
        groupIcons = new ArrayList<GroupIcon>();
    }

    public static synchronized TheKnowMarkerManager getInstance()
    {
        if( instance == null )
        {
            instance = new TheKnowMarkerManager();
        }

        return instance;
    }

    /**
     * Scans fullIcons in order and returns the scene of the first icon whose marker equals the
     * given one, or null if none matches. The matching icon must be a SceneIcon, or the cast
     * throws ClassCastException.
     */
    public Scene getSceneForMarker( Marker marker )
    {
        Scene scene = null;
        for( BaseIcon icon : fullIcons )
        {
            if( marker.equals( icon.marker ) )
            {
                scene = ( (SceneIcon)icon ).scene;
                break;
            }
        }
        return scene;
    }
}
