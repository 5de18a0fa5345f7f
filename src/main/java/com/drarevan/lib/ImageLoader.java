package com.drarevan.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.drarevan.lib.util.NetworkUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads server images off the main thread. A path starting with "http" is loaded as it stands,
 * any other relative to the base given to {@link #setup}.
 */
public class ImageLoader {

    /** Called on the main thread with the loaded Bitmap. */
    public interface ImageLoadingFunction {
        void execute(Object param);
    }

    private static ImageLoader instance;

    private final ExecutorService workers = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageLoader");
            t.setDaemon(true);
            return t;
        }
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    private String baseUrl;
    private Drawable placeholder;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void setup(Context ctx, String baseUrl, Drawable placeholder) {
        this.baseUrl = baseUrl;
        this.placeholder = placeholder;
    }

    /**
     * Loads the image; the target (if any) shows the placeholder until the image arrives, and the
     * callback (if any) gets the Bitmap. Nothing is called back when loading fails.
     */
    public void offthreadedImageForPath(String path, final ImageView target, final ImageLoadingFunction callback) {
        if (path == null || path.length() == 0) {
            return;
        }
        final String url = path.startsWith("http") ? path
                : (baseUrl != null ? baseUrl : NetworkUtils.baseUrl) + path;
        if (target != null && placeholder != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    target.setImageDrawable(placeholder);
                }
            });
        }
        workers.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (target != null) {
                            target.setImageBitmap(bitmap);
                        }
                        if (callback != null) {
                            callback.execute(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() / 100 != 2) {
                conn.disconnect();
                return null;
            }
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            conn.disconnect();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The server path of an image's thumbnail: "_thumb" before the extension
     * ("12_1400000000.jpg" gives "12_1400000000_thumb.jpg"). Absolute and facebook URLs are
     * returned unchanged.
     */
    public static String getImageThumbnailPath(String imagePath) {
        if (imagePath == null || imagePath.length() == 0 || imagePath.startsWith("http")
                || imagePath.contains("facebook")) {
            return imagePath;
        }
        int dot = imagePath.lastIndexOf('.');
        if (dot <= imagePath.lastIndexOf('/')) {
            return imagePath + "_thumb";
        }
        return imagePath.substring(0, dot) + "_thumb" + imagePath.substring(dot);
    }
}
