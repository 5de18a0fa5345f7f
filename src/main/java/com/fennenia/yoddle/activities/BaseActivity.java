/*
 * Gives each screen a log tag, at most one loading dialog at a time, long centred toasts and a way
 * to hide the soft keyboard.
 */
package com.fennenia.yoddle.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Base of the app's screens: a log tag, a modal loading dialog, toasts and the soft keyboard.
 */
@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity {

    /**
     * Uses the runtime class name, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    private ProgressDialog progressDialog;

    public void showLoadingDialog(String title, String message) {
        // Dismisses any earlier dialog first, so only one is ever held and shown.
        dismissLoadingDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        // The dialog cannot be cancelled with Back; it stays until dismissLoadingDialog is called.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissLoadingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared, so a second dismiss call does nothing.
            progressDialog = null;
        }
    }

    public void showToast(String msg) {
        Toast message = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        message.setGravity(Gravity.CENTER, 0, 0);
        message.show();
    }

    public void showGenericFailMessage() {
        showToast("Something went wrong. Please try again!");
    }

    public void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
