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
import android.view.View;

import com.fennenia.yoddle.Device;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.scenes.SceneActivity;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.managers.TheKnowMarkerManager;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TheKnowActivityTest {
    // The device, and the spots around it (a few hundred metres off) where the items stand.
    private static final double LAT = 30.2672, LNG = -97.7431;
    private static final double[] NORTH = {LAT + 0.005, LNG}, SOUTH = {LAT - 0.004, LNG},
            WEST = {LAT, LNG - 0.0045}, EAST = {LAT, LNG + 0.0045}, CENTRE = {LAT, LNG};
    private final StubServer server = server();
    private TheKnowActivity activity;
    private View screen;

    @Before
    @After
    public void freshApp() throws Exception {
        Device.freshApp();
    }

    private void openTheKnow() {
        activity = Robolectric.buildActivity(TheKnowActivity.class).setup().get();
        screen = activity.getWindow().getDecorView();
        Device.locate(LAT, LNG);
        waitFor(() -> !TheKnowMarkerManager.getInstance().fullIcons.isEmpty());
    }

    /** Closes any list, taps the map at the spot, and tells whether the list then shows the name. */
    private boolean tapShows(double[] spot, String name) {
        View close = activity.findViewById(R.id.close_list_button);
        if (close.isShown()) close.performClick();
        Device.tapMap(activity, R.id.the_know_map, spot[0], spot[1]);
        return !shown(screen, name).isEmpty();
    }

    private void filter(int switchId) {
        activity.findViewById(R.id.title_bar_right_btn).performClick();
        Device.idle(1);
        activity.findViewById(switchId).performClick();
        activity.findViewById(R.id.close_frame_area).performClick();
        Device.idle(1);
    }

    private void addSponsoredPlace(StubServer.User owner, String name, double[] spot) throws Exception {
        int placeId = Device.post("create-place", "owner_id=" + owner.id + "&google_place_id=deal-" + owner.id
                + "&name=" + name + "&latitude=" + spot[0] + "&longitude=" + spot[1]).getInt("place_id");
        Device.post("update-place", "place_id=" + placeId + "&is_sponsored=1");
    }

    @Test
    public void centresOnTheDeviceAndOpensWhatIsAround() {
        StubServer.User kim = server.addUser("know_kim", "pw", "know_kim@example.com");
        StubServer.User fay = server.addUser("know_fay", "pw", "know_fay@example.com");
        server.befriend(kim, fay);
        server.setLocation(fay, SOUTH[0], SOUTH[1]);
        server.addScene(fay, "Taco Night", NORTH[0], NORTH[1], false);
        server.addScene(fay, "Secret Supper", CENTRE[0], CENTRE[1], true);
        Device.logIn("know_kim", "pw");
        openTheKnow();

        LatLng camera = Device.map(activity, R.id.the_know_map).getCameraPosition().target;
        assertEquals(LAT, camera.latitude, 1e-6);
        assertEquals(LNG, camera.longitude, 1e-6);
        assertTrue(tapShows(NORTH, "Taco Night"));
        tapText(screen, "Taco Night");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SceneActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Taco Night", SceneManager.sceneToDisplay.name);

        assertTrue(tapShows(SOUTH, "know_fay"));
        tapText(screen, "know_fay");
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(YofileActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("USER_KEY").contains("\"user_id\":" + fay.id));

        // A private scene has no marker: the tap lands on the map, which closes the list.
        assertFalse(tapShows(CENTRE, "Secret Supper"));
        assertTrue(shown(screen, "know_fay").isEmpty());
    }

    @Test
    public void filterSwitchesHideAndShowScenesFriendsAndDeals() throws Exception {
        StubServer.User kim = server.addUser("filter_kim", "pw", "filter_kim@example.com");
        StubServer.User fay = server.addUser("filter_fay", "pw", "filter_fay@example.com");
        StubServer.User gus = server.addUser("filter_gus", "pw", "filter_gus@example.com");
        server.befriend(kim, fay);
        server.setLocation(fay, SOUTH[0], SOUTH[1]);
        server.addScene(fay, "Taco Night", NORTH[0], NORTH[1], false);
        server.addScene(gus, "Quiet Corner", WEST[0], WEST[1], false);
        addSponsoredPlace(gus, "Deal Diner", EAST);
        Device.logIn("filter_kim", "pw");
        openTheKnow();
        assertTrue(tapShows(WEST, "Quiet Corner"));
        assertTrue(tapShows(EAST, "Deal Diner"));

        filter(R.id.filter_Scenes);                 // off: only scenes with friends stay
        assertFalse(tapShows(WEST, "Quiet Corner"));
        assertFalse(tapShows(EAST, "Deal Diner"));
        assertTrue(tapShows(NORTH, "Taco Night"));
        filter(R.id.filter_scenes_with_friends);    // off
        assertFalse(tapShows(NORTH, "Taco Night"));
        assertTrue(tapShows(SOUTH, "filter_fay"));

        filter(R.id.filter_deals);                  // on: sponsored places alone
        assertTrue(tapShows(EAST, "Deal Diner"));
        assertFalse(tapShows(SOUTH, "filter_fay"));
        filter(R.id.filter_friends);                // on again, which ends deals only
        assertTrue(tapShows(SOUTH, "filter_fay"));
        assertFalse(tapShows(EAST, "Deal Diner"));
    }

    @Test
    public void loggedOutUserSeesPublicScenesAndPlacesOnly() throws Exception {
        StubServer.User ann = server.addUser("out_ann", "pw", "out_ann@example.com");
        StubServer.User bo = server.addUser("out_bo", "pw", "out_bo@example.com");
        server.befriend(ann, bo);
        server.setLocation(bo, SOUTH[0], SOUTH[1]);
        server.addScene(ann, "Open Mic", NORTH[0], NORTH[1], false);
        server.addScene(ann, "Ann's Birthday", CENTRE[0], CENTRE[1], true);
        addSponsoredPlace(ann, "Deal Deli", EAST);
        openTheKnow();

        assertTrue(tapShows(NORTH, "Open Mic"));
        assertTrue(tapShows(EAST, "Deal Deli"));
        assertFalse(tapShows(CENTRE, "Ann's Birthday"));
        assertFalse(tapShows(SOUTH, "out_bo"));
    }
}
