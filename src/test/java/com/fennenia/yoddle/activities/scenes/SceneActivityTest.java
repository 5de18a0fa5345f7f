/*
 * Robolectric tests that drive SceneActivity against a stub server. Each test first stores
 * accounts, scenes, chats, photos and images on the server. It then signs a user in, hands a scene
 * id over and opens the activity on one content tab. From there it clicks and types in views, and
 * waits until asynchronous work shows on screen or lands in the server's collections. Helpers turn
 * list rows into short strings so one assertion can check a whole list. Singletons such as
 * SceneManager.sceneToDisplay, PlaceManager and UserManager carry state across calls, so
 * Device.freshApp runs around every test.
 */
package com.fennenia.yoddle.activities.scenes;

import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.waitFor;
import static com.fennenia.yoddle.activities.SceneVisit.account;
import static com.fennenia.yoddle.activities.SceneVisit.handOver;
import static com.fennenia.yoddle.activities.SceneVisit.idle;
import static com.fennenia.yoddle.activities.SceneVisit.now;
import static com.fennenia.yoddle.activities.SceneVisit.open;
import static com.fennenia.yoddle.activities.SceneVisit.picture;
import static com.fennenia.yoddle.activities.SceneVisit.press;
import static com.fennenia.yoddle.activities.SceneVisit.signIn;
import static com.fennenia.yoddle.cells.SceneInfoCell.SceneContentType.CHAT;
import static com.fennenia.yoddle.cells.SceneInfoCell.SceneContentType.INFO;
import static com.fennenia.yoddle.cells.SceneInfoCell.SceneContentType.PHOTOS;
import static com.fennenia.yoddle.cells.SceneInfoCell.SceneContentType.USERS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.drarevan.lib.ui.CustomImageButton;
import com.drarevan.lib.ui.CustomToggleImageButton;
import com.fennenia.yoddle.Device;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.InviteToSceneActivity;
import com.fennenia.yoddle.activities.SceneVisit;
import com.fennenia.yoddle.cells.SceneInfoCell;
import com.fennenia.yoddle.fragments.scenes.content.SceneChatContentFragment;
import com.fennenia.yoddle.fragments.scenes.content.SceneInfoContentFragment;
import com.fennenia.yoddle.fragments.scenes.content.ScenePhotoContentFragment;
import com.fennenia.yoddle.fragments.scenes.content.SceneUserListContentFragment;
import com.fennenia.yoddle.managers.MyLocationManager;
import com.fennenia.yoddle.managers.PlaceManager;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.Place;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.YoPlace;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SceneActivityTest {
    /**
     * The tests seed this server and later read its collections, such as members, chats, gallery,
     * sponsors and notifications, to check what the screen sent.
     */
    private final StubServer server = server();

    @Before
    @After
    public void freshApp() throws Exception {
        Device.freshApp();
    }

    /**
     * The view must be a TextView, or the cast throws. An id that is not in the layout gives null,
     * and the call then throws a NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The tests check the class of whatever fragment currently fills the content frame to learn
     * which tab is showing.
     */
    private static Object content(SceneActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_scene_content_frame);
    }

    /**
     * idle() comes after the click so the next assertion sees work the click queued, such as
     * fragment transactions.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The device's position, as The Know takes it up. */
    private static void deviceAt(double latitude, double longitude) {
        // The wait is needed because the distance text and the directions link read the location
        // manager's position, which arrives asynchronously after the client connects.
        Device.locate(latitude, longitude);
        MyLocationManager.getInstance().connectLocationClient(RuntimeEnvironment.getApplication());
        waitFor(() -> MyLocationManager.getInstance().getMyLocation() != null);
    }

    /** The picture a row's image view shows: the placeholder's id, or the width of a loaded one. */
    private static int shows(View row, int id) {
        // Robolectric reports -1 from getCreatedFromResId for a drawable not made from a resource.
        // A placeholder therefore returns its drawable id, and a bitmap set directly returns its
        // width, for example 40 for a 40 x 30 picture.
        ImageView view = (ImageView) row.findViewById(id);
        int placeholder = shadowOf(view.getDrawable()).getCreatedFromResId();
        return placeholder != -1 ? placeholder : ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    /** The row's picture as its load leaves it (the load itself may still be on its way). */
    private static void showsAPicture(View row, int id) {
        ((ImageView) row.findViewById(id)).setImageBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
    }

    @Test
    @Config(shadows = OneLineGeocoder.class)
    public void opensASceneWithItsInfoAndSwitchesTabs() {
        StubServer.User olga = account("open_olga"), vic = account("open_vic");
        // The scene and the device share the longitude -97.7431 and differ by 0.0145 degrees of
        // latitude. At about 69 miles per degree, that is the "(1.0mi)" expected below.
        StubServer.Scene s = server.addScene(olga, "Sunset Rooftop Jam on Congress", 30.2817, -97.7431, false);
        // Only the _thumb name is stored as an image, and the icon wait below looks for a
        // 40-pixel-wide bitmap. So this profile image reaches the cell through its thumbnail name.
        s.profileImage = "open_olga_1.jpg";
        server.putImage("open_olga_1_thumb.jpg", SceneVisit.png(40, 30));
        // Two chats, one photo and the owner as the only member give the "2 1 1" of the left,
        // centre and right counts.
        server.addChat(s, olga, "Doors at eight", now() - 90);
        server.addChat(s, olga, "Bring a jacket", now() - 60);
        server.addPhoto(s, olga, "open_olga_2.jpg");
        deviceAt(30.2672, -97.7431);
        signIn(vic);
        // A notification opens the chat; The Know's map icon has geocoded the address.
        handOver(s.id).geoCodedAddress = "600 Congress Ave, Austin, 78701";
        final SceneActivity activity = open(CHAT);

        // An enabled join button is the test's signal that the scene has loaded. The text
        // assertions before that point would be racing the load.
        waitFor(() -> activity.findViewById(R.id.scene_title_bar_joinFleeBtn).isEnabled());
        // The 30-character name shows as its first 21 characters followed by "...".
        assertEquals("Sunset Rooftop Jam on...", text(activity, R.id.sceneNameTextView));
        // The handed-over address wins over the shadow geocoder, which would have answered "1100
        // Porch Ln, Austin, 78702".
        assertEquals("600 Congress Ave, Austin, 78701", text(activity, R.id.addressTextView));
        assertEquals("(1.0mi)", text(activity, R.id.distanceTextView));
        // Handed another scene and this one again before that one's address is found, the cell keeps this one's.
        Scene here = SceneManager.sceneToDisplay;
        // handOver replaces SceneManager.sceneToDisplay, so the next line puts the displayed scene
        // back before the cell is switched.
        final Scene there = handOver(server.addScene(olga, "Loft", 30.29, -97.74, false).id);
        SceneManager.sceneToDisplay = here;
        SceneInfoCell cell = (SceneInfoCell) activity.findViewById(R.id.sceneInfoCell);
        cell.setSceneToDisplay(there);
        cell.setSceneToDisplay(here);
        // Waiting until the other scene's geocode has finished makes the next assertion
        // meaningful. Without the wait it could pass before a late result had a chance to
        // overwrite the address.
        waitFor(() -> there.geoCodedAddress != null);
        assertEquals("600 Congress Ave, Austin, 78701", text(activity, R.id.addressTextView));
        assertEquals("2 1 1", text(activity, R.id.leftIconTextView) + " " + text(activity, R.id.centerIconTextView)
                + " " + text(activity, R.id.rightIconTextView));
        final ImageView icon = (ImageView) activity.findViewById(R.id.iconImageView);
        // The drawable check comes before the cast because the icon can still hold a drawable that
        // is not a bitmap while the load runs.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 40);
        assertTrue(content(activity) instanceof SceneChatContentFragment);
        // The tab bar is hidden while chat shows; once the photo tab is opened it is visible.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_tabbar).isHidden());
        // Tapping the chat count while chat is already showing keeps the chat view on screen.
        tap(activity, R.id.leftIconTextView);
        assertTrue(((SceneChatContentFragment) content(activity)).getView().isShown());

        tap(activity, R.id.centerIconTextView);
        assertTrue(content(activity) instanceof ScenePhotoContentFragment);
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_tabbar).isHidden());
        tap(activity, R.id.rightIconTextView);
        assertTrue(content(activity) instanceof SceneUserListContentFragment);
        // Tapping the cell's root layout, not a count, switches to the info content.
        tap(activity, R.id.rootLayout);
        assertTrue(content(activity) instanceof SceneInfoContentFragment);
        tap(activity, R.id.leftIconTextView);
        assertTrue(content(activity) instanceof SceneChatContentFragment);
    }

    /** The device's geocoder, finding a street for any point, as a single address line. */
    @Implements(Geocoder.class)
    public static class OneLineGeocoder {
        /**
         * Reporting a geocoder as present keeps the app from skipping reverse geocoding when
         * Geocoder.isPresent() is false on the JVM.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * The method ignores the coordinates and maxResults and returns the same single address
         * every time, so any scene's address formats to "1100 Porch Ln, Austin, 78702".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address street = new Address(Locale.US);
            street.setAddressLine(0, "1100 Porch Ln");
            street.setLocality("Austin");
            street.setPostalCode("78702");
            return Arrays.asList(street);
        }
    }

    @Test
    @Config(shadows = OneLineGeocoder.class)
    public void joinsAndLeavesWithTheTitleBarButton() {
        StubServer.User jo = account("join_jo");
        // The scene belongs to another account, so jo starts outside it with a member count of 1.
        StubServer.Scene s = server.addScene(account("join_olga"), "Porch Pickers", 30.27, -97.74, false);
        signIn(jo);
        handOver(s.id);
        final SceneActivity activity = open(INFO);
        final CustomToggleImageButton join = (CustomToggleImageButton) activity.findViewById(R.id.scene_title_bar_joinFleeBtn);
        waitFor(() -> join.isEnabled());
        waitFor(() -> !text(activity, R.id.addressTextView).isEmpty());
        assertEquals("1100 Porch Ln, Austin, 78702", text(activity, R.id.addressTextView));
        // On this toggle, selected means not a member: it is selected before joining, clears after
        // the first click and is selected again after leaving.
        assertTrue(join.getIsSelected());
        assertEquals("1", text(activity, R.id.rightIconTextView));

        join.performClick();
        // The count changes only after the join reaches the server, so the test waits before
        // checking s.members.
        waitFor(() -> "2".equals(text(activity, R.id.rightIconTextView)));
        assertTrue(s.members.contains(jo.id));
        assertFalse(join.getIsSelected());
        join.performClick();
        waitFor(() -> "1".equals(text(activity, R.id.rightIconTextView)));
        assertFalse(s.members.contains(jo.id));
        assertTrue(join.getIsSelected());
    }

    /** A place made as Create Scene makes one (Google details, then the server), handed to the scene screen. */
    private static YoPlace placeFromGoogle(String reference) {
        Place google = new Place();
        google.reference = reference;
        // Clearing currentPlace first makes the wait end only on the place createPlace produces,
        // not on one left over from earlier.
        PlaceManager.getInstance().currentPlace = null;
        PlaceManager.getInstance().createPlace(google);
        waitFor(() -> PlaceManager.getInstance().currentPlace != null);
        // The place is also stored as the scene to display, so open() shows it. The cast holds
        // because createPlace leaves a YoPlace in currentPlace.
        return (YoPlace) (SceneManager.sceneToDisplay = PlaceManager.getInstance().currentPlace);
    }

    /** The place info rows as the list draws them: title, content, and "[edit]" where an edit button shows. */
    private static String infoRows(SceneActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.place_info_list);
        StringBuilder rows = new StringBuilder();
        // Each row starts with '\n', and describe adds ": text" for every TextView. Building the
        // row with a null convertView gives a freshly bound view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) describe(list.getAdapter().getView(i, null, list), rows.append('\n'));
        // The replace drops the separator before each row's first text, and trim drops the leading
        // newline. For example, "\n: Hours: 9-5 [edit]" becomes "Hours: 9-5 [edit]".
        return rows.toString().replace("\n: ", "\n").trim();
    }

    /**
     * The walk is depth-first in child order, so texts appear in layout order. TextViews are added
     * whatever their visibility, while a button adds " [edit]" only when it is VISIBLE.
     */
    private static void describe(View v, StringBuilder into) {
        if (v instanceof ViewGroup) {
            for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) describe(((ViewGroup) v).getChildAt(j), into);
        } else if (v instanceof TextView) {
            into.append(": ").append(((TextView) v).getText());
        } else if (v instanceof CustomImageButton && v.getVisibility() == View.VISIBLE) {
            into.append(" [edit]");
        }
    }

    private static void editInfoRow(SceneActivity activity, int row, String value) {
        // getChildAt counts laid-out rows from the first visible one, not adapter positions. Every
        // CustomImageButton in the row is clicked, and the row's button must open the edit dialog
        // typed into next.
        for (View v : ((ListView) activity.findViewById(R.id.place_info_list)).getChildAt(row).getTouchables()) {
            if (v instanceof CustomImageButton) v.performClick();
        }
        typeIntoEditDialog(value);
    }

    private static void typeIntoEditDialog(String value) {
        // The dialog opened most recently must contain the edit field and the positive button,
        // both for info edits and for the sponsor email.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_yoddle_editText)).setText(value);
        dialog.findViewById(R.id.dialog_edit_yoddle_positiveBtn).performClick();
    }

    @Test
    public void showsAndEditsAPlacesInfoAndIconAndGivesDirections() {
        StubServer.User sally = account("info_sally");
        // As a salesman, sally sees an edit button on every info row.
        sally.salesman = true;
        signIn(sally);
        YoPlace place = placeFromGoogle("REF-IRON-FERN");
        final StubServer.Place stored = server.place(place.google_place_id);
        final SceneActivity activity = open(INFO);
        idle();
        assertEquals("Place Description: " + stored.description + " [edit]\nHours: " + stored.hours + " [edit]\n"
                + "Phone #: (512) 555-0107 [edit]\nWebsite: http://ironfern.example.com [edit]", infoRows(activity));
        // Row 1 is Hours, the second row in the order asserted above.
        editInfoRow(activity, 1, "Daily 6am-8pm");
        waitFor(() -> stored.hours.equals("Daily 6am-8pm"));
        assertTrue(infoRows(activity).contains("Hours: Daily 6am-8pm [edit]"));

        deviceAt(30.2672, -97.7431);
        // The directions link needs the device position, so it is set just before the tap.
        tap(activity, R.id.scene_info_content_getDirectionBtn);
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("https://maps.google.com/maps?saddr=30.2672,-97.7431&daddr=" + place.latitude + "," + place.longitude,
                maps.getDataString());

        // The place's icon, from the camera.
        final StubServer.Scene scene = server.scene(place.scene_id);
        tap(activity, R.id.editIconImageButton);
        // On this chooser the negative button means the camera, as in pickPicture.
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answers with null data, so the picture must already be written to the URI the
        // cell handed the camera before the result arrives.
        picture(((SceneInfoCell) activity.findViewById(R.id.sceneInfoCell)).newImageUri, 64, 48);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // The wait covers both the server recording an image name and the bytes being stored under
        // that name.
        waitFor(() -> scene.profileImage.length() > 0 && server.image(scene.profileImage) != null);
    }

    @Test
    public void aSalesmanAddsASponsorWhoThenEditsThePlace() {
        StubServer.User sal = account("spon_sal"), spence = account("spon_spence");
        sal.salesman = true;
        signIn(sal);
        YoPlace place = placeFromGoogle("REF-GREEN-CRATE");
        final StubServer.Place stored = server.place(place.google_place_id);
        SceneActivity activity = open(INFO);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scene_activity_addSponsorBtn).getVisibility());

        // An unknown address fails only after asking the server, so the toast is awaited.
        addSponsor(activity, "nobody@example.com");
        waitFor(() -> ShadowToast.showedToast("No user with the email or username nobody@example.com"));
        // The malformed address's toast is read at once, without waiting.
        addSponsor(activity, "not-an-email");
        assertEquals("Not a valid email. Please try again!", ShadowToast.getTextOfLatestToast());
        // Neither failure may store a sponsor.
        assertTrue(stored.sponsors.isEmpty());
        addSponsor(activity, "spon_spence@example.com");
        waitFor(() -> stored.sponsored);
        assertTrue(ShadowToast.showedToast("Added Sponsor spon_spence@example.com"));
        assertEquals(spence.id, stored.sponsors.get(0).userId);

        // The sponsor may now edit the place, but not add sponsors.
        signIn(spence);
        handOver(place.scene_id);
        activity = open(INFO);
        idle();
        // The button stays in the layout as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.scene_activity_addSponsorBtn).getVisibility());
        editInfoRow(activity, 0, "Pie all day");
        waitFor(() -> stored.description.equals("Pie all day"));
    }

    private static void addSponsor(SceneActivity activity, String email) {
        tap(activity, R.id.scene_activity_addSponsorBtn);
        // A positive answer on the first dialog leads to the edit dialog that takes the email.
        press(DialogInterface.BUTTON_POSITIVE);
        typeIntoEditDialog(email);
    }

    private static int chatRows(ListView list) {
        // Header views, which sit in the list's count, are subtracted so only chat rows are
        // counted.
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** A chat row as the list draws it. */
    private static View chatRow(ListView list, int index) {
        // Header views come before the chat rows in adapter positions, so index 0 is the first
        // chat.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static String chatMessage(ListView list, int index) {
        return ((TextView) chatRow(list, index).findViewById(R.id.cell_chat_messageEditText)).getText().toString();
    }

    /** Taps the button, chooses the gallery or the camera, and that app answers with a w x h picture. */
    private static void pickPicture(SceneActivity activity, int button, int chooser, int w, int h) {
        tap(activity, button);
        press(chooser);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The two apps answer differently. The gallery returns an intent whose data is the
        // picture's URI. The camera returns null data and has the picture written to the
        // EXTRA_OUTPUT URI it was given.
        boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(pick.getAction());
        Intent data = camera ? null : new Intent().setData(picture(null, w, h));
        if (camera) picture((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT), w, h);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, data);
    }

    private static void sendPicture(SceneActivity activity, int chooser, int w, int h) {
        pickPicture(activity, R.id.chat_photo, chooser, w, h);
        // The preview must show before send, or nothing is attached.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_preview_image).getVisibility());
        tap(activity, R.id.chat_send);
    }

    @Test
    public void chatsPullsOlderTagsMembersAttachesPicturesAndDeletes() {
        StubServer.User olga = account("chat_olga"), vic = account("chat_vic");
        final StubServer.Scene s = server.addScene(olga, "Chat Corner", 30.27, -97.74, false);
        server.subscribe(vic.id, s);
        // Timestamps rise with i, so "old 0" is the oldest of the 32.
        for (int i = 0; i < 32; i++) server.addChat(s, olga, "old " + i, now() - 7200 + i);
        signIn(vic);
        handOver(s.id);
        final SceneActivity activity = open(CHAT);
        final ListView list = (ListView) activity.findViewById(R.id.chat_list_view);
        // The first page holds the newest 30 of 32, "old 2" through "old 31", so row 0 is "old 2".
        waitFor(() -> chatRows(list) == 30);
        assertEquals("old 2", chatMessage(list, 0));

        // Pulling the list down loads the older page.
        long t = SystemClock.uptimeMillis();
        // A drag from y=10 down to 700 at x=50, 30 ms between events, with the last point repeated
        // for the ACTION_UP.
        int[] ys = {10, 40, 100, 700, 700};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, action, 50, ys[i], 0));
        }
        waitFor(() -> chatRows(list) == 32);
        assertEquals("old 0", chatMessage(list, 0));
        // Another member's message arrives with the periodic fetch.
        server.addChat(s, olga, "Anyone here?", now() - 5);
        // Seven seconds of main-looper time is what the test gives the periodic fetch to run at
        // least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        waitFor(() -> chatRows(list) == 33);
        assertEquals("Anyone here?", chatMessage(list, 32));

        // An empty box sends nothing, so the server keeps 33 chats.
        tap(activity, R.id.chat_send);
        assertEquals("You are trying to send a chat with no message. Please type a message and try again!",
                ShadowToast.getTextOfLatestToast());
        assertEquals(33, s.chats.size());

        // "@" offers the scene's members; the chosen one is tagged and notified.
        final MultiAutoCompleteTextView input = (MultiAutoCompleteTextView) activity.findViewById(R.id.chat_textview);
        input.requestFocus();
        shadowOf(activity).setCurrentFocus(input); // Robolectric's activity reports focus only when told
        input.append("@chat_o");
        waitFor(() -> input.getAdapter().getCount() == 1);
        input.showDropDown(); // Robolectric reports the window gone, so the widget does not show its list itself
        // Completion position 0 picks the first and only suggestion, chat_olga, from the shown
        // dropdown.
        input.onCommitCompletion(new CompletionInfo(0, 0, null));
        input.append("see you there");
        tap(activity, R.id.chat_send);
        // The message shows in row 33 before the server stores it, which is why the server count
        // is awaited afterwards.
        assertEquals("@chat_olga see you there", chatMessage(list, 33));
        waitFor(() -> s.chats.size() == 34);
        assertEquals("@chat_olga see you there", s.chats.get(33).message);
        assertEquals(StubServer.TAGGED_IN_SCENE, server.notifications(olga.id).get(0).type);

        // Once stored, the sender may delete their own message; others' messages offer no delete.
        waitFor(() -> chatRow(list, 33).findViewById(R.id.cell_chat_cancelBtn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chatRow(list, 32).findViewById(R.id.cell_chat_cancelBtn).getVisibility());
        chatRow(list, 33).findViewById(R.id.cell_chat_cancelBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yoddle_positiveBtn).performClick();
        // After the delete, 33 chats remain and the newest page of 30 reloads, putting "Anyone
        // here?" last at index 29.
        waitFor(() -> s.chats.size() == 33 && chatRows(list) == 30); // the list reloads the newest page
        assertEquals("Anyone here?", chatMessage(list, 29));

        sendPicture(activity, DialogInterface.BUTTON_POSITIVE, 48, 36); // gallery
        waitFor(() -> s.chats.size() == 34 && server.image(s.chats.get(33).imagePath) != null);
        sendPicture(activity, DialogInterface.BUTTON_NEGATIVE, 36, 48); // camera
        // The two pictures go onto the 30 rows already shown, giving 32, at rows 30 and 31.
        waitFor(() -> s.chats.size() == 35 && server.image(s.chats.get(34).imagePath) != null && chatRows(list) == 32);
        assertEquals(View.VISIBLE, chatRow(list, 30).findViewById(R.id.cell_chat_postedImageView).getVisibility());
        assertEquals(View.VISIBLE, chatRow(list, 31).findViewById(R.id.cell_chat_postedImageView).getVisibility());
    }

    @Test
    public void sendsAPictureAloneWithoutTouchingTheTextBox() {
        StubServer.User olga = account("pic_olga"), vic = account("pic_vic");
        final StubServer.Scene s = server.addScene(olga, "Pictures Only", 30.27, -97.74, false);
        server.subscribe(vic.id, s);
        signIn(vic);
        handOver(s.id);
        // The picture goes out with the text box never focused or filled.
        sendPicture(open(CHAT), DialogInterface.BUTTON_POSITIVE, 48, 36);
        waitFor(() -> s.chats.size() == 1 && server.image(s.chats.get(0).imagePath) != null);
    }

    @Test
    public void aChatLostToTheNetworkLeavesTheListAndTheFetchingAsBefore() throws Exception {
        StubServer.User olga = account("lost_olga"), vic = account("lost_vic");
        final StubServer.Scene s = server.addScene(olga, "Patchy Signal", 30.27, -97.74, false);
        server.subscribe(vic.id, s);
        server.addChat(s, olga, "Hello", now() - 60);
        signIn(vic);
        handOver(s.id);
        final SceneActivity activity = open(CHAT);
        final ListView list = (ListView) activity.findViewById(R.id.chat_list_view);
        waitFor(() -> chatRows(list) == 1);
        EditText input = (EditText) activity.findViewById(R.id.chat_textview);
        input.requestFocus();
        shadowOf(activity).setCurrentFocus(input);
        input.setText("lost words");
        // Pointing the client at port 1 on the loopback address, where nothing listens, makes the
        // send fail.
        System.setProperty("stubs.server", "127.0.0.1:1"); // the network drops while sending
        tap(activity, R.id.chat_send);
        // About two seconds of real time, with the main looper idled on each pass, so the failed
        // request's callbacks reach the screen.
        for (int i = 0; i < 100; i++, Thread.sleep(20)) idle();
        server(); // and comes back
        // The lost message is not left in the list, and the server still holds one chat.
        assertEquals(1, chatRows(list));
        server.addChat(s, olga, "Still there?", now() - 5);
        // Periodic fetching still works after the failure: the new message appears, and the server
        // ends with two chats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        waitFor(() -> chatRows(list) == 2);
        assertEquals("Still there?", chatMessage(list, 1));
        assertEquals(2, s.chats.size());
    }

    @Test
    public void showsThePhotosAndAddsThemFromTheGalleryAndTheCamera() {
        StubServer.User olga = account("photo_olga"), pat = account("photo_pat");
        final StubServer.Scene s = server.addScene(olga, "Photo Walk", 30.27, -97.74, false);
        server.subscribe(pat.id, s);
        server.addPhoto(s, olga, "photo_olga_1.jpg");
        server.addPhoto(s, olga, "photo_olga_2.jpg");
        signIn(pat);
        handOver(s.id);
        SceneActivity activity = open(PHOTOS);
        final GridView grid = (GridView) activity.findViewById(R.id.photo_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        pickPicture(activity, R.id.photo_add, DialogInterface.BUTTON_POSITIVE, 50, 40); // gallery
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // The new photo is first in the server's gallery.
        final String added = s.gallery.get(0).imagePath;
        assertEquals(pat.id, s.gallery.get(0).userId);
        // Adding a photo also posts an announcement chat under the adder's id.
        waitFor(() -> server.image(added) != null && s.chats.size() == 1);
        assertEquals("[New Image added to Scene Gallery!]", s.chats.get(0).message);
        assertEquals(pat.id, s.chats.get(0).userId);
        pickPicture(activity, R.id.photo_add, DialogInterface.BUTTON_NEGATIVE, 40, 50); // camera
        waitFor(() -> grid.getAdapter().getCount() == 4 && s.chats.size() == 2 && server.image(s.gallery.get(0).imagePath) != null);

        // Logged out, the button asks to log in first.
        UserManager.getInstance().currentUser = null;
        tap(activity, R.id.photo_add);
        assertEquals("You must Login to use this feature!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_msg_textView)).getText().toString());
        // Tapping a photo opens the pager: FullScreenPhotoActivityTest starts there.
    }

    /** The rows as the list draws them: "name (friend)" for members, "name [ ]/[x]/-" for invitees. */
    private static String rows(ListView list) {
        // Member rows have no checkbox and invitee rows do, so the checkbox decides which username
        // view to read and which marks to add.
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            CheckBox box = (CheckBox) row.findViewById(R.id.checkbox);
            all.append(", ").append(((TextView) row.findViewById(box == null ? R.id.cell_user_list_username_textView
                    : R.id.cell_friend_list_username_textView)).getText());
            if (box == null && row.findViewById(R.id.cell_user_list_friend_imageView).getVisibility() == View.VISIBLE) all.append(" (friend)");
            if (box != null) all.append(box.getVisibility() != View.VISIBLE ? " -" : box.isChecked() ? " [x]" : " [ ]");
        }
        // substring(2) drops the leading ", ", so the list must have at least one row; on an empty
        // builder it throws.
        return all.substring(2);
    }

    private static ListView invitees(Intent invite) {
        // setup() takes the activity through create, start and resume with the captured intent,
        // and its list fills asynchronously.
        InviteToSceneActivity inviting = Robolectric.buildActivity(InviteToSceneActivity.class, invite).setup().get();
        final ListView friends = (ListView) inviting.findViewById(R.id.scene_invite_friends_list_view);
        waitFor(() -> friends.getAdapter() != null);
        return friends;
    }

    @Test
    public void listsMembersWithFriendMarksAndInvitesFriends() {
        // mo is friends with fay, gil and hal, but not with olga.
        StubServer.User mo = account("mem_mo"), fay = account("mem_fay"), gil = account("mem_gil"), hal = account("mem_hal");
        server.befriend(mo, fay);
        server.befriend(mo, gil);
        server.befriend(mo, hal);
        StubServer.User olga = account("mem_olga");
        olga.profile.put("profile_image", "mem_olga_1.jpg");
        gil.profile.put("profile_image", "mem_gil_1.jpg");
        server.putImage("mem_olga_1.jpg", SceneVisit.png(40, 30));
        server.putImage("mem_gil_1.jpg", SceneVisit.png(40, 30));
        StubServer.Scene s = server.addScene(olga, "Members Only", 30.27, -97.74, false);
        server.subscribe(mo.id, s);
        server.subscribe(fay.id, s);
        signIn(mo);
        handOver(s.id);
        SceneActivity activity = open(USERS);
        final ListView members = (ListView) activity.findViewById(R.id.user_list_view);
        waitFor(() -> members.getAdapter() != null);
        // Members come in owner-first order. Only fay carries the friend mark, because olga is not
        // mo's friend.
        assertEquals("mem_olga, mem_mo, mem_fay (friend)", rows(members));
        // A row that showed olga's picture, drawn again for mo, who has none, shows the placeholder.
        final View member = members.getAdapter().getView(0, null, members);
        showsAPicture(member, R.id.cell_user_list_iconImageView);
        // Passing the row as convertView rebinds olga's view for mo.
        members.getAdapter().getView(1, member, members);
        assertEquals(R.drawable.icon_user_placeholder, shows(member, R.id.cell_user_list_iconImageView));

        tap(activity, R.id.send_invite_button);
        Intent invite = shadowOf(activity).getNextStartedActivity();
        ListView friends = invitees(invite);
        // fay is already a member, so her checkbox is hidden and she cannot be invited.
        assertEquals("mem_fay -, mem_gil [ ], mem_hal [ ]", rows(friends));
        // A row that showed gil, drawn again for fay (already a member): her placeholder, and a tap selects no one.
        final View friend = friends.getAdapter().getView(1, null, friends);
        showsAPicture(friend, R.id.cell_friend_list_iconImageView);
        // Row 1's view is reused for fay, row 0, and clicked; rows() afterwards shows no
        // selection.
        friends.getAdapter().getView(0, friend, friends).performClick();
        assertEquals(R.drawable.icon_user_placeholder, shows(friend, R.id.cell_friend_list_iconImageView));
        assertEquals("mem_fay -, mem_gil [ ], mem_hal [ ]", rows(friends));
        // The send button lives in the invite activity, reached through the list's context.
        View send = ((Activity) friends.getContext()).findViewById(R.id.send_button);
        assertFalse(send.isEnabled());
        friends.getAdapter().getView(1, null, friends).performClick();
        assertEquals("mem_fay -, mem_gil [x], mem_hal [ ]", rows(friends));
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Invites Sent!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Once invited, gil becomes unavailable like a member, and hal stays unchecked.
        assertEquals("mem_fay -, mem_gil -, mem_hal [ ]", rows(friends));
        assertEquals(StubServer.SENT_SCENE_INVITE, server.notifications(gil.id).get(0).type);
        assertEquals(mo.id, server.notifications(gil.id).get(0).inviterId);
        assertTrue(server.notifications(hal.id).isEmpty());
        // Opened again, the invited friend stays unavailable.
        assertEquals("mem_fay -, mem_gil -, mem_hal [ ]", rows(invitees(invite)));
    }
}
