/*
 * Tests the invite-friends screen's three tabs against the stub server, a fake contacts provider
 * and stubbed Facebook properties. The contacts tab splits address-book entries into people with
 * an account, who get a Friend button that sends a friend notification, and others, who get an
 * Invite button that asks the server to email them; the search bar filters this list. The Facebook
 * tab does the same with the account's Facebook friends and posts invites to a wall, and the
 * search tab lists matching server users. Rows are read the way a user sees them, by joining the
 * visible text.
 */
package com.fennenia.yoddle.activities;

import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.settle;
import static com.fennenia.yoddle.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {
    /**
     * Text color of a button whose request has been sent; compared with the button's current text
     * color.
     */
    private static final int GRAY = 0xFF8C8C8C; // R.color.yofile_gray

    private final StubServer server = server();
    /**
     * Registered under the contacts authority, so the app's contact and email queries reach this
     * provider.
     */
    private final AddressBook book = Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    private StubServer.User me;
    private InviteFriendsActivity activity;

    /** The device's address book, as Android's contacts provider answers the app's two queries. */
    public static class AddressBook extends ContentProvider {
        /**
         * Each entry holds its id, its name, and its email or null.
         */
        private final List<String[]> contacts = new ArrayList<String[]>(); // id, name, email or null

        void add(String name, String email) {
            // Ids follow insertion order starting at "1", so the app's email query for one contact
            // can match an entry by id.
            contacts.add(new String[]{String.valueOf(contacts.size() + 1), name, email});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The email URI gets email rows; any other URI gets the contact list.
            boolean emails = uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
            // The column names are the raw names of the ContactsContract columns the app reads.
            MatrixCursor cursor = new MatrixCursor(emails ? new String[]{"contact_id", "data1"}
                    : new String[]{"_id", "display_name"});
            for (String[] c : contacts) {
                if (!emails) cursor.addRow(new Object[]{c[0], c[1]});
                else if (c[2] != null && c[0].equals(args[0])) cursor.addRow(new Object[]{c[0], c[2]});
            }
            return cursor;
        }

        /**
         * The app only reads contacts, so the remaining provider operations return neutral values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void forgetUser() {
        // Letting this test's requests finish first keeps a late answer from running against the
        // next test's state.
        settle();
        UserManager.getInstance().currentUser = null;
        // Clearing the Facebook session and the stub's Facebook properties makes each test start
        // with no session.
        Session.setActiveSession(null);
        for (String key : new String[]{"id", "name", "friends"}) System.clearProperty("stubs.facebook." + key);
    }

    /** A new account, logged in on the device, and the invite screen opened on its contacts tab. */
    private void open(String username) throws Exception {
        // The email is built from the username, which lets a contact with that email be recognized
        // as the user themself.
        me = server.addUser(username, "", username + "@example.com");
        // The user is set straight on UserManager, with no login request; facebook_id is included
        // for the Facebook tab.
        UserManager.getInstance().currentUser = new User(new JSONObject().put("user_id", me.id)
                .put("username", me.username).put("email", me.email).put("facebook_id", me.facebookId).put("status", ""));
        // The contacts tab is the one selected when the screen opens.
        activity = Robolectric.setupActivity(InviteFriendsActivity.class);
    }

    /** Each row of the list as the user reads it: header text, or name, email (if shown) and button. */
    private static List<String> rows(ListView list) {
        // Reads only the children laid out on screen, one string per row, trimmed.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            collect(list.getChildAt(i), row);
            rows.add(row.toString().trim());
        }
        return rows;
    }

    private static void collect(View view, StringBuilder row) {
        // A hidden view and all its children add nothing, so a row without a shown email reads as
        // just the name and the button.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), row);
        } else if (view instanceof TextView) {
            row.append(((TextView) view).getText()).append(' ');
        }
    }

    /**
     * Header rows have no name view, so findViewById returns null for them and they are skipped.
     */
    private static Button button(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.cell_invite_friends_name);
            if (text != null && text.getText().toString().equals(name)) {
                return (Button) list.getChildAt(i).findViewById(R.id.cell_invite_friends_invite);
            }
        }
        throw new AssertionError("no row for " + name);
    }

    private static void waitForRows(final ListView list, final int count) {
        // Both the laid-out children and the adapter must show the count, so the wait ends only
        // once the new data is on screen.
        waitFor(() -> list.getChildCount() == count && list.getAdapter().getCount() == count);
    }

    private static int image(View tab) {
        // The resource the tab's drawable was created from, which tells the on image from the off
        // image.
        return shadowOf(((ImageView) tab).getDrawable()).getCreatedFromResId();
    }

    private void search(String text) {
        EditText bar = (EditText) activity.findViewById(R.id.contact_search_bar_edit_text);
        bar.setText(text);
        // The search tab acts on the Enter key, so the helper sends one after setting the text.
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void contactsTabListsAddressBookUsersToFriendAndOthersToInvite() throws Exception {
        // A server user whose email matches one of the address-book contacts.
        StubServer.User cal = server.addUser("inv_cal", "", "cal@example.com");
        book.add("Dora Nouser", "dora@example.com");
        book.add("Cal Contact", "cal@example.com");
        // A contact with no email is left off the list, and so is the contact carrying the user's
        // own email.
        book.add("No Email", null);
        book.add("Me Myself", "inv_me@example.com");
        open("inv_me");
        assertEquals(R.drawable.button_sort_contacts_on, image(activity.findViewById(R.id.contact_tab_contacts)));

        ListView list = (ListView) activity.findViewById(R.id.fragment_local_contact_listview);
        // Four rows: one header and one contact under each of the two headers.
        waitForRows(list, 4);
        assertEquals(Arrays.asList("Contacts With Yoddle Accounts", "Cal Contact cal@example.com Friend",
                "Contacts Without Yoddle Accounts", "Dora Nouser dora@example.com Invite"), rows(list));

        Button friend = button(list, "Cal Contact");
        // Clicking Friend grays the button and removes its listener, so the request can't be sent
        // twice.
        friend.performClick();
        assertEquals(GRAY, friend.getCurrentTextColor());
        assertFalse(friend.hasOnClickListeners());
        waitFor(() -> !server.notifications(cal.id).isEmpty());
        // The friend notification records who sent the invite.
        assertEquals(me.id, server.notifications(cal.id).get(0).inviterId);

        button(list, "Dora Nouser").performClick();
        waitFor(() -> "Email sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps each invite email as "inviter id, space, address".
        assertTrue(server.inviteEmails().contains(me.id + " dora@example.com"));
    }

    @Test
    public void searchBarFiltersContactsByNamePrefix() throws Exception {
        book.add("Dora Nouser", "dora@example.com");
        book.add("Ed Nouser", "ed@example.com");
        open("inv_filter");
        ListView list = (ListView) activity.findViewById(R.id.fragment_local_contact_listview);
        waitForRows(list, 4);
        EditText bar = (EditText) activity.findViewById(R.id.contact_search_bar_edit_text);
        // Filtering matches the start of the name regardless of case: "ED" keeps only the Ed
        // contact, and the filtered list shows no headers.
        bar.setText("ED");
        waitForRows(list, 1);
        assertEquals(Arrays.asList("Ed Nouser ed@example.com Invite"), rows(list));
        // Clearing the text brings back all four rows, headers included.
        bar.setText("");
        waitForRows(list, 4);
        // Tapping the already-selected tab leaves the list showing.
        activity.findViewById(R.id.contact_tab_contacts).performClick();
        waitForRows((ListView) activity.findViewById(R.id.fragment_local_contact_listview), 4);
        assertTrue(activity.findViewById(R.id.fragment_local_contact_listview).isShown());
    }

    @Test
    public void inviteTheServerRefusesShowsItsMessage() throws Exception {
        // The server rejects this address, so its message is toasted and no invite email is
        // recorded.
        book.add("Bad Address", "bad-address");
        open("inv_bad");
        ListView list = (ListView) activity.findViewById(R.id.fragment_local_contact_listview);
        waitForRows(list, 3);
        button(list, "Bad Address").performClick();
        waitFor(() -> "Please enter a valid email address.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.inviteEmails().toString().contains("bad-address"));
    }

    @Test
    public void facebookTabListsTheAccountsFriendsUsersFirstAndPostsInvitesToTheirWall() throws Exception {
        StubServer.User bo = server.addUser("inv_bo", "", "bo@example.com");
        bo.facebookId = "9203";
        // The stub's Facebook user and friends list as id:name pairs; friend 9203 matches the
        // server user's facebookId.
        System.setProperty("stubs.facebook.id", "9100");
        System.setProperty("stubs.facebook.name", "Fay Me");
        System.setProperty("stubs.facebook.friends", "9201:Zed Friend,9203:Bo Yoddler,9202:Amy Other");
        open("inv_fb");
        // Opens a Facebook session, which the stub answers from these properties.
        Session.openActiveSession(activity, true, null);
        activity.findViewById(R.id.contact_tab_facebook).performClick();
        // Runs the tab switch posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.button_sort_facebook_on, image(activity.findViewById(R.id.contact_tab_facebook)));

        ListView list = (ListView) activity.findViewById(R.id.fragment_invite_friends_listview);
        waitForRows(list, 5);
        // Friends who have accounts come first; the rest are sorted by name, so Amy comes before
        // Zed although Zed is listed first.
        assertEquals(Arrays.asList("Facebook Friends With Yoddle Accounts", "Bo Yoddler Friend",
                "Facebook Friends Without Yoddle Accounts", "Amy Other Invite", "Zed Friend Invite"), rows(list));

        Button friend = button(list, "Bo Yoddler");
        friend.performClick();
        assertEquals(GRAY, friend.getCurrentTextColor());
        waitFor(() -> !server.notifications(bo.id).isEmpty());
        assertEquals(me.id, server.notifications(bo.id).get(0).inviterId);

        button(list, "Amy Other").performClick();
        // Invite opens a dialog, and its Share button posts the invite to the friend's wall.
        View share = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Share");
        share.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Successfully Posted to Friend's Wall", ShadowToast.getTextOfLatestToast());
    }

    private static View findText(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void facebookTabWithoutASessionListsNothing() throws Exception {
        open("inv_nofb");
        activity.findViewById(R.id.contact_tab_facebook).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two more seconds of the device's clock confirm that no delayed load fills the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = (ListView) activity.findViewById(R.id.fragment_invite_friends_listview);
        assertNull(list.getAdapter());
        // The tab does not open a Facebook session when none exists.
        assertNull(Session.getActiveSession());
    }

    @Test
    public void searchTabListsMatchingUsersToFriend() throws Exception {
        server.addUser("inv_srch_ann", "", "ann.s@example.com");
        StubServer.User annie = server.addUser("inv_srch_annie", "", "annie.s@example.com");
        open("inv_searcher");
        activity.findViewById(R.id.contact_tab_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.button_sort_search_on, image(activity.findViewById(R.id.contact_tab_search)));
        assertEquals(R.drawable.button_sort_contacts_off, image(activity.findViewById(R.id.contact_tab_contacts)));
        ListView list = (ListView) activity.findViewById(R.id.fragment_invite_friends_listview);

        Dialog before = ShadowDialog.getLatestDialog();
        search("");
        shadowOf(Looper.getMainLooper()).idle();
        // An empty search opens no dialog and sets no adapter.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(list.getAdapter());

        // Trailing spaces are ignored, and the prefix "inv_srch_an" matches both users.
        search("inv_srch_an  ");
        waitForRows(list, 2);
        assertEquals(Arrays.asList("inv_srch_ann ann.s@example.com Friend", "inv_srch_annie annie.s@example.com Friend"),
                rows(list));
        button(list, "inv_srch_annie").performClick();
        waitFor(() -> !server.notifications(annie.id).isEmpty());

        // Searching by email ignores case and finds the user already invited.
        search("ANNIE.S@example.com");
        waitForRows(list, 1);
        Button pending = button(list, "inv_srch_annie");
        // The pending state comes from the server, so the button shows gray with no listener in a
        // fresh search.
        assertEquals(GRAY, pending.getCurrentTextColor());
        assertFalse(pending.hasOnClickListeners());
    }

    @Test
    public void shareButtonSharesTheUsersName() throws Exception {
        open("inv_sharer");
        // The share button is the third child of the title bar's first child.
        ViewGroup titleBar = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) titleBar.getChildAt(0)).getChildAt(2).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The shared text carries the logged-in user's username.
        assertEquals("Come find me on Yoddle, my username is inv_sharer!", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
