// Stand-in for the app's Twitter sign-in (OAuth in a web view with the app's consumer key),
// reduced to its outcome: the screen name and numeric id of the account the run sets in the
// system properties stubs.twitter.name and stubs.twitter.id, answered on the main looper. With
// no account set the sign-in fails.
package com.twitter.signin;

import android.os.Handler;
import android.os.Looper;

public final class TwitterSignIn {

    public interface Callback {
        void success(String screenName, long userId);

        void failure(Exception exception);
    }

    private TwitterSignIn() {
    }

    public static void signIn(final Callback callback) {
        final String screenName = System.getProperty("stubs.twitter.name", "");
        final String userId = System.getProperty("stubs.twitter.id", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (screenName.isEmpty() || userId.isEmpty()) {
                    callback.failure(new IllegalStateException("No Twitter account is set (stubs.twitter.name, stubs.twitter.id)"));
                } else {
                    callback.success(screenName, Long.parseLong(userId));
                }
            }
        });
    }
}
