// Stand-in for the Facebook SDK 3.x Request, for the Graph calls "me" and "me/friends". They
// answer, for an open session, with the account the run sets in system properties:
// stubs.facebook.id, .name, .email, .birthday (MM/dd/yyyy), .gender, and .friends as
// "id:Name,id:Name". Answers come on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {
    static final String PROPERTY_PREFIX = "stubs.facebook.";

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final GraphUserCallback userCallback;
    private final GraphUserListCallback listCallback;
    private Bundle parameters = new Bundle();

    private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback listCallback) {
        this.session = session;
        this.userCallback = userCallback;
        this.listCallback = listCallback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback, null);
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        return new Request(session, null, callback);
    }

    /** "fields" (comma separated) limits the fields each user has. */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, where the SDK's executeAsync returns a RequestAsyncTask; the answer is
     * built on the main looper instead of fetched over the network.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    static String property(String name) {
        return System.getProperty(PROPERTY_PREFIX + name, "");
    }

    private void execute() {
        String error = null;
        if (session == null || !session.isOpened()) {
            error = "the session is not open";
        } else if (property("id").isEmpty()) {
            error = "no Facebook account is set (" + PROPERTY_PREFIX + "id)";
        }
        if (userCallback != null) {
            User me = error != null ? null : user(property("id"), property("name"));
            if (me != null) {
                // Email is added whenever the run sets it, whatever permissions the session holds,
                // unlike the Graph API, which gives a user's email only once the email permission
                // is granted.
                me.put("email", property("email"));
                me.put("birthday", property("birthday"));
                me.put("gender", property("gender"));
            }
            userCallback.onCompleted(me, new Response(me == null ? null : me.json().toString(), error));
        } else {
            List<GraphUser> friends = null;
            JSONArray data = new JSONArray();
            if (error == null) {
                friends = new ArrayList<GraphUser>();
                for (String friend : property("friends").split(",")) {
                    int colon = friend.indexOf(':');
                    if (colon > 0) {
                        User user = user(friend.substring(0, colon).trim(), friend.substring(colon + 1).trim());
                        friends.add(user);
                        data.put(user.json());
                    }
                }
            }
            listCallback.onCompleted(friends, new Response("{\"data\":" + data + "}", error));
        }
    }

    private User user(String id, String name) {
        User user = new User();
        user.put("id", id);
        user.put("name", name);
        return user;
    }

    /** A Graph user; fields outside the "fields" parameter, and empty ones, are left out. */
    private final class User implements GraphUser {
        private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

        void put(String name, String value) {
            String fields = parameters.getString("fields");
            if (!value.isEmpty() && (fields == null || fields.replace(" ", "").matches("(.*,)?" + name + "(,.*)?"))) {
                properties.put(name, value);
            }
        }

        JSONObject json() {
            return new JSONObject(properties);
        }

        @Override
        public String getId() {
            return (String) properties.get("id");
        }

        @Override
        public String getName() {
            return (String) properties.get("name");
        }

        @Override
        public String getBirthday() {
            return (String) properties.get("birthday");
        }

        @Override
        public Object getProperty(String propertyName) {
            return properties.get(propertyName);
        }
    }
}
