package com.drarevan.lib.clients;

/**
 * Base of every client: holds the listener and reports results to it.
 */
public class BaseClient {

    /** Receives a client's result or failure, on the main thread. */
    public interface ClientListener<T> {
        void didExecuteWithResult(T result);

        void didFail(String errorMessage);
    }

    private static final String DEFAULT_ERROR = "Unknown error";

    private final ClientListener listener;

    /** The listener may be null; then results are dropped. */
    public BaseClient(ClientListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    protected void callSuccessListener(Object result) {
        if (listener != null) {
            listener.didExecuteWithResult(result);
        }
    }

    protected void callFailListener(String message) {
        if (listener != null) {
            listener.didFail(message != null ? message : DEFAULT_ERROR);
        }
    }

    protected void callFailListener() {
        callFailListener(DEFAULT_ERROR);
    }
}
