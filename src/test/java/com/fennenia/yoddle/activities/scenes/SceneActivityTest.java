package com.fennenia.yoddle.activities.scenes;

import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import com.drarevan.lib.ui.CustomImageButton;
import com.fennenia.yoddle.managers.PlaceManager;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.models.Place;
import com.fennenia.yoddle.models.User;
import com.fennenia.yoddle.models.YoPlace;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevan.lib.ui.CustomToggleImageButton;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.SignIn;
import com.fennenia.yoddle.cells.SceneInfoCell;
import com.fennenia.yoddle.fragments.scenes.content.SceneChatContentFragment;
import com.fennenia.yoddle.fragments.scenes.content.SceneInfoContentFragment;
import com.fennenia.yoddle.fragments.scenes.content.ScenePhotoContentFragment;
import com.fennenia.yoddle.fragments.scenes.content.SceneUserListContentFragment;
import com.fennenia.yoddle.managers.MyLocationManager;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SceneActivityTest {
    private final StubServer server = server();

    @After
    public void signOut() {
        SignIn.out();
    }

    private static SceneActivity open(SceneInfoCell.SceneContentType content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneActivity.class)
                .putExtra(SceneActivity.CONTENT_TYPE, content.ordinal());
        return Robolectric.buildActivity(SceneActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Object content(SceneActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_scene_content_frame);
    }

    static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The device's position, set the Android way and taken up as The Know does. */
    static void deviceAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(here);
        MyLocationManager.getInstance().connectLocationClient(RuntimeEnvironment.getApplication());
        waitFor(() -> MyLocationManager.getInstance().getMyLocation() != null
                && MyLocationManager.getInstance().getMyLocation().getLatitude() == latitude);
    }

    @Test
    public void opensASceneWithItsInfoAndSwitchesTabs() {
        StubServer.User olga = server.addUser("open_olga", "", "open_olga@example.com");
        StubServer.User vic = server.addUser("open_vic", "", "open_vic@example.com");
        StubServer.Scene s = server.addScene(olga, "Sunset Rooftop Jam on Congress", 30.2817, -97.7431, false);
        s.profileImage = "open_olga_1.jpg";
        server.putImage("open_olga_1_thumb.jpg", png(40, 30));
        server.addChat(s, olga, "Doors at eight", now() - 90);
        server.addChat(s, olga, "Bring a jacket", now() - 60);
        server.addPhoto(s, olga, "open_olga_2.jpg");
        deviceAt(30.2672, -97.7431);
        SignIn.as(vic);
        // A notification opens the scene's chat; The Know has already geocoded its address.
        SignIn.scene(s.id).geoCodedAddress = "600 Congress Ave, Austin, 78701";
        final SceneActivity activity = open(SceneInfoCell.SceneContentType.CHAT);

        waitFor(() -> activity.findViewById(R.id.scene_title_bar_joinFleeBtn).isEnabled());
        assertEquals("Sunset Rooftop Jam on...", text(activity, R.id.sceneNameTextView));
        assertEquals("600 Congress Ave, Austin, 78701", text(activity, R.id.addressTextView));
        assertEquals("(1.0mi)", text(activity, R.id.distanceTextView));
        assertEquals("2", text(activity, R.id.leftIconTextView));
        assertEquals("1", text(activity, R.id.centerIconTextView));
        assertEquals("1", text(activity, R.id.rightIconTextView));
        final ImageView icon = (ImageView) activity.findViewById(R.id.iconImageView);
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 40);
        assertTrue(content(activity) instanceof SceneChatContentFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_tabbar).isHidden());

        activity.findViewById(R.id.centerIconTextView).performClick();
        idle();
        assertTrue(content(activity) instanceof ScenePhotoContentFragment);
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_tabbar).isHidden());
        activity.findViewById(R.id.rightIconTextView).performClick();
        idle();
        assertTrue(content(activity) instanceof SceneUserListContentFragment);
        activity.findViewById(R.id.rootLayout).performClick();
        idle();
        assertTrue(content(activity) instanceof SceneInfoContentFragment);
        activity.findViewById(R.id.leftIconTextView).performClick();
        idle();
        assertTrue(content(activity) instanceof SceneChatContentFragment);
    }

    @Test
    public void joinsAndLeavesWithTheTitleBarButton() {
        StubServer.User olga = server.addUser("join_olga", "", "join_olga@example.com");
        StubServer.User jo = server.addUser("join_jo", "", "join_jo@example.com");
        StubServer.Scene s = server.addScene(olga, "Porch Pickers", 30.27, -97.74, false);
        SignIn.as(jo);
        SignIn.scene(s.id);
        final SceneActivity activity = open(SceneInfoCell.SceneContentType.INFO);
        final CustomToggleImageButton join = (CustomToggleImageButton) activity.findViewById(R.id.scene_title_bar_joinFleeBtn);
        waitFor(() -> join.isEnabled());
        assertTrue(join.getIsSelected());
        assertEquals("1", text(activity, R.id.rightIconTextView));

        join.performClick();
        waitFor(() -> "2".equals(text(activity, R.id.rightIconTextView)));
        assertTrue(s.members.contains(jo.id));
        assertFalse(join.getIsSelected());

        join.performClick();
        waitFor(() -> "1".equals(text(activity, R.id.rightIconTextView)));
        assertFalse(s.members.contains(jo.id));
        assertTrue(join.getIsSelected());
    }

    /** A place made the way Create Scene makes one (Google details, then the server), handed to the scene screen. */
    private static YoPlace placeFromGoogle(String reference) {
        Place google = new Place();
        google.reference = reference;
        PlaceManager.getInstance().currentPlace = null;
        PlaceManager.getInstance().createPlace(google);
        waitFor(() -> PlaceManager.getInstance().currentPlace != null);
        SceneManager.sceneToDisplay = PlaceManager.getInstance().currentPlace;
        return PlaceManager.getInstance().currentPlace;
    }

    /** The place info rows as the list draws them: title, content, and whether an edit button shows. */
    private static String infoRows(SceneActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.place_info_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            describe(list.getAdapter().getView(i, null, list), rows);
            rows.append('\n');
        }
        return rows.substring(2).replace("\n: ", "\n");
    }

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
        ListView list = (ListView) activity.findViewById(R.id.place_info_list);
        for (View v : list.getChildAt(row).getTouchables()) if (v instanceof CustomImageButton) v.performClick();
        typeIntoEditDialog(value);
    }

    private static void typeIntoEditDialog(String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_yoddle_editText)).setText(value);
        dialog.findViewById(R.id.dialog_edit_yoddle_positiveBtn).performClick();
    }

    @Test
    public void showsAndEditsAPlacesInfoAndGivesDirections() {
        final StubServer.User sally = server.addUser("info_sally", "", "info_sally@example.com");
        sally.salesman = true;
        deviceAt(30.2672, -97.7431);
        SignIn.as(sally);
        YoPlace place = placeFromGoogle("REF-BEAN-ORBIT");
        final StubServer.Place stored = server.place(place.google_place_id);
        final SceneActivity activity = open(SceneInfoCell.SceneContentType.INFO);
        idle();
        assertEquals("Place Description: " + stored.description + " [edit]\nHours: " + stored.hours + " [edit]\n"
                + "Phone #: (512) 555-0101 [edit]\nWebsite: http://beanorbit.example.com [edit]\n", infoRows(activity));

        editInfoRow(activity, 1, "Daily 6am-8pm");
        waitFor(() -> stored.hours.equals("Daily 6am-8pm"));
        idle();
        assertTrue(infoRows(activity).contains("Hours: Daily 6am-8pm [edit]"));

        activity.findViewById(R.id.scene_info_content_getDirectionBtn).performClick();
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("https://maps.google.com/maps?saddr=30.2672,-97.7431&daddr=" + place.latitude + "," + place.longitude,
                maps.getDataString());

        // The place's icon, from the camera and then from the gallery.
        final StubServer.Scene scene = server.scene(place.scene_id);
        SceneInfoCell cell = (SceneInfoCell) activity.findViewById(R.id.sceneInfoCell);
        activity.findViewById(R.id.editIconImageButton).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        picture(cell.newImageUri, 64, 48);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> scene.profileImage.length() > 0 && server.image(scene.profileImage) != null);
        String fromCamera = scene.profileImage;
        activity.findViewById(R.id.editIconImageButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture(null, 32, 32)));
        waitFor(() -> !scene.profileImage.equals(fromCamera) && server.image(scene.profileImage) != null);
    }

    /** A picture the gallery or camera app leaves behind at the Uri (a new one when null). */
    static Uri picture(Uri uri, int width, int height) {
        final Uri at = uri != null ? uri : Uri.parse("content://media/external/images/media/" + (900 + width));
        final byte[] bytes = png(width, height);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(at, () -> new ByteArrayInputStream(bytes));
        return at;
    }

    @Test
    public void aSalesmanAddsASponsorWhoThenEditsThePlace() {
        StubServer.User sal = server.addUser("spon_sal", "", "spon_sal@example.com");
        sal.salesman = true;
        StubServer.User spence = server.addUser("spon_spence", "", "spon_spence@example.com");
        SignIn.as(sal);
        YoPlace place = placeFromGoogle("REF-COPPER-KETTLE");
        final StubServer.Place stored = server.place(place.google_place_id);
        SceneActivity activity = open(SceneInfoCell.SceneContentType.INFO);
        Button addSponsor = (Button) activity.findViewById(R.id.scene_activity_addSponsorBtn);
        assertEquals(View.VISIBLE, addSponsor.getVisibility());

        addSponsor(addSponsor, "nobody@example.com");
        waitFor(() -> ShadowToast.showedToast("No user with the email or username nobody@example.com"));
        addSponsor(addSponsor, "not-an-email");
        assertEquals("Not a valid email. Please try again!", ShadowToast.getTextOfLatestToast());
        assertTrue(stored.sponsors.isEmpty());
        addSponsor(addSponsor, "spon_spence@example.com");
        waitFor(() -> stored.sponsored);
        assertTrue(ShadowToast.showedToast("Added Sponsor spon_spence@example.com"));
        assertEquals(spence.id, stored.sponsors.get(0).userId);

        SignIn.out();
        SignIn.as(spence);
        SignIn.scene(place.scene_id);
        activity = open(SceneInfoCell.SceneContentType.INFO);
        idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.scene_activity_addSponsorBtn).getVisibility());
        editInfoRow(activity, 0, "Pie all day");
        waitFor(() -> stored.description.equals("Pie all day"));
    }

    private static void addSponsor(Button button, String email) {
        button.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        typeIntoEditDialog(email);
    }

    private static int chatRows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** The chat row as the list draws it. */
    private static View chatRow(ListView list, int index) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static String chatMessage(ListView list, int index) {
        return ((TextView) chatRow(list, index).findViewById(R.id.cell_chat_messageEditText)).getText().toString();
    }

    @Test
    public void chatsPullsOlderTagsMembersAttachesPicturesAndDeletes() {
        StubServer.User olga = server.addUser("chat_olga", "", "chat_olga@example.com");
        StubServer.User vic = server.addUser("chat_vic", "", "chat_vic@example.com");
        final StubServer.Scene s = server.addScene(olga, "Chat Corner", 30.27, -97.74, false);
        server.subscribe(vic.id, s);
        for (int i = 0; i < 32; i++) server.addChat(s, olga, "old " + i, now() - 7200 + i);
        SignIn.as(vic);
        SignIn.scene(s.id);
        final SceneActivity activity = open(SceneInfoCell.SceneContentType.CHAT);
        final ListView list = (ListView) activity.findViewById(R.id.chat_list_view);
        waitFor(() -> chatRows(list) == 30);
        assertEquals("old 2", chatMessage(list, 0));

        // Pulling the list down loads the older page.
        long t = SystemClock.uptimeMillis();
        int[] ys = {10, 40, 100, 700, 700};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, action, 50, ys[i], 0));
        }
        waitFor(() -> chatRows(list) == 32);
        assertEquals("old 0", chatMessage(list, 0));

        // Another member's message arrives with the periodic fetch.
        server.addChat(s, olga, "Anyone here?", now() - 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        waitFor(() -> chatRows(list) == 33);
        assertEquals("Anyone here?", chatMessage(list, 32));

        activity.findViewById(R.id.chat_send).performClick();
        assertEquals("You are trying to send a chat with no message. Please type a message and try again!",
                ShadowToast.getTextOfLatestToast());

        // "@" offers the scene's members; the chosen one is tagged and notified.
        final MultiAutoCompleteTextView input = (MultiAutoCompleteTextView) activity.findViewById(R.id.chat_textview);
        input.requestFocus();
        shadowOf(activity).setCurrentFocus(input); // Robolectric's activity reports focus only when told
        input.append("@chat_o");
        waitFor(() -> input.getAdapter().getCount() == 1);
        assertEquals("chat_olga", ((User) input.getAdapter().getItem(0)).username);
        // Robolectric reports the window as gone, so the widget leaves the list for the test to show.
        input.showDropDown();
        input.onCommitCompletion(new CompletionInfo(0, 0, null));
        input.append("see you there");
        assertEquals("@chat_olga see you there", input.getText().toString());
        activity.findViewById(R.id.chat_send).performClick();
        assertEquals(34, chatRows(list));
        assertEquals("@chat_olga see you there", chatMessage(list, 33));
        waitFor(() -> s.chats.size() == 34);
        assertEquals("@chat_olga see you there", s.chats.get(33).message);
        assertEquals(StubServer.TAGGED_IN_SCENE, server.notifications(olga.id).get(0).type);

        // A picture from the gallery, then one from the camera, each sent on its own.
        ImageView preview = (ImageView) activity.findViewById(R.id.chat_preview_image);
        activity.findViewById(R.id.chat_photo).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture(null, 48, 36)));
        assertEquals(View.VISIBLE, preview.getVisibility());
        activity.findViewById(R.id.chat_send).performClick();
        waitFor(() -> s.chats.size() == 35 && server.image(s.chats.get(34).imagePath) != null);
        activity.findViewById(R.id.chat_photo).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        picture(SceneChatContentFragment.newChatImageUri, 36, 48);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        activity.findViewById(R.id.chat_send).performClick();
        waitFor(() -> s.chats.size() == 36 && server.image(s.chats.get(35).imagePath) != null);
        waitFor(() -> chatRows(list) == 36);
        assertEquals(View.VISIBLE, chatRow(list, 35).findViewById(R.id.cell_chat_postedImageView).getVisibility());

        // The sender deletes their own message; others' messages offer no delete.
        assertEquals(View.GONE, chatRow(list, 32).findViewById(R.id.cell_chat_cancelBtn).getVisibility());
        View mine = chatRow(list, 33).findViewById(R.id.cell_chat_cancelBtn);
        assertEquals(View.VISIBLE, mine.getVisibility());
        mine.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yoddle_positiveBtn).performClick();
        // The list reloads the newest page without it.
        waitFor(() -> s.chats.size() == 35 && chatRows(list) == 30);
        assertEquals("Anyone here?", chatMessage(list, 27));
        assertEquals("", chatMessage(list, 28));
    }

    /** Presses a button of the alert dialog showing. */
    static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
