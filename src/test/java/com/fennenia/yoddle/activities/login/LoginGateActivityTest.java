/*
 * Checks the log-in gate's routes, using stub Facebook and Twitter sign-ins that are set up
 * through system properties. A test taps a choice on the gate and feeds each child activity's
 * result back to the gate with receiveResult. It then lists, in order, the screens the gate
 * started. A new account goes to YofileCreateGateActivity, a known one goes to TheKnowActivity,
 * and each is followed by TutorialActivity until the tutorial has been opened once.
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
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.drarevan.lib.util.HashUtils;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.TutorialActivity;
import com.fennenia.yoddle.managers.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginGateActivityTest {
    private final StubServer server = server();

    @After
    public void forgetUser() {
        settle();
        UserManager.getInstance().currentUser = null;
        UserManager.getInstance().willKeepSignedIn = false;
        // Clearing the stub ids keeps one test's social account from answering another test's
        // sign-in.
        System.clearProperty("stubs.facebook.id");
        System.clearProperty("stubs.twitter.id");
    }

    /** The screens the activity started, in the order it started them. */
    static ArrayList<String> started(Activity activity) {
        ArrayList<String> names = new ArrayList<String>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Popping each intent and inserting it at the front reverses the order in which they
            // come off the queue. The regex keeps the text after the last dot, so
            // ".main.TheKnowActivity" becomes "TheKnowActivity".
            names.add(0, i.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        }
        return names;
    }

    /**
     * Plays the whole startActivityForResult round trip: it opens the login screen from the gate's
     * intent, submits the form, and returns the login screen's result to the gate.
     */
    private static void logInFromTheGate(LoginGateActivity gate, String name, String password) {
        Tap.on(gate, "Log in with Yoddle");
        Intent toLogin = shadowOf(gate).getNextStartedActivity();
        final YoddleLoginActivity login = Robolectric.buildActivity(YoddleLoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.yoddle_login_username_editText)).setText(name);
        ((EditText) login.findViewById(R.id.yoddle_login_password_editText)).setText(password);
        Tap.on(login, "Log In");
        waitFor(() -> login.isFinishing());
        shadowOf(gate).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    @Test
    public void startShowsTheGateThenGoesStraightToTheKnowWithARememberedLogIn() {
        // The server holds the salted SHA-256 of the password, while the user types the plain
        // "pw1".
        server.addUser("gate_amy", HashUtils.sha256Salted("pw1"), "gate_amy@example.com");
        LoginGateActivity gate = Robolectric.setupActivity(LoginGateActivity.class);
        assertTrue(NetworkUtils.getScriptUrl("login-is-valid").startsWith("https://"));
        // Each of the four choices must be found as text on the gate and be visible.
        for (String choice : new String[] {"Log in with Facebook", "Log in with Twitter", "Log in with Yoddle", "Sign up"}) {
            ArrayList<View> found = new ArrayList<View>();
            gate.getWindow().getDecorView().findViewsWithText(found, choice, View.FIND_VIEWS_WITH_TEXT);
            assertTrue(choice, found.get(0).isShown());
        }
        logInFromTheGate(gate, "gate_amy", "pw1");
        assertTrue(gate.isFinishing());
        assertEquals("[TheKnowActivity, TutorialActivity]", started(gate).toString());

        // The app starts again: the log-in was remembered; once the tutorial was shown, it stays away.
        UserManager.getInstance().currentUser = null;
        gate = Robolectric.setupActivity(LoginGateActivity.class);
        assertTrue(gate.isFinishing());
        assertEquals("gate_amy", UserManager.getInstance().currentUser.username);
        assertEquals("[TheKnowActivity, TutorialActivity]", started(gate).toString());
        // Opening the tutorial once marks it done, so the next start goes to TheKnowActivity
        // alone.
        Robolectric.setupActivity(TutorialActivity.class);
        UserManager.getInstance().currentUser = null;
        assertEquals("[TheKnowActivity]", started(Robolectric.setupActivity(LoginGateActivity.class)).toString());
    }

    @Test
    public void newFacebookAccountPicksAUsernameThenTheYofileGate() {
        System.setProperty("stubs.facebook.id", "5550001");
        System.setProperty("stubs.facebook.name", "Gail Fb");
        System.setProperty("stubs.facebook.email", "gail_fb@example.com");
        System.setProperty("stubs.facebook.birthday", "02/03/1991");
        System.setProperty("stubs.facebook.gender", "female");
        LoginGateActivity gate = Robolectric.setupActivity(LoginGateActivity.class);
        Tap.on(gate, "Log in with Facebook");
        // Peeking leaves the intent in the queue; it is taken on the next line.
        waitFor(() -> shadowOf(gate).peekNextStartedActivityForResult() != null);
        Intent toUsername = shadowOf(gate).getNextStartedActivity();
        assertEquals(CreateUsernameActivity.class.getName(), toUsername.getComponent().getClassName());
        assertEquals("5550001", toUsername.getStringExtra(CreateUsernameActivity.ARG_FB_ID));
        // No server account exists yet, under the Facebook name or any other.
        assertNull(server.user("Gail Fb"));

        CreateUsernameActivity pick = Robolectric.buildActivity(CreateUsernameActivity.class, toUsername).setup().get();
        final ImageView mark = (ImageView) pick.findViewById(R.id.signup_usernameTaken_imageView);
        ((EditText) pick.findViewById(R.id.signup_username_editText1)).setText("gail_fb");
        waitFor(() -> shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.icon_check);
        Tap.on(pick, "Create Account");
        waitFor(() -> pick.isFinishing());
        shadowOf(gate).receiveResult(toUsername, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("[YofileCreateGateActivity, TutorialActivity]", started(gate).toString());
        assertEquals("5550001", server.user("gail_fb").facebookId);
    }

    @Test
    public void knownTwitterAccountGoesToTheKnow() {
        // The account's twitterId matches the stub's id "777", so the Twitter sign-in finds it.
        StubServer.User tom = server.addUser("gate_tom", "", "gate_tom@example.com");
        tom.twitterId = "777";
        System.setProperty("stubs.twitter.name", "tom_tw");
        System.setProperty("stubs.twitter.id", "777");
        LoginGateActivity gate = Robolectric.setupActivity(LoginGateActivity.class);
        Tap.on(gate, "Log in with Twitter");
        waitFor(() -> gate.isFinishing());
        assertEquals("[TheKnowActivity, TutorialActivity]", started(gate).toString());
        assertEquals(tom.id, UserManager.getInstance().currentUser.user_id);
    }

    @Test
    public void aSignInWithoutAnAccountStaysAtTheGate() {
        // With no stub ids set, both social sign-ins fail with a toast, and the gate neither
        // finishes nor starts anything.
        LoginGateActivity gate = Robolectric.setupActivity(LoginGateActivity.class);
        Tap.on(gate, "Log in with Facebook");
        waitFor(() -> "Facebook login failed. Please try again!".equals(ShadowToast.getTextOfLatestToast()));
        Tap.on(gate, "Log in with Twitter");
        waitFor(() -> "Twitter login failed. Please try again!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gate.isFinishing());
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    @Test
    public void signUpGoesToTheYofileGateAndABackedOutLogInStaysAtTheGate() {
        LoginGateActivity gate = Robolectric.setupActivity(LoginGateActivity.class);
        // Back leaves the gate only on a device where nobody has logged in yet.
        UserManager.getInstance().markUserDidLoginOnDevice();
        gate.onBackPressed();
        assertFalse(gate.isFinishing());
        Tap.on(gate, "Log in with Yoddle");
        Intent toLogin = shadowOf(gate).getNextStartedActivity();
        // A cancelled log-in leaves the gate open.
        shadowOf(gate).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
        assertFalse(gate.isFinishing());

        Tap.on(gate, "Sign up");
        Intent toSignup = shadowOf(gate).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), toSignup.getComponent().getClassName());
        // A successful sign-up closes the gate and starts the YoFile gate, then the tutorial.
        shadowOf(gate).receiveResult(toSignup, Activity.RESULT_OK, new Intent());
        assertTrue(gate.isFinishing());
        assertEquals("[YofileCreateGateActivity, TutorialActivity]", started(gate).toString());
    }
}
