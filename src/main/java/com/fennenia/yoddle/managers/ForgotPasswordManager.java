/*
 * Runs the forgot-password flow from one shared instance. showForgotPasswordAlert opens an email
 * dialog, the dialog's positive button validates the entry and posts it to the
 * send-forgot-password-email script, and the network response closes the progress dialog and
 * reports the outcome. The context from the latest showForgotPasswordAlert call is kept in
 * activeContext and used for every later dialog and toast, so that method must run before any
 * callback.
 */
package com.fennenia.yoddle.managers;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.drarevan.lib.network.InternetConnectedAgent;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.drarevan.lib.util.StringUtils;
import com.fennenia.yoddle.dialogs.YoddleEditDialog;
import com.fennenia.yoddle.listeners.YoddleEditDialogListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordManager implements YoddleEditDialogListener, ResponseListener {
    private static ForgotPasswordManager instance;
    protected ProgressDialog progressDialog;
    protected YoddleEditDialog resetAlert;
    protected Context activeContext;

    private ForgotPasswordManager() {

    }

    public static synchronized ForgotPasswordManager getInstance() {
        if (instance == null)
            instance = new ForgotPasswordManager();
        return instance;
    }

    public void showForgotPasswordAlert(Context context) {
        activeContext = context;
        resetAlert = new YoddleEditDialog(activeContext, "Reset Password?", "Enter the email you used when creating your Account.", "", "Cancel", "OK", this);
        resetAlert.show();
    }

    @Override
    public void onYoddleEditDialogClick(YoddleEditDialog dialog, View v, boolean isPositiveBtn, String editTextVal) {
        // A negative press, or a positive press when the connectivity check fails, ends here and
        // this method gives no feedback.
        if (isPositiveBtn && InternetConnectedAgent.isConnectedToInternetWithNotification(activeContext)) {
            String errorMessage = null;
            // validate form
            if (editTextVal.equals("") || !StringUtils.isValidEmail(editTextVal))
                errorMessage = "Invalid Email!";

            if (errorMessage == null) // pass
            {
                // Send Reset Password Request
                showLoadingDialog("Submitting Email", "Please Wait...");
                submitEmail(editTextVal);
            } else {
                Toast message = Toast.makeText(activeContext, errorMessage, Toast.LENGTH_LONG);
                message.setGravity(Gravity.CENTER, 0, 0);
                message.show();
            }
        }
    }

    protected void showLoadingDialog(String title, String message) {
        // Closing any earlier progress dialog first keeps at most one on screen.
        dismissLoadingDialog();

        progressDialog = new ProgressDialog(activeContext);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        // Not cancelable, so it stays until onResponseReceived or onErrorReceived dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public void submitEmail(String emailAddress) {
        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);

        postValues.add(new BasicNameValuePair("email", emailAddress));

        PostRequest resetEmail = new PostRequest(NetworkUtils.getScriptUrl("send-forgot-password-email"), postValues, this);
        resetEmail.execute();
    }

    @Override
    public void onResponseReceived(String response) {
        // The dialog is closed before parsing, so a malformed response only logs its stack trace
        // and leaves no spinner behind.
        dismissLoadingDialog();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The success code is checked only when no error code is found.
            if (!ResponseCodeParser.hasErrorCode(jsonObject, true, activeContext)) {
                ResponseCodeParser.hasSuccessCode(jsonObject, true, activeContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorReceived(String errorMsg) {
        // Transport failures show the raw error text as a long toast in activeContext.
        dismissLoadingDialog();
        Toast.makeText(activeContext, errorMsg, Toast.LENGTH_LONG).show();
    }
}
