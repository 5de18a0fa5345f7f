/*
 * Drives the map screen's search bar end to end. The first test sets the device location, then
 * types words and presses Enter. It checks the listed results, that tapping one moves the camera
 * and records the place, and that the current-location button moves the camera back. It also
 * checks that a search with no match shows a toast and an empty list, and that the same words
 * searched from far away find nothing. The second test destroys the screen while a search is still
 * running and passes only if nothing throws before the stub server settles.
 */
package com.fennenia.yoddle.fragments;

import static com.fennenia.yoddle.Device.shown;
import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fennenia.yoddle.Device;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.TestServer;
import com.fennenia.yoddle.activities.main.TheKnowActivity;
import com.fennenia.yoddle.managers.UserManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchBarFragmentTest {
    /**
     * Used both as the device fix and as the camera target expected after the current-location
     * button is pressed.
     */
    private static final double LAT = 30.2672, LNG = -97.7431;
    private TheKnowActivity activity;
    private View screen;
    private GoogleMap map;

    /**
     * Running this both before and after each test resets the stub server and app state, so
     * neither test sees the other's leftovers.
     */
    @Before
    @After
    public void freshApp() throws Exception {
        server();
        Device.freshApp();
    }

    private void search(String words) {
        EditText bar = (EditText) activity.findViewById(R.id.search_bar_fragment_edit_text);
        bar.setText(words);
        // Only a key-down Enter event is sent, so the search must start on that event alone.
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private void assertCameraAt(double latitude, double longitude) {
        LatLng target = map.getCameraPosition().target;
        // The tolerance of 1e-6 degrees is about a tenth of a metre of latitude.
        assertEquals(latitude, target.latitude, 1e-6);
        assertEquals(longitude, target.longitude, 1e-6);
    }

    @Test
    public void findsPlacesNearTheMapAndGoesThere() {
        activity = Robolectric.buildActivity(TheKnowActivity.class).setup().get();
        screen = activity.getWindow().getDecorView();
        map = Device.map(activity, R.id.the_know_map);
        Device.locate(LAT, LNG);
        // A nonzero camera latitude is taken as the sign that the first fix has reached the map.
        waitFor(() -> map.getCameraPosition().target.latitude != 0);

        search("Lantern St");
        waitFor(() -> !shown(screen, "Lantern Street Library").isEmpty());
        assertEquals(1, shown(screen, "Bean Orbit Coffee").size());
        // Exactly two places match near the starting fix: the library and the coffee shop.
        assertEquals(2, ((ListView) activity.findViewById(R.id.search_results_list_view)).getCount());
        Device.tapText(screen, "Lantern Street Library");
        assertCameraAt(30.2684, -97.7420);
        // Picking a result leaves only that place shown and stores it as the place for a new
        // scene.
        assertTrue(shown(screen, "Bean Orbit Coffee").isEmpty());
        assertEquals("Lantern Street Library", UserManager.getInstance().placeToCreateNewSceneAt.name);

        activity.findViewById(R.id.search_bar_fragment_current_loc_btn).performClick();
        Device.idle(1);
        assertCameraAt(LAT, LNG);

        // The exit button is pressed before the next search starts.
        activity.findViewById(R.id.search_bar_fragment_exitBtn).performClick();
        search("zebra");
        // An empty result is reported through a toast naming the words, not only through the empty
        // list.
        waitFor(() -> "No results for zebra".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) activity.findViewById(R.id.search_results_list_view)).getCount());

        // Thirty kilometres away the same words find nothing: only places near the map count.
        Device.locate(30.5083, -97.6789);
        // The map is moved to the new fix before searching again.
        activity.findViewById(R.id.search_bar_fragment_current_loc_btn).performClick();
        Device.idle(1);
        search("Lantern St");
        waitFor(() -> "No results for Lantern St".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingWhileASearchRunsIsQuiet() {
        ActivityController<TheKnowActivity> know = Robolectric.buildActivity(TheKnowActivity.class).setup();
        activity = know.get();
        map = Device.map(activity, R.id.the_know_map);
        Device.locate(LAT, LNG);
        waitFor(() -> map.getCameraPosition().target.latitude != 0);
        search("zebra");
        // The screen is torn down right after the search is sent, before its reply can be handled.
        know.pause().stop().destroy();
        TestServer.settle();
    }
}
