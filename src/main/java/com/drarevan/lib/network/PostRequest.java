/*
 * Sends form-encoded POSTs on a shared pool of worker threads and reports each outcome on the main
 * thread. The constructor fixes the URL. execute encodes the parameters with encode, writes them,
 * reads a 2xx body with read, and posts one callback. Exactly one of the two listener methods runs
 * per execute, chosen by whether an error text was set.
 */
package com.drarevan.lib.network;

import android.os.Handler;
import android.os.Looper;

import com.drarevan.lib.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.NameValuePair;

/**
 * A form-encoded HTTP POST run on a worker thread. A 2xx body goes to
 * {@link ResponseListener#onResponseReceived}, anything else to
 * {@link ResponseListener#onErrorReceived}; both on the main thread. A url not starting with
 * "http" is a script name resolved through {@link NetworkUtils#getScriptUrl}.
 */
public class PostRequest {

    /**
     * A cached pool starts a thread for each concurrent request and reuses idle ones. The threads
     * are daemons, so they do not keep the VM alive.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "PostRequest");
            t.setDaemon(true);
            return t;
        }
    });

    private final String url;
    private final List<NameValuePair> params;
    private final ResponseListener listener;

    public PostRequest(String url, List<NameValuePair> params, ResponseListener listener) {
        // url must not be null, since startsWith is called on it. A script name such as
        // "upload-image" becomes the base URL followed by that name.
        this.url = url.startsWith("http") ? url : NetworkUtils.getScriptUrl(url);
        this.params = params;
        this.listener = listener;
    }

    public void execute() {
        // The Handler is bound to the main looper, so the callbacks run on the UI thread whichever
        // thread calls execute.
        final Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                // error is assigned on every path. Null marks success, and that is what the
                // main-thread callback tests.
                String error;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    byte[] form = encode(params).getBytes("UTF-8");
                    // Fixed-length mode sends a Content-Length header and streams the body without
                    // buffering it again.
                    conn.setFixedLengthStreamingMode(form.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(form);
                    out.close();
                    int code = conn.getResponseCode();
                    if (code >= 200 && code < 300) {
                        body = read(conn.getInputStream());
                        error = null;
                    } else {
                        // For a non-2xx code the body stays null and is not read; the error text
                        // is, for example, "HTTP 404".
                        error = "HTTP " + code;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Falls back to toString when the message is null, so a failure can never read
                    // as success.
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final String result = body;
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            // listener must not be null. result is the whole response body decoded
                            // as UTF-8.
                            listener.onResponseReceived(result);
                        } else {
                            listener.onErrorReceived(failure);
                        }
                    }
                });
            }
        });
    }

    private static String encode(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            // Pairs are joined with '&'. For example, ("a b", "x&y") and ("n", "1") give
            // "a+b=x%26y&n=1"; a null or empty list gives an empty body.
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value still sends the name, with nothing after '='.
                String value = pair.getValue() != null ? pair.getValue() : "";
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return form.toString();
    }

    /**
     * Reads to the end of the stream in 8 KB chunks, closes the stream, and then decodes all the
     * bytes at once. This way a multi-byte UTF-8 character split across two chunks still decodes
     * correctly.
     */
    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        in.close();
        return new String(buf.toByteArray(), "UTF-8");
    }
}
