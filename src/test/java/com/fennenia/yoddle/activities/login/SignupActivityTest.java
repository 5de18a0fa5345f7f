/*
 * Drives the signup screen through one full run under Robolectric against the stub server. A taken
 * username draws suggestions and a cross icon, and a free one draws a check. The password strength
 * label follows what is typed, and gender and birthday are picked. Mismatched confirmations are
 * refused by toast, and the created account is then read back from the stub server and from
 * UserManager.
 */
package com.fennenia.yoddle.activities.login;

import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.settle;
import static com.fennenia.yoddle.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevan.lib.util.HashUtils;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.managers.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {
    private final StubServer server = server();
    private final SignupActivity activity = Robolectric.setupActivity(SignupActivity.class);

    @After
    public void forgetUser() {
        // UserManager is a process-wide singleton, so a signed-up user left as current would leak
        // into the next test.
        settle();
        UserManager.getInstance().currentUser = null;
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private int imageOf(int id) {
        // Icons are compared by the drawable resource id Robolectric records at creation, which
        // tells icon_x from icon_check without comparing pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String createAccount() {
        activity.findViewById(R.id.signup_createAcctBtn).performClick();
        // Returns the latest toast text, which holds the validation message this click produced;
        // if the click shows no toast, an older text comes back.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signsUpWithACheckedUsernameGenderAndBirthday() {
        server.addUser("signup_dee", "", "");
        final EditText username = field(R.id.signup_username_editText);
        username.setText("signup_dee");
        // The user presses Enter until the server's suggestions show.
        waitFor(() -> {
            username.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        assertEquals("Your username is already taken, try one of these instead: signup_dee1, signup_dee2, signup_dee3.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(R.drawable.icon_x, imageOf(R.id.signup_usernameTaken_imageView));
        username.setText("signup_dee_2");
        waitFor(() -> imageOf(R.id.signup_usernameTaken_imageView) == R.drawable.icon_check);

        TextView strength = (TextView) activity.findViewById(R.id.signup_passwordStrength_textView);
        field(R.id.signup_password_editText).setText("abcd");
        assertEquals(View.VISIBLE, strength.getVisibility());
        assertEquals("Strength: Weak", strength.getText().toString());
        field(R.id.signup_password_editText).setText("Abcdef12");
        assertEquals("Strength: Good", strength.getText().toString());

        activity.findViewById(R.id.signup_femaleBtn).performClick();
        assertEquals(R.drawable.button_female_on, imageOf(R.id.signup_femaleBtn));
        ((View) activity.findViewById(R.id.signup_monthTextView).getParent()).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so month 4 is May; the screen shows May and the
        // server later stores 05/17/1990.
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued tasks so the date-set callback has updated the month text
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("May", ((TextView) activity.findViewById(R.id.signup_monthTextView)).getText().toString());

        field(R.id.signup_email_editText).setText("signup_dee_2@example.com");
        // The emails differ only by an underscore, and the password confirmation Abcdef13 is wrong
        // too, yet only the email message shows first, so emails are checked before passwords.
        field(R.id.signup_emailConfirm_editText).setText("signup_dee2@example.com");
        field(R.id.signup_passwordConfirm_editText).setText("Abcdef13");
        assertEquals("Emails do not match!", createAccount());
        field(R.id.signup_emailConfirm_editText).setText("signup_dee_2@example.com");
        assertEquals("Passwords do not match!", createAccount());
        field(R.id.signup_passwordConfirm_editText).setText("Abcdef12");
        createAccount();

        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        StubServer.User dee = server.user("signup_dee_2");
        assertEquals("signup_dee_2@example.com", dee.email);
        // The server holds the salted SHA-256 hash of the password, not the typed text.
        assertEquals(HashUtils.sha256Salted("Abcdef12"), dee.password);
        assertEquals("F", dee.profile.get("gender"));
        assertEquals("05/17/1990", dee.profile.get("birthdate"));
        // The new account is signed in at once.
        assertEquals(dee.id, UserManager.getInstance().currentUser.user_id);
    }
}
