/*
 * Shows one scene, read from SceneManager.sceneToDisplay, as a title bar, an info cell, a
 * swappable content area and a tab bar. onCreate wires these up, picks the first content type from
 * the intent's CONTENT_TYPE ordinal, then asks SceneInfoClient for fresh data, which is merged
 * into sceneToDisplay and pushed to the title bar, info cell and current content fragment. The
 * info cell reports content-type changes back through onSceneContentTypeChanged, which swaps
 * fragments in updateContentType. Tab bar visibility is shared by hideTabBar, showTabBar, a layout
 * listener that tracks the soft keyboard, and the chat content, which keeps the bar hidden.
 */
package com.fennenia.yoddle.activities.scenes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.util.StringUtils;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.InviteToSceneActivity;
import com.fennenia.yoddle.activities.MenuActivity;
import com.fennenia.yoddle.cells.SceneInfoCell;
import com.fennenia.yoddle.cells.SceneInfoCell.SceneContentType;
import com.fennenia.yoddle.cells.SceneInfoCell.SceneInfoStyle;
import com.fennenia.yoddle.clients.CreateSponsorClient;
import com.fennenia.yoddle.clients.SceneInfoClient;
import com.fennenia.yoddle.dialogs.YoddleEditDialog;
import com.fennenia.yoddle.fragments.BaseContentFragment;
import com.fennenia.yoddle.fragments.TabBarFragment;
import com.fennenia.yoddle.fragments.scenes.SceneTitleBarFragment;
import com.fennenia.yoddle.fragments.scenes.content.SceneChatContentFragment;
import com.fennenia.yoddle.fragments.scenes.content.SceneInfoContentFragment;
import com.fennenia.yoddle.fragments.scenes.content.ScenePhotoContentFragment;
import com.fennenia.yoddle.fragments.scenes.content.SceneUserListContentFragment;
import com.fennenia.yoddle.listeners.YoddleEditDialogListener;
import com.fennenia.yoddle.managers.PlaceManager;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.managers.ScreenManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.SceneInfoResult;
import com.fennenia.yoddle.models.Sponsor;
import com.fennenia.yoddle.models.User;
import com.fennenia.yoddle.models.YoPlace;
import com.fennenia.yoddle.util.TicketButtonBar;
import com.fennenia.yoddle.util.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SceneActivity extends MenuActivity implements YoddleEditDialogListener, View.OnClickListener, SceneInfoCell.SceneContentTypeChangedListener {
	/**
	 * Intent extra holding the ordinal of a SceneContentType; when absent it defaults to 0, the
	 * enum's first constant, and a value outside the enum's range makes values()[val] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String CONTENT_TYPE = "ContentType";
	private SceneTitleBarFragment sceneTitleBarFragment;
	private SceneInfoCell sceneInfoCell;
	private SceneInfoContentFragment infoContentFragment;
	private SceneChatContentFragment chatContentFragment;
	private ScenePhotoContentFragment photoContentFragment;
	private SceneUserListContentFragment userListContentFragment;
	/**
	 * Whichever of the four cached fragments sits in the content frame; null until
	 * updateContentType first runs, which onCreate does before any server result can arrive.
	 */
	private BaseContentFragment currentContentFragment;
	private TabBarFragment tabBar;
	private View activityRootView; 
	/**
	 * Height of the activity root recorded when the keyboard was detected as shown; a later larger
	 * height means the keyboard closed.
	 */
	private int viewHeight; 
	/**
	 * While true, showTabBar does nothing, so the tab bar stays hidden under the keyboard.
	 */
	private boolean isKeyBoardShowing = false; 
	/**
	 * The same object is handed to the title bar, info cell and content fragments, so
	 * updateWithScene changes reach all of them.
	 */
	private Scene sceneToDisplay;
	private Button addSponsorBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ScreenManager.getInstance().addUnusedActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene);
        sceneTitleBarFragment = (SceneTitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_scene_titlebar);
		sceneInfoCell = findViewById(R.id.sceneInfoCell);
		tabBar = (TabBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_tabbar);
		addSponsorBtn = findViewById(R.id.scene_activity_addSponsorBtn);
		
		// The scene arrives through a static field rather than the intent; showInviteToScene
		// passes it on the same way.
		sceneToDisplay = SceneManager.sceneToDisplay;
		sceneTitleBarFragment.setSceneToDisplay(sceneToDisplay);
		
		addSponsorBtn.setOnClickListener(this);
	
		
		
        int val = getIntent().getIntExtra(CONTENT_TYPE, 0);
        SceneContentType contentType = SceneInfoCell.SceneContentType.values()[val];
        // setupSceneCell runs first so the info cell has its scene, parent activity and listener
        // before the initial content is chosen.
        setupSceneCell();
        setupInitialContentType(contentType);
        
        User user = UserManager.getInstance().currentUser;
        // The sponsor button is shown only to a salesman viewing a place; INVISIBLE keeps its
        // layout space, unlike GONE.
        if (user != null && sceneToDisplay  != null && sceneToDisplay.isPlace() && user.isSalesman())
        {
        	addSponsorBtn.setVisibility(View.VISIBLE);
        }
        else
        {
        	addSponsorBtn.setVisibility(View.INVISIBLE);
        }
        
        if (sceneToDisplay  != null && sceneToDisplay instanceof YoPlace)
        {
        	YoPlace place = (YoPlace)sceneToDisplay;
        	// The deal toast appears only for a sponsored place whose deal text is non-null and
        	// non-empty.
        	if (place.is_sponsored && place.deal_text != null && place.deal_text.equals("") == false)
        	{
    			Toast message = Toast.makeText(this, "Check it out! " + place.deal_text, Toast.LENGTH_LONG);
    			message.setGravity(Gravity.CENTER, 0, 0);
    			message.show();
        	}
        	
        }
        
		requestUpdatedSceneInfo();

		//listen for keyboard show/hide events to toggle the tab bar
		
		activityRootView = findViewById(R.id.activityRoot); 
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			
			@Override 
			public void onGlobalLayout() { 
				// Root view height minus activity root height grows when the keyboard takes space;
				// for example 1920 minus 1100 is 820, above 100, so the keyboard counts as shown,
				// 1100 is stored and the tab bar is hidden.
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight(); 
				if (heightDiff > 100 && isKeyBoardShowing == false) {
					isKeyBoardShowing = true;
					viewHeight = activityRootView.getHeight(); 
					hideTabBar();
				}

				// Runs in the same callback as the check above, but right after that branch
				// viewHeight equals the current height, so it cannot flip back at once; only a
				// later, taller layout (say 1800 against 1100) marks the keyboard hidden.
				if (isKeyBoardShowing == true && viewHeight < activityRootView.getHeight()) {
					isKeyBoardShowing = false; 
					showTabBar();					
				}
			} 
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For the chat and photo requests, non-null data is read as a gallery pick and null data
		// as a camera shot written to the URI the fragment holds in a static field; the image is
		// delivered only if that fragment is still the current content.
		if (requestCode == SceneChatContentFragment.RESULT_LOAD_IMAGE_CHAT && resultCode == RESULT_OK) {
			Bitmap imageFromSceneChat;
			if (data != null){
				imageFromSceneChat = Utils.getBitmapFromGalleryData(data, this);
			} else {
				imageFromSceneChat = Utils.getBitmapFromCameraURI(this, SceneChatContentFragment.newChatImageUri, this.getContentResolver());
			}
						
			if (imageFromSceneChat == null) {
				this.showToast( "There was an error retrieving your photo. Please try again later!" );
			} else {
				if (currentContentFragment instanceof SceneChatContentFragment) {
					SceneChatContentFragment sceneChatContentFragment = (SceneChatContentFragment) currentContentFragment;
					sceneChatContentFragment.selectedImageFromGallery(imageFromSceneChat);
				}
			}
		} else if (requestCode == ScenePhotoContentFragment.RESULT_LOAD_IMAGE_GALLERY && resultCode == RESULT_OK) {
			Bitmap imageFromScenePhotoGallery;
			if (data != null){
				imageFromScenePhotoGallery = Utils.getBitmapFromGalleryData(data, this);
			} else {
				imageFromScenePhotoGallery = Utils.getBitmapFromCameraURI(this, ScenePhotoContentFragment.newCameraImageUri, this.getContentResolver());
			}
			if (imageFromScenePhotoGallery == null) {
				this.showToast( "There was an error retrieving your photo. Please try again later!" );
			} else {
				try{
					if (currentContentFragment instanceof ScenePhotoContentFragment) {
						ScenePhotoContentFragment scenePhotoContentFragment = (ScenePhotoContentFragment) currentContentFragment;
						scenePhotoContentFragment.selectedImageFromGallery(imageFromScenePhotoGallery);
					}
				} catch (JSONException e){
					// A JSONException from the photo fragment is only logged.
					Log.w(TAG, e);
				}
			}
		} else if (requestCode == SceneInfoCell.CAPTURE_IMAGE_CAMERA_REQUEST && resultCode == RESULT_OK) {
			// The camera result for the scene icon is read from the URI the info cell stored, and
			// skipped when that URI is null.
			if (sceneInfoCell.newImageUri != null) {
				Bitmap imageFromCamera = Utils.getBitmapFromCameraURI(this, sceneInfoCell.newImageUri, this.getContentResolver());
				sceneInfoCell.setSceneIconFromCameraOrGallery(imageFromCamera);
			}
		} else if (requestCode == SceneInfoCell.CAPTURE_IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK) {
			Bitmap imageFromGallery = Utils.getBitmapFromGalleryData(data, this);
			sceneInfoCell.setSceneIconFromCameraOrGallery(imageFromGallery);
		}
	}

	@Override
	public void onDestroy() {
		// Undoes setParentActivity from setupSceneCell before the activity is torn down.
		sceneInfoCell.clearParentActivity();
		super.onDestroy();
	}

	//######################################## Yoddle Custom Methods ########################################		
	private void setupInitialContentType(SceneContentType sceneContentType) {
		updateContentType(sceneContentType);    	 
		
		switch (sceneContentType) {
		case INFO:
			sceneInfoCell.ticketButtonBar.setSelectionState(TicketButtonBar.SelectionState.NONE);
			break;
		case CHAT:
			sceneInfoCell.ticketButtonBar.setSelectionState(TicketButtonBar.SelectionState.LEFT);
			break;
		case PHOTOS:
			sceneInfoCell.ticketButtonBar.setSelectionState(TicketButtonBar.SelectionState.CENTER);
			break;
		case USERS:
			sceneInfoCell.ticketButtonBar.setSelectionState(TicketButtonBar.SelectionState.RIGHT);
			break;    	 
		}
	}

	/**
	 * Each fragment is created once and reused on later switches. For CHAT, hideTabBar runs, and
	 * the showTabBar at the end does nothing because chat is then current; for other types it
	 * restores the bar unless the keyboard is up.
	 */
	private void updateContentType(SceneContentType sceneContentType) {

		BaseContentFragment fragmentToDisplay = null;
		switch (sceneContentType) {
		case INFO:
			if (infoContentFragment == null) {
				infoContentFragment = new SceneInfoContentFragment(); 
			}
			fragmentToDisplay = infoContentFragment;
			break;
		case CHAT:
			if (chatContentFragment == null) {
				chatContentFragment = new SceneChatContentFragment(); 
			}
			fragmentToDisplay = chatContentFragment;
			hideTabBar();
			break;	
		case PHOTOS:
			if (photoContentFragment == null) {
				photoContentFragment = new ScenePhotoContentFragment(); 
			}
			fragmentToDisplay = photoContentFragment;
			break;
		case USERS:
			if (userListContentFragment == null) {
				userListContentFragment = new SceneUserListContentFragment(); 
			}
			fragmentToDisplay = userListContentFragment;
			break;     	   
		}     	 

		// Create new fragment and transaction
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Replacing the shown fragment with itself would take it out of the frame.
		if (fragmentToDisplay != currentContentFragment)
			transaction.replace(R.id.fragment_scene_content_frame, fragmentToDisplay);

		// Commit the transaction
		transaction.commit();

		//keep track of the current content fragment
		currentContentFragment = fragmentToDisplay;
		// The scene is handed over on every switch so a reused fragment gets the latest merged
		// data.
		currentContentFragment.setSceneToDisplay(sceneToDisplay);
		//show the tabbar
		showTabBar();
	}     

	/**
	 * Acts only when the bar exists and is visible, so repeated calls are harmless.
	 */
	public void hideTabBar() {
		if(tabBar != null && !tabBar.isHidden()) {
			//get reference to the fragment manager then begin transaction to make all the changes we want
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.hide(tabBar);
			ft.commit();

			//make frame full screen again (without this, frame only extends to top of tab bar)
			FrameLayout layout = findViewById(R.id.fragment_scene_content_frame);
			layout.setPadding(0, 0, 0, 0);
		} 
	}

	public void showTabBar() {
		// Never shows the bar while chat is current or the keyboard is up. The 42dp padding
		// becomes 84 px at density 2.0, and 63 px at density 1.5, since the float result is
		// truncated by the int cast.
		if(currentContentFragment != chatContentFragment && !isKeyBoardShowing && tabBar != null && tabBar.isHidden()) {
			//get reference to fragment manager then begin transaction to make 
			//	all the changes we want
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.show(tabBar);
			ft.commit();

			// 42dp bottom padding leaves room for the tab bar
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
			FrameLayout layout = findViewById(R.id.fragment_scene_content_frame);
			layout.setPadding(0, 0, 0, height);
		}
	}

	public void requestUpdatedSceneInfo(){
		// Sends a request only for a logged-in user; the reply comes back asynchronously through
		// sceneInfoClient's listener.
		if (UserManager.getInstance().isLoggedIn() ) { 
			sceneInfoClient.requestInfo(sceneToDisplay.scene_id, UserManager.getInstance().currentUser.user_id);
		}
	}    

	/**
	 * Created as a field initializer, so it exists before onCreate calls requestUpdatedSceneInfo.
	 * On success it merges the scene and enables the join button only when the user is not
	 * subscribed; failures are only logged.
	 */
	private final SceneInfoClient sceneInfoClient = new SceneInfoClient( new BaseClient.ClientListener<SceneInfoResult>() {
		@Override
		public void didExecuteWithResult(SceneInfoResult sceneInfoResult) {
			updateSceneToDisplay(sceneInfoResult.scene);
			//enable the join button if needed
			sceneTitleBarFragment.setUserCanJoinScene(!sceneInfoResult.userIsSubscribedToScene);
		}

		@Override
		public void didFail( String errorMessage ) {
			Log.w(TAG, errorMessage);
		}
	});
	
	/**
	 * On success it confirms with a toast, then, for a YoPlace, sends is_sponsored set to "true"
	 * for its place_id through PlaceManager.
	 */
	private final CreateSponsorClient createSponsorClient = new CreateSponsorClient( new BaseClient.ClientListener<Sponsor>() {
		@Override
		public void didExecuteWithResult(Sponsor sponsor) 
		{
			Toast message = Toast.makeText(SceneActivity.this, "Added Sponsor " + sponsor.email, Toast.LENGTH_LONG);
			message.setGravity(Gravity.CENTER, 0, 0);
			message.show();
			
			if (sceneToDisplay != null && sceneToDisplay instanceof YoPlace)
			{
				ArrayList<NameValuePair> updatedValues = new ArrayList<NameValuePair>();
				updatedValues.add(new BasicNameValuePair("is_sponsored", Boolean.toString(true)));
				PlaceManager.getInstance().updatePlaceInfo(((YoPlace)sceneToDisplay).place_id, updatedValues);
			}
		}
		@Override
		public void didFail(String errorMessage) 
		{
			Log.w(TAG, errorMessage);
			Toast message = Toast.makeText(SceneActivity.this, "Failed to add Sponsor!", Toast.LENGTH_LONG);
			message.setGravity(Gravity.CENTER, 0, 0);
			message.show();
		}
	});

	/**
	 * Adopts the server scene when none was passed in; otherwise it updates the existing object in
	 * place, keeping the shared reference, then pushes it to the title bar, info cell and current
	 * content fragment.
	 */
	private void updateSceneToDisplay(Scene scene){
		if (sceneToDisplay == null) {
			sceneToDisplay = scene;
		} else {
			sceneToDisplay.updateWithScene(scene);
		}
		sceneTitleBarFragment.setSceneToDisplay(sceneToDisplay);
		sceneInfoCell.setSceneToDisplay(sceneToDisplay);
		currentContentFragment.setSceneToDisplay(sceneToDisplay);		
	}

	public void showInviteToScene() {
		// Hands the current scene, including any server updates, to the invite screen through the
		// same static field onCreate read.
		SceneManager.sceneToDisplay = sceneToDisplay;
		Intent intent = new Intent(this, InviteToSceneActivity.class);
		startActivity(intent);
	}

	/**
	 * Style choice: a place is SPONSORED or PLACE by is_sponsored, and any other scene is PRIVATE
	 * or DEFAULT by isPrivate. The YoPlace cast relies on isPlace() meaning the scene is a
	 * YoPlace. With no scene, the cell is left unset.
	 */
	private void setupSceneCell() { 
		if (sceneToDisplay != null)
		{
		    SceneInfoStyle style;
		    if ( sceneToDisplay.isPlace() ) {
		    	YoPlace yoPlace = (YoPlace)sceneToDisplay;
		    	if (yoPlace.is_sponsored)
		    		style = SceneInfoStyle.SPONSORED;
		    	else
		    		style = SceneInfoStyle.PLACE;
		    } else {
		        if ( sceneToDisplay.isPrivate ) {
		            style = SceneInfoStyle.PRIVATE;
		        } else {
		            style = SceneInfoStyle.DEFAULT;
		        }
		    }
		    sceneInfoCell.setInfo(sceneToDisplay, style, true );
		    sceneInfoCell.setParentActivity( this );
		    sceneInfoCell.setSceneContentTypeChangedListener( this );
		}
	}

	@Override
	public void onYoddleEditDialogClick(YoddleEditDialog dialog, View v, boolean isPositiveBtn, String newValue) 
	{
		// Only the positive button with a valid email sends a request. The YoPlace cast holds
		// because this dialog opens only from the sponsor button, which is visible only for
		// places.
		if (isPositiveBtn)
		{
			if (StringUtils.isValidEmail(newValue))
			{
				createSponsorClient.createSponsorWithEmail(newValue, ((YoPlace)sceneToDisplay).place_id);
			}
			else
			{
				Toast message = Toast.makeText(this, "Not a valid email. Please try again!", Toast.LENGTH_LONG);
				message.setGravity(Gravity.CENTER, 0, 0);
				message.show();
			}
		}
	}
	
	//######################################## OnClickListener Methods ########################################
	public void onClick(View view) 
	{
		// Only the positive choice does anything beyond closing: it opens an edit dialog whose
		// listener is this activity, so its result comes back through onYoddleEditDialogClick. The
		// two other buttons just cancel.
		if (view == addSponsorBtn)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Sponsor Menu")
			       .setCancelable(true)
			       .setPositiveButton("Add New Sponsor", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) 
			           {
			                dialog.cancel();
			    			YoddleEditDialog addSponsorDialog = new YoddleEditDialog(SceneActivity.this, "Add Sponsor", "Enter the Email Address of the sponsor", "", "Cancel", "Add new", SceneActivity.this);
			    			addSponsorDialog.show();
			           }
			       })
			       .setNegativeButton("Option 1", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) 
			           {
			                dialog.cancel();
			           }
			    	}).setNeutralButton("Option 2", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) 
			           {
			                dialog.cancel();
			           }
			    });
			
			AlertDialog alert = builder.create();
			alert.show();
		}

		
			
	}
	
	//######################################## OnSceneContentTypeChangedListener Methods ########################################
	public void onSceneContentTypeChanged(SceneContentType sceneContentType, Scene newScene) {
		// Only the content type is used; newScene is ignored, and the scene stays the one this
		// activity holds.
		updateContentType(sceneContentType);
	}
}
