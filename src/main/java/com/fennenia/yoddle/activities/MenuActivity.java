package com.fennenia.yoddle.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.drarevan.lib.ImageLoader;
import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.ui.RoundedImageView;
import com.lorrorix.slidemenu.SlideMenu;
import com.lorrorix.slidemenu.SlideMenuInterface;
import com.facebook.Session;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.login.LoginGateActivity;
import com.fennenia.yoddle.activities.main.CreateSceneActivity;
import com.fennenia.yoddle.activities.main.LocateFriendsActivity;
import com.fennenia.yoddle.activities.main.NotificationsActivity;
import com.fennenia.yoddle.activities.main.TheKnowActivity;
import com.fennenia.yoddle.activities.main.YofileActivity;
import com.fennenia.yoddle.cells.UserProfileCell;
import com.fennenia.yoddle.clients.LoadSingleUserClient;
import com.fennenia.yoddle.dialogs.LoginDialog;
import com.fennenia.yoddle.dialogs.YoddleDialog;
import com.fennenia.yoddle.fragments.TabBarFragment;
import com.fennenia.yoddle.fragments.TitleBarFragment;
import com.fennenia.yoddle.globals.Constants;
import com.fennenia.yoddle.listeners.YoddleDialogListener;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.User;

/**
 * Base for screens that need the slide-out menu; it keeps the title bar, tab bar and menu header
 * in step with the login state and the current screen.
 */
@SuppressLint("Registered")
@SuppressWarnings("deprecation")
public class MenuActivity extends BaseActivity implements SlideMenuInterface.OnSlideMenuItemClickListener {

	/*
	 * This class subclasses off BaseActivity and adds behaviour for the side
	 * slide out menu. You should subclass from this class over BaseActivity if
	 * and only if you need the menu.
	 */

	// BEGIN: Global Variable Declarations

	// UI Variables
	public SlideMenu slideMenu;
	public TabBarFragment tabBar;
	protected TitleBarFragment titleBar;
	static int howManyNotifications;
	
	// Variables related to the menu and screen that was opened last:
	private static final int CREATE_SCENE_REQUEST_CODE = 78;
	private Constants.ScreenType screenType;
	private UserProfileCell.UserContentType yoFileDeepLink;

	// Handler for the opening up of activities:
	private Handler activityHandler = new Handler();
	private Activity callingActivity;
	private Intent intent;
	private LoginDialog.LoginMessageType msgType;
	
	// Animation properties:
	private static final int SLIDE_DURATION_MILI_SEC = 200;
	/**
	 * Kept just above SLIDE_DURATION_MILI_SEC (210 ms against 200 ms), so a delayed dialog or
	 * screen appears only after the menu has finished sliding.
	 */
	private static final int ACTIVITY_DELAY_TIME_MILI_SEC = 210;
	
	// Asynchronous tasks/clients:
    public LoadSingleUserClient loadSingleUserClient;

	// END: Global Variable Declarations

	// BEGIN: Lifecycle Methods

	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up: create views, bind data to lists, and
	 * so on. This method is passed a Bundle object containing the activity's
	 * previous state, if that state was captured.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Make sure we have references to our UI components:
		this.titleBar = (TitleBarFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_titlebar);
		this.tabBar = (TabBarFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_tabbar);
				
		// Create side menu:
		if (this.slideMenu == null) {
			// The menu is built once and reused across restarts, but setupMenuUI runs on every
			// start so a login or logout done elsewhere shows up on return.
			this.slideMenu = new SlideMenu(this, R.menu.slide_menu, this, SLIDE_DURATION_MILI_SEC);
		}
		
		// Make sure UI is up to date:
		setupMenuUI();
	}

	/**
	 * Updates the state of the sidebar menu based on whether
	 * or not the user is signed in
	 */
	private void setupMenuUI() {
		// Reset first, so a subclass not matched below leaves the title bar and tab bar untouched.
		this.screenType = null;
		UserManager userManager = UserManager.getInstance();
		
		final SlideMenu.SlideMenuItem item = new SlideMenu.SlideMenuItem();
		
		if (userManager.isLoggedIn()) {
			ImageLoader.ImageLoadingFunction imageLoadCallback = new ImageLoader.ImageLoadingFunction() {
				@Override
				public void execute(Object param) {
					Bitmap bitmap = (Bitmap) param;
					item.iconBitmap = bitmap;
					// Non-square images are cropped to a square, and that square replaces the
					// uncropped bitmap set just above.
					if (bitmap.getWidth() != bitmap.getHeight()) {
						bitmap = RoundedImageView.centerSquareCrop(bitmap);
					}
					item.iconBitmap = bitmap;
				}
			};
			
			ImageLoader.getInstance().offthreadedImageForPath(
					userManager.currentUser.getProfileImage(),
					null, imageLoadCallback);
			
			item.id = 1;
			item.labelString = userManager.currentUser.username;
			// The placeholder stays visible until the off-thread load sets iconBitmap.
			item.icon = getResources().getDrawable(R.drawable.icon_user_placeholder);
			this.slideMenu.firstSlideMenuItem = item;
		} else {
			// User is not logged in:
			this.slideMenu.firstSlideMenuItem = null;
		}

		// Update the state of the menu on for this screen.
		if (this instanceof LocateFriendsActivity) {
			this.screenType = Constants.ScreenType.LOCATE_FRIENDS_SCREEN;
		} else if (this instanceof CreateSceneActivity) {
			this.screenType = Constants.ScreenType.CREATE_SCENE_SCREEN;
		} else if (this instanceof TheKnowActivity) {
			this.screenType = Constants.ScreenType.THE_KNOW_SCREEN;
		} else if (this instanceof NotificationsActivity) {
			this.screenType = Constants.ScreenType.NOTIFICATIONS_SCREEN;
		} else if (this instanceof YofileActivity) {
			this.screenType = Constants.ScreenType.YO_FILE_SCREEN;
		}

		if (screenType != null) {
			if (this.titleBar != null) {
				this.titleBar.updateTitleBarForScreen(this.screenType);
			}
			if (this.tabBar != null) {
				this.tabBar.updateSelectedStateForScreen(this.screenType);
			}
		}
	}

	// END: Lifecycle Methods

	// BEGIN: Interaction Methods

	/**
	 * Callback for when a menu item in the side slide menu has been clicked. It
	 * will then go to the appropriate screen based on user selection.
	 */
	@Override
	public void onSlideMenuItemClick(int itemId) {
		// Cleared on every click because the delayed runnables read these fields when they run,
		// and a value left from an earlier click would otherwise be reused.
		this.intent = null;
		this.msgType = null;
		this.callingActivity = this;

		switch (itemId) {
		case R.id.slide_menu_user:
			// Profile items switch tabs through the tab bar, so intent stays null and nothing is
			// posted with a delay.
			this.yoFileDeepLink = UserProfileCell.UserContentType.INFO;
			this.tabBar.transitionToYoFileWithScreen(this.yoFileDeepLink);
			break;

		// Uses CREATE_SCENE_REQUEST_CODE so that RESULT_OK from the tutorial's last page makes
		// onActivityResult tap the create-scene tab.
		case R.id.slide_menu_home:
			// Go to Tutorial page
			this.intent = new Intent(getBaseContext(), TutorialActivity.class);
			break;

		case R.id.slide_menu_my_info:
			this.yoFileDeepLink = UserProfileCell.UserContentType.INFO;
			this.tabBar.transitionToYoFileWithScreen(this.yoFileDeepLink);
			break;

		case R.id.slide_menu_my_scenes:
			this.yoFileDeepLink = UserProfileCell.UserContentType.SCENES;
			this.tabBar.transitionToYoFileWithScreen(this.yoFileDeepLink);
			break;

		case R.id.slide_menu_my_pictures:
			this.yoFileDeepLink = UserProfileCell.UserContentType.PHOTOS;
			this.tabBar.transitionToYoFileWithScreen(this.yoFileDeepLink);
			break;

		case R.id.slide_menu_my_friends:
			this.yoFileDeepLink = UserProfileCell.UserContentType.FRIENDS;
			this.tabBar.transitionToYoFileWithScreen(this.yoFileDeepLink);
			break;

		case R.id.slide_menu_message_center:
			this.intent = new Intent(this, NotificationsActivity.class);
			this.msgType = LoginDialog.LoginMessageType.NOTIF_MSG;
			break;

		case R.id.slide_menu_create_a_scene:
			this.intent = new Intent(this, CreateSceneActivity.class);
			this.msgType = LoginDialog.LoginMessageType.CREATE_SCENE_MSG;
			break;

		case R.id.slide_menu_the_know:
			this.intent = new Intent(this, TheKnowActivity.class);
			break;

		case R.id.slide_menu_locate_friends:
			this.intent = new Intent(this, LocateFriendsActivity.class);
			this.msgType = LoginDialog.LoginMessageType.LOCATE_FRIENDS_MSG;
			break;

		case R.id.slide_menu_invite_friends:
			this.intent = new Intent(this, InviteFriendsActivity.class);
			this.msgType = LoginDialog.LoginMessageType.DEFAULT_MSG;
			break;

		case R.id.slide_menu_log_out:
			// Setting msgType makes a logged-out user get the login dialog here, while a logged-in
			// user gets the logout confirmation.
			this.msgType = LoginDialog.LoginMessageType.DEFAULT_MSG;
			// Confirm with user if he really wants to log out
			break;
		}

		// A non-null msgType marks an item that needs an account; home and The Know set none, so
		// they open without a login.
		if (!UserManager.getInstance().isLoggedIn() && this.msgType != null) {
			// User is not logged in, but selected an option that requires 
			// an account to access. Show Login Dialog.
			this.activityHandler.postDelayed(this.displayMessage, ACTIVITY_DELAY_TIME_MILI_SEC);
		} else if (itemId == R.id.slide_menu_home) {
			// Go to Tutorial page
			this.startActivityForResult(this.intent, CREATE_SCENE_REQUEST_CODE);
		} else if (this.intent != null) {
			// Start selected activity (adjust for any animation that may be occurring with the side menu):
			this.intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// REORDER_TO_FRONT brings an existing instance of the screen forward instead of
			// stacking a copy.
			this.activityHandler.postDelayed(this.displayActivity, ACTIVITY_DELAY_TIME_MILI_SEC);
		} else if (itemId == R.id.slide_menu_log_out) {
			YoddleDialog logoutDialog = new YoddleDialog(this, "Log out of Yoddle?", "Cancel", "Log out", new YoddleDialogListener() {
				@Override
				public void onYoddleDialogClick(YoddleDialog dialog, View v, boolean isPositiveBtn) {
					if (isPositiveBtn) {
						// User wants to log out. Do it
						Session session = Session.openActiveSessionFromCache(MenuActivity.this);
						if (session != null)
							session.closeAndClearTokenInformation();
						
						UserManager.getInstance().logoutUser();
						
						Intent intent = new Intent(MenuActivity.this.getBaseContext(), LoginGateActivity.class);
						startActivity(intent);
					}
				}
			});
			logoutDialog.show();
		}
	}
	
	/**
	 * Occurs after MenuActivity calls out to another activity. The response will be handled here.
	 * The CREATE_SCENE_REQUEST_CODE request code is the only one implemented at the moment, but more can be added.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The tabBar check matters because the tap below runs on the tab bar's create-scene
		// button.
		if (requestCode == CREATE_SCENE_REQUEST_CODE && resultCode == RESULT_OK && this.tabBar != null) {
			// Tap the create scene tab button for the user.
			// The call is delayed by one second.
			Handler handler = new Handler();         
			Runnable r = new Runnable()
			{
				public void run() 
				{
					// Reads tabBar when the post runs, one second after the result arrives.
					MenuActivity.this.tabBar.tabBtnTapped(tabBar.createSceneBtn);
				}
			};
			handler.postDelayed(r, 1000);
		}
	}

	public void openYoFile(int user_id) {

		// Create client to fetch the user:
		this.loadSingleUserClient = new LoadSingleUserClient(new BaseClient.ClientListener<User>() {
			@Override
			public void didExecuteWithResult(User user) {
				Intent intent = new Intent(MenuActivity.this.getBaseContext(), YofileActivity.class);
				// The user is passed as its string form; the key must match what YofileActivity
				// reads.
				intent.putExtra("USER_KEY", user.toString());
				startActivity(intent);
			}

			@Override
			public void didFail(String errorMessage) {
				// On failure nothing opens; the error is only logged.
				Log.w(MenuActivity.this.TAG, errorMessage);
			}
		});
		
		// Call out to load the single user asynchronously:
		this.loadSingleUserClient.loadSingleUser(user_id);
	}
	
	// Execute the dialog message:
	private Runnable displayMessage = new Runnable() {
		@Override
		public void run() {
			// Uses callingActivity and msgType as they stand when the delay ends, so a second
			// click within 210 ms replaces them.
			LoginDialog loginDialog = new LoginDialog(callingActivity);
			loginDialog.setMessage(msgType);
			loginDialog.show();
		}
	};
	
	// Execute the starting of an activity (needed for the delay method):
	private Runnable displayActivity = new Runnable() {
		@Override
		public void run() {
			// A later click may have cleared intent before this post ran.
			if (intent != null) {
				startActivity(intent);
			}
		}
	};

	// END: Interaction Methods
}
