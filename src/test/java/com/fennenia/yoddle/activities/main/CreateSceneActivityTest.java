/*
 * Tests the scene-creation screen under Robolectric against the stub server, with the device
 * location fed through MyLocationManager. A scene is made either by tapping the map and naming it,
 * or by picking a listed place; the server's check then decides whether the dialog offers to
 * create or to join. Results are read back from the stub server and SceneManager.sceneToDisplay.
 * openAt sets the user and location and waits for the list, choosePlace answers the dialog, and
 * openedScene confirms SceneActivity started.
 */
package com.fennenia.yoddle.activities.main;

import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.settle;
import static com.fennenia.yoddle.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenia.yoddle.Device;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.scenes.SceneActivity;
import com.fennenia.yoddle.dialogs.YoddleDialog;
import com.fennenia.yoddle.managers.MyLocationManager;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.Place;
import com.fennenia.yoddle.models.YoPlace;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CreateSceneActivityTest {
    private final StubServer server = server();

    @After
    public void forget() {
        // Every singleton field a test may set is cleared, covering the user, the place or
        // location handed over, the device location and the displayed scene, so no test starts
        // from another's state.
        settle();
        UserManager.getInstance().currentUser = null;
        UserManager.getInstance().locationToCreateNewSceneAt = null;
        UserManager.getInstance().placeToCreateNewSceneAt = null;
        MyLocationManager.getInstance().clearMyLocation();
        SceneManager.sceneToDisplay = null;
    }

    private StubServer.User logIn(String name) throws Exception {
        StubServer.User u = server.addUser(name, "", name + "@example.com");
        Device.logIn(u);
        return u;
    }

    /** Logs a user in, sets the device location and opens the screen with its nearby places listed. */
    private CreateSceneActivity openAt(String user, double lat, double lng) throws Exception {
        logIn(user);
        // The location is fed in before the screen is created, so the screen starts centred on it
        // and lists places near it.
        MyLocationManager.getInstance().onLocationChanged(at(lat, lng));
        CreateSceneActivity screen = Robolectric.setupActivity(CreateSceneActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.create_scene_list_view);
        // Nearby places arrive after the screen is up, so the helper returns only once the list
        // has at least one row.
        waitFor(() -> list.getChildCount() > 0);
        return screen;
    }

    private static Location at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    private static GoogleMap map(CreateSceneActivity screen) {
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.create_scene_map)).getMap();
    }

    private static void assertCameraAt(CreateSceneActivity screen, double lat, double lng) {
        assertEquals(lat, map(screen).getCameraPosition().target.latitude, 1e-4);
        assertEquals(lng, map(screen).getCameraPosition().target.longitude, 1e-4);
    }

    /** Taps the map view dy pixels above the point, as a finger does. */
    private static void tapMap(CreateSceneActivity screen, LatLng point, int dy) {
        View view = screen.findViewById(R.id.create_scene_map);
        // The map's projection turns the coordinate into view pixels, so the tap lands on the
        // intended point whatever the camera shows.
        Point p = map(screen).getProjection().toScreenLocation(point);
        long t = SystemClock.uptimeMillis();
        // A down and an up event 50 ms apart at one spot make a tap; dy moves it up, e.g. dy 5
        // taps five pixels above the point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - dy, 0));
    }

    private static String row(CreateSceneActivity screen, int i) {
        View cell = ((ListView) screen.findViewById(R.id.create_scene_list_view)).getChildAt(i);
        return ((TextView) cell.findViewById(R.id.cell_search_result_nameTextView)).getText().toString();
    }

    /** Taps the listed place and answers the dialog that follows the server's check. */
    private static void choosePlace(CreateSceneActivity screen, String name, String question) {
        assertEquals(name, row(screen, 0));
        ((ListView) screen.findViewById(R.id.create_scene_list_view)).getChildAt(0).performClick();
        // The dialog follows the server's check of the place, so the test waits until a
        // YoddleDialog is showing rather than taking any earlier dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof YoddleDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.dialog_yoddle_textView)).getText().toString());
        dialog.findViewById(R.id.dialog_yoddle_positiveBtn).performClick();
    }

    /** The screen opened the scene the server now holds. */
    private StubServer.Scene openedScene(final CreateSceneActivity screen) {
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(SceneActivity.class.getName(), opened.getComponent().getClassName());
        // The scene is looked up by the id the app now displays, which returns the server's own
        // object, so callers can compare scenes by identity.
        return server.scene(SceneManager.sceneToDisplay.scene_id);
    }

    private static void nameScene(String name) {
        Dialog naming = ShadowDialog.getLatestDialog();
        ((EditText) naming.findViewById(R.id.dialog_edit_yoddle_editText)).setText(name);
        naming.findViewById(R.id.dialog_edit_yoddle_positiveBtn).performClick();
    }

    @Test
    public void createsASceneWhereTheUserTapsTheMap() throws Exception {
        CreateSceneActivity screen = openAt("cs_ann", 30.2672, -97.7431);
        assertCameraAt(screen, 30.2672, -97.7431);
        assertEquals("Bean Orbit Coffee", row(screen, 0));

        final LatLng tapped = new LatLng(30.2660, -97.7395);
        // A tap exactly on a new point moves the search there, so the top row changes.
        tapMap(screen, tapped, 0);
        waitFor(() -> "Sunrise Crumb Bakery".equals(row(screen, 0)));
        View mapView = screen.findViewById(R.id.create_scene_map);
        // Drawing the map view into a bitmap-backed canvas lets Robolectric record the circle,
        // whose centre must be within one pixel of the tapped point's screen position.
        Canvas canvas = new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888));
        mapView.draw(canvas);
        Point centre = map(screen).getProjection().toScreenLocation(tapped);
        ShadowCanvas.CirclePaintHistoryEvent circle = shadowOf(canvas).getDrawnCircle(0);
        assertEquals(centre.x, circle.centerX, 1);
        assertEquals(centre.y, circle.centerY, 1);

        // A second tap five pixels off the marked point still counts as on it and opens the naming
        // dialog, prefilled with the username and 's scene!'.
        tapMap(screen, tapped, 5);
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_yoddle_editText);
        assertEquals("cs_ann's scene!", name.getText().toString());
        nameScene("Picnic on the lawn");
        StubServer.Scene made = openedScene(screen);
        assertEquals("Picnic on the lawn", made.name);
        assertEquals(server.user("cs_ann").id, made.ownerId);
        assertTrue(made.members.contains(made.ownerId));
        // The scene sits at the tapped coordinates, not at the device location 30.2672, -97.7431.
        assertEquals(30.2660, made.latitude, 1e-4);
        assertEquals(-97.7395, made.longitude, 1e-4);
    }

    @Test
    public void anEmptyNameIsRefusedHereABlankOneByTheServer() throws Exception {
        CreateSceneActivity screen = openAt("cs_bo", 30.2672, -97.7431);
        tapMap(screen, new LatLng(30.2672, -97.7431), 5);
        // An empty name is refused on the device with no request, so the toast is read at once.
        nameScene("");
        assertEquals("Invalid Scene Name. Please Try Again!", ShadowToast.getTextOfLatestToast());

        tapMap(screen, new LatLng(30.2672, -97.7431), 5);
        // Three spaces pass the local check and reach the server, whose refusal arrives later and
        // is waited for.
        nameScene("   ");
        waitFor(() -> "Please name your scene.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(server.scene("   "));
    }

    @Test
    public void aLoggedOutUserIsAskedToLogIn() {
        TheKnowActivity know = Robolectric.setupActivity(TheKnowActivity.class);
        know.findViewById(R.id.fragment_tab_bar_create_scene_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(shadowOf(know).getNextStartedActivity());
        assertEquals("This is where you create your own Scenes!", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_login_msg_textView)).getText().toString());
    }

    @Test
    public void startsAtThePlaceTheKnowHandedOverAndAsksAboutIt() throws Exception {
        logIn("cs_cy");
        // The device location differs from the handed-over place, so the camera assert shows that
        // the place wins.
        MyLocationManager.getInstance().onLocationChanged(at(30.2725, -97.7410));
        Place echo = new Place();
        echo.name = "Echo Hall";
        echo.placeID = "a1f0c3e5b7d90109";
        echo.reference = "REF-ECHO-HALL";
        echo.location = at(30.2650, -97.7433);
        // The place and its location are handed over through UserManager before the screen is
        // created.
        UserManager.getInstance().locationToCreateNewSceneAt = echo.location;
        UserManager.getInstance().placeToCreateNewSceneAt = echo;
        final CreateSceneActivity screen = Robolectric.setupActivity(CreateSceneActivity.class);
        assertCameraAt(screen, 30.2650, -97.7433);
        // The question dialog and the listed place may come in either order, so both are waited
        // for together.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof YoddleDialog
                && ((ListView) screen.findViewById(R.id.create_scene_list_view)).getChildCount() > 0);
        assertEquals("Echo Hall", row(screen, 0));
        Dialog asked = ShadowDialog.getLatestDialog();
        assertEquals("Create scene at Echo Hall ?", ((TextView) asked.findViewById(R.id.dialog_yoddle_textView)).getText().toString());
        asked.findViewById(R.id.dialog_yoddle_negativeBtn).performClick();
        assertNull(server.place(echo.placeID));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void choosingANewPlaceStoresItWithItsDetailsAndOpensItsScene() throws Exception {
        CreateSceneActivity screen = openAt("cs_di", 30.2672, -97.7431);
        // The place is new to the server, so the dialog offers to create a scene rather than join
        // one.
        choosePlace(screen, "Bean Orbit Coffee", "Create scene at Bean Orbit Coffee ?");
        StubServer.Scene scene = openedScene(screen);
        StubServer.Place place = server.place("a1f0c3e5b7d90101");
        // The stored place and the opened scene are linked as the same object, with the place's
        // phone, website and address saved from its details.
        assertTrue(scene == place.scene);
        assertEquals("Bean Orbit Coffee", scene.name);
        assertEquals("(512) 555-0101", place.phoneNumber);
        assertEquals("http://beanorbit.example.com", place.website);
        assertEquals("118 Lantern St, Austin, TX 78701, United States", place.address);
        // Membership is waited for rather than asserted at once, since it can land after the scene
        // is opened.
        waitFor(() -> scene.members.contains(server.user("cs_di").id));
        assertEquals(place.id, ((YoPlace) SceneManager.sceneToDisplay).place_id);
    }

    @Test
    public void aStoredPlaceWithUsersOrASponsorIsJoined() throws Exception {
        StubServer.User owner = server.addUser("cs_owner", "", "cs_owner@example.com");
        // addPlace stores the place with a scene owned by owner, who is among its members.
        StubServer.Place heron = server.addPlace(owner, "a1f0c3e5b7d90103", "Night Heron Tavern", 30.2668, -97.7402);
        CreateSceneActivity screen = openAt("cs_ed", 30.2668, -97.7402);
        // A stored place whose scene has members is offered for joining, and joining adds the new
        // user while the owner stays.
        choosePlace(screen, "Night Heron Tavern", "A Scene already exists at Night Heron Tavern would you like to join it?");
        assertTrue(openedScene(screen) == heron.scene);
        assertTrue(heron.scene.members.contains(server.user("cs_ed").id));
        assertTrue(heron.scene.members.contains(owner.id));

        StubServer.Place museum = server.addPlace(owner, "a1f0c3e5b7d90105", "Tin Roof Museum of Maps", 30.2725, -97.7410);
        // With no members left but marked sponsored, the museum's scene is still joined rather
        // than replaced.
        museum.scene.members.clear();
        museum.sponsored = true;
        screen = openAt("cs_flo", 30.2725, -97.7410);
        choosePlace(screen, "Tin Roof Museum of Maps", "A Scene already exists at Tin Roof Museum of Maps would you like to join it?");
        assertTrue(openedScene(screen) == museum.scene);
        assertTrue(museum.scene.members.contains(server.user("cs_flo").id));
    }

    @Test
    public void aStoredPlaceWithNoUsersGetsAFreshScene() throws Exception {
        StubServer.User owner = server.addUser("cs_gone", "", "cs_gone@example.com");
        StubServer.Place books = server.addPlace(owner, "a1f0c3e5b7d90106", "Dog-Eared Books", 30.2690, -97.7452);
        StubServer.Scene old = books.scene;
        // With no members and no sponsor, the place counts as empty, so the dialog offers
        // creation.
        old.members.clear();
        CreateSceneActivity screen = openAt("cs_hal", 30.2690, -97.7452);
        choosePlace(screen, "Dog-Eared Books", "Create scene at Dog-Eared Books ?");
        StubServer.Scene fresh = openedScene(screen);
        // The place now points at a fresh scene owned by the new user, and the old scene is gone
        // from the server.
        assertTrue(fresh == books.scene);
        assertFalse(fresh == old);
        assertNull(server.scene(old.id));
        assertEquals(server.user("cs_hal").id, fresh.ownerId);
        assertEquals("Dog-Eared Books", fresh.name);
    }
}
