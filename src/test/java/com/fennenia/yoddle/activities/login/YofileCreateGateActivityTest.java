/*
 * Checks the gate screen's two choices. Now finishes the gate and opens The Know, which then
 * starts the user's profile screen on its info section once. Later opens The Know and adds the
 * tutorial only while the TUTO_DONE preference is unset.
 */
package com.fennenia.yoddle.activities.login;

import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.settle;
import static com.fennenia.yoddle.activities.login.LoginGateActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fennenia.yoddle.Device;
import com.fennenia.yoddle.activities.main.TheKnowActivity;
import com.fennenia.yoddle.activities.main.YofileActivity;
import com.fennenia.yoddle.cells.UserProfileCell;
import com.fennenia.yoddle.managers.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class YofileCreateGateActivityTest {
    private final StubServer server = server();
    private final YofileCreateGateActivity gate = Robolectric.setupActivity(YofileCreateGateActivity.class);

    @After
    public void forgetUser() {
        settle();
        UserManager.getInstance().currentUser = null;
    }

    @Test
    public void nowOpensTheKnowAndJumpsToTheUsersYofile() {
        server.addUser("ygate_ned", "pw", "ygate_ned@example.com");
        // Logging in first gives The Know a user whose name the profile intent's USER_KEY must
        // carry.
        Device.logIn("ygate_ned", "pw");
        Tap.on(gate, "Now");
        assertTrue(gate.isFinishing());
        Intent toKnow = shadowOf(gate).getNextStartedActivity();
        assertEquals(TheKnowActivity.class.getName(), toKnow.getComponent().getClassName());

        // The Know is built from the very intent the gate started, so any extras the gate put on
        // it reach it.
        ActivityController<TheKnowActivity> know = Robolectric.buildActivity(TheKnowActivity.class, toKnow).setup();
        // Advancing the main looper by 300 ms lets delayed posts from The Know run, including the
        // one that starts the profile screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent toYofile = shadowOf(know.get()).getNextStartedActivity();
        assertEquals(YofileActivity.class.getName(), toYofile.getComponent().getClassName());
        assertEquals(UserProfileCell.UserContentType.INFO, toYofile.getSerializableExtra("YOFILE_FRAGMENT_KEY"));
        assertTrue(toYofile.getStringExtra("USER_KEY").contains("ygate_ned"));
        // Only once: coming back to The Know stays there.
        know.pause().resume();
        // The same 300 ms as before, so a repeat jump would have had time to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shadowOf(know.get()).getNextStartedActivity());
    }

    @Test
    public void laterOpensTheKnowAndTheTutorialWhenNotYetDone() {
        Tap.on(gate, "Later");
        assertTrue(gate.isFinishing());
        // started gives the simple class names of the activities the gate started, in order.
        assertEquals("[TheKnowActivity, TutorialActivity]", started(gate).toString());

        // commit writes the flag synchronously, so the gate built next reads TUTO_DONE as true.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.fennenia.yoddle", Context.MODE_PRIVATE).edit()
                .putBoolean("TUTO_DONE", true).commit();
        YofileCreateGateActivity again = Robolectric.setupActivity(YofileCreateGateActivity.class);
        Tap.on(again, "Later");
        assertEquals("[TheKnowActivity]", started(again).toString());
    }
}
