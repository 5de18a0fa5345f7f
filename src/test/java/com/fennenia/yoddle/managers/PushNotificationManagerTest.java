/*
 * Follows the push token through its lifecycle. Opening the map screen stores a registration_id in
 * the app's shared preferences, but the server's record of the user keeps an empty token until
 * login. After login the server holds that token with type "1". Logging out through the slide menu
 * and its confirm dialog removes registration_id and appVersion from the preferences and clears
 * the current user.
 */
package com.fennenia.yoddle.managers;

import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.fennenia.yoddle.Device;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.main.TheKnowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationManagerTest {
    private final StubServer server = server();
    /**
     * The same preferences file the app writes, read directly so the test can see what is stored
     * or removed.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.fennenia.yoddle", Context.MODE_PRIVATE);

    @Before
    @After
    public void freshApp() throws Exception {
        Device.freshApp();
    }

    @Test
    public void sendsTheDeviceTokenOnceLoggedInAndLogoutForgetsIt() {
        final StubServer.User pia = server.addUser("push_pia", "pw", "push_pia@example.com");
        // Gives the device a fixed ANDROID_ID before the screen starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-6");
        TheKnowActivity activity = Robolectric.buildActivity(TheKnowActivity.class).setup().get();
        waitFor(() -> prefs.contains("registration_id"));
        final String token = prefs.getString("registration_id", "");
        assertFalse(token.isEmpty());
        Device.idle(1);
        // With no one logged in yet, the token has not been sent, so the server's record still
        // holds an empty string.
        assertEquals("", pia.pushToken);

        Device.logIn("push_pia", "pw");
        waitFor(() -> token.equals(pia.pushToken));
        // Type "1" is the value the server must record alongside the token.
        assertEquals("1", pia.pushTokenType);

        View screen = activity.getWindow().getDecorView();
        // The title bar's left button opens the slide menu whose list holds the "Log Out" entry.
        activity.findViewById(R.id.title_bar_left_btn).performClick();
        Device.idle(1);
        ListView menu = (ListView) activity.findViewById(com.lorrorix.slidemenu.R.id.menu_listview);
        menu.setSelection(menu.getCount() - 1);     // the user scrolls to the menu's end
        Device.tapText(screen, "Log Out");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yoddle_positiveBtn).performClick();    // "Log out"
        // Both the token and the stored app version must be gone, so the next login registers
        // afresh.
        assertFalse(prefs.contains("registration_id"));
        assertFalse(prefs.contains("appVersion"));
        assertNull(UserManager.getInstance().currentUser);
    }
}
