package com.fennenia.yoddle.helpers;

import android.graphics.Bitmap;

import com.drarevan.lib.util.BitmapUtils;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops an image to a circle.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = BitmapUtils.getCircleCroppedBitmap(source);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "circle";
    }
}
