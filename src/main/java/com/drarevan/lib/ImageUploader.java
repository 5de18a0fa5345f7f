/*
 * Uploads a bitmap and a scaled-down copy of it as one form POST, and hands back the server name
 * before the request finishes. saveImageToServer builds the name and the thumbnail, jpegBase64
 * turns both into form text, and PostRequest delivers the outcome to this shared instance. The
 * shared instance's listener methods only write to the log, so callers get no result back: the
 * returned name is known before the server holds the file.
 */
package com.drarevan.lib;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Uploads images to the app server (script "upload-image"). The server path is chosen here and
 * returned at once; the image and its thumbnail follow in the background.
 */
public class ImageUploader implements ResponseListener {

    private static final String TAG = "ImageUploader";
    /**
     * Longest side, in pixels, that the thumbnail may have.
     */
    private static final int THUMBNAIL_SIDE = 200;

    private static ImageUploader instance;

    /**
     * Synchronized, so two threads making the first call at once still share one instance.
     */
    public static synchronized ImageUploader getInstance() {
        if (instance == null) {
            instance = new ImageUploader();
        }
        return instance;
    }

    /**
     * Names the image "&lt;userId&gt;_&lt;millis&gt;.jpg", starts its upload with a thumbnail stored under
     * {@link ImageLoader#getImageThumbnailPath}, and returns the name; null without an image.
     */
    public String saveImageToServer(Bitmap image, int userId) {
        if (image == null) {
            return null;
        }
        // For example, user 7 at millisecond 1000 gives "7_1000.jpg", and getImageThumbnailPath
        // then gives "7_1000_thumb.jpg" for the thumbnail.
        String path = userId + "_" + System.currentTimeMillis() + ".jpg";
        // The scale keeps the aspect ratio and never enlarges the image. An 800x600 image gives
        // min(1, 200/800) = 0.25, so the thumbnail is 200x150; a 100x50 image keeps scale 1.
        float scale = Math.min(1f, (float) THUMBNAIL_SIDE / Math.max(image.getWidth(), image.getHeight()));
        // Each side is held to at least 1 pixel, because rounding a thin side can give 0 and
        // createScaledBitmap rejects that. For example, a 1000x2 image at scale 0.2 gives a side
        // of 0.4, which rounds to 0.
        Bitmap thumbnail = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                Math.max(1, Math.round(image.getHeight() * scale)), true);

        List<NameValuePair> postValues = new ArrayList<NameValuePair>(5);
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(userId)));
        postValues.add(new BasicNameValuePair("image_path", path));
        postValues.add(new BasicNameValuePair("thumbnail_path", ImageLoader.getImageThumbnailPath(path)));
        postValues.add(new BasicNameValuePair("image", jpegBase64(image)));
        postValues.add(new BasicNameValuePair("thumbnail", jpegBase64(thumbnail)));
        // The outcome reaches onResponseReceived or onErrorReceived of this instance, on the main
        // thread.
        new PostRequest(NetworkUtils.getScriptUrl("upload-image"), postValues, this).execute();
        return path;
    }

    private static String jpegBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 85. NO_WRAP keeps the Base64 text on one line, so the form value holds
        // no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Override
    public void onResponseReceived(String body) {
        Log.i(TAG, "upload finished: " + body);
    }

    @Override
    public void onErrorReceived(String errorMsg) {
        Log.w(TAG, "upload failed: " + errorMsg);
    }
}
