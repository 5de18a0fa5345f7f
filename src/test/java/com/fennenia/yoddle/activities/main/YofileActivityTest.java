/*
 * Tests the Yo-file profile screen through the app's own server scripts. script fetches a script's
 * whole response as one string, user builds a User from it, and logIn sets the current user and
 * reloads the friend list. open builds YofileActivity from an intent carrying a user as JSON, and
 * info also taps the profile cell to show the info list. The remaining helpers read rows by title
 * and drive edit, choice, date and confirm dialogs through the latest-dialog shadows. Saves are
 * asynchronous, so server-side results are checked on the stub server's records, often with
 * waitFor.
 */
package com.fennenia.yoddle.activities.main;

import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.settle;
import static com.fennenia.yoddle.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevan.lib.ui.CustomToggleImageButton;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.FullScreenPhotoActivity;
import com.fennenia.yoddle.activities.SceneVisit;
import com.fennenia.yoddle.activities.scenes.SceneActivity;
import com.fennenia.yoddle.cells.UserProfileCell;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The Yo-file screen: my own profile and its edits, another user's profile and its actions, its three tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class YofileActivityTest {
    private final StubServer server = server();

    @After
    public void forgetUser() {
        // Lets outstanding server work finish, then logs out so the next test starts with no user.
        settle();
        UserManager.getInstance().currentUser = null;
    }

    // ---- logging in, opening Yo-files as the app does, reading their lists ----

    private static String script(String name, String query) throws Exception {
        // The \A delimiter, start of input, makes next() return the whole stream as one token;
        // try-with-resources closes the stream. The query is appended as given, so callers pass
        // values already encoded, such as %20 for a space.
        try (Scanner in = new Scanner(new URL(NetworkUtils.getScriptUrl(name) + "?" + query).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    private static User user(StubServer.User u) throws Exception {
        // Fetches the user's record by id and builds the app's User from it, so the screen sees
        // what a real fetch returns.
        return new User(new JSONObject(script("get-single-user-by-id", "user_id=" + u.id)));
    }

    /** The signed-in user and their friend list, as the login screens leave them. */
    private static void logIn(StubServer.User u) throws Exception {
        // The friend list is purged before the new one is loaded, so friends from an earlier login
        // do not remain.
        UserManager.getInstance().currentUser = user(u);
        FriendManager.getInstance().purgeFriendsList();
        FriendManager.getInstance().gotNewFriendsList(new JSONArray(script("get-friends-of-user", "user_id=" + u.id)), u.id);
    }

    /** With a tab: my own Yo-file as the tab bar opens it; without: a user's as a list row opens it. */
    private static YofileActivity open(User shown, UserProfileCell.UserContentType tab) {
        // The user travels as its toString JSON under USER_KEY. A tab plus IS_ROOT marks one's own
        // Yo-file as the tab bar opens it; a null tab opens it as from a list row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YofileActivity.class).putExtra("USER_KEY", shown.toString());
        if (tab != null) intent.putExtra("YOFILE_FRAGMENT_KEY", tab).putExtra("IS_ROOT", true);
        YofileActivity activity = Robolectric.buildActivity(YofileActivity.class, intent).setup().get();
        // Runs the main-thread work that setup queued before the activity is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the Yo-file and taps its profile cell, which shows the info list. */
    private static YofileActivity info(User shown, UserProfileCell.UserContentType tab) {
        YofileActivity activity = open(shown, tab);
        activity.findViewById(R.id.user_profile_cell_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the given view in each shown row of a list or grid. */
    private static List<String> texts(Activity activity, int listId, int textId) {
        // Only rows currently laid out are read. A missing list gives an empty result rather than
        // failing, so waitForRows can keep polling while a tab loads. Rows without the text view
        // are skipped.
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView list = (AbsListView) activity.findViewById(listId);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(textId);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The info list's row with the given title. */
    private static View row(Activity activity, String title) {
        // A missing title gives index -1, for which getChildAt returns null, so the caller gets a
        // null row.
        int at = texts(activity, R.id.yofile_info_list, R.id.yofile_item_titleTextView).indexOf(title);
        return ((AbsListView) activity.findViewById(R.id.yofile_info_list)).getChildAt(at);
    }

    /** Taps the button, types the value into the edit dialog it opens and saves. */
    private static void save(View button, String value) {
        // The latest dialog is the one the click just opened; its text field is filled and its
        // positive button pressed.
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_yoddle_editText)).setText(value);
        dialog.findViewById(R.id.dialog_edit_yoddle_positiveBtn).performClick();
    }

    // ---- my own Yo-file ----

    private static YofileActivity myYofileInfo(StubServer.User me) throws Exception {
        logIn(me);
        return info(UserManager.getInstance().currentUser, UserProfileCell.UserContentType.SCENES);
    }

    private static void edit(YofileActivity activity, String row, String value) {
        // The row is found by title, and its edit button then opens the dialog.
        save(editButton(activity, row), value);
    }

    private static View editButton(YofileActivity activity, String row) {
        return row(activity, row).findViewById(R.id.yofile_item_editBtn);
    }

    /**
     * choice is a zero-based item index in the single-choice list. The first test's Gender 2 is
     * stored as F and Status 3 as Married.
     */
    private static void choose(YofileActivity activity, String row, int choice) {
        editButton(activity, row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(choice);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * month is zero-based as in DatePicker, so (1991, 2, 5) is March 5 and is stored as
     * 03/05/1991.
     */
    private static void pickBirthday(YofileActivity activity, int year, int month, int day) {
        editButton(activity, "DOB/Age").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String birthday(String shown, int year, int month, int day) {
        // month is one-based here for LocalDate. The expected text is the shown date, " / ", then
        // the whole years from that date to today.
        return shown + " / " + Period.between(LocalDate.of(year, month, day), LocalDate.now()).getYears();
    }

    @Test
    public void myYofileShowsEveryFieldAndStoresEachEdit() throws Exception {
        StubServer.User me = server.addUser("yofile_amy", "", "yofile_amy@example.com");
        me.profile.put("status", "Out and about");
        me.profile.put("fullname", "Amy Lane");
        me.profile.put("birthdate", "05/17/1990");
        server.befriend(me, server.addUser("yofile_pal", "", "yofile_pal@example.com"));
        server.addScene(me, "Amy's corner", 30.2672, -97.7431, false);
        server.addScene(me, "Amy's porch", 30.2672, -97.7431, false);
        YofileActivity activity = myYofileInfo(me);

        assertEquals("yofile_amy", text(activity, R.id.user_profile_cell_usernameTextView));
        assertEquals("\"Out and about\"", text(activity, R.id.user_profile_cell_statusTextView));
        // The header counts read left to right: two scenes, no photos, one friend.
        assertEquals(Arrays.asList("2", "0", "1"), Arrays.asList(text(activity, R.id.leftIconTextView),
                text(activity, R.id.centerIconTextView), text(activity, R.id.rightIconTextView)));
        assertEquals(R.drawable.icon_user_placeholder, shadowOf(((ImageView) activity.findViewById(
                R.id.user_profile_cell_iconImageView)).getDrawable()).getCreatedFromResId());
        // Info rows in order: full name, birthday and age, gender, location, mobile, email,
        // marital status. Unset gender shows "Not Specified" and other unset fields "Not Set".
        assertEquals(Arrays.asList("Amy Lane", birthday("May 17, 1990", 1990, 5, 17), "Not Specified", "Not Set", "Not Set",
                "yofile_amy@example.com", "Not Set"), texts(activity, R.id.yofile_info_list, R.id.yofile_item_contentTextView));

        save(activity.findViewById(R.id.user_profile_cell_editStatusBtn), "Working late");
        edit(activity, "Full Name", "Amy B. Lane");
        choose(activity, "Gender", 2);
        pickBirthday(activity, 1991, 2, 5);
        edit(activity, "Mobile#", "512-555-0100");
        edit(activity, "Email", "amy.lane@example.com");
        choose(activity, "Status", 3);
        // Typing a zip fills in city and state from the geocoding service.
        editButton(activity, "Location").performClick();
        final EditText location = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_yoddle_editText);
        location.setText("78701");
        // The dialog's text is rewritten from the zip asynchronously, so the test polls before
        // saving.
        waitFor(() -> location.getText().toString().equals("Austin, TX 78701"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_yoddle_positiveBtn).performClick();

        // Waits for the last two saves, the location's zip and the email, before reading every
        // stored field.
        waitFor(() -> "78701".equals(me.profile.get("zip")) && "amy.lane@example.com".equals(me.email));
        assertEquals(Arrays.asList("Working late", "Amy B. Lane", "F", "03/05/1991", "512-555-0100", "Married", "Austin", "TX"),
                Arrays.asList(me.profile.get("status"), me.profile.get("fullname"), me.profile.get("gender"), me.profile.get("birthdate"),
                        me.profile.get("mobile"), me.profile.get("marital_status"), me.profile.get("city"), me.profile.get("state")));
        assertEquals("\"Working late\"", text(activity, R.id.user_profile_cell_statusTextView));
        // The same rows now show the new values, with gender shown as Female and the location
        // joined as city, state and zip.
        assertEquals(Arrays.asList("Amy B. Lane", birthday("March 05, 1991", 1991, 3, 5), "Female", "Austin, TX 78701",
                "512-555-0100", "amy.lane@example.com", "Married"), texts(activity, R.id.yofile_info_list, R.id.yofile_item_contentTextView));
    }

    @Test
    public void aFutureBirthdayABadlyFormattedLocationAndATakenEmailAreRefused() throws Exception {
        server.addUser("yofile_bea", "", "yofile_bea@example.com");
        StubServer.User me = server.addUser("yofile_bo", "", "yofile_bo@example.com");
        me.profile.put("birthdate", "01/02/1985");
        YofileActivity activity = myYofileInfo(me);

        // Month 0 is January of next year, a future date, so it is refused and the shown birthday
        // stays as it was.
        pickBirthday(activity, LocalDate.now().getYear() + 1, 0, 1);
        assertEquals("Cannot set your age to a date past the curernt time!", ShadowToast.getTextOfLatestToast());
        assertEquals(birthday("January 02, 1985", 1985, 1, 2), texts(activity, R.id.yofile_info_list, R.id.yofile_item_contentTextView).get(1));
        edit(activity, "Location", "Austin Texas");
        assertEquals("Address not formatted properly!", ShadowToast.getTextOfLatestToast());
        edit(activity, "Email", "yofile_bea@example.com");
        // The email check is answered by the server, so the toast is polled for.
        waitFor(() -> "An account with this email already exists.".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("yofile_bo@example.com", me.email);
        assertEquals("01/02/1985", me.profile.get("birthdate"));
        // None of the refused edits reached the server: the email, the birthdate and an empty city
        // are unchanged.
        assertEquals("", me.profile.get("city"));
    }

    @Test
    public void aTwoWordCityIsSavedAndARefusedLocationIsNotShown() throws Exception {
        StubServer.User me = server.addUser("yofile_cal", "", "yofile_cal@example.com");
        YofileActivity activity = myYofileInfo(me);
        edit(activity, "Location", "Austin Texas");
        assertEquals("Address not formatted properly!", ShadowToast.getTextOfLatestToast());
        // Index 3 is the location row; the refused value is not shown there.
        assertEquals("Not Set", texts(activity, R.id.yofile_info_list, R.id.yofile_item_contentTextView).get(3));

        edit(activity, "Location", "Round Rock, TX 78664");
        waitFor(() -> "78664".equals(me.profile.get("zip")));
        // A city of two words, such as Round Rock, is split off whole from the state and zip.
        assertEquals(Arrays.asList("Round Rock", "TX"), Arrays.asList(me.profile.get("city"), me.profile.get("state")));
        assertEquals("Round Rock, TX 78664", texts(activity, R.id.yofile_info_list, R.id.yofile_item_contentTextView).get(3));
    }

    @Test
    public void aBirthdayWithoutItsYearShowsAsGiven() throws Exception {
        StubServer.User me = server.addUser("yofile_dot", "", "yofile_dot@example.com");
        me.profile.put("birthdate", "05/17");
        YofileActivity activity = myYofileInfo(me);
        // With no year no age can be worked out, so the row only has to start with the raw text.
        assertTrue(texts(activity, R.id.yofile_info_list, R.id.yofile_item_contentTextView).get(1).startsWith("05/17"));
    }

    @Test
    public void aNewPictureFromTheCameraOrTheGalleryIsUploadedAndShows() throws Exception {
        StubServer.User me = server.addUser("yofile_cy", "", "yofile_cy@example.com");
        YofileActivity activity = myYofileInfo(me);
        ImageView icon = (ImageView) activity.findViewById(R.id.user_profile_cell_iconImageView);

        takePicture(activity, DialogInterface.BUTTON_NEGATIVE, MediaStore.ACTION_IMAGE_CAPTURE, UserProfileCell.CAPTURE_IMAGE_CAMERA_REQUEST);
        // The upload is done once the profile names an image and the server holds that image.
        waitFor(() -> me.profile.get("profile_image").length() > 0 && server.image(me.profile.get("profile_image")) != null);
        // The icon now holds the uploaded bitmap, whose 64-pixel width matches the picture fed in.
        assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        final String fromCamera = me.profile.get("profile_image");

        // The icon is put back to the placeholder so the next width check shows the gallery
        // picture replaced it.
        icon.setImageResource(R.drawable.icon_user_placeholder);
        takePicture(activity, DialogInterface.BUTTON_POSITIVE, Intent.ACTION_PICK, UserProfileCell.CAPTURE_IMAGE_GALLERY_REQUEST);
        waitFor(() -> !fromCamera.equals(me.profile.get("profile_image")) && server.image(me.profile.get("profile_image")) != null);
        // The upload also stores a thumbnail, named by putting _thumb before .jpg.
        assertNotNull(server.image(me.profile.get("profile_image").replace(".jpg", "_thumb.jpg")));
        assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    /** Chooses the camera (negative) or gallery (positive) in "Upload an Image!" and answers with a 64x48 picture. */
    private static void takePicture(YofileActivity activity, int button, String action, int requestCode) {
        activity.findViewById(R.id.user_profile_cell_editIconBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upload an Image!", shadowOf(dialog).getMessage());
        // The dialog's buttons map to sources: negative starts the camera and positive the
        // gallery, each checked by action and request code below.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 64x48 PNG, so the width check in the test can tell the picture was loaded.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        boolean camera = button == DialogInterface.BUTTON_NEGATIVE;
        // The camera writes to the URI the app put in EXTRA_OUTPUT, so the bytes are served there.
        // For the gallery, a content URI is returned in the result's data instead.
        Uri picture = camera ? (Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.parse("content://media/external/images/media/77");
        // Makes the shadow content resolver serve the PNG bytes when the app opens that URI.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(bytes));
        // A camera result has no data intent, while a gallery result carries the chosen URI.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(picture));
    }

    // ---- another user's Yo-file ----

    /** Taps the view and the positive button of the dialog it shows (ticking its "do not ask again" box if asked). */
    private static AlertDialog confirm(View tapped, String title, boolean tick) {
        tapped.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        // The box is ticked before the positive button so the choice is in place when the dialog
        // is answered.
        if (tick) ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void waitForAlert(String title) {
        // String.valueOf keeps a dialog with no title from failing the comparison while the test
        // polls.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    @Test
    public void aStrangerGetsAFriendRequestAndIsBlockedAndUnblocked() throws Exception {
        StubServer.User me = server.addUser("other_dan", "", "other_dan@example.com");
        StubServer.User stranger = server.addUser("other_eve", "", "other_eve@example.com");
        stranger.profile.put("status", "Hello there");
        logIn(me);
        YofileActivity activity = info(user(stranger), null);
        // A stranger's Yo-file shows the not-friend button bar and the share button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yofile_info_notFriendBtnLayout).getVisibility());
        assertTrue(activity.findViewById(R.id.yofile_info_shareBtn).isShown());
        assertEquals(Arrays.asList("Not Set", "Not Specified", "Not Set", "Hello there"),
                texts(activity, R.id.yofile_info_list, R.id.yofile_item_contentTextView));

        activity.findViewById(R.id.yofile_info_sendFriendRequestBtn).performClick();
        waitForAlert("Friend Request Sent!");
        // The request reaches the stranger as a friend-request notification naming me as the
        // inviter.
        assertEquals(StubServer.SENT_FRIEND_REQUEST, server.notifications(stranger.id).get(0).type);
        assertEquals(me.id, server.notifications(stranger.id).get(0).inviterId);

        confirm(activity.findViewById(R.id.yofile_info_blockToggleBtn), "Block User?", false);
        // Blocking closes the Yo-file, and the block is then stored in my server record.
        waitFor(() -> activity.isFinishing());
        assertTrue(me.blockList.contains(stranger.id));
        // The app refreshes and remembers her, and is started again.
        UserManager.getInstance().willKeepSignedIn = true;
        UserManager.getInstance().updateLocalUserData(new JSONObject(script("get-single-user-by-id", "user_id=" + me.id)));
        // currentUser is cleared so the user seen by the second Yo-file is the one
        // loadLocalUserData reloads.
        UserManager.getInstance().currentUser = null;
        UserManager.getInstance().willKeepSignedIn = false;
        UserManager.getInstance().loadLocalUserData();

        YofileActivity again = info(user(stranger), null);
        CustomToggleImageButton block = (CustomToggleImageButton) again.findViewById(R.id.yofile_info_blockToggleBtn);
        // The toggle reads unselected while she is blocked; after unblocking it reads selected,
        // and the screen stays open.
        assertFalse(block.getIsSelected());
        confirm(block, "Unblock User?", false);
        waitForAlert("User UnBlocked!");
        assertFalse(me.blockList.contains(stranger.id));
        assertTrue(block.getIsSelected());
        assertFalse(again.isFinishing());
    }

    @Test
    public void aFriendsLocationSharingPrivateSceneShareAndUnfriend() throws Exception {
        StubServer.User me = server.addUser("other_fay", "", "other_fay@example.com");
        StubServer.User pal = server.addUser("other_gus", "", "other_gus@example.com");
        server.befriend(me, pal);
        logIn(me);
        // A friend's Yo-file is opened with the User held by the friend manager.
        YofileActivity activity = info(FriendManager.getInstance().getFriendWithId(pal.id), null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yofile_info_friendBtnLayout).getVisibility());
        // A friend's info list has exactly these four rows, ending in Share Location.
        assertEquals(Arrays.asList("Gender", "Email", "Status", "Share Location"),
                texts(activity, R.id.yofile_info_list, R.id.yofile_item_titleTextView));
        // A refresh of my friend list leaves my friend's own friend count (me), not the count of friends we share.
        FriendManager.getInstance().refreshFriendsList();
        settle();
        // The right-hand count reads 1: the friend's single friend, me.
        assertEquals("1", text(activity, R.id.rightIconTextView));
        CheckBox share = (CheckBox) row(activity, "Share Location").findViewById(R.id.yofile_item_checkBox);
        // Checked means my location is shared with this friend, so tapping it first offers to
        // block.
        assertTrue(share.isChecked());

        AlertDialog dialog = confirm(share, "Block Location", false);
        // The dialog's message confirms that unchecking blocks the friend from seeing my location.
        assertEquals("Are you sure you want to block this user from seeing your location?", shadowOf(dialog).getMessage().toString());
        waitFor(() -> me.locationHiddenFrom.contains(pal.id));
        waitFor(() -> "Successfully Changed Your Share Location Preference!".equals(ShadowToast.getTextOfLatestToast()));
        // Resuming with "do not ask again" ticked: the next change goes without a dialog.
        dialog = confirm(share, "Unblock Location", true);
        waitFor(() -> !me.locationHiddenFrom.contains(pal.id));
        // This tap comes after "do not ask again" was ticked: no new dialog opens, the latest
        // alert is still the earlier one, and the change goes through.
        share.performClick();
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> me.locationHiddenFrom.contains(pal.id));

        // A private scene with the friend: created, the friend invited, the scene opened.
        dialog = confirm(activity.findViewById(R.id.yofile_info_privateBtn), "Create Private Scene?", false);
        assertEquals("This will create a private scene for you and other_gus that will not be visible in the Know",
                shadowOf(dialog).getMessage().toString());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        started(activity, SceneActivity.class);
        // The private scene is named from both usernames joined by " / ".
        StubServer.Scene scene = server.scene("other_fay / other_gus");
        assertTrue(scene.isPrivate);
        assertEquals(scene.id, SceneManager.sceneToDisplay.scene_id);
        waitFor(() -> !server.notifications(pal.id).isEmpty());
        assertEquals(StubServer.SENT_SCENE_INVITE, server.notifications(pal.id).get(0).type);
        // The friend receives a scene invite for that same scene.
        assertEquals(scene.id, server.notifications(pal.id).get(0).sceneId);

        // Sharing the Yo-file from its header.
        activity.findViewById(R.id.yofile_info_shareBtn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share goes out as a chooser whose EXTRA_INTENT holds the text with the friend's
        // username.
        assertEquals("Come find other_gus on Yoddle!", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        confirm(activity.findViewById(R.id.yofile_info_unfriendBtn), "Remove Friend?", false);
        waitFor(() -> activity.isFinishing());
        // Unfriending removes the friendship on both sides on the server and closes the screen.
        assertFalse(me.friends.contains(pal.id) || pal.friends.contains(me.id));
        waitForAlert("Friend Removed!");
    }

    // ---- the scenes, photos and friends tabs ----

    private static Intent started(YofileActivity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Checks that the next started intent targets the expected screen and returns it for
        // further checks.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until the list shows these texts in its rows. */
    private static void waitForRows(YofileActivity activity, int listId, int textId, String... texts) {
        // Needs the exact texts in exact order, so an extra or missing row keeps it waiting.
        waitFor(() -> Arrays.asList(texts).equals(texts(activity, listId, textId)));
    }

    @Test
    public void scenesTabListsScenesAndPlacesHidingPrivateOnesFromOthersAndOpensOne() throws Exception {
        StubServer.User me = server.addUser("tabs_hal", "", "tabs_hal@example.com");
        StubServer.User pal = server.addUser("tabs_ida", "", "tabs_ida@example.com");
        server.befriend(me, pal);
        server.addScene(me, "Hal's rooftop", 30.27, -97.74, false);
        server.addScene(me, "Hal and Ida", 0, 0, true);
        // Creates the place directly through the server script. %20 stands for the space because
        // script does not encode its query.
        script("create-place", "owner_id=" + me.id + "&google_place_id=tabs-place-1&name=Tabs%20Cafe&latitude=30.26&longitude=-97.75");
        logIn(me);
        YofileActivity mine = open(UserManager.getInstance().currentUser, UserProfileCell.UserContentType.SCENES);
        // My own scenes tab lists the private scene as well as the public one and the place.
        waitForRows(mine, R.id.scenes_item_list, R.id.sceneNameTextView, "Hal's rooftop", "Hal and Ida", "Tabs Cafe");

        logIn(pal);
        YofileActivity theirs = open(user(me), null);
        // Another user sees my scenes without the private one.
        waitForRows(theirs, R.id.scenes_item_list, R.id.sceneNameTextView, "Hal's rooftop", "Tabs Cafe");
        ((AbsListView) theirs.findViewById(R.id.scenes_item_list)).getChildAt(1).findViewById(R.id.rootLayout).performClick();
        // The second row is the place, which opens as a scene that reports itself a place.
        started(theirs, SceneActivity.class);
        assertEquals("Tabs Cafe", SceneManager.sceneToDisplay.name);
        assertTrue(SceneManager.sceneToDisplay.isPlace());
    }

    @Test
    public void photosTabShowsTheUsersPhotosAndOpensTheFullScreenPager() throws Exception {
        StubServer.User me = server.addUser("tabs_jo", "", "tabs_jo@example.com");
        for (String path : new String[] {"tabs_jo_1.jpg", "tabs_jo_2.jpg"}) {
            // Adds two gallery images for the user directly through the server script.
            script("add-new-gallery-img", "user_id=" + me.id + "&scene_id=-1&image_path=" + path);
        }
        logIn(me);
        YofileActivity activity = open(UserManager.getInstance().currentUser, UserProfileCell.UserContentType.SCENES);
        // The centre count shows the user's two photos, and tapping it opens the photo grid.
        assertEquals("2", text(activity, R.id.centerIconTextView));
        activity.findViewById(R.id.centerIconTextView).performClick();
        waitFor(() -> activity.findViewById(R.id.photo_grid) != null
                && ((AbsListView) activity.findViewById(R.id.photo_grid)).getChildCount() == 2);

        AbsListView grid = (AbsListView) activity.findViewById(R.id.photo_grid);
        assertEquals(View.GONE, activity.findViewById(R.id.photo_add).getVisibility());
        // Tapping position 1 opens the full-screen pager on that same photo, among two pages, with
        // delete shown.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        FullScreenPhotoActivity photos = Robolectric.buildActivity(FullScreenPhotoActivity.class,
                started(activity, FullScreenPhotoActivity.class)).setup().get();
        ViewPager pager = (ViewPager) photos.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, photos.findViewById(R.id.delete_pic).getVisibility());
    }

    @Test
    public void friendsTabListsFriendsOrMutualFriendsAndOpensTheirYofile() throws Exception {
        StubServer.User me = server.addUser("tabs_kit", "", "tabs_kit@example.com");
        StubServer.User pal = server.addUser("tabs_lou", "", "tabs_lou@example.com");
        pal.profile.put("profile_image", "tabs_lou_1.jpg");
        server.putImage("tabs_lou_1.jpg", SceneVisit.png(40, 30));
        StubServer.User stranger = server.addUser("tabs_max", "", "tabs_max@example.com");
        server.befriend(me, pal);
        server.befriend(me, server.addUser("tabs_ned", "", "tabs_ned@example.com"));
        server.befriend(stranger, pal);
        server.befriend(stranger, server.addUser("tabs_oz", "", "tabs_oz@example.com"));
        logIn(me);

        YofileActivity mine = open(UserManager.getInstance().currentUser, UserProfileCell.UserContentType.SCENES);
        mine.findViewById(R.id.rightIconTextView).performClick();
        waitForRows(mine, R.id.yofile_friends_list_view, R.id.cell_friend_list_username_textView, "tabs_lou", "tabs_ned");
        // A row that showed lou's picture, drawn again for ned, who has none, shows the placeholder.
        AbsListView friends = (AbsListView) mine.findViewById(R.id.yofile_friends_list_view);
        // A null convertView makes the adapter build a fresh row for lou.
        final ImageView icon = (ImageView) friends.getAdapter().getView(0, null, friends).findViewById(R.id.cell_friend_list_iconImageView);
        icon.setImageBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)); // as lou's load leaves it
        // The icon's parent, the row just built, is passed back as the convertView for ned's row,
        // as a list would recycle it.
        friends.getAdapter().getView(1, (View) icon.getParent(), friends);
        assertEquals(R.drawable.icon_user_placeholder, shadowOf(icon.getDrawable()).getCreatedFromResId());
        ((AbsListView) mine.findViewById(R.id.yofile_friends_list_view)).getChildAt(0).performClick();
        assertEquals(pal.id, new User(new JSONObject(started(mine, YofileActivity.class).getStringExtra("USER_KEY"))).user_id);

        // A stranger's friends tab and count show the friends we share.
        YofileActivity theirs = open(user(stranger), null);
        theirs.findViewById(R.id.rightIconTextView).performClick();
        waitForRows(theirs, R.id.yofile_friends_list_view, R.id.cell_friend_list_username_textView, "tabs_lou");
        // For a stranger the count and the list show only the friend we share, lou.
        assertEquals("1", text(theirs, R.id.rightIconTextView));
    }
}
