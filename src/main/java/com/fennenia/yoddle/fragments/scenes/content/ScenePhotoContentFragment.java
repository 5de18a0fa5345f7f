/*
 * Shows a scene's photo gallery as a grid, lets a logged-in user add a picture from the gallery or
 * the camera, and opens a tapped photo full screen. refreshUI asks photoGalleryClient for the
 * scene's pictures. Its listener copies them into photos and rebuilds the grid adapter, or, on a
 * null result, refreshes the parent activity and asks again. Picked images are handed in through
 * the public selectedImageFromGallery methods, which upload the bitmap, register it with the
 * gallery and rebind the grid.
 */
package com.fennenia.yoddle.fragments.scenes.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drarevan.lib.ImageUploader;
import com.drarevan.lib.clients.BaseClient;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.FullScreenPhotoActivity;
import com.fennenia.yoddle.activities.main.YofileActivity;
import com.fennenia.yoddle.activities.scenes.SceneActivity;
import com.fennenia.yoddle.array_adapters.PhotoGridListArrayAdapter;
import com.fennenia.yoddle.clients.PhotoGalleryClient;
import com.fennenia.yoddle.clients.SendChatClient;
import com.fennenia.yoddle.dialogs.LoginDialog;
import com.fennenia.yoddle.fragments.BaseContentFragment;
import com.fennenia.yoddle.fragments.NotificationBadgeFragment;
import com.fennenia.yoddle.managers.NotificationManager;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.PhotoData;
import com.fennenia.yoddle.models.YoddleChatEvent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class ScenePhotoContentFragment extends BaseContentFragment {

	/**
	 * Request code for both the gallery pick and the camera capture, so one result branch handles
	 * either source.
	 */
	public static final int RESULT_LOAD_IMAGE_GALLERY = 1001;
	
	protected GridView             gridView;
	protected PhotoGridListArrayAdapter adapter;
	protected final PhotoGalleryClient photoGalleryClient = new PhotoGalleryClient(new BaseClient.ClientListener(){
		@Override
		public void didExecuteWithResult(Object result) {
			
			if(result != null){
				// The result is cast, unchecked, to a list of PhotoData.
				gotPhotoData((ArrayList<PhotoData>)result);
			}else{
					// A null result refreshes the parent activity and, through refreshUI, issues a
					// fresh gallery request.
					refreshParentActivity();
					refreshUI();
			}
			
		}

		@Override
		public void didFail(String errorMessage) {
			Log.w(TAG, errorMessage);
		}
		
	});
	
	/**
	 * Shared list that the grid adapter is built on and that the full-screen viewer receives;
	 * gotPhotoData refills it in place rather than replacing it.
	 */
	public ArrayList<PhotoData>photos = new ArrayList<PhotoData>();
	
	/**
	 * Static, so it outlives the fragment and holds the target row of the most recent camera
	 * launch for whichever code handles the result.
	 */
	public static Uri newCameraImageUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photo_content, container, false);
		
		gridView = view.findViewById(R.id.photo_grid);
		
		View addPhotoBtn = view.findViewById(R.id.photo_add);
		// canUploadPhoto is public and non-final, so a subclass can hide the button by returning
		// false.
		addPhotoBtn.setVisibility(canUploadPhoto() ? View.VISIBLE : View.GONE);
		addPhotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPhoto();
			}
		});
		
		// When the view is recreated after photos were loaded, the existing adapter is rebound
		// instead of waiting for the next fetch.
		if (photos != null && adapter != null) {
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(gridClickListener);
		}
		
		// Viewing the photos clears the scene's photo badge; this is skipped when no scene is set
		// yet.
		if(sceneToDisplay != null){
			//Reset badge
			NotificationManager.getInstance().didResetBadgeForScene(
					sceneToDisplay, NotificationBadgeFragment.NotificationBadgeType.NOTIFICATION_BADGE_TYPE_SCENE_PHOTOS);
		}
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onStart(){
		super.onStart();
	
		refreshUI();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	public boolean canUploadPhoto(){
		return true;
	}
	
	/**
	 * Offers the gallery or the camera; the activity receives the picture under
	 * RESULT_LOAD_IMAGE_GALLERY. A logged-out user is asked to log in instead.
	 */
	public void addPhoto() {
		// Returns after showing the login dialog, so the picker never opens without a current
		// user, which the upload methods dereference.
		if (UserManager.getInstance().currentUser == null) {
			LoginDialog loginDialog = new LoginDialog(getActivity());
			loginDialog.setMessage(LoginDialog.LoginMessageType.DEFAULT_MSG);
			loginDialog.show();
			return;
		}
		new AlertDialog.Builder(activeActivity).setMessage("Add an Image!").setCancelable(true)
				.setPositiveButton("Photo Gallery", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// Started from the host activity, not the fragment, so the result goes to
						// the activity's onActivityResult.
						getActivity().startActivityForResult(i, RESULT_LOAD_IMAGE_GALLERY);
					}
				})
				.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The camera writes to a new MediaStore row, read back in the activity's result handler.
						newCameraImageUri = activeActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, newCameraImageUri);
						getActivity().startActivityForResult(intent, RESULT_LOAD_IMAGE_GALLERY);
					}
				}).show();
	}
	
	public void gotPhotoData(ArrayList<PhotoData>newPhotoData){
		
		// Returns without change on null or when the count matches the current list: with 3 photos
		// shown, a reply of 3 is ignored, while a reply of 4 clears and refills the list.
		if(newPhotoData == null || photos.size() == newPhotoData.size())
			return;
		
		photos.clear();
		
		PhotoData pd;
		for(int x = 0 ; x < newPhotoData.size(); x++){
			
			pd = newPhotoData.get(x);
			photos.add(pd);
		}
		
		// A new adapter is made each time rather than notifying the old one, and the click
		// listener is reattached with it.
		adapter = new PhotoGridListArrayAdapter(activeActivity,R.layout.cell_photo,photos);
		
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(gridClickListener);  
	
	}
	
	@Override
	protected void refreshUI() {
		super.refreshUI();
	
		if (sceneToDisplay != null) {
			// The reply arrives later through photoGalleryClient's listener; with no scene,
			// nothing is requested.
			photoGalleryClient.requestPhotoGalleryPicsForScene(sceneToDisplay.scene_id);
		}
	}
	
	public AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			
			Intent intent = new Intent(activeActivity, FullScreenPhotoActivity.class);
			// The YOFILE_PHOTO_ACTIVITY flag is true from YofileActivity, false from SceneActivity
			// and absent from any other host.
			if (getActivity() instanceof YofileActivity) {
				intent.putExtra("YOFILE_PHOTO_ACTIVITY", true);
			}
			else if (getActivity() instanceof SceneActivity) {
				intent.putExtra("YOFILE_PHOTO_ACTIVITY", false);
			}
			
			// The whole list goes through the Serializable overload of putExtra, so each PhotoData
			// must be serializable; position picks the starting photo.
			intent.putExtra("PHOTO_GALLERY_ARRAY", photos);
            intent.putExtra("PHOTO_GALLERY_CURRENT_INDEX", position);
            if (sceneToDisplay != null) {
            	// The scene is handed over through the static SceneManager field rather than in
            	// the intent.
            	SceneManager.sceneToDisplay = sceneToDisplay;
            }
            
            if (userToDisplay != null) {
            	intent.putExtra("USER_KEY", userToDisplay.toString());
            }
            startActivity(intent);
		}
	};
	
	public void selectedImageFromGallery(Bitmap newLocalImage) throws JSONException{
		// Requires a logged-in user, since currentUser is dereferenced; the uploader returns the
		// image URL that is then registered with the gallery.
		String image_url = ImageUploader.getInstance().saveImageToServer(newLocalImage, UserManager.getInstance().currentUser.user_id);
		// scene_id stays -1 when no scene is set, and that value is sent both to the gallery and
		// in the chat event.
		int scene_id = -1;
		if(sceneToDisplay != null){
			scene_id = sceneToDisplay.scene_id;
		}
		
		photoGalleryClient.addNewGalleryImage(UserManager.getInstance().currentUser.user_id,scene_id, image_url);
				
		//Send new image added chat message
		int user_id = UserManager.getInstance().currentUser.user_id;
		// The chat timestamp is in whole seconds; for example, 5,500 milliseconds becomes 5.
		long now = new Date().getTime()/1000;
		YoddleChatEvent eventToSend = YoddleChatEvent.createEmptyChatEvent(scene_id, user_id, now);
		eventToSend.message = "[New Image added to Scene Gallery!]";
		eventToSend.image_path = null;
		eventToSend.localImage = null;
		// Both callbacks are empty, so the outcome of the chat send is ignored.
		SendChatClient chatClient = new SendChatClient(new BaseClient.ClientListener(){
			@Override
			public void didExecuteWithResult(Object result) {}

			@Override
			public void didFail(String errorMessage) {}
			
		});
		chatClient.sendChatMessage(eventToSend);
			
		// Rebinds the grid to a fresh adapter over the current photos list.
		if (photos != null && gridView != null) {
			adapter = new PhotoGridListArrayAdapter(getActivity(), R.layout.cell_photo, photos);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(gridClickListener);
		}	
			
	}
	
	/**
	 * Same upload and registration as selectedImageFromGallery, but for the given user id instead
	 * of the current user, and without posting a chat message.
	 */
	public void selectedImageFromGalleryYoFile(Bitmap newLocalImage, int userId) throws JSONException{
		String image_url = ImageUploader.getInstance().saveImageToServer(newLocalImage, userId);
		int scene_id = -1;
		if(sceneToDisplay != null){
			scene_id = sceneToDisplay.scene_id;
		}
		
		photoGalleryClient.addNewGalleryImage(userId, scene_id, image_url);			
		
		if (photos != null && gridView != null) {
			adapter =  new PhotoGridListArrayAdapter(getActivity(), R.layout.cell_photo, photos);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(gridClickListener);
		}	
			
	}

  }
