/*
 * Shows one user's profile as a cell. The cell has an avatar, a username, a quoted status and a
 * three-slot button bar holding scene, photo and friend (or mutual-friend) counts. The setters
 * store state and call refreshUI, which repaints everything from userToDisplay and shows or hides
 * the edit controls by profile style. Taps on the cell or bar change userContentType and notify
 * the listener. The avatar and edit buttons open a zoom view, a status dialog or camera/gallery
 * pickers through parentActivity. A receiver registered in baseInit keeps the mutual-friend count
 * current until unregisterBroadcastReceivers is called.
 */
package com.fennenia.yoddle.cells;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevan.lib.ImageLoader;
import com.drarevan.lib.ImageUploader;
import com.drarevan.lib.network.InternetConnectedAgent;
import com.drarevan.lib.ui.CustomImageButton;
import com.squareup.picasso.Picasso;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.ZoomImageViewActivity;
import com.fennenia.yoddle.activities.main.YofileActivity;
import com.fennenia.yoddle.dialogs.YoddleEditDialog;
import com.fennenia.yoddle.listeners.YoddleEditDialogListener;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.User;
import com.fennenia.yoddle.util.TicketButtonBar;
import com.fennenia.yoddle.util.TicketButtonBar.SelectionState;
import com.fennenia.yoddle.util.TicketButtonBar.TextPosition;
import com.fennenia.yoddle.util.TicketButtonBar.TicketType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileCell extends BaseInfoCell implements View.OnClickListener, TicketButtonBar.TicketButtonBarClickListener, YoddleEditDialogListener {
	// Constants
	public static final int CAPTURE_IMAGE_CAMERA_REQUEST = 1001;
	/**
	 * Request codes handed to startActivityForResult by the two pickers. The host activity must
	 * match these values in its result handling so the picked image can be passed back through
	 * setYofileImageFromCameraOrGallery.
	 */
	public static final int CAPTURE_IMAGE_GALLERY_REQUEST = 2001;

	/**
	 * Only OWNER enables the avatar tap and shows both edit buttons. NO_FRIEND puts the
	 * mutual-friend count in the right slot instead of the friend count.
	 */
	public enum UserProfileStyle { OWNER, FRIEND, NO_FRIEND };
	/**
	 * INFO is chosen by tapping the cell. SCENES, PHOTOS and FRIENDS map to the bar's LEFT, CENTER
	 * and RIGHT slots.
	 */
	public enum UserContentType { INFO, SCENES, PHOTOS, FRIENDS };

    /**
     * Saved in baseInit and used for image loading, dialogs, receiver registration and starting
     * activities.
     */
    private Context context;

    /**
     * Set by chooseImageFromCamera to an empty MediaStore entry that the camera writes into. The
     * host reads it after the camera result returns.
     */
    public Uri newImageUri;

////////////////////////  Instance Variables  //////////////////////////////
    
	private User userToDisplay;
	/**
	 * Stays OWNER until setInfo or setUserProfileStyle changes it.
	 */
	private UserProfileStyle userProfileStyle = UserProfileStyle.OWNER;
	/**
	 * Starts as null, so the first cell tap or bar selection always counts as a change.
	 */
	private UserContentType userContentType;
	/**
	 * Enables the bar's toggle lines. When false, every cell tap re-sends INFO to the listener.
	 */
	private boolean isInteractiveCell;
    /**
     * Holds the thumbnail path from the last refreshUI that found an image. onUserIconClicked
     * checks the current profile image before using it.
     */
    private String userIconImagePath;

	// Listeners
	private UserContentTypeChangedListener userContentTypeChangedListener;

	// User Interface
	private Button cellButton;
	private TextView usernameTextView;
	private TextView statusTextView;
	private ImageView userIconImageView;
	private CustomImageButton editIconBtn;
	private CustomImageButton editStatusBtn;
    public TicketButtonBar ticketButtonBar;

////////////////////////  Constructors  ///////////////////////////
	
	public UserProfileCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UserProfileCell(Context context) {
		super(context);
	}
	
	public UserProfileCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Sets all three values and then repaints once, instead of repainting once per setter.
	 */
	public void setInfo(User userToDisplay, UserProfileStyle userProfileStyle, boolean isInteractiveCell) {
		this.userToDisplay = userToDisplay;
		this.userProfileStyle = userProfileStyle;
		this.isInteractiveCell = isInteractiveCell;

		// Must be repeated here because baseInit configured the bar while this flag still had its
		// default value of false.
		this.ticketButtonBar.setToggleLinesEnabled(isInteractiveCell);
		
		refreshUI();
	}

	public void setUserToDisplay(User userToDisplay) {
		this.userToDisplay = userToDisplay;

		refreshUI();
	}

	public void setUserProfileStyle(UserProfileStyle userProfileStyle) {
		this.userProfileStyle = userProfileStyle;
		
		refreshUI();
	}
	
	/**
	 * No repaint is needed, since only the bar's toggle lines depend on this flag.
	 */
	public void setIsInteractiveCell(boolean isInteractiveCell) {
		this.isInteractiveCell = isInteractiveCell;

		this.ticketButtonBar.setToggleLinesEnabled(isInteractiveCell);
	}
	
	public void setUserContentTypeChangedListener(UserContentTypeChangedListener userContentTypeChangedListener) {
		this.userContentTypeChangedListener = userContentTypeChangedListener;
	}
    
////////////////////////  Overridden Methods  ///////////////////////////

	@Override
	protected void baseInit(Context context) {
        this.context = context;

		// Inflating with attach set to true adds the layout as this cell's child, so the id
		// lookups below search inside this cell.
		View view = LayoutInflater.from(context).inflate(R.layout.cell_user_profile, this, true);

		usernameTextView = view.findViewById(R.id.user_profile_cell_usernameTextView);
		statusTextView = view.findViewById(R.id.user_profile_cell_statusTextView);
		userIconImageView = view.findViewById(R.id.user_profile_cell_iconImageView);
		cellButton = view.findViewById(R.id.user_profile_cell_button);
		editIconBtn = view.findViewById(R.id.user_profile_cell_editIconBtn);
		editStatusBtn = view.findViewById(R.id.user_profile_cell_editStatusBtn);

		ticketButtonBar = view.findViewById(R.id.user_profile_ticket_button_bar);
		ticketButtonBar.setTicketType(TicketType.YOFILE);
		// isInteractiveCell is still false at this point. setInfo and setIsInteractiveCell apply
		// the real value later.
		ticketButtonBar.setToggleLinesEnabled(isInteractiveCell);
		ticketButtonBar.setTicketButtonBarClickListener(this);

		cellButton.setOnClickListener(this);
		userIconImageView.setOnClickListener(this);
		editIconBtn.setOnClickListener(this);
		editStatusBtn.setOnClickListener(this);

		// Register the broadcast receivers here.
		final IntentFilter intentFilter = new IntentFilter();
		// The sender must broadcast exactly this action string for the count to update. Each cell
		// registers its own receiver, so each must be unregistered separately.
		intentFilter.addAction("FRIEND_LIST_REFRESHED");
        friendsListRefreshReciever = new FriendsListRefreshReceiver();
        context.registerReceiver(friendsListRefreshReciever, intentFilter);
    }


    @Override
	public void refreshUI() {
		// Reads userToDisplay without a null check, so a user must be set before any refresh.
		String profileImgPath = userToDisplay.getProfileImage();
		if(profileImgPath == null || profileImgPath.equals(""))
		{
			userIconImageView.setImageResource(R.drawable.icon_user_placeholder);
		}
		else
		{
			// Paths containing the substring checked below are loaded as complete URLs. Any other
			// path is treated as relative and gets the fixed server prefix added in front.
			userIconImagePath = ImageLoader.getImageThumbnailPath(userToDisplay.getProfileImage());

			if(userIconImagePath.contains("facebook")) {
                Picasso.with(this.context).load(userIconImagePath).placeholder(R.drawable.icon_user_placeholder).into(userIconImageView);
            }
			else {
                Picasso.with(this.context).load("http://203.0.113.10/Yoddle/" + userIconImagePath).placeholder(R.drawable.icon_user_placeholder).into(userIconImageView);
            }
		}

		usernameTextView.setText(userToDisplay.username);
		// The status is wrapped in literal double quotes, so hello is shown as "hello".
		// onYoddleEditDialogClick uses the same format.
		statusTextView.setText(String.format("\"%s\"", userToDisplay.getStatus()));

        // The bar refreshes itself first, and then the three count texts are written into it.
        ticketButtonBar.refreshUI();

		ticketButtonBar.setText(Integer.toString(userToDisplay.userProfile.sceneCount), TextPosition.LEFT);
		ticketButtonBar.setText(Integer.toString(userToDisplay.userProfile.photoCount), TextPosition.CENTER);
		// Left and center always show the scene and photo counts. Only the right slot and the edit
		// controls depend on the style.
		switch(userProfileStyle) {
			case OWNER:
				userIconImageView.setEnabled(true);
				editIconBtn.setVisibility(View.VISIBLE);
				editStatusBtn.setVisibility(View.VISIBLE);
				ticketButtonBar.setText(Integer.toString(userToDisplay.userProfile.friendCount), TextPosition.RIGHT);
				break;
			case FRIEND:
				userIconImageView.setEnabled(false);
				editIconBtn.setVisibility(View.INVISIBLE);
				editStatusBtn.setVisibility(View.INVISIBLE);
				ticketButtonBar.setText(Integer.toString(userToDisplay.userProfile.friendCount), TextPosition.RIGHT);
				break;
			case NO_FRIEND:
				userIconImageView.setEnabled(false);
				editIconBtn.setVisibility(View.INVISIBLE);
				editStatusBtn.setVisibility(View.INVISIBLE);
				// The count comes from FriendManager's current data. FriendsListRefreshReceiver
				// recomputes it whenever the friend list is refreshed.
				ArrayList<User> mutualFriends = FriendManager.getInstance().getMutualFriendsForUserID(userToDisplay.user_id);
				ticketButtonBar.setText(Integer.toString(mutualFriends.size()), TextPosition.RIGHT);
				break;
		}
	}
	
	public User getUserToDisplay() {
		return this.userToDisplay;
	}
	
	/**
	 * Android throws IllegalArgumentException when unregistering a receiver that is not
	 * registered. Catching it makes repeated calls harmless; they are only logged.
	 */
	public void unregisterBroadcastReceivers() {
		try {
            context.unregisterReceiver(friendsListRefreshReciever);
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}
	
	/////////////////////////// Private Business Methods /////////////////////////////////

	// Made in baseInit, which runs before field initializers (see BaseInfoCell).
	private BroadcastReceiver friendsListRefreshReciever;

	/**
	 * As an inner class, it reads the outer cell's current style and user each time a broadcast
	 * arrives.
	 */
	private class FriendsListRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Update the ticket button bar. Only NO_FRIEND shows the mutual-friend count there.
			if (userProfileStyle != UserProfileStyle.NO_FRIEND) return;
			// Recomputed from FriendManager on each broadcast, so the right slot reflects the
			// refreshed list.
			ArrayList<User> mutualFriends = FriendManager.getInstance().getMutualFriendsForUserID(userToDisplay.user_id);
			int mutualFriendsCount = mutualFriends.size();
			ticketButtonBar.setText(Integer.toString(mutualFriendsCount), TextPosition.RIGHT);
		}
	}

    /**
     * Does nothing when offline. Otherwise the bitmap is uploaded, the returned URL is sent as
     * profile_image, and the local bitmap is shown at once without waiting for a reload. The catch
     * can only be reached through JSONObject.put.
     */
    public void setYofileImageFromCameraOrGallery(Bitmap newLocalImage) {

        try {
            if (InternetConnectedAgent.isConnectedToInternetWithNotification(context)) {
                String url = ImageUploader.getInstance().saveImageToServer(newLocalImage, UserManager.getInstance().currentUser.user_id);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("profile_image", url);
                UserManager.getInstance().updateProfileWithJSON(jsonObj);

                userIconImageView.setImageBitmap(newLocalImage);
            }
        } catch(JSONException e) {
            Log.w(TAG, e);
        }
    }

    /**
     * The empty MediaStore insert produces a content Uri that is passed as EXTRA_OUTPUT, so the
     * full-size photo lands in that entry instead of a small thumbnail in the result.
     */
    private void chooseImageFromCamera() {
		if(parentActivity != null) {
			ContentValues values = new ContentValues();
            newImageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, newImageUri);
            
        	parentActivity.startActivityForResult(intent, CAPTURE_IMAGE_CAMERA_REQUEST);
			
		} else {
			Log.w(TAG, "ParentActivity was null. Could not display image choose dialog");
		}
	}
	
	/**
	 * ACTION_PICK on external images returns the chosen image's Uri in the result Intent, not in
	 * newImageUri.
	 */
	private void chooseImageFromPhotoGallery() {
		if(parentActivity != null) {
			final Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			
            parentActivity.startActivityForResult(intent, CAPTURE_IMAGE_GALLERY_REQUEST);
		} else {
			Log.w(TAG, "ParentActivity was null. Could not display image choose dialog");
		}
	}
	
	////////////////////////// Listeners //////////////////////////////////


	@Override
	public void onClick(View v) {
		// Compares by reference against the views stored in baseInit.
		if(v == cellButton) {
			onCellClicked(v);
		} else if(v == userIconImageView) {
			onUserIconClicked(v);
		} else if(v == editIconBtn) {
			onEditIconButtonClicked(v);
		} else if(v == editStatusBtn) {
			onEditStatusButtonClicked(v);
		}
	}

	/**
	 * Fires when the type is not already INFO, or always when the cell is not interactive. For
	 * example, with PHOTOS selected, a tap switches to INFO, clears the bar selection and notifies
	 * the listener. A second tap on an interactive cell does nothing.
	 */
	private void onCellClicked(View v) {
		if(userContentType != UserContentType.INFO || !isInteractiveCell) {
			userContentType = UserContentType.INFO;
			ticketButtonBar.setSelectionState(SelectionState.NONE);

			if(userContentTypeChangedListener != null) {
				userContentTypeChangedListener.onUserContentTypeChanged(userContentType, userToDisplay);
			}
		}
	}

	/**
	 * Returns early when the displayed user has no profile image, so an older userIconImagePath is
	 * never opened.
	 */
	private void onUserIconClicked(View v) {
        if(userToDisplay == null || userToDisplay.getProfileImage() == null || userToDisplay.getProfileImage().isEmpty())
        	return;

        if(userIconImagePath != null) {
            Intent i = new Intent(MyApp.getContext(), ZoomImageViewActivity.class);
            i.putExtra("PINCH_IMAGE_PATH", userIconImagePath);
            context.startActivity(i);
        }
	}

	/**
	 * Offers three sources. The two device sources go through the picker methods. The neutral
	 * choice only acts when hosted by YofileActivity: it switches that activity to photos and
	 * selects the center slot directly, without calling the content-type listener.
	 */
	private void onEditIconButtonClicked(View v) {
        if(parentActivity == null) {
            Log.w(TAG, "ParentActivity was null. Could not display image chooser dialog");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Upload an Image!")
                    .setCancelable(true)
                    .setPositiveButton("Photo Gallery", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            chooseImageFromPhotoGallery();
                        }
                    })
                    .setNegativeButton("Camera", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            chooseImageFromCamera();
                        }
                    })
                    .setNeutralButton("YoFile Gallery", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (parentActivity instanceof YofileActivity) {
                                YofileActivity yofileActivity = (YofileActivity) parentActivity;
                                yofileActivity.updateContentType(UserContentType.PHOTOS);
                                userContentType = UserContentType.PHOTOS;
                                ticketButtonBar.setSelectionState(SelectionState.CENTER);
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
	}

	/**
	 * Opens the edit dialog with the current status. The result comes back through
	 * onYoddleEditDialogClick, since this cell is passed as the dialog's listener.
	 */
	private void onEditStatusButtonClicked(View v) {
		if(userToDisplay != null) {
			YoddleEditDialog dialog = new YoddleEditDialog(context, "My yoddle", userToDisplay.getStatus(), "Cancel", "Save", this);
			dialog.show();
		}
	}

	@Override
	public void onTicketBarButtonClicked(SelectionState selectionState) {
		// Stays INFO for NONE or any selection not handled below.
		UserContentType newUserContentType = UserContentType.INFO; // Initial Value.

		switch(selectionState) {
		case LEFT:
			newUserContentType = UserContentType.SCENES;
			break;
		case CENTER:
			newUserContentType = UserContentType.PHOTOS;
			break;
		case RIGHT:
			newUserContentType = UserContentType.FRIENDS;
			break;
        default:
            break;
		}

		// Notifies only on a real change, so selecting RIGHT twice sends FRIENDS once.
		if(newUserContentType != null && newUserContentType != userContentType) {
			userContentType = newUserContentType;

			if(userContentTypeChangedListener != null) {
				userContentTypeChangedListener.onUserContentTypeChanged(userContentType, userToDisplay);
			}
		}
	}

	@Override
	public void onYoddleEditDialogClick(YoddleEditDialog dialog, View v, boolean isPositiveBtn, String newValue) {
		// The model and label are updated before the connectivity check. The new status therefore
		// shows locally even when it is not sent to the server.
		if(isPositiveBtn) {
			userToDisplay.userProfile.status = newValue;
			statusTextView.setText(String.format("\"%s\"", newValue));
			
			if(InternetConnectedAgent.isConnectedToInternetWithNotification(context)) {
				JSONObject updateDict = new JSONObject();

				try {
					updateDict.put("status", userToDisplay.userProfile.status);
				}
				catch ( JSONException e ) {
					Log.w( TAG, e );
					// A null value marks a failed build, so no partial update is sent.
					updateDict = null;
				}

				if(updateDict != null) {
					// Make the call to the server here.
					UserManager.getInstance().updateProfileWithJSON(updateDict);
				}
			}
		}
	}
	/////// Inner Classes / Interfaces  ///////////////////////////////

	public interface UserContentTypeChangedListener {
		/**
		 * Receives the newly selected section together with the displayed user, so the host can
		 * load the matching content.
		 */
		public void onUserContentTypeChanged(UserContentType newUserContentType, User userToDisplay);
	}
}
