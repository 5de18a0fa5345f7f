/*
 * Gives subclasses one modal progress dialog at a time and centred long toasts. Both are skipped
 * when the fragment has no activity. showLoadingDialog and hideLoadingDialog share the
 * progressDialog field, so the same instance must open and close its dialog.
 */
package com.fennenia.yoddle.fragments;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Base of the app's fragments: a log tag, a modal loading dialog and toasts.
 */
public class BaseFragment extends Fragment {

    /**
     * Worked out per instance from the runtime class, so each subclass logs under its own simple
     * name.
     */
    protected String TAG = getClass().getSimpleName();

    private ProgressDialog progressDialog;

    public void showLoadingDialog(String title, String message) {
        // Dismissing any earlier dialog first keeps at most one open. Otherwise the old one would
        // be lost from the field and stay on screen.
        hideLoadingDialog();
        if (getActivity() == null) {
            return;
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        // The user cannot cancel it, so only hideLoadingDialog removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideLoadingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes repeated hide calls do nothing.
            progressDialog = null;
        }
    }

    /** Does nothing once the fragment has left its activity. */
    public void showToast(String msg) {
        if (getActivity() == null) {
            return;
        }
        Toast message = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        message.setGravity(Gravity.CENTER, 0, 0);
        message.show();
    }
}
