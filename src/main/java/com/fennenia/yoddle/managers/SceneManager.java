/*
 * Keeps the scenes parsed from a JSON array and, in a static field, the scene chosen for display.
 */
package com.fennenia.yoddle.managers;

import android.util.Log;

import com.fennenia.yoddle.models.Scene;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneManager
{
    public static Scene sceneToDisplay;
    private static SceneManager instance;
    /**
     * Stays null until gotKnowScenes first runs.
     */
    public ArrayList<Scene> theKnowScenes;

    private SceneManager()
    {
    }

    public static synchronized SceneManager getInstance()
    {
        if( instance == null )
        {
            instance = new SceneManager();
        }

        return instance;
    }

    public void gotKnowScenes( JSONArray knowScenes )
    {
        int len = knowScenes.length();
        ArrayList<Scene> newScenes = new ArrayList<Scene>( len );
        for( int x = 0; x < len; ++x )
        {
            try
            {
                JSONObject scene = knowScenes.getJSONObject( x );
                Scene newScene = new Scene( scene );
                newScenes.add( newScene );
            }
            catch( JSONException e )
            {
                Log.e( this.getClass().getSimpleName(), e.toString() );
                e.printStackTrace();
                // Parsing stops at the first entry that raises JSONException; earlier scenes are
                // kept, and the partial list still replaces the old one.
                break;
            }
        }
        theKnowScenes = newScenes;
    }
}
