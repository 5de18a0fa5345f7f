/*
 * Shows one user's profile: an interactive header cell and a frame holding one of four tab
 * fragments (scenes, photos, friends, info). The user arrives as a JSON string in the "USER_KEY"
 * extra; onCreate parses it, sets the owner, friend or non-friend style and shows the first tab,
 * SCENES unless "YOFILE_FRAGMENT_KEY" names another. Each onStart re-reads the root flag, applies
 * a tab asked for by a newer intent once, and requests fresh user data and the friends list. The
 * user that comes back replaces userToDisplay and is pushed to the header and the current
 * fragment. Tab changes from the header swap fragments, scene picks open SceneActivity, and
 * onActivityResult routes camera and gallery images.
 */
package com.fennenia.yoddle.activities.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.drarevan.lib.clients.BaseClient;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.InviteFriendsActivity;
import com.fennenia.yoddle.activities.MenuActivity;
import com.fennenia.yoddle.activities.scenes.SceneActivity;
import com.fennenia.yoddle.cells.SceneInfoCell;
import com.fennenia.yoddle.cells.UserProfileCell;
import com.fennenia.yoddle.clients.LoadSingleUserClient;
import com.fennenia.yoddle.fragments.BaseContentFragment;
import com.fennenia.yoddle.fragments.scenes.content.ScenePhotoContentFragment;
import com.fennenia.yoddle.fragments.yofile.content.YofileFriendsContentFragment;
import com.fennenia.yoddle.fragments.yofile.content.YofileInfoContentFragment;
import com.fennenia.yoddle.fragments.yofile.content.YofilePhotoContentFragment;
import com.fennenia.yoddle.fragments.yofile.content.YofileScenesContentFragment;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.managers.ScreenManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.User;
import com.fennenia.yoddle.util.TicketButtonBar;
import com.fennenia.yoddle.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class YofileActivity extends MenuActivity implements UserProfileCell.UserContentTypeChangedListener, SceneInfoCell.SceneContentTypeChangedListener {

	private static final String LOG_TAG = "YofileActivity";

	/**
	 * User id passed along with a picked photo to the photo fragment; -1 when nobody is logged in.
	 */
	private int userImageId;
	private BaseContentFragment currentContentFragment;
	private YofileInfoContentFragment.YofileListViewStyle currentListViewStyle;
	private UserProfileCell userProfileCell;
	/**
	 * True only when the intent carries an "IS_ROOT" key, whatever its value; passed to the title
	 * bar in onStart.
	 */
	public boolean isRootActivity = false;

	/**
	 * Tab fragments are created lazily and kept, so switching back to a tab reuses the same
	 * instance.
	 */
	private YofileFriendsContentFragment friendsContentFragment;
	private YofilePhotoContentFragment photoContentFragment;
	private YofileScenesContentFragment scenesContentFragment;
	private YofileInfoContentFragment infoContentFragment;
	private User userToDisplay;
	/**
	 * Tab requested by the current intent that is still waiting to be applied in onStart.
	 */
	private UserProfileCell.UserContentType fragmentDeepLink;
	/**
	 * The result replaces userToDisplay through updateUserToDisplay; failures are only logged.
	 */
	private final LoadSingleUserClient loadSingleUserClient = new LoadSingleUserClient(new BaseClient.ClientListener<User>() {
		@Override
		public void didExecuteWithResult(User result) {
			updateUserToDisplay(result);
		}
		@Override
		public void didFail(String errorMessage) {
			Log.w(getClass().getSimpleName(), errorMessage);
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yofile);
		userProfileCell = findViewById(R.id.userProfileCell);
		userProfileCell.setIsInteractiveCell(true);
		userProfileCell.setUserContentTypeChangedListener(this);
		userProfileCell.setParentActivity(this);

		String userKey = null;
		UserProfileCell.UserContentType fragType = UserProfileCell.UserContentType.SCENES;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			userKey = getIntent().getExtras().getString("USER_KEY");
			if(!extras.containsKey("IS_ROOT")){
				Log.d("Screen", "IS NOT ROOT");
				isRootActivity = false;
				// A non-root profile is registered with ScreenManager as an unused activity;
				// onStart repeats this check and call on each start.
				ScreenManager.getInstance().addUnusedActivity(this);
			}else{
				isRootActivity = true;
				Log.d("Screen", "IS ROOT");
			}
			if (getIntent().hasExtra("YOFILE_FRAGMENT_KEY")) {
				fragType = (UserProfileCell.UserContentType)getIntent().getExtras().get("YOFILE_FRAGMENT_KEY");
				// Removed after reading, so the onStart that follows creation does not apply the
				// same tab a second time; only an intent delivered later through onNewIntent
				// reaches the deep-link path there.
				getIntent().removeExtra("YOFILE_FRAGMENT_KEY");
			}
		}

		if (userKey != null) {
			try {
				// A parse failure leaves userToDisplay null, which is logged below and leaves the
				// content frame empty.
				JSONObject userJsonObject = new JSONObject(userKey);
				this.userToDisplay = new User(userJsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (userToDisplay == null) {
			Log.w(TAG, "YofileActivity userToDisplay was null");
		} else {
			// Runs only with a user present, since both the profile style and the INFO tab read
			// userToDisplay's id.
			updateYofileType();
			setupInitialContentType(fragType);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// The check runs again on every start because onNewIntent may have replaced the intent
		// with one that has different extras.
		if(getIntent() != null && getIntent().getExtras() != null) {
			if(!getIntent().getExtras().containsKey("IS_ROOT")){
				Log.d("Screen", "IS NOT ROOT");
				isRootActivity = false;
				ScreenManager.getInstance().addUnusedActivity(this);
			}else{
				Log.d("Screen", "IS ROOT");
				isRootActivity = true;
			}
			if (getIntent().getExtras().containsKey("YOFILE_FRAGMENT_KEY")) {
				// A tab requested by a new intent is shown once; later starts keep the user's tab.
				fragmentDeepLink = (UserProfileCell.UserContentType) getIntent().getExtras().getSerializable("YOFILE_FRAGMENT_KEY");
			}

		}

		// Waits for a parsed user; the request is cleared and the extra removed, so each intent's
		// tab is applied once.
		if(fragmentDeepLink != null && userToDisplay != null) {
			setupInitialContentType(fragmentDeepLink);
			fragmentDeepLink = null;
			getIntent().removeExtra("YOFILE_FRAGMENT_KEY");
		}

		if (titleBar != null) titleBar.overrideTitleBarTitleForYoFile(isRootActivity);

		// Fetches the user and their friends list on every start, so the profile is refreshed each
		// time the screen returns.
		requestUpdatedUserInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-runs the start logic when the intent asks for it on resume
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("YOFILE_RESUME_KEY")) {
			// With "YOFILE_RESUME_KEY" present the start logic runs again, including another user
			// refresh request.
			onStart();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() pointing at the newest intent so the following onStart reads its
		// extras.
		setIntent(intent);
	}

	@Override
	public void onDestroy() {
		// The header cell's receivers and activity link are dropped before the activity is torn
		// down.
		userProfileCell.unregisterBroadcastReceivers();
		userProfileCell.clearParentActivity();
		super.onDestroy();
	}

	/**
	 * Handles images returned from the camera or the gallery
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == UserProfileCell.CAPTURE_IMAGE_CAMERA_REQUEST && resultCode == RESULT_OK) {
			// The camera writes to the URI kept in the header cell, so the image is read from
			// there rather than from the result intent.
			if (userProfileCell.newImageUri != null) {
				Bitmap selectedImage = Utils.getBitmapFromCameraURI(this, userProfileCell.newImageUri, getContentResolver());
				userProfileCell.setYofileImageFromCameraOrGallery(selectedImage);
			}
		}else if (requestCode == UserProfileCell.CAPTURE_IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK) {
			Bitmap selectedImage = Utils.getBitmapFromGalleryData(intent, this);
			userProfileCell.setYofileImageFromCameraOrGallery(selectedImage);
		}else if (requestCode == ScenePhotoContentFragment.RESULT_LOAD_IMAGE_GALLERY && resultCode == RESULT_OK) {
			Bitmap photo;
			if (intent != null) {
				photo = Utils.getBitmapFromGalleryData(intent, this);
			} else {
				photo = Utils.getBitmapFromCameraURI(this, ScenePhotoContentFragment.newCameraImageUri, getContentResolver());
			}

			if (photo == null) {
				showToast("There was an error retrieving your photo. Please try again later!");
			} else {
				try {
					if (currentContentFragment instanceof ScenePhotoContentFragment) {
						ScenePhotoContentFragment scenePhotoContentFragment = (ScenePhotoContentFragment) currentContentFragment;
						scenePhotoContentFragment.selectedImageFromGalleryYoFile(photo, userImageId);
					}
				} catch (JSONException e) {
					Log.w(LOG_TAG, e);
				}
			}

		}
	}

	public void updateYofileType() {
		userProfileCell.setUserToDisplay(userToDisplay);
		User currentUser = UserManager.getInstance().currentUser;
		// Compared by user id: a logged-in user with id 7 opening profile 7 gets the OWNER style
		// and userImageId 7.
		if (currentUser != null && userToDisplay.user_id == currentUser.user_id) {
			userProfileCell.setUserProfileStyle(UserProfileCell.UserProfileStyle.OWNER);
			userImageId = UserManager.getInstance().currentUser.user_id;
		} else {
			boolean isFriend = FriendManager.getInstance().isFriendOfUser(userToDisplay.user_id);
			if (isFriend) {
				userProfileCell.setUserProfileStyle(UserProfileCell.UserProfileStyle.FRIEND);
				userImageId = userToDisplay.user_id;
			}
			else if(currentUser != null){
				userProfileCell.setUserProfileStyle(UserProfileCell.UserProfileStyle.NO_FRIEND);
				userImageId = userToDisplay.user_id;
			} else { //we do not have a user logged in
				userProfileCell.setUserProfileStyle(UserProfileCell.UserProfileStyle.NO_FRIEND);
				userImageId = -1;
			}
		}
	}

	/**
	 * Shows the tab and syncs the ticket bar: SCENES is LEFT, PHOTOS CENTER, FRIENDS RIGHT, and
	 * INFO clears the selection.
	 */
	public void setupInitialContentType(UserProfileCell.UserContentType fragType) {
		updateContentType(fragType);
		switch (fragType) {
			case INFO:
				userProfileCell.ticketButtonBar.setSelectionState(TicketButtonBar.SelectionState.NONE);
				break;
			case FRIENDS:
				userProfileCell.ticketButtonBar.setSelectionState(TicketButtonBar.SelectionState.RIGHT);
				break;
			case PHOTOS:
				userProfileCell.ticketButtonBar.setSelectionState(TicketButtonBar.SelectionState.CENTER);
				break;
			case SCENES:
				userProfileCell.ticketButtonBar.setSelectionState(TicketButtonBar.SelectionState.LEFT);
				break;
		}
	}

	public void updateContentType(UserProfileCell.UserContentType userContentType) {
		BaseContentFragment initContentFragment = null;
		switch (userContentType) {
			case INFO:
				if (infoContentFragment == null) {
					infoContentFragment = new YofileInfoContentFragment();
				}
				// The list style is worked out on each INFO selection, so a change in friendship
				// since the last visit is picked up.
				User currentUser = UserManager.getInstance().currentUser;
				if (currentUser != null && userToDisplay.user_id == currentUser.user_id) {
					currentListViewStyle = YofileInfoContentFragment.YofileListViewStyle.OWNER;
				} else {
					boolean isFriend = FriendManager.getInstance().isFriendOfUser(userToDisplay.user_id);
					if (isFriend) {
						currentListViewStyle = YofileInfoContentFragment.YofileListViewStyle.FRIEND;
					} else {
						currentListViewStyle = YofileInfoContentFragment.YofileListViewStyle.NO_FRIEND;
					}
				}

				infoContentFragment.setYofileListViewStyle(currentListViewStyle);
				initContentFragment = infoContentFragment;
				break;
			case FRIENDS:
				if (friendsContentFragment == null) {
					friendsContentFragment = new YofileFriendsContentFragment();
				}
				initContentFragment = friendsContentFragment;
				break;
			case PHOTOS:
				if (photoContentFragment == null) {
					photoContentFragment = new YofilePhotoContentFragment();
				}
				initContentFragment = photoContentFragment;
				break;
			case SCENES:
				if (scenesContentFragment == null) {
					scenesContentFragment = new YofileScenesContentFragment();
				}
				initContentFragment = scenesContentFragment;
				break;
		}

		// Replacing the shown fragment with itself would take it out of the frame, so the same tab
		// again keeps it.
		if (initContentFragment != null && initContentFragment != currentContentFragment) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.fragment_yofile_content_frame, initContentFragment);
			transaction.commit();
			currentContentFragment = initContentFragment;
			// Only a newly shown fragment gets the user here; later updates to the current
			// fragment come through updateUserToDisplay.
			currentContentFragment.setUserToDisplay(userToDisplay);
		}
	}

	public void requestUpdatedUserInfo() {
		if (userToDisplay != null) {
			// Asynchronous; the loaded user reaches updateUserToDisplay through the client
			// listener, and nothing happens before a user is parsed.
			loadSingleUserClient.loadSingleUser(userToDisplay.user_id);

			FriendManager.getInstance().refreshFriendsListForUserID(userToDisplay.user_id);
		}
	}

	/**
	 * Replaces the shown user in the header and current fragment but does not recompute the owner
	 * or friend style.
	 */
	private void updateUserToDisplay(User user) {
		this.userToDisplay = user;
		userProfileCell.setUserToDisplay(userToDisplay);
		if (currentContentFragment != null) {
			currentContentFragment.setUserToDisplay(userToDisplay);
		}
	}

	public void showInviteFriends() {
		Intent intent = new Intent(this, InviteFriendsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onUserContentTypeChanged(UserProfileCell.UserContentType userContentType, User user) {
		// The fragment is shown with userToDisplay; the user passed by the header is not used
		// here.
		updateContentType(userContentType);
	}

	@Override
	public void onSceneContentTypeChanged(SceneInfoCell.SceneContentType sceneContentType, Scene scene) {
		if(scene != null){
			// Stored in the static SceneManager field for SceneActivity to read; a null scene
			// opens nothing.
			SceneManager.sceneToDisplay = scene;

			Intent intent = new Intent(this, SceneActivity.class);
			// The scene content type's ordinal becomes the CONTENT_TYPE extra, so SceneActivity
			// opens on the matching section.
			intent.putExtra(SceneActivity.CONTENT_TYPE, sceneContentType.ordinal());
			startActivity(intent);
		}

	}
}
