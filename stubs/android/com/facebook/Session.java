// Stand-in for the Facebook SDK 3.x Session. Signing in gives the account the run sets in system
// properties (stubs.facebook.id and the others that Request reads), as if the user approved the
// login screen; with no account set the login fails. The token (the account id and granted
// permissions) is cached in the app's shared preferences until closeAndClearTokenInformation.
// State changes reach the callbacks on the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session {
    private static final String TOKEN_CACHE = "com.facebook.Session.tokenCache";
    private static final String USER_ID = "userId";
    private static final String PERMISSIONS = "permissions";
    private static final String SAVED_STATE = "com.facebook.Session.savedState";

    private static Session activeSession;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this.permissions = Arrays.asList(permissions);
        }
    }

    private final Context context;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state;

    public Session(Context context) {
        this.context = context.getApplicationContext();
        state = tokenCache().contains(USER_ID) ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Opens a session from the cached token and makes it active; null, and no change, without one. */
    public static Session openActiveSessionFromCache(Context context) {
        Session session = new Session(context);
        if (session.state != SessionState.CREATED_TOKEN_LOADED) {
            return null;
        }
        setActiveSession(session);
        session.open(null);
        return session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        return openActiveSession(activity, allowLoginUI, Collections.<String>emptyList(), callback);
    }

    /**
     * Opens from the cached token, or else, if the login screen is allowed, signs in as the run's
     * account with the given read permissions. Without a token or login screen: null.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
                                            StatusCallback callback) {
        Session session = new Session(activity);
        if (!allowLoginUI && session.state != SessionState.CREATED_TOKEN_LOADED) {
            return null;
        }
        setActiveSession(session);
        if (callback != null) {
            session.addCallback(callback);
        }
        session.open(permissions);
        return session;
    }

    /** A session saved into the bundle by saveSession, opened again if its token is still cached. */
    public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy, StatusCallback callback,
                                         Bundle bundle) {
        String saved = bundle == null ? null : bundle.getString(SAVED_STATE);
        if (saved == null) {
            return null;
        }
        Session session = new Session(context);
        if (callback != null) {
            session.addCallback(callback);
        }
        if (SessionState.valueOf(saved).isOpened() && session.state == SessionState.CREATED_TOKEN_LOADED) {
            session.open(null);
        }
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        bundle.putString(SAVED_STATE, session.state.name());
    }

    private SharedPreferences tokenCache() {
        return context.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
    }

    /** From the cached token if there is one, else by signing in with the given read permissions. */
    private void open(List<String> readPermissions) {
        SharedPreferences cache = tokenCache();
        if (state == SessionState.CREATED_TOKEN_LOADED) {
            permissions.addAll(Arrays.asList(TextUtils.split(cache.getString(PERMISSIONS, ""), ",")));
            setState(SessionState.OPENED, null);
            return;
        }
        String userId = Request.property("id");
        if (userId.isEmpty()) {
            setState(SessionState.CLOSED_LOGIN_FAILED,
                    new FacebookException("No Facebook account is set (" + Request.PROPERTY_PREFIX + "id)"));
            return;
        }
        permissions.addAll(readPermissions);
        cache.edit().putString(USER_ID, userId).putString(PERMISSIONS, TextUtils.join(",", permissions)).apply();
        setState(SessionState.OPENED, null);
    }

    private void setState(final SessionState newState, final Exception exception) {
        state = newState;
        for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, newState, exception);
                }
            });
        }
    }

    public void addCallback(StatusCallback callback) {
        callbacks.add(callback);
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    /** Granted (the run's account approves) once the main looper gets to it. */
    public void requestNewPublishPermissions(final NewPermissionsRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isOpened()) {
                    permissions.removeAll(request.permissions);
                    permissions.addAll(request.permissions);
                    tokenCache().edit().putString(PERMISSIONS, TextUtils.join(",", permissions)).apply();
                    setState(SessionState.OPENED_TOKEN_UPDATED, null);
                }
            }
        });
    }

    /** The stand-in starts no login screen, so no result is its own. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        tokenCache().edit().clear().apply();
        permissions.clear();
        setState(SessionState.CLOSED, null);
    }
}
