package com.drarevan.lib.network;

/** Receives the outcome of a {@link PostRequest}, on the main thread. */
public interface ResponseListener {
    void onResponseReceived(String body);

    void onErrorReceived(String errorMsg);
}
