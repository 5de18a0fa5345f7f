package com.fennenia.yoddle.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

/** Reads the pictures the gallery and the camera hand back. */
public class Utils {

    /** Longest side, in pixels, a picture is decoded at (memory). */
    private static final int MAX_SIDE = 1024;

    /** The picture picked in the gallery (ACTION_PICK), or null. */
    public static Bitmap getBitmapFromGalleryData(Intent data, Activity activity) {
        if (data == null) {
            return null;
        }
        return decode(activity.getContentResolver(), data.getData());
    }

    /** The picture the camera wrote to the given Uri, or null. */
    public static Bitmap getBitmapFromCameraURI(Context ctx, Uri uri, ContentResolver cr) {
        return decode(cr, uri);
    }

    private static Bitmap decode(ContentResolver cr, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = cr.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = cr.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Log.w("Utils", "could not read picture " + uri + ": " + e);
            return null;
        }
    }
}
