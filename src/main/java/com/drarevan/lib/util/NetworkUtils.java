package com.drarevan.lib.util;

/** Where the app server's scripts live. */
public final class NetworkUtils {

    /** Base of every script URL, with a trailing slash. */
    public static String baseUrl = "https://203.0.113.10/api/";

    private NetworkUtils() {
    }

    public static String getScriptUrl(String scriptName) {
        return baseUrl + scriptName;
    }
}
