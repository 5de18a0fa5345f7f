/*
 * Recognises the server's error and success replies by their keys alone, and can show the message
 * as a long centred toast. Both checks return false for null JSON, so callers can pass a failed
 * parse straight in.
 */
package com.drarevan.lib.network;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Reads the server's error reply {"error_code","error_name","error_message"} and bare success
 * reply {"success_code","success_message"}; with notify the message is shown as a Toast.
 */
public final class ResponseCodeParser {

    private ResponseCodeParser() {
    }

    public static boolean hasErrorCode(JSONObject json) {
        return hasErrorCode(json, false, null);
    }

    public static boolean hasErrorCode(JSONObject json, boolean notify, Context context) {
        // Either error_code or error_name on its own is enough to count as an error.
        if (json == null || !(json.has("error_code") || json.has("error_name"))) {
            return false;
        }
        if (notify) {
            // The message is error_message if present, else error_name, else the fixed text.
            show(context, json.optString("error_message", json.optString("error_name", "Something went wrong")));
        }
        return true;
    }

    public static boolean hasSuccessCode(JSONObject json, boolean notify, Context context) {
        // Either success key on its own counts as success; without success_message the toast says
        // "Done".
        if (json == null || !(json.has("success_code") || json.has("success_message"))) {
            return false;
        }
        if (notify) {
            show(context, json.optString("success_message", "Done"));
        }
        return true;
    }

    /** A long, centred Toast; nothing without a context. */
    static void show(Context context, String message) {
        // Lets callers without a context, such as the overload of hasErrorCode that takes no
        // context, pass null safely.
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
