/*
 * Checks that creating a username finishes a social sign-up. The test starts
 * CreateUsernameActivity with the extras of a Facebook sign-in, types a name, and waits for the
 * availability mark to show a check. It then taps Create Account and checks the account the stub
 * server stored and the user the app is now signed in as.
 */
package com.fennenia.yoddle.activities.login;

import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.settle;
import static com.fennenia.yoddle.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.fennenia.yoddle.R;
import com.fennenia.yoddle.managers.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CreateUsernameActivityTest {
    private final StubServer server = server();

    @After
    public void forgetUser() {
        settle();
        UserManager.getInstance().currentUser = null;
    }

    @Test
    public void createsTheAccountOfAFacebookSignIn() {
        // The extras LoginGateActivity puts after a Facebook sign-in that the server did not know.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateUsernameActivity.class)
                .putExtra(CreateUsernameActivity.ARG_EMAIL, "social_eve@example.com")
                .putExtra(CreateUsernameActivity.ARG_BIRTHDAY, "07/04/1992")
                .putExtra(CreateUsernameActivity.ARG_FB_ID, "100200300")
                .putExtra(CreateUsernameActivity.ARG_TWITTER_ID, "0")
                .putExtra(CreateUsernameActivity.ARG_GENDER, "female");
        final CreateUsernameActivity activity = Robolectric.buildActivity(CreateUsernameActivity.class, intent).setup().get();
        // This image shows icon_check once the typed name is found to be free, and Create Account
        // is tapped only after that.
        final ImageView mark = (ImageView) activity.findViewById(R.id.signup_usernameTaken_imageView);
        ((EditText) activity.findViewById(R.id.signup_username_editText1)).setText("social_eve");
        waitFor(() -> shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.icon_check);
        Tap.on(activity, "Create Account");

        // The activity finishes with RESULT_OK after the server has made the account.
        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        StubServer.User eve = server.user("social_eve");
        assertEquals("100200300", eve.facebookId);
        assertEquals("social_eve@example.com", eve.email);
        // The extra "female" is stored on the server as "F", while the birthday string is kept as
        // given.
        assertEquals("F", eve.profile.get("gender"));
        assertEquals("07/04/1992", eve.profile.get("birthdate"));
        assertEquals(eve.id, UserManager.getInstance().currentUser.user_id);
    }
}
