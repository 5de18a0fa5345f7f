package com.fennenia.yoddle.managers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.fennenia.yoddle.models.PhotoData;
import com.fennenia.yoddle.models.User;

/**
 * Singleton that hands photos and usernames to the system share sheet.
 */
public class ShareManager {

    private static ShareManager instance;

    private ShareManager() {
    }

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * The bitmap is written to the media store so that the receiving app can read it. Nothing is
     * shared without a bitmap.
     */
    public void SharePhoto(PhotoData photo, Bitmap image, Activity activity) {
        if (image == null || activity == null) {
            return;
        }
        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image,
                "Yoddle" + (System.currentTimeMillis() / 1000), null);
        if (path == null) {
            return;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out this photo on Yoddle!");
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        sendIntent.setType("image/*");
        activity.startActivity(Intent.createChooser(sendIntent, "Share photo"));
    }

    /**
     * Shares the user's username: in the first person for the logged-in user's own Yo-file.
     */
    public void ShareUser(User user, Activity activity) {
        if (user == null || activity == null) {
            return;
        }
        User currentUser = UserManager.getInstance().currentUser;
        String text;
        if (currentUser != null && currentUser.user_id == user.user_id) {
            text = "Come find me on Yoddle, my username is " + user.username + "!";
        } else {
            text = "Come find " + user.username + " on Yoddle!";
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent, "Share Yo-file"));
    }
}
