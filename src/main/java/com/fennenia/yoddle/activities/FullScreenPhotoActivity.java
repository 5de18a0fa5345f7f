/*
 * Shows a swipeable full-screen gallery of photos passed in the launching intent, opening at a
 * given index, with buttons that act on whichever photo is on screen. onCreate reads the photo
 * list and start index, the scene from SceneManager and an optional user from JSON. It then sets
 * button visibility by comparing the logged-in user's id with the scene owner or that user. Each
 * button calls getVisiblePhotoData, and most start a PhotoClient request whose listener finishes
 * the activity, shows a dialog or logs the failure. A profile picture change goes through
 * UserManager, and its success arrives as a USER_PROFILE_UPDATES broadcast handled only between
 * onStart and onStop.
 */
package com.fennenia.yoddle.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.drarevan.lib.ImageLoader;
import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.InternetConnectedAgent;
import com.drarevan.lib.ui.CustomImageButton;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.clients.PhotoClient;
import com.fennenia.yoddle.fragments.ScreenSlidePageFragment;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.managers.ShareManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.PhotoData;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.User;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenPhotoActivity extends FragmentActivity {
	private PagerAdapter mPagerAdapter;
	/**
	 * Photos shown by the pager, indexed by page position; getVisiblePhotoData and the adapter's
	 * page count both read this list.
	 */
	public ArrayList<PhotoData> photos;
	private ViewPager mPager;
	private Scene activeScene;
	private User activeUser;
	/**
	 * Replaced on each button press that sends a request, so it only holds the most recent client.
	 */
	private PhotoClient photoClient;
	private CustomImageButton shareButton;
	private CustomImageButton saveButton;
	private CustomImageButton moveToFrontButton;
	private CustomImageButton deleteButton;
	private CustomImageButton makeYoFileButton;
	
	/**
	 * Chooses which delete request the delete button sends; it is only read from the intent when
	 * USER_KEY is present, so otherwise it stays false.
	 */
	private boolean isYoFile;
	
	/**
	 * Shows a centred success toast when the profile-update broadcast arrives; registered in
	 * onStart and unregistered in onStop.
	 */
	private final BroadcastReceiver updatedUserProfileReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Toast message = Toast.makeText(context, "Success! This Picture is now your profile picture!", Toast.LENGTH_LONG);
			message.setGravity(Gravity.CENTER, 0, 0);
			message.show();
        }
    };
	
	/**
	 * Deletes the visible photo from the scene, or from the passed user's YoFile when isYoFile is
	 * set, and closes the activity once the request succeeds.
	 */
	private final View.OnClickListener deletePicturePressed = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			// Read at press time, so the request targets the page shown when the button was
			// tapped.
			final PhotoData photo = getVisiblePhotoData();
			photoClient = new PhotoClient(new BaseClient.ClientListener() {
				@Override
				public void didExecuteWithResult (Object result) {
					finish();
				}
				
				@Override
				public void didFail (String error) {
					Log.w(this.getClass().getSimpleName(), error);
				}
			});
			// Scene deletes rely on onCreate having set activeScene, and YoFile deletes rely on
			// activeUser.
			if(!isYoFile)
				photoClient.deletePhotoFromScene(photo, activeScene.scene_id);
			else
				photoClient.deletePhotoFromYoFile(photo, activeUser.user_id);
		}
	};
	
	/**
	 * Saves the visible photo into the logged-in user's YoFile and shows a confirmation dialog on
	 * success; it does nothing without a photo or a logged-in user.
	 */
	private final View.OnClickListener savePicturePressed = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			photoClient = new PhotoClient(new BaseClient.ClientListener() {
				@Override
				public void didExecuteWithResult (Object result) {
					photoSavedSuccessMessage();
				}
				
				@Override
				public void didFail (String error) {
					Log.w(this.getClass().getSimpleName(), error);
				}
			});
			PhotoData photo = getVisiblePhotoData();
			if (photo != null && UserManager.getInstance().currentUser != null)
				photoClient.saveImageToYoFile(photo, UserManager.getInstance().currentUser.user_id);
		}
	};
	
	/**
	 * Makes the visible photo the user's profile image; the success toast comes from the broadcast
	 * receiver rather than from this listener.
	 */
	private final View.OnClickListener yoFilePicturePressed = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			PhotoData photo = getVisiblePhotoData();
			
			// Return if we're not connected to the internet
	    	if (!InternetConnectedAgent.isConnectedToInternetWithNotification(FullScreenPhotoActivity.this.getBaseContext())) {
	    		return;
	    	}
	    	
			String photoFileString = photo.image_path;
			JSONObject json = new JSONObject();
			try {
				// The server update carries only the photo's image path under the profile_image
				// key.
				json.put("profile_image", photoFileString);
			} catch (JSONException e) {
				e.printStackTrace();
				// Setting json to null when put fails makes the check below skip the profile
				// update.
				json = null;
			}
						
			if (json != null) {
				UserManager.getInstance().updateProfileWithJSON(json);
			}
		}
	};
	
	/**
	 * Moves the visible photo to the front of the active scene and closes the activity on success;
	 * it is skipped when no scene is set.
	 */
	private final View.OnClickListener movePicturePressed = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			PhotoData photo = getVisiblePhotoData();
			photoClient = new PhotoClient(new BaseClient.ClientListener() {
				@Override
				public void didExecuteWithResult (Object result) {
					finish();
				}
				
				@Override
				public void didFail (String error) {
					Log.w(this.getClass().getSimpleName(), error);
				}
			});
			if (activeScene != null)
				photoClient.movePhotoToFront(photo, activeScene.scene_id);
		}
	};
	
	private final View.OnClickListener sharePicturePressed = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			// Sharing has to load the bitmap first, so it goes through SharePhoto() rather than
			// acting here.
			FullScreenPhotoActivity.this.SharePhoto();
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        // The intent carries the whole photo list as a serializable extra, plus the index to open
        // on.
        photos = (ArrayList<PhotoData>) getIntent().getSerializableExtra("PHOTO_GALLERY_ARRAY");
        int startIndex = getIntent().getExtras().getInt("PHOTO_GALLERY_CURRENT_INDEX");
        
        // Taken from a static field on SceneManager, not from the intent; when it is null, the
        // scene-owner checks below are skipped.
        activeScene = SceneManager.sceneToDisplay;
        
        if(getIntent().getExtras().containsKey("USER_KEY")) {
        	
        	// USER_KEY holds a user serialized as JSON text, and a parse failure leaves activeUser
        	// null.
        	String userString = (String)getIntent().getExtras().get("USER_KEY");
        	
        	if(userString != null) {
        		try {
					JSONObject json = new JSONObject(userString);
					activeUser = new User(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
        	isYoFile = getIntent().getExtras().getBoolean("YOFILE_PHOTO_ACTIVITY");
        }

        setContentView(R.layout.activity_full_screen_photo);

        deleteButton = findViewById(R.id.delete_pic);
        deleteButton.setOnClickListener(deletePicturePressed);
        makeYoFileButton = findViewById(R.id.button_make_yofile);
        makeYoFileButton.setOnClickListener(yoFilePicturePressed);
        saveButton = findViewById(R.id.button_save_pic);
        saveButton.setOnClickListener(savePicturePressed);
        shareButton = findViewById(R.id.button_share_pic);
        shareButton.setOnClickListener(sharePicturePressed);
        moveToFrontButton = findViewById(R.id.button_move_to_front);
        moveToFrontButton.setOnClickListener(movePicturePressed);
        
        // Show or hide the edit buttons depending on whether the logged in user owns the scene or YoFile
        if(UserManager.getInstance().currentUser != null) {
        	int user_id = UserManager.getInstance().currentUser.user_id;
        	
        	if (activeScene != null) {
	            // Example: with a current user id of 7, a scene owner of 7 shows delete, while an
	            // owner of 9 hides both delete and move-to-front.
	            if (user_id == activeScene.owner_id) {
	            	// Show delete
	            	deleteButton.setVisibility(View.VISIBLE);
	            } else {
	            	moveToFrontButton.setVisibility(View.GONE);
	            	deleteButton.setVisibility(View.GONE);
	            }
	            
        	}
        
        	// Runs after the scene block, so when both a scene and a user are set, this block's
        	// visibility choices override it.
        	if (activeUser != null) {
	            if (user_id == activeUser.user_id) {
	            	// Own YoFile: hide save, show delete
	            	saveButton.setVisibility(View.GONE);
	            	deleteButton.setVisibility(View.VISIBLE);
	            	
	            } else {
	            	deleteButton.setVisibility(View.GONE);
	            }
	            
	            // Move-to-front is a scene action, so it is hidden for every user gallery whoever
	            // owns it.
	            moveToFrontButton.setVisibility(View.GONE);

        	}
        
        } else {
        	// This is for if no user is logged in...
        	deleteButton.setVisibility(View.GONE);
        	makeYoFileButton.setVisibility(View.GONE);
        	moveToFrontButton.setVisibility(View.GONE);
        }
        
        mPager = findViewById(R.id.pager);
        FragmentManager fm = getSupportFragmentManager();
        mPagerAdapter = new ScreenSlidePagerAdapter(fm,photos);
        // The adapter builds one ScreenSlidePageFragment per photo as pages are needed.
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
        	@Override
        	public void onPageSelected(int position) {
        	}
        });
        // Set the initial page.
        mPager.setCurrentItem(startIndex);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Registered each time the activity starts, and paired with the unregister in onStop, so
		// toasts only appear while it is visible.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("USER_PROFILE_UPDATES");
		registerReceiver(updatedUserProfileReciever, intentFilter);
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    
	    unregisterReceiver(updatedUserProfileReciever);
	}
	
	/**
	 * FragmentStatePagerAdapter can destroy off-screen page fragments and keep only their saved
	 * state, which bounds memory for long galleries.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ArrayList<PhotoData> adapterArray;
		public ScreenSlidePagerAdapter (FragmentManager fm,ArrayList<PhotoData> newArray) {
			super(fm);
			adapterArray = newArray;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets its position and the photo at that position in the list given to the
			// constructor.
			return ScreenSlidePageFragment.create(position,adapterArray.get(position));
		}

		@Override
		public int getCount() {
			return photos.size();
		}
	}
	
	/**
	 * Returns the photo at the pager's current page; for example, page 2 of photos [a, b, c] gives
	 * c, and an index outside the list throws from ArrayList.get.
	 */
	public PhotoData getVisiblePhotoData() {
		int currentIndex = mPager.getCurrentItem();
		return photos.get(currentIndex);
	}
	
	/**
	 * The empty message leaves the title as the only text in the dialog.
	 */
	public void photoSavedSuccessMessage () {
		new AlertDialog.Builder(this).setTitle("Photo Saved To YoFile!")
		.setMessage("").setPositiveButton("OK", null).show();
	}
	
	public void SharePhoto () {
		final PhotoData photo = this.getVisiblePhotoData();
		
		// Asks ImageLoader for the bitmap at the visible photo's path, then in the callback passes
		// the photo and the bitmap to the two-argument SharePhoto.
		ImageLoader.getInstance().offthreadedImageForPath(photo.image_path, null, new ImageLoader.ImageLoadingFunction() {
			@Override
			public void execute(Object param) {
				SharePhoto(photo, (Bitmap)param);
			}
		});
	}
	
	public void SharePhoto (PhotoData photo, Bitmap image) {
		// This activity is passed as the context that the share is started from.
		ShareManager.getInstance().SharePhoto(photo, image, this);
	}
	
}
