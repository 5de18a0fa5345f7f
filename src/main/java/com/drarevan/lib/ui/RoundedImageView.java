/*
 * Clips its drawing to a centred circle, and offers a centre-square crop that turns an image into
 * a square before it is shown.
 */
package com.drarevan.lib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that draws its image clipped to the largest centred circle. */
public class RoundedImageView extends ImageView {

    /**
     * Reused on every draw and reset first, so no path is allocated per frame.
     */
    private final Path clip = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // For example, a 200x100 view gives centre (100, 50) and radius 50.
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Saving and restoring to the count keeps the clip from affecting anything drawn on the
        // canvas afterwards.
        int saved = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }

    /** A new bitmap holding the centred square of side min(width, height). */
    public static Bitmap centerSquareCrop(Bitmap src) {
        int side = Math.min(src.getWidth(), src.getHeight());
        // For example, a 300x200 source gives side 200, left 50 and top 0.
        return Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
    }
}
