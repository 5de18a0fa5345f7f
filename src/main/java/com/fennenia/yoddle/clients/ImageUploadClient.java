package com.fennenia.yoddle.clients;

import android.graphics.Bitmap;

import com.drarevan.lib.ImageUploader;
import com.drarevan.lib.clients.BaseClient;

import org.json.JSONException;

/**
 * Uploads a chat image through the library's ImageUploader and returns its server path at once;
 * the listener gets that path, or a failure when the upload could not start.
 */
public class ImageUploadClient extends BaseClient {

    public ImageUploadClient(ClientListener clientListener) {
        super(clientListener);
    }

    public String saveImageToServer(Bitmap image, int userId) throws JSONException {
        String path = ImageUploader.getInstance().saveImageToServer(image, userId);
        if (path != null) {
            callSuccessListener(path);
        } else {
            callFailListener("No image to upload");
        }
        return path;
    }
}
