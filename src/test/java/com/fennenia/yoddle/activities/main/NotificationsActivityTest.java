/*
 * Tests the notification centre against one stub server shared by all its tests, so each test
 * makes its own users from a sequence number. Another user's action is played by as, which logs in
 * as them, fires the app's own client call, restores the current user and waits on the shared done
 * listener. open logs a user in, builds NotificationsActivity and settles server traffic. Rows are
 * then found by exact title text, and their visible buttons are read as one space-joined string. A
 * @Before clears the NotificationManager singleton by reflection; an @After settles and logs out.
 */
package com.fennenia.yoddle.activities.main;

import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.settle;
import static com.fennenia.yoddle.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevan.lib.clients.BaseClient;
import com.fennenia.yoddle.Device;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.scenes.SceneActivity;
import com.fennenia.yoddle.clients.FriendClient;
import com.fennenia.yoddle.clients.SceneInviteClient;
import com.fennenia.yoddle.clients.SendChatClient;
import com.fennenia.yoddle.managers.NotificationManager;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.MsgCenterData;
import com.fennenia.yoddle.models.User;
import com.fennenia.yoddle.models.YoddleChatEvent;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {
    private final StubServer server = server();
    private static int seq; // one server serves every test here: each test has its own users
    /**
     * seq is static while JUnit makes a new instance per test, so each instance gets the next
     * number, e.g. nc3_ann for the third. The first use increments, and the second reads the same
     * value, so the name and email match.
     */
    private final StubServer.User ann = server.addUser("nc" + ++seq + "_ann", "", "nc" + seq + "_ann@example.com");
    /**
     * Set by either callback of done. as resets it before each post, so a true left by an earlier
     * post cannot end the next wait early.
     */
    private boolean answered;

    @Before
    public void freshManager() throws Exception {
        // The manager registers on the application it first meets; each test has a new one.
        Field f = NotificationManager.class.getDeclaredField("instance");
        // setAccessible lets the field be written whatever its access. The target is null because
        // the field is static, and writing null forces getInstance to build a fresh manager.
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void forgetUser() {
        // Lets outstanding server work finish before logging out, so a late answer does not arrive
        // for a test that has moved on.
        settle();
        UserManager.getInstance().currentUser = null;
    }

    /**
     * Success and failure both only set answered, so as waits for any reply, not specifically a
     * successful one.
     */
    private final BaseClient.ClientListener done = new BaseClient.ClientListener() {
        @Override public void didExecuteWithResult(Object result) { answered = true; }
        @Override public void didFail(String errorMessage) { answered = true; }
    };

    /** What another user does on their own device: the app's client posts as them. */
    private void as(StubServer.User other, Runnable post) throws Exception {
        // The test's own user is saved and put back right after post.run(), before the wait. The
        // request has been issued as other, but the rest of the test again runs as the original
        // user.
        User me = UserManager.getInstance().currentUser;
        Device.logIn(other);
        answered = false;
        post.run();
        UserManager.getInstance().currentUser = me;
        waitFor(() -> answered);
    }

    private void friendRequest(StubServer.User from, final StubServer.User to) throws Exception {
        as(from, () -> new FriendClient(done).addFriend(to.id));
    }

    private void invite(StubServer.User from, final StubServer.User to, final StubServer.Scene s) throws Exception {
        as(from, () -> new SceneInviteClient(done).sendSceneInviteToUserIDForSceneID(to.id, s.id));
    }

    private void chat(final StubServer.User from, final StubServer.Scene s, final String text) throws Exception {
        as(from, () -> {
            YoddleChatEvent e = YoddleChatEvent.createEmptyChatEvent(s.id, from.id, System.currentTimeMillis());
            e.message = text;
            new SendChatClient(done).sendChatMessage(e);
        });
    }

    private StubServer.User other(String name) {
        // The name is suffixed with ann's id so repeated names like nc_bob stay unique on the
        // shared server, e.g. nc_bob42 when ann's id is 42.
        return server.addUser(name + ann.id, "", name + ann.id + "@example.com");
    }

    private static NotificationsActivity open(StubServer.User u) throws Exception {
        Device.logIn(u);
        NotificationsActivity a = Robolectric.setupActivity(NotificationsActivity.class);
        // Idles the main looper 100 ms of virtual time so the activity's startup work is posted
        // before settle waits on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle(); // the screen's loads answer before the user taps, as they would on a device
        return a;
    }

    /**
     * Scans only rows currently laid out as list children and compares each title exactly. Returns
     * null when none matches, which waitForRow polls on until the row appears.
     */
    private static View row(NotificationsActivity a, String text) {
        ListView list = (ListView) a.findViewById(R.id.notificationListview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.notificationTitle)).getText().toString().equals(text)) return row;
        }
        return null;
    }

    private static View waitForRow(final NotificationsActivity a, final String text) {
        waitFor(() -> row(a, text) != null);
        return row(a, text);
    }

    /**
     * Collects visible button labels in a fixed order: view, join, accept, ignore, ok. A friend
     * request with accept and ignore visible gives "Accept Ignore"; a row with none visible gives
     * "".
     */
    private static String buttons(View row) {
        String shown = "";
        for (int id : new int[] {R.id.notification_cell_view, R.id.notification_cell_join,
                R.id.notification_cell_accept, R.id.notification_cell_ignore, R.id.notification_cell_ok}) {
            TextView b = (TextView) row.findViewById(id);
            if (b.getVisibility() == View.VISIBLE) shown += (shown.isEmpty() ? "" : " ") + b.getText();
        }
        return shown;
    }

    /**
     * Reads the owner's notifications straight from the server; -1 means the server has no
     * notification with this exact message, which the tests use to confirm deletion.
     */
    private int type(StubServer.User owner, String message) {
        for (StubServer.Notification n : server.notifications(owner.id)) if (n.message.equals(message)) return n.type;
        return -1;
    }

    @Test
    public void listsEachNotificationWithItsButtonsOrTheEmptyPicture() throws Exception {
        // Opened before anything is posted, so the empty picture must show and the list must have
        // no rows.
        NotificationsActivity empty = open(ann);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.imageView1).getVisibility());
        assertEquals(0, ((ListView) empty.findViewById(R.id.notificationListview)).getChildCount());

        StubServer.User bob = other("nc_bob"), cy = other("nc_cy");
        StubServer.Scene roof = server.addScene(cy, "Roof" + ann.id, 30.27, -97.74, false);
        friendRequest(bob, ann);
        invite(cy, ann, roof);
        chat(cy, roof, "hi @" + ann.username);

        NotificationsActivity a = open(ann);
        // The three notification kinds each show their own buttons: a friend request offers
        // Accept/Ignore, an invite Join/Ignore, and a tag View/OK.
        assertEquals("Accept Ignore", buttons(waitForRow(a, bob.username + " sent you a friend request.")));
        assertEquals("Join Ignore", buttons(waitForRow(a, cy.username + " invited you to join " + roof.name + ".")));
        assertEquals("View OK", buttons(waitForRow(a, cy.username + " tagged you in " + roof.name + ".")));
        assertEquals(View.GONE, a.findViewById(R.id.imageView1).getVisibility());
    }

    @Test
    public void acceptingAFriendRequestBefriendsAndTellsTheSender() throws Exception {
        StubServer.User bob = other("nc_bob");
        friendRequest(bob, ann);
        NotificationsActivity a = open(ann);
        waitForRow(a, bob.username + " sent you a friend request.").findViewById(R.id.notification_cell_accept).performClick();
        assertEquals("", buttons(waitForRow(a, "You and " + bob.username + " are now friends.")));
        // Accepting makes the friendship both ways on the server, not only in ann's list.
        assertTrue(server.user(ann.id).friends.contains(bob.id) && server.user(bob.id).friends.contains(ann.id));

        NotificationsActivity b = open(bob);
        String accepted = ann.username + " accepted your friend request.";
        View row = waitForRow(b, accepted);
        assertEquals("OK", buttons(row));
        row.findViewById(R.id.notification_cell_ok).performClick();
        // OK on an acceptance notice changes its server type to the seen variant; the row then
        // stays but loses all its buttons.
        waitFor(() -> type(bob, accepted) == StubServer.ACCEPTED_YOUR_FRIEND_REQUEST_SEEN);
        waitFor(() -> buttons(row(b, accepted)).isEmpty());
    }

    @Test
    public void ignoringAFriendRequestDropsIt() throws Exception {
        StubServer.User bob = other("nc_bob");
        friendRequest(bob, ann);
        NotificationsActivity a = open(ann);
        waitForRow(a, bob.username + " sent you a friend request.").findViewById(R.id.notification_cell_ignore).performClick();
        assertEquals("", buttons(waitForRow(a, "You ignored " + bob.username + "'s friend request.")));
        assertFalse(server.user(ann.id).friends.contains(bob.id));
        // Ignoring leaves bob no notification at all, whereas accepting sends him an acceptance
        // notice.
        assertTrue(server.notifications(bob.id).isEmpty());
    }

    @Test
    public void joiningASceneInviteSubscribesOpensTheSceneAndTellsTheInviter() throws Exception {
        StubServer.User cy = other("nc_cy");
        StubServer.Scene roof = server.addScene(cy, "Roof" + ann.id, 30.27, -97.74, false);
        invite(cy, ann, roof);
        NotificationsActivity a = open(ann);
        waitForRow(a, cy.username + " invited you to join " + roof.name + ".").findViewById(R.id.notification_cell_join).performClick();
        waitForRow(a, "You joined " + roof.name + ".");
        assertTrue(roof.members.contains(ann.id));
        // The scene opens only after the join is answered, so the test polls with peek, which
        // leaves the intent in place for the get that follows.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(SceneActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(roof.id, SceneManager.sceneToDisplay.scene_id);

        NotificationsActivity c = open(cy);
        // The inviter gets a joined notice with View/OK buttons.
        assertEquals("View OK", buttons(waitForRow(c, ann.username + " joined " + roof.name + ".")));
    }

    @Test
    public void ignoringASceneInviteDropsIt() throws Exception {
        StubServer.User cy = other("nc_cy");
        StubServer.Scene roof = server.addScene(cy, "Roof" + ann.id, 30.27, -97.74, false);
        invite(cy, ann, roof);
        NotificationsActivity a = open(ann);
        waitForRow(a, cy.username + " invited you to join " + roof.name + ".").findViewById(R.id.notification_cell_ignore).performClick();
        assertEquals("", buttons(waitForRow(a, "You ignored the invite to " + roof.name + ".")));
        assertFalse(roof.members.contains(ann.id));
        // Ignoring an invite must not open the scene.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aTagOpensTheSceneAndOkMarksItSeen() throws Exception {
        StubServer.User cy = other("nc_cy"), bob = other("nc_bob");
        StubServer.Scene roof = server.addScene(cy, "Roof" + ann.id, 30.27, -97.74, false);
        friendRequest(bob, ann);
        chat(cy, roof, "look @" + ann.username);
        NotificationsActivity a = open(ann);
        String tagged = cy.username + " tagged you in " + roof.name + ".";
        waitForRow(a, tagged).findViewById(R.id.notification_cell_view).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(SceneActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(roof.id, SceneManager.sceneToDisplay.scene_id);

        row(a, tagged).findViewById(R.id.notification_cell_ok).performClick();
        // OK on a tag deletes the row and the server's notification (type -1), unlike OK on a
        // friend acceptance, which keeps it as seen.
        waitFor(() -> row(a, tagged) == null);
        assertEquals(-1, type(ann, tagged));
    }

    @Test
    public void aLongPressDeletesANotification() throws Exception {
        StubServer.User bob = other("nc_bob"), cy = other("nc_cy");
        friendRequest(bob, ann);
        friendRequest(cy, ann);
        NotificationsActivity a = open(ann);
        String request = bob.username + " sent you a friend request.";
        View row = waitForRow(a, request);
        ((ListView) a.findViewById(R.id.notificationListview)).showContextMenuForChild(row);
        // Showing the list's context menu for the row stands in for a long press; its first item
        // must be Delete.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu.getListView()).performItemClick(0);
        waitFor(() -> row(a, request) == null && type(ann, request) == -1);
        // Deleting bob's request must leave cy's request in the list.
        waitForRow(a, cy.username + " sent you a friend request.");
    }

    @Test
    public void tabBarBadgesShowUnreadCountsWhileInFrontAndClearAsViewed() throws Exception {
        StubServer.User bob = other("nc_bob"), cy = other("nc_cy");
        StubServer.Scene roof = server.addScene(cy, "Roof" + ann.id, 30.27, -97.74, false);
        // ann is subscribed to roof so activity there can count on her scene badge.
        server.subscribe(ann.id, roof);
        Device.logIn(ann);
        LocateFriendsActivity home = Robolectric.setupActivity(LocateFriendsActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("", badge(home, true) + badge(home, false));

        friendRequest(bob, ann);
        friendRequest(cy, ann);
        chat(cy, roof, "look @" + ann.username);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12)); // the manager's poll
        // Polled until the message badge reads 3, one per notification posted, and the scene badge
        // reads 1.
        waitFor(() -> badge(home, true).equals("3") && badge(home, false).equals("1"));

        home.tabBar.notificationsBtn.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        NotificationsActivity centre = Robolectric.buildActivity(NotificationsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitForRow(centre, cy.username + " tagged you in " + roof.name + ".").findViewById(R.id.notification_cell_view).performClick();
        waitFor(() -> shadowOf(centre).peekNextStartedActivity() != null);
        Robolectric.buildActivity(SceneActivity.class, shadowOf(centre).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> {
            // The server object is locked while roof's badge counts are read, since the server
            // handles requests on other threads.
            synchronized (server) {
                return roof.badges(ann.id)[0] == 0; // the scene's info and chats were fetched
            }
        });
        // After one more poll period both badges, now read on the centre, must be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        waitFor(() -> badge(centre, true).isEmpty() && badge(centre, false).isEmpty());
    }

    /** The text of the tab bar's message or scene badge, "" while it is hidden. */
    private static String badge(android.app.Activity a, boolean messages) {
        // Chooses between the two badge views by the flag and reads the badge of whatever activity
        // is passed.
        TextView b = (TextView) a.findViewById(messages ? R.id.notification_badge_fragment_my_messages
                : R.id.notification_badge_fragment_my_scenes);
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    @Test
    public void answeringANotificationTheServerNoLongerHasShowsItsError() throws Exception {
        StubServer.User bob = other("nc_bob");
        friendRequest(bob, ann);
        NotificationsActivity a = open(ann);
        View row = waitForRow(a, bob.username + " sent you a friend request.");
        // Builds a notification carrying only the id of ann's sole server notification, bob's
        // request, which is enough for deleteNotification to remove it.
        final MsgCenterData gone = new MsgCenterData(new JSONObject().put("notification_id",
                server.notifications(ann.id).get(0).id));
        as(ann, () -> new SceneInviteClient(done).deleteNotification(gone)); // from her other phone
        // The row still shows from the earlier load, so Accept targets a notification the server
        // no longer has. The app must toast the error, and no friendship is made.
        row.findViewById(R.id.notification_cell_accept).performClick();
        waitFor(() -> "This notification is gone.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.user(ann.id).friends.contains(bob.id));
    }
}
