/*
 * Callback for a YoddleEditDialog button press, also passing the text typed into the dialog's
 * field.
 */
package com.fennenia.yoddle.listeners;

import android.view.View;

import com.fennenia.yoddle.dialogs.YoddleEditDialog;

public interface YoddleEditDialogListener {
    void onYoddleEditDialogClick(YoddleEditDialog dialog, View v, boolean isPositiveBtn, String editTextVal);
}
