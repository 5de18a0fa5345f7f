package com.fennenia.yoddle.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Square photo cell for the gallery grid: its height follows its width.
 */
public class PhotoGridImageView extends ImageView {

    public PhotoGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
