package com.fennenia.yoddle;

import static com.fennenia.yoddle.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.fennenia.yoddle.clients.LoginClient;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.User;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer;

/**
 * What the user and the device do around the map, and a fresh app per test (Robolectric keeps the
 * app's singletons from test to test; the location one would keep an old test's context).
 */
public final class Device {
    private static final String[] SINGLETONS = {"MyLocationManager", "FriendManager", "FilterManager",
            "TheKnowMarkerManager", "SceneManager", "PlaceManager", "PushNotificationManager"};

    private Device() {
    }

    public static void freshApp() throws Exception {
        TestServer.settle();
        UserManager.getInstance().currentUser = null;
        UserManager.getInstance().currentLocation = null;
        for (String name : SINGLETONS) {
            java.lang.reflect.Field instance = Class.forName("com.fennenia.yoddle.managers." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Logs the server's user in through the app's login client. */
    public static void logIn(String username, String password) {
        new LoginClient(null).loginWithCredentials(username, password);
        waitFor(() -> UserManager.getInstance().isLoggedIn());
    }

    /** The user as a log-in leaves them, set at once without asking the server (for switching users). */
    public static void logIn(StubServer.User u) throws JSONException {
        UserManager.getInstance().currentUser = new User(new JSONObject().put("user_id", u.id)
                .put("username", u.username).put("email", u.email).put("status", ""));
    }

    /** A GPS fix, as Android's location manager hands it on (5 s after the last one). */
    public static void locate(double latitude, double longitude) {
        SystemClock.sleep(5000);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime()));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle(1);
    }

    /** Runs the main looper for seconds of the device's clock (delayed posts, frames). */
    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static GoogleMap map(FragmentActivity activity, int id) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMap();
    }

    /** A finger tap on the map just above the point, where a marker's image stands. */
    public static void tapMap(FragmentActivity activity, int mapId, double latitude, double longitude) {
        Point p = map(activity, mapId).getProjection().toScreenLocation(new LatLng(latitude, longitude));
        tap(activity.getSupportFragmentManager().findFragmentById(mapId).getView(), p.x, p.y - 3);
    }

    /** The views on screen under root that show the text. */
    public static ArrayList<View> shown(View root, String text) {
        idle(1);
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        ArrayList<View> shown = new ArrayList<View>();
        for (View view : found) {
            if (view.isShown()) shown.add(view);
        }
        return shown;
    }

    /** A finger tap on the middle of the text's view, through the window as a touch goes. */
    public static void tapText(View root, String text) {
        ArrayList<View> found = shown(root, text);
        if (found.isEmpty()) throw new AssertionError("nothing on screen shows " + text);
        int[] at = new int[2];
        found.get(0).getLocationInWindow(at);
        tap(root.getRootView(), at[0] + found.get(0).getWidth() / 2, at[1] + found.get(0).getHeight() / 2);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1);
    }

    /** Posts a script to the stub server, for data made outside the screen under test. */
    public static JSONObject post(String script, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10/api/" + script).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
