/*
 * Checks the four-page tutorial by sending real drag gestures to its ViewPager and reading which
 * dot is lit. A test swipes forward and back, then checks the page, the lit dot, whether the later
 * button shows, and whether the activity finishes. One test checks the share intent from the third
 * page, with and without a media store that accepts the image. Another opens the tutorial from the
 * slide menu and passes its result back to TheKnowActivity by hand to check that a scene gets
 * created.
 */
package com.fennenia.yoddle.activities;

import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennenia.yoddle.Device;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.login.Tap;
import com.fennenia.yoddle.activities.main.CreateSceneActivity;
import com.fennenia.yoddle.activities.main.TheKnowActivity;
import com.fennenia.yoddle.managers.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    private final StubServer server = server();

    /**
     * Clears the singleton's current user after settle, so a log-in from one test does not carry
     * over to the next.
     */
    @After
    public void forgetUser() {
        settle();
        UserManager.getInstance().currentUser = null;
    }

    /** Drags the pager by the given share of its width (negative: towards the next page). */
    private static void swipe(ViewPager pager, float share) {
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() * (share < 0 ? 0.9f : 0.1f), y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + pager.getWidth() * share * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + pager.getWidth() * share, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns the index of the one dot drawn with circle_white, or -1 when none is lit. A second
     * lit dot fails the test.
     */
    private static int litDot(TutorialActivity tutorial) {
        LinearLayout dots = (LinearLayout) tutorial.findViewById(R.id.activity_tutorial_dots_layout);
        int lit = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.circle_white) {
                assertEquals("one dot is lit", -1, lit);
                lit = i;
            }
        }
        return lit;
    }

    private static void logIn(StubServer server, String name) {
        server.addUser(name, "pw", name + "@example.com");
        Device.logIn(name, "pw");
    }

    @Test
    public void pagesSwipeWithTheDotsAndLaterEndsItOnTheLastPage() {
        TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        // Merely opening the tutorial already records TUTO_DONE as true.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("com.fennenia.yoddle", Context.MODE_PRIVATE)
                .getBoolean("TUTO_DONE", false));
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.activity_tutorial_pager);
        View later = tutorial.findViewById(R.id.activity_tutorial_later_button);
        assertEquals(0, litDot(tutorial));
        // Pages 1 to 3 are reached one swipe at a time, and the later button shows only on the
        // last page.
        for (int page = 1; page <= 3; page++) {
            assertFalse(later.isShown());
            swipe(pager, -0.6f);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page, litDot(tutorial));
        }
        assertTrue(later.isShown());

        // Back moves to the previous page instead of closing the tutorial.
        tutorial.onBackPressed();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, litDot(tutorial));
        assertFalse(later.isShown());
        assertFalse(tutorial.isFinishing());
        // Swipes back to page 1, then forward twice to the last page, where later closes the
        // tutorial.
        swipe(pager, 0.6f);
        assertEquals(1, litDot(tutorial));
        swipe(pager, -0.6f);
        swipe(pager, -0.6f);
        later.performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void theThirdPageSharesTheUsernameAndTheAppIcon() {
        logIn(server, "tuto_sal");
        TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.activity_tutorial_pager);
        // Two swipes from page 0 reach the third page, index 2.
        swipe(pager, -0.6f);
        swipe(pager, -0.6f);
        Tap.on(tutorial, "Invite your buddies to join Yoddle");
        Intent share = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals("Come find me on Yoddle, my username is tuto_sal!", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));

        // A media store that takes no image (no storage permission): the text is shared alone.
        Robolectric.setupContentProvider(RefusingMediaStore.class, MediaStore.AUTHORITY);
        Tap.on(tutorial, "Invite your buddies to join Yoddle");
        share = shadowOf(tutorial).getNextStartedActivity();
        assertEquals("Come find me on Yoddle, my username is tuto_sal!", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Stands in for the media store. insert returns null, queries return no cursor, and delete and
     * update report zero rows.
     */
    public static class RefusingMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void theLastPagesTextGoesOnToCreateAScene() {
        logIn(server, "tuto_vic");
        TheKnowActivity know = Robolectric.setupActivity(TheKnowActivity.class);
        // Opening the tutorial through the menu makes TheKnowActivity the one that receives its
        // result.
        MenuActivityTest.menuItem(know, "Tutorial");
        Intent toTutorial = shadowOf(know).getNextStartedActivity();
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, toTutorial).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.activity_tutorial_pager);
        for (int i = 0; i < 3; i++) {
            swipe(pager, -0.6f);
        }
        Tap.on(tutorial, "Create a Scene now");
        assertTrue(tutorial.isFinishing());
        // The shadow does not deliver results on its own, so the tutorial's result code and intent
        // are handed to TheKnowActivity here. A 1.5 s idle then lets it start CreateSceneActivity.
        shadowOf(know).receiveResult(toTutorial, shadowOf(tutorial).getResultCode(), shadowOf(tutorial).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(CreateSceneActivity.class.getName(), shadowOf(know).getNextStartedActivity().getComponent().getClassName());
        assertTrue(know.tabBar.createSceneBtn.getIsSelected());
    }
}
