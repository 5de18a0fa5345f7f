/*
 * Drives the friend-locating flow end to end against the stub server. The test gives a logged-in
 * user four friends at fixed offsets and opens the Know screen. It follows the screen's tab-bar
 * button into LocateFriendsActivity by replaying the intent the shadow recorded, checks two
 * friends and sends, then replays the returned intent into the same Know controller. Each activity
 * is paused and stopped by hand through its ActivityController before the next one is built. The
 * last checks read the map's projection and tap a grouped marker, so they wait until the marker
 * manager has group icons.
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
import android.graphics.Point;
import android.view.View;

import com.fennenia.yoddle.Device;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.managers.TheKnowMarkerManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LocateFriendsActivityTest {
    /**
     * Every friend's spot is an offset from this point. One degree of latitude is about 69 miles,
     * so 0.004 degrees is about 0.28 miles, which the list rounds to "0.3 MILES AWAY".
     */
    private static final double LAT = 31.7619, LNG = -106.4850;   // a town no other test uses
    private final StubServer server = server();

    /**
     * JUnit runs this both before and after the test, so the reset still runs when an assertion
     * fails midway and the next test starts clean.
     */
    @Before
    @After
    public void freshApp() throws Exception {
        Device.freshApp();
    }

    @Test
    public void locatesTheCheckedFriendsOnTheKnow() {
        StubServer.User kim = server.addUser("locate_kim", "pw", "locate_kim@example.com");
        StubServer.User fay = server.addUser("locate_fay", "pw", "locate_fay@example.com");
        StubServer.User gus = server.addUser("locate_gus", "pw", "locate_gus@example.com");
        StubServer.User hal = server.addUser("locate_hal", "pw", "locate_hal@example.com");
        StubServer.User ivy = server.addUser("locate_ivy", "pw", "locate_ivy@example.com");
        for (StubServer.User friend : new StubServer.User[] {fay, gus, hal, ivy}) server.befriend(kim, friend);
        // fay and hal sit at the same 0.004-degree distance, south and north. Since hal hides his
        // location from kim, only fay's row can show the 0.3-mile distance.
        server.setLocation(fay, LAT - 0.004, LNG);
        server.setLocation(gus, LAT + 0.2411, LNG + 0.0642);   // 17 miles north
        server.setLocation(hal, LAT + 0.004, LNG);
        hal.locationHiddenFrom.add(kim.id);           // ivy never shared a location
        server.addScene(fay, "Taco Night", LAT - 0.0035, LNG, false);
        Device.logIn("locate_kim", "pw");
        ActivityController<TheKnowActivity> know = Robolectric.buildActivity(TheKnowActivity.class).setup();
        Device.locate(LAT, LNG);
        // Blocks until the friend manager holds all four friends, so the locate screen built later
        // reads a complete list rather than a partial load.
        waitFor(() -> FriendManager.getInstance().getFriendsList().size() == 4);

        know.get().findViewById(R.id.fragment_tab_bar_loc_friends_btn).performClick();
        Device.idle(1);
        // Robolectric does not launch activities itself: the intent the button would start is read
        // from the shadow and used below to build the next screen by hand.
        Intent next = shadowOf(know.get()).getNextStartedActivity();
        know.pause().stop();
        ActivityController<LocateFriendsActivity> locate = Robolectric.buildActivity(LocateFriendsActivity.class, next).setup();
        View screen = locate.get().getWindow().getDecorView();
        View button = locate.get().findViewById(R.id.send_button);
        // Exactly one row at each distance: fay at about 0.3 miles and gus at 17. hal is hidden
        // from kim and ivy never shared a location, so neither is listed.
        assertEquals(1, shown(screen, "0.3 MILES AWAY").size());
        assertEquals(1, shown(screen, "17.0 MILES AWAY").size());
        assertTrue(shown(screen, "locate_hal").isEmpty());
        assertTrue(shown(screen, "locate_ivy").isEmpty());
        // With no friend checked the send button is disabled; checking two friends enables it.
        assertFalse(button.isEnabled());
        tapText(screen, "locate_fay");
        tapText(screen, "locate_gus");
        assertTrue(button.isEnabled());
        button.performClick();
        Device.idle(1);

        next = shadowOf(locate.get()).getNextStartedActivity();
        // Sending goes back to the Know screen. The existing Know controller is given the new
        // intent and restarted rather than built again, so its map and marker state carry over.
        assertEquals(TheKnowActivity.class.getName(), next.getComponent().getClassName());
        locate.pause().stop();
        know.newIntent(next).restart().resume();
        Device.idle(1);
        View knowScreen = know.get().getWindow().getDecorView();
        assertEquals(1, shown(knowScreen, "locate_fay").size());
        assertEquals(1, shown(knowScreen, "locate_gus").size());
        GoogleMap map = Device.map(know.get(), R.id.the_know_map);
        View mapView = know.get().getSupportFragmentManager().findFragmentById(R.id.the_know_map).getView();
        for (StubServer.User friend : new StubServer.User[] {fay, gus}) {
            // Each chosen friend's position must project strictly inside the map view's width and
            // height. This shows the camera was fitted to cover both, including gus 17 miles away.
            Point p = map.getProjection().toScreenLocation(new LatLng(friend.latitude, friend.longitude));
            assertTrue(p.x > 0 && p.x < mapView.getWidth() && p.y > 0 && p.y < mapView.getHeight());
        }

        // From this far out, fay and the scene beside her share one marker.
        waitFor(() -> !TheKnowMarkerManager.getInstance().groupIcons.isEmpty());
        // The friends list is closed first so the tap reaches the map. Tapping at fay's spot opens
        // the shared marker's list, which holds fay and the nearby scene but not gus.
        know.get().findViewById(R.id.close_list_button).performClick();
        Device.tapMap(know.get(), R.id.the_know_map, LAT - 0.004, LNG);
        assertEquals(1, shown(knowScreen, "locate_fay").size());
        assertEquals(1, shown(knowScreen, "Taco Night").size());
        assertTrue(shown(knowScreen, "locate_gus").isEmpty());
    }
}
