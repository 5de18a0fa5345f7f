/*
 * Exercises the login screen against the stub server. It covers logging in by username or by
 * email, a wrong password, a request to an unreachable path and locally refused empty fields. It
 * also covers the forgot-password dialog with a known, an unknown and a malformed address.
 * Successful logins are read back through UserManager, and failures through the latest toast while
 * the screen stays open.
 */
package com.fennenia.yoddle.activities.login;

import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.settle;
import static com.fennenia.yoddle.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.drarevan.lib.util.HashUtils;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.managers.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class YoddleLoginActivityTest {
    private final StubServer server = server();
    private final YoddleLoginActivity activity = Robolectric.setupActivity(YoddleLoginActivity.class);

    @After
    public void forgetUser() {
        // UserManager is shared across tests, so both the current user and the keep-signed-in flag
        // are reset after each one.
        settle();
        UserManager.getInstance().currentUser = null;
        UserManager.getInstance().willKeepSignedIn = false;
    }

    private static void logIn(YoddleLoginActivity screen, String nameOrEmail, String password) {
        ((EditText) screen.findViewById(R.id.yoddle_login_username_editText)).setText(nameOrEmail);
        ((EditText) screen.findViewById(R.id.yoddle_login_password_editText)).setText(password);
        Tap.on(screen, "Log In");
    }

    @Test
    public void logsInWithUsernameOrEmail() {
        // The stub keeps the salted hash as the account's password, the same form the signup test
        // finds after creating an account, while the user types the plain text.
        final StubServer.User ann = server.addUser("login_ann", HashUtils.sha256Salted("sesame1"), "login_ann@example.com");
        logIn(activity, "login_ann", "sesame1");
        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ann.id, UserManager.getInstance().currentUser.user_id);
        // Success also records that a user has logged in on this device.
        assertTrue(UserManager.getInstance().userHasLoggedInOnDevice());

        // Clearing the current user and opening a second screen checks the email path on its own,
        // typed into the same field used for the username.
        UserManager.getInstance().currentUser = null;
        YoddleLoginActivity again = Robolectric.setupActivity(YoddleLoginActivity.class);
        logIn(again, "login_ann@example.com", "sesame1");
        waitFor(() -> again.isFinishing());
        assertEquals("login_ann", UserManager.getInstance().currentUser.username);
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() {
        server.addUser("login_bob", HashUtils.sha256Salted("right"), "login_bob@example.com");
        logIn(activity, "login_bob", "wrong");
        // The toast text comes from the server's answer, so the test waits for it.
        waitFor(() -> "Wrong username, email or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(UserManager.getInstance().currentUser);
    }

    @Test
    public void aFailedRequestIsToldAndTheScreenStays() {
        String base = NetworkUtils.baseUrl;
        // Swapping /api/ for /gone/ in the base URL makes the request fail; the URL is put back
        // before the asserts.
        NetworkUtils.baseUrl = base.replace("/api/", "/gone/");
        logIn(activity, "login_dee", "pw");
        waitFor(() -> "Something went wrong. Please try again!".equals(ShadowToast.getTextOfLatestToast()));
        NetworkUtils.baseUrl = base;
        assertFalse(activity.isFinishing());
        assertNull(UserManager.getInstance().currentUser);
    }

    @Test
    public void emptyFieldsAreRefused() {
        // Both empty-field messages are read without waiting, so these checks happen on the click
        // itself, before any request.
        logIn(activity, "", "x");
        assertEquals("Username is empty!", ShadowToast.getTextOfLatestToast());
        logIn(activity, "someone", "");
        assertEquals("Password is empty!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgotPasswordPostsTheEmailAndShowsTheAnswer() {
        server.addUser("login_cy", "", "login_cy@example.com");
        forgotPassword("login_cy@example.com");
        waitFor(() -> "We sent a link to reset your password to login_cy@example.com."
                .equals(ShadowToast.getTextOfLatestToast()));
        // The stub logs each reset request, so the test confirms the email reached it.
        assertTrue(server.forgotPasswordRequests().contains("login_cy@example.com"));

        forgotPassword("nobody@example.com");
        waitFor(() -> "No account uses the email nobody@example.com.".equals(ShadowToast.getTextOfLatestToast()));

        // A malformed address is refused on the device and read at once, without waiting.
        forgotPassword("not-an-email");
        assertEquals("Invalid Email!", ShadowToast.getTextOfLatestToast());
    }

    private void forgotPassword(String email) {
        Tap.on(activity, "Forgot your password?");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_yoddle_editText)).setText(email);
        dialog.findViewById(R.id.dialog_edit_yoddle_positiveBtn).performClick();
    }
}
