package com.fennenia.yoddle.cells;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevan.lib.ImageLoader;
import com.drarevan.lib.ImageUploader;
import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.InternetConnectedAgent;
import com.squareup.picasso.Picasso;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.ZoomImageViewActivity;
import com.fennenia.yoddle.activities.scenes.SceneActivity;
import com.fennenia.yoddle.clients.UpdateSceneClient;
import com.fennenia.yoddle.fragments.NotificationBadgeFragment;
import com.fennenia.yoddle.helpers.CircleTransform;
import com.fennenia.yoddle.managers.MyLocationManager;
import com.fennenia.yoddle.managers.PlaceManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.YoPlace;
import com.fennenia.yoddle.util.BadgeNotification;
import com.fennenia.yoddle.util.GetAddressTask;
import com.fennenia.yoddle.util.TicketButtonBar;

/**
 * Displays a item that contains either a Scene or a YoPlace
 */
public class SceneInfoCell extends BaseInfoCell implements View.OnClickListener, TicketButtonBar.TicketButtonBarClickListener
{
    /**
     * Names this long or longer are cut to MAX_SCENE_NAME_LENGTH - 3 characters plus "...". A
     * 30-character name becomes 21 characters + "..." = 24 characters.
     */
    private final static int MAX_SCENE_NAME_LENGTH = 24;

    private Context context;

    public enum SceneInfoStyle {
        DEFAULT,
        PRIVATE,
        PLACE,
        SPONSORED
    }

    public enum SceneContentType {
        INFO,
        CHAT,
        PHOTOS,
        USERS
    }

    // Request codes passed to startActivityForResult
    public static final int CAPTURE_IMAGE_CAMERA_REQUEST = 3001;
    /**
     * startActivityForResult is called on parentActivity, so the results arrive in that activity's
     * onActivityResult. It must match on these codes.
     */
    public static final int CAPTURE_IMAGE_GALLERY_REQUEST = 4001;

    private LinearLayout rootLayout;
    private ImageButton editIconImageButton;
    private ImageView iconImageView;
    private TextView sceneNameTextView;
    private TextView sponsorTextView;
    private TextView addressTextView;
    private TextView distanceTextView;
    private BadgeNotification chatBadge;
    public TicketButtonBar ticketButtonBar;
    private Scene sceneToDisplay;
    /**
     * This initializer runs after baseInit. It is changed by clicks, setInfo and
     * setSceneContentType.
     */
    private SceneContentType sceneContentType = SceneContentType.INFO;
    private SceneContentTypeChangedListener sceneContentTypeChangedListener;
    private SceneInfoStyle sceneInfoStyle = SceneInfoStyle.DEFAULT;
    private GetAddressTask getAddressTask;
    /**
     * Thumbnail path of the last server image loaded. It is not cleared when a scene has no
     * profile_image.
     */
    private String sceneIconImagePath;
    private boolean isInteractiveCell;

    /**
     * Null until the camera is chosen. It is replaced on each camera request. It is public because
     * the camera writes the picture to this URI rather than into the result intent.
     */
    public Uri newImageUri;

    public SceneInfoCell(Context context) {
        super(context);
    }

    public SceneInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SceneInfoCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Method for setting the initial scene data. Any call to setSceneToDisplay will replace the set data
     * @param sceneToDisplay The scene to set.
     * @param sceneInfoStyle Should either be SceneInfoStyle.DEFAULT, SceneInfoStyle.PRIVATE, SceneInfoStyle.PLACE, or SceneInfoStyle.SPONSORED
     * @param isInteractiveCell Whether the cell is interactive; also enables the ticket bar toggle lines.
     */
    public void setInfo(Scene sceneToDisplay, SceneInfoStyle sceneInfoStyle, boolean isInteractiveCell) {
        this.sceneToDisplay = sceneToDisplay;
        this.sceneInfoStyle = sceneInfoStyle;
        this.isInteractiveCell = isInteractiveCell;
        // The toggle lines must be applied here. When baseInit configured the bar,
        // isInteractiveCell was still false.
        this.ticketButtonBar.setToggleLinesEnabled(isInteractiveCell);
        refreshUI();
    }


    /**
     * Should be used to change the scene or YoPlace displayed
     * @param sceneToDisplay The scene or YoPlace to display.
     */
    public void setSceneToDisplay(Scene sceneToDisplay) {
        this.sceneToDisplay = sceneToDisplay;
        refreshUI();

    }


    /**
     * Should be used to set the scene content type
     * @param sceneContentType The scene content type. Should be: SceneContentType.INFO, SceneContentType.CHAT, SceneContentType.PHOTOS, or SceneContentType.USERS
     */
    public void setSceneContentType(SceneContentType sceneContentType) {
        // Only redraws. The content type listener is not notified.
        this.sceneContentType = sceneContentType;
        refreshUI();
    }


    /**
     * Should be used to set the scene info style
     * @param sceneInfoStyle The scene info style. Should be: SceneInfoStyle.DEFAULT, SceneInfoStyle.PRIVATE, SceneInfoStyle.PLACE, or SceneInfoStyle.SPONSORED
     */
    public void setSceneInfoStyle(SceneInfoStyle sceneInfoStyle) {
        this.sceneInfoStyle = sceneInfoStyle;
        refreshUI();
    }


    /**
     * Sets the scene content type changed listener
     * @param sceneContentTypeChangedListener The listener.
     */
    public void setSceneContentTypeChangedListener(SceneContentTypeChangedListener sceneContentTypeChangedListener) {
        this.sceneContentTypeChangedListener = sceneContentTypeChangedListener;
    }


    /**
     * Sets whether the cell is interactive.
     * @param isInteractiveCell Whether the cell is interactive; also enables the ticket bar toggle lines.
     */
    public void setIsInteractiveCell(boolean isInteractiveCell) {
        this.isInteractiveCell = isInteractiveCell;
        // No refreshUI here. The toggle line setting takes effect on the bar directly.
        this.ticketButtonBar.setToggleLinesEnabled(isInteractiveCell);
    }


    /**
     * Saves an image to the server and updates the scene or place profile image.
     * @param image The image to save.
     */
    public void setSceneIconFromCameraOrGallery(Bitmap image) {

        // Nothing is uploaded while offline or with no scene set.
        if (InternetConnectedAgent.isConnectedToInternetWithNotification(context) && sceneToDisplay != null) {

            try {
                String serverImageID = ImageUploader.getInstance().saveImageToServer(image, UserManager.getInstance().currentUser.user_id);

                // The server reply comes back through updateSceneClient. That replaces
                // sceneToDisplay and redraws the whole cell.
                updateSceneClient.updateSceneProfileImage(sceneToDisplay.scene_id, serverImageID);

                // The local bitmap is shown only after the upload and the update call both
                // returned without throwing. Any exception leaves the old icon.
                iconImageView.setImageBitmap(image);
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    @Override
    protected void baseInit(Context context) {

        // Stored here rather than in a field initializer, which would run after this method.
        this.context = context;

        View cell = LayoutInflater.from(context).inflate(R.layout.cell_scene_info, this, true);

        // Setup the components
        // RootLayout
        rootLayout = findViewById(R.id.rootLayout);

        // Scene info
        sponsorTextView = cell.findViewById(R.id.sponsorTextView);
        editIconImageButton = cell.findViewById(R.id.editIconImageButton);
        iconImageView = cell.findViewById(R.id.iconImageView);
        sceneNameTextView = cell.findViewById(R.id.sceneNameTextView);
        chatBadge = cell.findViewById(R.id.badgeNotification);
        addressTextView = cell.findViewById(R.id.addressTextView);
        distanceTextView = cell.findViewById(R.id.distanceTextView);

        // Ticket buttons
        ticketButtonBar = cell.findViewById(R.id.ticketButtonBar);
        ticketButtonBar.setTicketType(TicketButtonBar.TicketType.SCENE);
        // isInteractiveCell is always false at this point because this runs during construction.
        // setInfo and setIsInteractiveCell apply the real value.
        ticketButtonBar.setToggleLinesEnabled(isInteractiveCell);
        ticketButtonBar.setTicketButtonBarClickListener(this);

        // Setup onClick listeners
        rootLayout.setOnClickListener(this);
        editIconImageButton.setOnClickListener(this);
        // One listener for all three views. onClick tells them apart by identity.
        iconImageView.setOnClickListener(this);

    }

    @Override
    public void refreshUI() {
        // With no scene, nothing is redrawn and the views keep their previous contents.
        if (sceneToDisplay != null) {

            // Set the scene image
            if(sceneToDisplay.isPrivate)
            {
                // Private scenes get a circular crop. Public ones load the image uncropped.
                if (sceneToDisplay.profile_image != null && !sceneToDisplay.profile_image.equals(""))
                {
                    sceneIconImagePath = ImageLoader.getImageThumbnailPath(sceneToDisplay.profile_image);
                    Picasso.with(context).load("http://203.0.113.10/Yoddle/" + sceneIconImagePath).placeholder(R.drawable.icon_user_placeholder).transform(new CircleTransform()).into(iconImageView);
                } else {
                    Picasso.with(context).load(R.drawable.icon_user_placeholder).placeholder(R.drawable.icon_user_placeholder).transform(new CircleTransform()).into(iconImageView);
                }
            } else {
                if (sceneToDisplay.profile_image != null && !sceneToDisplay.profile_image.equals("")) {
                    sceneIconImagePath = ImageLoader.getImageThumbnailPath(sceneToDisplay.profile_image);
                    Picasso.with(context).load("http://203.0.113.10/Yoddle/" + sceneIconImagePath).placeholder(R.drawable.icon_user_placeholder).into(iconImageView);
                } else {
                    Picasso.with(context).load(R.drawable.icon_user_placeholder).placeholder(R.drawable.icon_user_placeholder).into(iconImageView);
                }
            }

            String sceneName = sceneToDisplay.name;
            // A name of exactly 24 characters is also shortened, because the test is >=.
            if (sceneName.length() >= MAX_SCENE_NAME_LENGTH) {
                sceneName = sceneName.substring(0, MAX_SCENE_NAME_LENGTH - 3);
                sceneName += "...";
            }

            //  Set the scene title
            sceneNameTextView.setText(sceneName);

            //  If this is a sponsored place, display the sponsor text
            sponsorTextView.setVisibility(View.GONE);
            // The cast only happens when the object really is a YoPlace. isPlace() alone does not
            // guarantee it.
            if (sceneToDisplay.isPlace() && sceneToDisplay instanceof YoPlace) {

                YoPlace sceneToDisplayAsPlace = (YoPlace) sceneToDisplay;

                // If this is a sponsored place, then set the proper text
                if (sceneToDisplayAsPlace.is_sponsored) {
                    sponsorTextView.setText(sceneToDisplayAsPlace.deal_text);
                    sponsorTextView.setVisibility(View.VISIBLE);
                }
            }

            // Update the scene address location
            if (sceneToDisplay.isPrivate) {
                //  Hide the private scene address and distance
                distanceTextView.setText("");
                addressTextView.setText("");

            } else {

                //  Calculate and set the distance from this scene
                double distanceInMiles = 0;
                Location myCurrentLocation = MyLocationManager.getInstance().getMyLocation();
                if (myCurrentLocation != null) {
                    // distanceTo returns meters, and 1609.340 meters make one mile. For example,
                    // 3218.68 m gives 2.0 mi. Without a known location the text reads "(0.0mi)".
                    distanceInMiles = sceneToDisplay.getItemLocation().distanceTo(myCurrentLocation) / 1609.340;
                }

                // String.format uses the default locale, so some locales show a comma as the
                // decimal mark.
                distanceTextView.setText(String.format("(%.1fmi)", distanceInMiles));

                //  Set the address
                setupSceneAddress();
            }

            // Update the edit link for owners
            if (sceneToDisplay.isPlace() && PlaceManager.getInstance().canUserEditPlace((YoPlace) sceneToDisplay) && parentActivity instanceof SceneActivity) {

                editIconImageButton.setVisibility(View.VISIBLE);

            } else {

                editIconImageButton.setVisibility(View.GONE);

            }

            // Update the chat notification badge
            if (sceneToDisplay.message_notification_count > 0) {

                // The badge is bound to this scene's id each refresh, so a reused cell does not
                // count another scene's chats.
                chatBadge.setArguments(NotificationBadgeFragment.NotificationBadgeType.NOTIFICATION_BADGE_TYPE_SCENE_CHATS, sceneToDisplay.scene_id);
                chatBadge.setInitialNumber(sceneToDisplay.message_notification_count);

                chatBadge.setBackgroundResource(R.drawable.bg_icon_sponsored_update);
                chatBadge.setVisibility(View.VISIBLE);

            } else {

                chatBadge.setVisibility(View.GONE);

            }


            // Setup the various views based on the scene info style
            switch (sceneInfoStyle) {

                // sceneInfoStyle must not be null. A switch on a null enum throws
                // NullPointerException.
                case DEFAULT:

                    // Setup the title
                    sceneNameTextView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icon_user_orange,
                            0,
                            0,
                            0
                    );

                    sceneNameTextView.setTextColor(
                            context.getResources().getColor(R.color.yoddle_orange)
                    );


                    // Setup the ticket button bar
                    ticketButtonBar.setTicketType(TicketButtonBar.TicketType.SCENE);

                    break;

                case PLACE:

                    // Setup the title
                    sceneNameTextView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icon_place_orange,
                            0,
                            0,
                            0
                    );

                    sceneNameTextView.setTextColor(
                            context.getResources().getColor(R.color.yoddle_orange)
                    );


                    // Setup the ticket button bar
                    ticketButtonBar.setTicketType(TicketButtonBar.TicketType.SCENE);

                    break;

                case PRIVATE:

                    // Setup the title
                    sceneNameTextView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icon_private,
                            0,
                            0,
                            0
                    );

                    sceneNameTextView.setTextColor(
                            context.getResources().getColor(R.color.yoddle_orange)
                    );


                    // Setup the ticket button bar
                    ticketButtonBar.setTicketType(TicketButtonBar.TicketType.SCENE);

                    break;

                case SPONSORED:

                    // Setup the title
                    sceneNameTextView.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            0,
                            0
                    );

                    sceneNameTextView.setTextColor(
                            context.getResources().getColor(R.color.yoddle_green)
                    );


                    // Setup the ticket button bar
                    ticketButtonBar.setTicketType(TicketButtonBar.TicketType.SPONSORED_SCENE);

                    break;
            }

            // Runs after the switch, so the bar redraws with the ticket type just chosen. The
            // counts are set afterwards.
            ticketButtonBar.refreshUI();

            // Update the number of messages, photos, and users available for this scene
            ticketButtonBar.setText(Integer.toString(sceneToDisplay.message_count), TicketButtonBar.TextPosition.LEFT);
            ticketButtonBar.setText(Integer.toString(sceneToDisplay.photo_count), TicketButtonBar.TextPosition.CENTER);
            ticketButtonBar.setText(Integer.toString(sceneToDisplay.user_count), TicketButtonBar.TextPosition.RIGHT);
        }
    }

    private void setupSceneAddress() {
        if (sceneToDisplay != null) {
            if (sceneToDisplay.isPrivate ) {
                addressTextView.setText("");

            } else if (sceneToDisplay.geoCodedAddress != null ) {
                addressTextView.setText(sceneToDisplay.geoCodedAddress);

            } else if (Geocoder.isPresent() && !(sceneToDisplay.geoCodedAddress != null)) {

                // Cancels any lookup started for a scene shown earlier. One that finishes anyway
                // (after a private or already geocoded scene) only stores its scene's address.
                if (getAddressTask != null) {
                    getAddressTask.cancel(true);
                    getAddressTask = null;
                }

                // Captured so the callback updates the scene the lookup was started for, even if
                // sceneToDisplay changes meanwhile; the address view only while it shows that scene.
                final Scene scene = sceneToDisplay;
                Location sceneLocation = GetAddressTask.latLngToLocation(scene.latitude, scene.longitude);
                getAddressTask = new GetAddressTask(MyApp.getContext(), new GetAddressTask.GetAddressTaskListener() {
                    @Override
                    public void retrievedAddress(Address address) {
                        // Cleared first, so a later setupSceneAddress does not cancel a task that
                        // has already finished.
                        getAddressTask = null;
                        if (address != null) {
                            String sceneAddress = GetAddressTask.getFormattedAddress(address);
                            // Checked again because another cell may have geocoded the same scene
                            // while this lookup ran. The first stored address wins.
                            if (scene != null && !(scene.geoCodedAddress != null)) {
                                //  Assign the new address to this scene
                                scene.geoCodedAddress = sceneAddress;

                                //  Set the new address, unless this cell shows another scene by now
                                if (scene == sceneToDisplay) {
                                    addressTextView.setText(sceneAddress);
                                }
                            }
                        } else {
                            // On failure the address text is left as it was, and the scene stays
                            // uncached so a later refresh tries again.
                            Log.w(TAG, "Failed to retrieve address");
                        }
                    }
                });
                // The thread pool lets several cells geocode at once. Plain execute() would run
                // AsyncTasks one after another.
                getAddressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sceneLocation);
            }
        }
    }


    private void chooseImageFromCamera() {
        if (parentActivity != null) {

            ContentValues values = new ContentValues();
            // An empty ContentValues creates a new MediaStore image entry. The camera fills it in.
            newImageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, newImageUri);
            parentActivity.startActivityForResult(intent,CAPTURE_IMAGE_CAMERA_REQUEST);

        } else {

            Log.w(TAG, "ParentActivity was null. Could not display image choose dialog");

        }
    }

    private void chooseImageFromPhotoGallery() {
        if (parentActivity != null) {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            parentActivity.startActivityForResult(galleryIntent,CAPTURE_IMAGE_GALLERY_REQUEST);
        } else {
            Log.w(TAG, "ParentActivity was null. Could not display image choose dialog");
        }
    }


    @Override
    public void onClick(View v) {

        if (v == rootLayout) {

            onCellClicked(v);

        } else if (v == editIconImageButton) {

            onEditIconImageButtonClicked(v);

        } else if (v == iconImageView) {

            onIconImageButtonClicked(v);

        }
    }


    private void onCellClicked(View v) {

        // Interactive cells go back to the info view with no ticket button selected. Other cells
        // jump straight to chat with the left button selected.
        if (isInteractiveCell) {
            sceneContentType = SceneContentType.INFO;
            ticketButtonBar.setSelectionState(TicketButtonBar.SelectionState.NONE);
        } else {

            sceneContentType = SceneContentType.CHAT;
            ticketButtonBar.setSelectionState(TicketButtonBar.SelectionState.LEFT);

        }

        // Alert listeners
        if (sceneContentTypeChangedListener != null) {
            // Notified on every cell click, even when the content type did not change.
            sceneContentTypeChangedListener.onSceneContentTypeChanged(sceneContentType, sceneToDisplay);
        }

    }

    private void onEditIconImageButtonClicked(View v) {

        // Both choosers need startActivityForResult, so the dialog is not shown without an
        // activity.
        if (parentActivity == null) {
            Log.w(TAG, "ParentActivity was null. Could not display image chooser dialog");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Select a Photo")
                .setCancelable(true)
                .setPositiveButton("Photo Gallery", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is closed before the chooser activity starts.
                        dialog.cancel();
                        chooseImageFromPhotoGallery();

                    }
                })
                .setNegativeButton("Camera", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        chooseImageFromCamera();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    private void onIconImageButtonClicked(View v) {

        if ( (sceneToDisplay != null) && (sceneToDisplay.profile_image != null) && !sceneToDisplay.profile_image.isEmpty() ) {
            // The icon opens in the zoom view only when the current scene has its own image. This
            // keeps a path left from an earlier scene from being shown.
            if (sceneIconImagePath != null) {
                Intent intent = new Intent(MyApp.getContext(), ZoomImageViewActivity.class);
                intent.putExtra("PINCH_IMAGE_PATH", sceneIconImagePath);
                context.startActivity(intent);
            }
        }

    }

    @Override
    public void onTicketBarButtonClicked(TicketButtonBar.SelectionState selectionChoice) {

        // Determine the new content type
        SceneContentType newSceneContentType = null;
        // NONE or any other selection leaves the value null and is ignored.
        switch (selectionChoice) {

            case LEFT:
                newSceneContentType = SceneContentType.CHAT;
                break;

            case CENTER:
                newSceneContentType = SceneContentType.PHOTOS;
                break;

            case RIGHT:
                newSceneContentType = SceneContentType.USERS;
                break;

        }

        // Alert listeners if the scene type changed
        if (newSceneContentType != null && newSceneContentType != sceneContentType) {
            sceneContentType = newSceneContentType;

            if (sceneContentTypeChangedListener != null) {
                sceneContentTypeChangedListener.onSceneContentTypeChanged(sceneContentType, sceneToDisplay);
            }
        }
    }

    /**
     * Initialized after baseInit has run, so baseInit must not use it.
     */
    private final UpdateSceneClient updateSceneClient  = new UpdateSceneClient(new BaseClient.ClientListener<Scene>() {
        @Override
        public void didExecuteWithResult(Scene result) {
            // The scene returned by the server replaces the displayed one and triggers a full
            // refresh.
            setSceneToDisplay(result);
        }

        @Override
        public void didFail(String errorMessage) {
            // getClass() here is the anonymous listener's class, not SceneInfoCell.
            Log.w(getClass().getSimpleName(), errorMessage);
        }
    });


    public interface SceneContentTypeChangedListener {
        /**
         * Implement this method to be notified of when the scene content type has been changed
         * @param newSceneContentType The new scene content type. Should be: SceneContentType.INFO, SceneContentType.CHAT, SceneContentType.PHOTOS, or SceneContentType.USERS
         * @param scene The scene that the cell represents
         */
        public void onSceneContentTypeChanged(SceneContentType newSceneContentType, Scene scene);
    }
}
