/*
 * Holds the setup steps the scene tests share, all of them static on a class that cannot be
 * created. The steps are: create an account on the stub server, sign it in by loading the user
 * through LoadSingleUserClient, load a scene into SceneManager.sceneToDisplay, and open
 * SceneActivity for one content type. The other helpers stage picture bytes behind a content Uri,
 * press alert-dialog buttons, and wait for the next started activity. load blocks through waitFor
 * until a client callback delivers its result.
 */
package com.fennenia.yoddle.activities;

import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.drarevan.lib.clients.BaseClient;
import com.fennenia.yoddle.activities.scenes.SceneActivity;
import com.fennenia.yoddle.cells.SceneInfoCell;
import com.fennenia.yoddle.clients.LoadSingleSceneClient;
import com.fennenia.yoddle.clients.LoadSingleUserClient;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Steps the scene tests share: sign in and hand a scene over through the app's own clients, open it, leave pictures. */
public final class SceneVisit {
    private SceneVisit() {
    }

    /**
     * The account is created with an empty password and an email made from its name.
     */
    public static StubServer.User account(String name) {
        return server().addUser(name, "", name + "@example.com");
    }

    /**
     * Sets the loaded user as the current user without going through any log-in screen. It then
     * waits until the refreshed friends list has as many entries as the server-side account has
     * friends.
     */
    public static User signIn(StubServer.User account) {
        UserManager.getInstance().currentUser = (User) load(account.id, true);
        FriendManager.getInstance().refreshFriendsList();
        waitFor(() -> FriendManager.getInstance().getFriendsList().size() == account.friends.size());
        return UserManager.getInstance().currentUser;
    }

    /**
     * Loads the scene by id, places it in the static SceneManager.sceneToDisplay and returns that
     * same object.
     */
    public static Scene handOver(int sceneId) {
        return SceneManager.sceneToDisplay = (Scene) load(sceneId, false);
    }

    /**
     * The content type is passed as its enum ordinal. A window-focus change is delivered after
     * setup.
     */
    public static SceneActivity open(SceneInfoCell.SceneContentType content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneActivity.class)
                .putExtra(SceneActivity.CONTENT_TYPE, content.ordinal());
        return Robolectric.buildActivity(SceneActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    /**
     * Produces the PNG bytes of a blank ARGB_8888 bitmap of the given size.
     */
    public static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A picture a gallery or camera app leaves at the Uri (a new one when null). */
    public static Uri picture(Uri uri, int w, int h) {
        // When no Uri is given, one is made from the width, so a width of 300 gives
        // ".../media/1200". Two pictures of the same width therefore get the same Uri.
        Uri at = uri != null ? uri : Uri.parse("content://media/external/images/media/" + (900 + w));
        final byte[] bytes = png(w, h);
        // The shadow resolver opens a new stream over the same bytes each time the Uri is read.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(at, () -> new ByteArrayInputStream(bytes));
        return at;
    }

    /** Presses a button of the alert dialog showing. */
    public static void press(int which) {
        // which is one of the dialog's button constants; idle then runs whatever the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /**
     * Runs only the tasks already due; unlike a timed idle, it does not move the clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent started(Activity activity) {
        // A one-element array lets the lambda store the intent it removes, and the wait ends on
        // the first activity start.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    public static long now() {
        // Returns the current time in whole seconds since the epoch.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The user flag picks which client runs. A failed load ends the test with an AssertionError
     * that carries the server's message, and a successful one is read once waitFor sees the result
     * set.
     */
    private static Object load(int id, boolean user) {
        final AtomicReference<Object> got = new AtomicReference<Object>();
        BaseClient.ClientListener<Object> listener = new BaseClient.ClientListener<Object>() {
            @Override
            public void didExecuteWithResult(Object result) {
                got.set(result);
            }

            @Override
            public void didFail(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        };
        if (user) new LoadSingleUserClient(listener).loadSingleUser(id);
        else new LoadSingleSceneClient(listener).loadSingleScene(id);
        waitFor(() -> got.get() != null);
        return got.get();
    }
}
