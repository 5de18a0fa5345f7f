/*
 * Fetches and adds photo gallery pictures by posting form fields to server scripts whose URLs come
 * from NetworkUtils.getScriptUrl. Each PostRequest registers this object as its listener. Both
 * fetch methods and addNewGalleryImage share one onResponseReceived, so the reply to an add is
 * parsed the same way as a listing. That handler expects a JSON array, turns each element into a
 * PhotoData and hands the list to the success listener. Parse and transport failures go to the
 * fail listener.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.models.PhotoData;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class PhotoGalleryClient extends BaseClient implements ResponseListener {

    public PhotoGalleryClient(ClientListener clientListener) {
        super(clientListener);
    }


    /**
     * Sends only scene_id. The pictures arrive later through onResponseReceived, not as a return
     * value.
     */
    public void requestPhotoGalleryPicsForScene(int scene_id) {
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);
        postValues.add(new BasicNameValuePair("scene_id", Integer.toString(scene_id)));

        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("get-photo-gallery-pics-for-scene"), postValues, this);
        request.execute();
    }

    /**
     * Sends only user_id and posts to the per-user script. The reply goes through the same handler
     * as the per-scene request.
     */
    public void requestPhotoGalleryPicsForYoFile(int user_id) {
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(user_id)));
        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("get-photo-gallery-pics-for-user"), postValues, this);
        request.execute();
    }

    /**
     * Sends three fields. Any reply is still parsed as an array of photos, so a non-array body
     * ends up in the fail listener.
     */
    public void addNewGalleryImage(int user_id, int scene_id, String image_path) {
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(3);
        postValues.add(new BasicNameValuePair("scene_id", Integer.toString(scene_id)));
        postValues.add(new BasicNameValuePair("user_id", Integer.toString(user_id)));
        postValues.add(new BasicNameValuePair("image_path", image_path));

        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("add-new-gallery-img"), postValues,
                this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String responseBody) {
        try {
            // A body that is not a JSON array, such as an object or an empty string, throws
            // JSONException and reaches callFailListener with the parser's message. An empty array
            // "[]" gives an empty list that is reported as success.
            JSONArray jsonArray = new JSONArray(responseBody);
            int len = jsonArray.length();
            ArrayList<PhotoData> photos = new ArrayList<PhotoData>(len);
            for(int i=0;i<len;i++) {
                photos.add(new PhotoData(jsonArray.getJSONObject(i)));
            }
            callSuccessListener(photos);
        } catch(JSONException ex) {
            ex.printStackTrace();
            callFailListener(ex.getMessage());
        }
    }

    @Override
    public void onErrorReceived(String errorMsg) {
        // A null message falls back to the no-argument fail call, so the message overload is never
        // given null.
        if (errorMsg != null) {
            callFailListener(errorMsg);
        } else {
            callFailListener();
        }
    }
}
