/*
 * Records a new gallery image for a scene by posting the scene id, user id and image path. When
 * the reply has no error code and carries an image_id, that id is given to
 * ContentManager.didPostPhoto before success is reported with no value. An error code, an
 * unparseable reply or a transport error reaches the fail listener.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.fennenia.yoddle.managers.ContentManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePhotoClient extends BaseClient implements ResponseListener{
	
	public CreatePhotoClient(ClientListener clientListener){
		super(clientListener);
	}

	public void addNewGalleryImage(int user_id, int scene_id, String photoPath){
		
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(3);
		postValues.add(new BasicNameValuePair("scene_id", Integer.toString(scene_id)));
		postValues.add(new BasicNameValuePair("user_id", Integer.toString(user_id)));
		postValues.add(new BasicNameValuePair("image_path", photoPath));
	    new PostRequest("add-new-gallery-img", postValues, this).execute();
	    
	}

	@Override
	public void onResponseReceived(String response) {
		try {
			JSONObject json = new JSONObject(response);

			// This one-argument form of the error check is given only the JSON, not the current
			// activity.
			if (!ResponseCodeParser.hasErrorCode(json))
			{
				// if the server returned an image id, report it to the ContentManager
				if (json.has("image_id")){
					// The inner catch stops a bad image_id from becoming a failure: the stack
					// trace is printed and success is still reported below.
					try {
                        int photo_id = json.getInt("image_id");
                        ContentManager.getInstance().didPostPhoto(photo_id);
					}
					catch (JSONException e) {
                        e.printStackTrace();
                    }
				}
				// Success carries no value; the new image id reaches only ContentManager.
				callSuccessListener(null);
			}
			else
				callFailListener("Error Code on Server" + json.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
			callFailListener(e.getMessage());
		}
		
	}

	@Override
	public void onErrorReceived(String error) {
		if (error != null) {
			callFailListener(error);
		} else {
			callFailListener();
		}
		
	}
}
