/*
 * Reports whether the active network is connected, and shows a long centred toast through
 * ResponseCodeParser when it is not.
 */
package com.drarevan.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Checks for a connected network and tells the user when there is none. */
public final class InternetConnectedAgent {

    private InternetConnectedAgent() {
    }

    public static boolean isConnectedToInternetWithNotification(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no network.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info != null && info.isConnected()) {
            return true;
        }
        ResponseCodeParser.show(context, "No internet connection. Please try again later.");
        return false;
    }
}
