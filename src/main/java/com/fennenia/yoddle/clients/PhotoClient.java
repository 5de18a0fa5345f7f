/*
 * Sends photo edits to the server: reordering or removing a photo in a scene, and saving or
 * removing a photo in a user's saved photos. Each request method posts the photo's image_id with a
 * scene or user id to its own script, using this object as the response listener. All four share
 * one response handler that does not read the reply content: any non-null body counts as success
 * and is reported with the fixed string "Success", so the listener cannot tell which request
 * completed.
 */
package com.fennenia.yoddle.clients;

import android.util.Log;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.PhotoData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for photo requests on scenes and on the user's saved photos.
 */
public class PhotoClient extends BaseClient implements ResponseListener {

	public PhotoClient(ClientListener listener) {
		super(listener);
	}
	
	public void movePhotoToFront(PhotoData fromPhoto, int scene_id)
	{
        final List<NameValuePair> postValues = new ArrayList<NameValuePair>(3);
        postValues.add(new BasicNameValuePair("image_id", Integer.toString(fromPhoto.image_id)));
        postValues.add(new BasicNameValuePair("scene_id", Integer.toString(scene_id)));
        // The direction is always sent as -1 for this move.
        postValues.add(new BasicNameValuePair("direction", Integer.toString(-1)));
        
        final PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("order-photo"), postValues, this);
        // execute request
        request.execute();
    }
    
    
    /**
     * Only the image id is read from the PhotoData; its other fields are not sent.
     */
    public void deletePhotoFromScene(PhotoData fromPhoto, int scene_id)
	{
        final List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("image_id", Integer.toString(fromPhoto.image_id)));
        postValues.add(new BasicNameValuePair("scene_id", Integer.toString(scene_id)));

        final PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("remove-image-from-scene"), postValues, this);
        // execute request
        request.execute();
    }
	
	public void deletePhotoFromYoFile(PhotoData photo, int user_id)
	{
		// The logged ids come from the current user and the photo, while the posted user_id is the
		// method parameter.
		Log.i("user_id", UserManager.getInstance().currentUser.user_id + "user " + photo.user_id + "image");
        final List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("image_id", Integer.toString(photo.image_id)));
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(user_id)));

        final PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("remove-image-from-user_photos"), postValues, this);
        // execute request
        request.execute();
	}
	
	/**
	 * Posts the same two fields as deletePhotoFromYoFile, but to the save script.
	 */
	public void saveImageToYoFile(PhotoData photo, int user_id)
	{
        final List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("image_id", Integer.toString(photo.image_id)));
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(user_id)));

        final PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("save-image-to-user_photos"), postValues, this);
        // execute request
        request.execute();
		
	}
	
    /**
     * Response received logic goes here.
     */
	@Override
	public void onResponseReceived(String body) {
		// The body is not parsed, so even a server error reply reaches the success callback; only
		// a null body fails, with a fixed message.
		if(body != null){
            this.callSuccessListener("Success");
        } else {
            this.callFailListener("Something wrong happened");
        }
	}
	
    /**
     * Network error happen logic goes here
     */
	@Override
	public void onErrorReceived(String errorMsg) {
		// A null error message maps to the no-argument fail callback.
		if (errorMsg != null) {
            this.callFailListener(errorMsg);
        } else {
            this.callFailListener();
        }
	}
	
	
}
