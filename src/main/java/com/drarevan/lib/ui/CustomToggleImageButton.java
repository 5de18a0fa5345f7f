/*
 * Shows one of two drawable resources according to a selection flag. The images go through
 * CustomImageButton, so the pressed image still shows over either one.
 */
package com.drarevan.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image button with a selected and an unselected image. With setWillChangeImageOnTap(true) a
 * tap flips the state before the click listeners run.
 */
public class CustomToggleImageButton extends CustomImageButton {

    /**
     * Both ids stay 0 until setImagesForSelectionStates is called, so call it before
     * setIsSelected.
     */
    private int selectedResId;
    private int unselectedResId;
    private boolean isSelected;
    private boolean willChangeImageOnTap;

    public CustomToggleImageButton(Context context) {
        super(context);
    }

    public CustomToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToggleImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImagesForSelectionStates(int selectedResId, int unselectedResId) {
        this.selectedResId = selectedResId;
        this.unselectedResId = unselectedResId;
        // Shows the image for the current state, which starts as unselected.
        setImageResource(isSelected ? selectedResId : unselectedResId);
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
        setImageResource(selected ? selectedResId : unselectedResId);
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setWillChangeImageOnTap(boolean willChange) {
        willChangeImageOnTap = willChange;
    }

    @Override
    public boolean performClick() {
        if (willChangeImageOnTap) {
            // The state flips before super.performClick, so click listeners that read
            // getIsSelected see the new state.
            setIsSelected(!isSelected);
        }
        return super.performClick();
    }
}
