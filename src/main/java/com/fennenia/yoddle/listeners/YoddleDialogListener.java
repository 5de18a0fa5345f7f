/*
 * Callback for a YoddleDialog button press, flagging whether the positive button was pressed.
 */
package com.fennenia.yoddle.listeners;

import android.view.View;

import com.fennenia.yoddle.dialogs.YoddleDialog;

public interface YoddleDialogListener {
    void onYoddleDialogClick(YoddleDialog dialog, View v, boolean isPositiveBtn);
}
