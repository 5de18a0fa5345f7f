/*
 * Holds one photo record, either empty with -1 ids or read from JSON. It supplies the path to use
 * for a thumbnail.
 */
package com.fennenia.yoddle.models;

import com.drarevan.lib.ImageLoader;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoData implements Serializable {

	private static final long serialVersionUID = 1L;
	public int image_id;
	public String image_path;
	public int scene_id;
	public int user_id;
	
	public PhotoData() {
		image_id = -1;
		image_path = null;
		scene_id = -1;
		user_id = -1;
	}
	
	/**
	 * Unlike the other models, a missing key is thrown to the caller here instead of being logged.
	 */
	public PhotoData(JSONObject dictionary) throws JSONException  {
		image_id = dictionary.getInt("image_id");
		scene_id = dictionary.getInt("scene_id");
		user_id = dictionary.getInt("user_id");
		image_path = dictionary.getString("image_path");
	}
	
	/**
	 * With image_id -1, image_path is returned unchanged, and it can be null. Otherwise, a
	 * non-null path is mapped by ImageLoader, and a null path gives "".
	 */
	public String getImgThumbnailPath() {
		if (image_id == -1)  return image_path;
	
		else if (image_path != null) {
			return ImageLoader.getImageThumbnailPath(image_path);
		}
		
		else return "";
	}
}
