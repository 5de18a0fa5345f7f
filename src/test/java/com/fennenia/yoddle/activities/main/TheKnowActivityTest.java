/*
 * Tests the Know map screen. Each test puts the device in its own town with deviceIn, seeds the
 * shared server with users, scenes and sponsored places at fixed offsets around it, and opens
 * TheKnowActivity. tapShows is the main probe: it closes any open list, taps the map at a spot and
 * reports whether a name is on screen. Marker presence, filter switches and logged-out visibility
 * are all checked through those taps. The last test counts broadcast receivers on the application
 * to check that destroying the screen unregisters its badge listener.
 */
package com.fennenia.yoddle.activities.main;

import static com.fennenia.yoddle.Device.shown;
import static com.fennenia.yoddle.Device.tapText;
import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fennenia.yoddle.Device;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.scenes.SceneActivity;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.managers.TheKnowMarkerManager;
import com.fennenia.yoddle.managers.UserManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TheKnowActivityTest {
    // The device and spots a few hundred metres around it; each test in its own town, so that no
    // test sees another's markers on the shared server.
    private double[] centre, north, south, west, east;
    private final StubServer server = server();
    private TheKnowActivity activity;
    private View screen;

    @Before
    @After
    public void freshApp() throws Exception {
        Device.freshApp();
    }

    /**
     * Offsets are in degrees. North is 0.005 (about 556 m) and south 0.004 (about 445 m). East and
     * west are 0.0045 of longitude, which shrinks with latitude: at 29.4 degrees it is about
     * 0.0045 × 111.3 km × cos 29.4° ≈ 436 m.
     */
    private void deviceIn(double lat, double lng) {
        centre = new double[] {lat, lng};
        north = new double[] {lat + 0.005, lng};
        south = new double[] {lat - 0.004, lng};
        west = new double[] {lat, lng - 0.0045};
        east = new double[] {lat, lng + 0.0045};
    }

    /**
     * The activity is built before the location is set, and the wait on full icons ensures the
     * first load's markers exist before any tap.
     */
    private void openTheKnow() {
        activity = Robolectric.buildActivity(TheKnowActivity.class).setup().get();
        screen = activity.getWindow().getDecorView();
        Device.locate(centre[0], centre[1]);
        waitFor(() -> !TheKnowMarkerManager.getInstance().fullIcons.isEmpty());
    }

    /** Closes any list, taps the map at the spot, and tells whether the list then shows the name. */
    private boolean tapShows(double[] spot, String name) {
        View close = activity.findViewById(R.id.close_list_button);
        if (close.isShown()) close.performClick();
        // Device.tapMap taps the map view at the spot.
        Device.tapMap(activity, R.id.the_know_map, spot[0], spot[1]);
        return !shown(screen, name).isEmpty();
    }

    /**
     * Opens the filter panel from the title bar, flips one switch and closes the panel. Each idle
     * lets the queued main-thread work from the previous tap run.
     */
    private void filter(int switchId) {
        activity.findViewById(R.id.title_bar_right_btn).performClick();
        Device.idle(1);
        activity.findViewById(switchId).performClick();
        activity.findViewById(R.id.close_frame_area).performClick();
        Device.idle(1);
    }

    private void addSponsoredPlace(StubServer.User owner, String name, double[] spot) throws Exception {
        // Creates the place through the app's server script, then marks it sponsored in a second
        // request using the returned place_id. The owner id makes google_place_id unique for each
        // test's place.
        int placeId = Device.post("create-place", "owner_id=" + owner.id + "&google_place_id=deal-" + owner.id
                + "&name=" + name + "&latitude=" + spot[0] + "&longitude=" + spot[1]).getInt("place_id");
        Device.post("update-place", "place_id=" + placeId + "&is_sponsored=1");
    }

    @Test
    public void centresOnTheDeviceAndOpensWhatIsAround() {
        deviceIn(29.4241, -98.4936);
        StubServer.User kim = server.addUser("know_kim", "pw", "know_kim@example.com");
        StubServer.User fay = server.addUser("know_fay", "pw", "know_fay@example.com");
        server.befriend(kim, fay);
        server.setLocation(fay, south[0], south[1]);
        server.addScene(fay, "Taco Night", north[0], north[1], false);
        server.addScene(fay, "Secret Supper", centre[0], centre[1], true);
        Device.logIn("know_kim", "pw");
        openTheKnow();

        // The camera target must equal the device position to within 1e-6 degrees.
        LatLng camera = Device.map(activity, R.id.the_know_map).getCameraPosition().target;
        assertEquals(centre[0], camera.latitude, 1e-6);
        assertEquals(centre[1], camera.longitude, 1e-6);
        assertTrue(tapShows(north, "Taco Night"));
        tapText(screen, "Taco Night");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SceneActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Taco Night", SceneManager.sceneToDisplay.name);

        assertTrue(tapShows(south, "know_fay"));
        tapText(screen, "know_fay");
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(YofileActivity.class.getName(), opened.getComponent().getClassName());
        // The profile opens with the user as JSON under USER_KEY, so the check looks for fay's id
        // in that text.
        assertTrue(opened.getStringExtra("USER_KEY").contains("\"user_id\":" + fay.id));

        // A private scene has no marker: the tap lands on the map, which closes the list.
        assertFalse(tapShows(centre, "Secret Supper"));
        // The tap on empty map closes the list, so fay's name from the previous list is gone as
        // well.
        assertTrue(shown(screen, "know_fay").isEmpty());
    }

    @Test
    public void filterSwitchesHideAndShowScenesFriendsAndDeals() throws Exception {
        deviceIn(29.7604, -95.3698);
        StubServer.User kim = server.addUser("filter_kim", "pw", "filter_kim@example.com");
        StubServer.User fay = server.addUser("filter_fay", "pw", "filter_fay@example.com");
        StubServer.User gus = server.addUser("filter_gus", "pw", "filter_gus@example.com");
        server.befriend(kim, fay);
        server.setLocation(fay, south[0], south[1]);
        server.addScene(fay, "Taco Night", north[0], north[1], false);
        server.addScene(gus, "Quiet Corner", west[0], west[1], false);
        addSponsoredPlace(gus, "Deal Diner", east);
        Device.logIn("filter_kim", "pw");
        openTheKnow();
        // With no filter changed, a stranger's scene and the sponsored place both have markers.
        assertTrue(tapShows(west, "Quiet Corner"));
        assertTrue(tapShows(east, "Deal Diner"));

        filter(R.id.filter_Scenes);                 // off: only scenes with friends stay
        assertFalse(tapShows(west, "Quiet Corner"));
        assertFalse(tapShows(east, "Deal Diner"));
        assertTrue(tapShows(north, "Taco Night"));
        filter(R.id.filter_scenes_with_friends);    // off
        assertFalse(tapShows(north, "Taco Night"));
        assertTrue(tapShows(south, "filter_fay"));

        filter(R.id.filter_deals);                  // on: sponsored places alone
        assertTrue(tapShows(east, "Deal Diner"));
        assertFalse(tapShows(south, "filter_fay"));
        filter(R.id.filter_friends);                // on again, which ends deals only
        assertTrue(tapShows(south, "filter_fay"));
        assertFalse(tapShows(east, "Deal Diner"));
    }

    @Test
    public void loggedOutUserSeesPublicScenesAndPlacesOnly() throws Exception {
        deviceIn(32.7767, -96.7970);
        StubServer.User ann = server.addUser("out_ann", "pw", "out_ann@example.com");
        StubServer.User bo = server.addUser("out_bo", "pw", "out_bo@example.com");
        server.befriend(ann, bo);
        server.setLocation(bo, south[0], south[1]);
        server.addScene(ann, "Open Mic", north[0], north[1], false);
        server.addScene(ann, "Ann's Birthday", centre[0], centre[1], true);
        addSponsoredPlace(ann, "Deal Deli", east);
        // No logIn here, so the screen loads as a logged-out user.
        openTheKnow();

        assertTrue(tapShows(north, "Open Mic"));
        assertTrue(tapShows(east, "Deal Deli"));
        // The private scene and the friend's location are the two items a logged-out user must not
        // see.
        assertFalse(tapShows(centre, "Ann's Birthday"));
        assertFalse(tapShows(south, "out_bo"));
    }

    @Test
    public void loggingOutWhileTheMapLoadsKeepsTheKnowRunning() {
        deviceIn(35.2271, -80.8431);
        StubServer.User lea = server.addUser("leaving_lea", "pw", "leaving_lea@example.com");
        server.befriend(lea, server.addUser("leaving_lou", "pw", "leaving_lou@example.com"));
        server.addScene(lea, "Last Call", north[0], north[1], false);
        Device.logIn("leaving_lea", "pw");
        openTheKnow();

        // The map moves (a new request, with her id and so with her friends), then she logs out
        // before the answer is in.
        Device.map(activity, R.id.the_know_map).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(north[0], north[1]), 15));
        // Runs the main-thread work queued by the camera move before logging out.
        shadowOf(Looper.getMainLooper()).idle();
        UserManager.getInstance().logoutUser();
        try {
            // The restored interrupt flag keeps the thread's interrupt status for later code if
            // the sleep is cut short.
            Thread.sleep(300); // the request on its way
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Waits until the server has seen no request for 300 ms, then idles once more so the late
        // answer is handled. The screen must still not be finishing.
        waitFor(() -> server.quietFor(300));
        Device.idle(1);
        assertFalse(activity.isFinishing());
    }

    /** Receivers now listening for badge counts on the app. */
    private static int badgeListeners() {
        // Counts the receivers registered on the application whose filter has the scene
        // notification action.
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("NOTIFICATION_SCENE_BROADCAST")) n++;
        }
        return n;
    }

    @Test
    public void closingTheKnowStopsItsTabBadgesListening() {
        // Counts are compared with the number before the build, since receivers left by other
        // activities may still be registered.
        int before = badgeListeners();
        ActivityController<TheKnowActivity> know = Robolectric.buildActivity(TheKnowActivity.class).setup();
        assertTrue(badgeListeners() > before);
        know.pause().stop().destroy();
        Device.idle(1);
        // After destroy the count must fall back to exactly the starting number.
        assertEquals(before, badgeListeners());
    }
}
