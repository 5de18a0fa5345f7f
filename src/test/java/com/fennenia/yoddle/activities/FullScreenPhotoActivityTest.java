/*
 * Drives the full-screen photo viewer against the stub server. A scene owner opens the scene's
 * photo grid, taps a photo, swipes to the next one, reorders, deletes, saves, sets a profile
 * picture and shares, and after each step the test reads the result back from the stub's scene and
 * user records. The zoom screen is reached from the scene's icon and pinched to check that it
 * scales. Last, a member who does not own the scene finds delete and reorder hidden.
 */
package com.fennenia.yoddle.activities;

import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.waitFor;
import static com.fennenia.yoddle.activities.SceneVisit.account;
import static com.fennenia.yoddle.activities.SceneVisit.handOver;
import static com.fennenia.yoddle.activities.SceneVisit.open;
import static com.fennenia.yoddle.activities.SceneVisit.png;
import static com.fennenia.yoddle.activities.SceneVisit.signIn;
import static com.fennenia.yoddle.activities.SceneVisit.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.fennenia.yoddle.Device;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.scenes.SceneActivity;
import com.fennenia.yoddle.cells.SceneInfoCell;
import com.fennenia.yoddle.util.TouchImageView;

import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FullScreenPhotoActivityTest {
    /**
     * One stub server per class loader; the test writes users, scenes, photos and images straight
     * into it.
     */
    private final StubServer server = server();

    /**
     * Running before and after each test settles pending requests and clears the manager
     * singletons, so nothing from one test reaches the next.
     */
    @Before
    @After
    public void freshApp() throws Exception {
        Device.freshApp();
    }

    /** The user opens the scene's photos and taps one. */
    private static FullScreenPhotoActivity tapPhoto(final int index) {
        // A new scene screen opens on each call, so index counts positions in the grid's current
        // order, after any earlier move or delete.
        SceneActivity scene = open(SceneInfoCell.SceneContentType.PHOTOS);
        final GridView grid = (GridView) scene.findViewById(R.id.photo_grid);
        // The grid fills only after the gallery answer arrives, so the test waits until a child
        // exists at index.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > index);
        grid.performItemClick(grid.getChildAt(index), index, index);
        // The tap only records the viewer's intent; started(scene) returns that intent and the
        // test builds and runs the viewer from it.
        return Robolectric.buildActivity(FullScreenPhotoActivity.class, started(scene)).setup().get();
    }

    /** Touch moves of one finger, or of two fingers spread around x (a pinch), ending with the finger(s) up. */
    private static void drag(View view, int y, int[] xs, int[] spreads) {
        // Every event shares down time t, and each one comes 20 ms after the one before it.
        long t = SystemClock.uptimeMillis();
        // A null spreads array means a one-finger drag; otherwise two fingers pinch.
        int n = spreads == null ? 1 : 2;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second finger gets id 1; the first keeps the default id 0.
        props[1].id = 1;
        for (int i = 0; i < xs.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // For a pinch the fingers sit spreads[i] to either side of xs[i], so x 100 with spread
            // 40 puts them at 60 and 140.
            at[0].x = xs[i] - (n == 2 ? spreads[i] : 0);
            at[1].x = xs[i] + (n == 2 ? spreads[i] : 0);
            at[0].y = at[1].y = y;
            // second holds pointer index 1 in the action's pointer-index bits, so POINTER_DOWN and
            // POINTER_UP act on the second finger.
            int last = xs.length - 1, second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            // The first event puts the finger down, the last lifts it, and every event in between
            // is a move.
            int action = i == 0 ? (n == 2 ? MotionEvent.ACTION_POINTER_DOWN | second : MotionEvent.ACTION_DOWN)
                    : i == last ? (n == 2 ? MotionEvent.ACTION_POINTER_UP | second : MotionEvent.ACTION_UP) : MotionEvent.ACTION_MOVE;
            // A second finger can only join after a first is down, so a one-pointer ACTION_DOWN
            // goes first.
            if (i == 0 && n == 2) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, n, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    private static String galleryOf(StubServer.Scene s) {
        // Joins the gallery's image paths in order, so a single string compare checks both order
        // and contents.
        return s.gallery.stream().map(ph -> ph.imagePath).collect(Collectors.joining(" "));
    }

    private static void assertShared(Activity activity) {
        // Sharing starts a chooser whose wrapped ACTION_SEND carries an image type and a stream
        // extra.
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void swipesMovesDeletesSavesSharesTakesAsProfilePictureAndZooms() {
        // The owner of the scene, and a second account that is subscribed to it as a member.
        StubServer.User olga = account("full_olga"), pam = account("full_pam");
        final StubServer.Scene s = server.addScene(olga, "Gallery Night", 30.27, -97.74, false);
        server.subscribe(pam.id, s);
        for (int i = 1; i <= 3; i++) {
            // Three photos in order, p1 to p3, each with its own image.
            server.addPhoto(s, olga, "p" + i + ".jpg");
            server.putImage("p" + i + ".jpg", png(30 + i, 20));
        }
        signIn(olga);
        handOver(s.id);
        final FullScreenPhotoActivity first = tapPhoto(0);
        final ViewPager pager = (ViewPager) first.findViewById(R.id.pager);
        // A leftward one-finger drag from x 280 to x 40 pages the pager to index 1, which is p2.
        drag(pager, 200, new int[] {280, 240, 160, 60, 40}, null);
        waitFor(() -> pager.getCurrentItem() == 1);

        // p2, the photo on screen, is moved to the front; the viewer finishes once the move is
        // done.
        first.findViewById(R.id.button_move_to_front).performClick();
        waitFor(() -> first.isFinishing());
        // p2 now sits ahead of p1, and p3 keeps its place.
        assertEquals("p2.jpg p1.jpg p3.jpg", galleryOf(s));
        // After the move, grid index 2 is p3, and p3 is the photo deleted.
        final FullScreenPhotoActivity third = tapPhoto(2);
        third.findViewById(R.id.delete_pic).performClick();
        waitFor(() -> third.isFinishing());
        assertEquals("p2.jpg p1.jpg", galleryOf(s));

        // Index 0 is now p2.
        FullScreenPhotoActivity full = tapPhoto(0);
        full.findViewById(R.id.button_save_pic).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Photo Saved To YoFile!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Saving adds the scene photo to the owner's own photos.
        assertEquals("p2.jpg", olga.photos.get(0).imagePath);
        full.findViewById(R.id.button_make_yofile).performClick();
        waitFor(() -> "Success! This Picture is now your profile picture!".equals(ShadowToast.getTextOfLatestToast()));
        // The owner's profile image now points at the same photo path.
        assertEquals("p2.jpg", olga.profile.get("profile_image"));
        full.findViewById(R.id.button_share_pic).performClick();
        assertShared(full);

        // The scene's icon opens zoomed; two fingers zoom in, and it can be shared.
        s.profileImage = "icon.jpg";
        // Only the thumbnail is stored, because the icon opens the zoom screen on the "_thumb"
        // path, as the PINCH_IMAGE_PATH extra shows.
        server.putImage("icon_thumb.jpg", png(80, 60));
        handOver(s.id);
        SceneActivity scene = open(SceneInfoCell.SceneContentType.INFO);
        scene.findViewById(R.id.iconImageView).performClick();
        Intent zoomIntent = started(scene);
        assertEquals("icon_thumb.jpg", zoomIntent.getStringExtra("PINCH_IMAGE_PATH"));
        ZoomImageViewActivity zoom = Robolectric.buildActivity(ZoomImageViewActivity.class, zoomIntent).setup().get();
        final TouchImageView image = (TouchImageView) zoom.findViewById(R.id.zoom_imageview);
        // The image loads asynchronously, so the test waits until a BitmapDrawable is set.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        float[] before = new float[9], after = new float[9];
        image.getImageMatrix().getValues(before);
        int c = image.getWidth() / 2;
        // Two fingers around the center spread from 40 to 160 pixels per side, so their gap grows
        // from 80 to 320, four times wider; the assertion asks only for more than 1.5 times the
        // scale.
        drag(image, image.getHeight() / 2, new int[] {c, c, c, c, c, c}, new int[] {40, 60, 90, 120, 160, 160});
        image.getImageMatrix().getValues(after);
        assertTrue(after[Matrix.MSCALE_X] > 1.5f * before[Matrix.MSCALE_X]);
        zoom.findViewById(R.id.zoom_share_button).performClick();
        assertShared(zoom);

        // A member who does not own the scene can neither delete nor reorder.
        signIn(pam);
        // From here the member is signed in and the same scene is opened again.
        handOver(s.id);
        full = tapPhoto(0);
        // Delete and move-to-front are hidden from a non-owner, while save stays visible.
        assertEquals(View.GONE, full.findViewById(R.id.delete_pic).getVisibility());
        assertEquals(View.GONE, full.findViewById(R.id.button_move_to_front).getVisibility());
        assertEquals(View.VISIBLE, full.findViewById(R.id.button_save_pic).getVisibility());
    }
}
