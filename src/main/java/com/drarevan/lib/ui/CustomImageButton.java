/*
 * Wraps each image given to the button in a StateListDrawable that shows the onPressedImage
 * drawable while the button is pressed. readPressedImage loads that attribute in the XML
 * constructors. setImageResource and setImageDrawable both lead to the wrapping.
 */
package com.drarevan.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.drarevan.lib.R;

/**
 * An image button that shows the drawable of attribute onPressedImage while pressed. Images set
 * at run time replace the normal image.
 */
public class CustomImageButton extends ImageButton {

    private Drawable pressedImage;

    /**
     * Reads no attributes, so a button built in code never gets a pressed image.
     */
    public CustomImageButton(Context context) {
        super(context);
    }

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readPressedImage(context, attrs);
    }

    public CustomImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readPressedImage(context, attrs);
    }

    private void readPressedImage(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageButton);
        pressedImage = a.getDrawable(R.styleable.ImageButton_onPressedImage);
        a.recycle();
        // The super constructor already set the XML image while pressedImage was still null, so
        // that image went in unwrapped; setting it again wraps it.
        if (pressedImage != null && getDrawable() != null) {
            setImageDrawable(getDrawable());
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Routes resource ids through setImageDrawable so those images are wrapped too.
        setImageDrawable(getContext().getResources().getDrawable(resId));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // With no pressed image, or when the image is being cleared with null, this behaves like a
        // plain ImageButton.
        if (pressedImage == null || drawable == null) {
            super.setImageDrawable(drawable);
            return;
        }
        StateListDrawable states = new StateListDrawable();
        // States are matched in order, so the pressed entry must come first; the empty state set
        // then matches every other state.
        states.addState(new int[] { android.R.attr.state_pressed }, pressedImage);
        states.addState(new int[0], drawable);
        super.setImageDrawable(states);
    }
}
