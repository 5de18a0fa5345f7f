/*
 * Drives the slide menu, the tab bar and the title-bar logo the way a user would, and checks each
 * screen they open. A test adds an account to the stub server, signs in with Device.logIn and
 * opens TheKnowActivity. It then taps a menu row or a tab and reads the intent the activity
 * started from the shadow's queue. Each such read removes that intent, so every check sees only
 * what the latest tap started. menuItem is also used by TutorialActivityTest to reach the tutorial
 * from the menu.
 */
package com.fennenia.yoddle.activities;

import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.settle;
import static com.fennenia.yoddle.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenia.yoddle.Device;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.login.HomeSceneActivity;
import com.fennenia.yoddle.activities.login.LoginGateActivity;
import com.fennenia.yoddle.activities.main.CreateSceneActivity;
import com.fennenia.yoddle.activities.main.LocateFriendsActivity;
import com.fennenia.yoddle.activities.main.NotificationsActivity;
import com.fennenia.yoddle.activities.main.TheKnowActivity;
import com.fennenia.yoddle.activities.main.YofileActivity;
import com.fennenia.yoddle.cells.UserProfileCell.UserContentType;
import com.fennenia.yoddle.managers.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    private final StubServer server = server();

    /**
     * UserManager is a singleton, so its signed-in user and keep-signed-in flag would carry over
     * to the next test unless they are cleared here after settle.
     */
    @After
    public void forgetUser() {
        settle();
        UserManager.getInstance().currentUser = null;
        UserManager.getInstance().willKeepSignedIn = false;
    }

    /**
     * Moves the paused main-looper clock on by 500 ms and runs the tasks that fall due in that
     * time, so posted work such as opening the menu or scrolling the list can finish.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Opens the slide menu from the title bar, scrolls to the row showing the label and taps it. */
    static void menuItem(MenuActivity activity, String label) {
        activity.findViewById(R.id.title_bar_left_btn).performClick();
        idle();
        ListView list = (ListView) activity.findViewById(com.lorrorix.slidemenu.R.id.menu_listview);
        assertTrue(list.isShown());
        // A ListView only builds views for the rows on screen, so a lower row cannot be found
        // until the list scrolls. The loop moves row 0, then 1, and so on to the top until the
        // label shows, and fails once every position has been tried. For example, with 12 rows and
        // the label on row 10, it keeps selecting rows until row 10 is on screen.
        for (int scroll = 0; Device.shown(list, label).isEmpty(); scroll++) {
            if (scroll >= list.getCount()) fail("no menu row shows " + label);
            list.setSelection(scroll);
            idle();
        }
        Device.tapText(list, label);
    }

    /**
     * Removes the next started intent from the queue and returns its class name, or null when
     * nothing was started, which lets tests assert that a tap opened no screen.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Reads the text of the view with this id inside the newest dialog.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void eachSlideMenuItemReachesItsScreen() {
        server.addUser("menu_mia", "pw", "menu_mia@example.com");
        UserManager.getInstance().willKeepSignedIn = true;
        Device.logIn("menu_mia", "pw");
        // Gives the device a fixed ANDROID_ID before TheKnowActivity starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "menu-device");
        TheKnowActivity know = Robolectric.setupActivity(TheKnowActivity.class);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.fennenia.yoddle", Context.MODE_PRIVATE);
        // Waits until the app has stored a registration_id, because the log-out at the end must be
        // seen to remove it.
        waitFor(() -> prefs.contains("registration_id"));

        // The two arrays run in parallel: the row at index i must open YofileActivity with
        // contents[i] under YOFILE_FRAGMENT_KEY, so "My Pictures" maps to PHOTOS.
        String[] yofileItems = {"My Info", "My Scenes", "My Pictures", "My Friends"};
        UserContentType[] contents = {UserContentType.INFO, UserContentType.SCENES, UserContentType.PHOTOS, UserContentType.FRIENDS};
        for (int i = 0; i < yofileItems.length; i++) {
            menuItem(know, yofileItems[i]);
            Intent toYofile = shadowOf(know).getNextStartedActivity();
            assertEquals(YofileActivity.class.getName(), toYofile.getComponent().getClassName());
            assertEquals(contents[i], toYofile.getSerializableExtra("YOFILE_FRAGMENT_KEY"));
        }
        // Each pair is a row label and the activity it must start. The label doubles as the
        // assertion message, so a failure names the row. "The Know" starts TheKnowActivity again
        // even though it is already showing.
        String[][] screens = {{"Invitations", NotificationsActivity.class.getName()},
                {"Create a Scene", CreateSceneActivity.class.getName()}, {"The Know", TheKnowActivity.class.getName()},
                {"Locate Friends", LocateFriendsActivity.class.getName()},
                {"Invite Friends", InviteFriendsActivity.class.getName()}, {"Tutorial", TutorialActivity.class.getName()}};
        for (String[] screen : screens) {
            menuItem(know, screen[0]);
            assertEquals(screen[0], screen[1], next(know));
        }

        // The user row shows the username; log out asks first, and asks again after a cancel.
        menuItem(know, "menu_mia");
        assertEquals(YofileActivity.class.getName(), next(know));
        menuItem(know, "Log Out");
        // The negative button cancels the dialog, and the user stays logged in.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yoddle_negativeBtn).performClick();
        assertTrue(UserManager.getInstance().isLoggedIn());
        menuItem(know, "Log Out");
        assertEquals("Log out of Yoddle?", dialogText(R.id.dialog_yoddle_textView));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yoddle_positiveBtn).performClick();
        assertEquals(LoginGateActivity.class.getName(), next(know));
        assertFalse(UserManager.getInstance().isLoggedIn());
        // Logging out must remove the stored user, the registration id and the app version from
        // the shared preferences.
        assertFalse(prefs.contains("UserData") || prefs.contains("registration_id") || prefs.contains("appVersion"));
    }

    @Test
    public void theTabBarSwitchesScreensAndTheLogoOpensHome() {
        server.addUser("menu_tab", "pw", "menu_tab@example.com");
        Device.logIn("menu_tab", "pw");
        TheKnowActivity know = Robolectric.setupActivity(TheKnowActivity.class);
        // TheKnowActivity starts with its own tab selected.
        assertTrue(know.tabBar.theKnowBtn.getIsSelected());

        // Tapping a tab both moves the selection and starts that tab's activity. The new activity,
        // built from that same intent, must show its own tab selected and its own title.
        know.tabBar.notificationsBtn.performClick();
        idle();
        assertTrue(know.tabBar.notificationsBtn.getIsSelected());
        assertFalse(know.tabBar.theKnowBtn.getIsSelected());
        Intent toInvites = shadowOf(know).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), toInvites.getComponent().getClassName());
        NotificationsActivity invites = Robolectric.buildActivity(NotificationsActivity.class, toInvites).setup().get();
        assertTrue(invites.tabBar.notificationsBtn.getIsSelected());
        assertEquals("Invitations", ((TextView) invites.findViewById(R.id.title_bar_title_text_view)).getText().toString());

        invites.tabBar.locateFriendsBtn.performClick();
        idle();
        assertEquals(LocateFriendsActivity.class.getName(), next(invites));
        invites.tabBar.createSceneBtn.performClick();
        idle();
        assertEquals(CreateSceneActivity.class.getName(), next(invites));
        invites.tabBar.yoFileBtn.performClick();
        idle();
        assertEquals(YofileActivity.class.getName(), next(invites));
        invites.tabBar.theKnowBtn.performClick();
        idle();
        assertEquals(TheKnowActivity.class.getName(), next(invites));

        // The logo on the first activity still works after the other screens were opened from it.
        know.findViewById(R.id.title_bar_logo).performClick();
        assertEquals(HomeSceneActivity.class.getName(), next(know));
    }

    @Test
    public void aLoggedOutUserGetsTheLogInDialogForItemsThatNeedAnAccount() {
        // No one is signed in here, but The Know needs no account and opens directly.
        TheKnowActivity know = Robolectric.setupActivity(TheKnowActivity.class);
        menuItem(know, "The Know");
        assertEquals(TheKnowActivity.class.getName(), next(know));

        // Invitations needs an account, so nothing starts and a log-in dialog explains the screen
        // instead.
        menuItem(know, "Invitations");
        assertNull(next(know));
        assertEquals("This is where you view your Scene Invites and Friend Requests!", dialogText(R.id.dialog_login_msg_textView));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's log-in button closes it and sends the user to LoginGateActivity.
        dialog.findViewById(R.id.dialog_login_login_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(LoginGateActivity.class.getName(), next(know));

        // The tab bar is gated the same way, and the selection stays on The Know because the
        // YoFile screen never opened.
        know.tabBar.yoFileBtn.performClick();
        assertNull(next(know));
        assertEquals("This is where you view your Profile Info!", dialogText(R.id.dialog_login_msg_textView));
        assertTrue(know.tabBar.theKnowBtn.getIsSelected());
    }
}
