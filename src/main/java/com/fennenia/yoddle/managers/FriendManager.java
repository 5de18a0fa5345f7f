/*
 * Caches friend lists in one shared instance: the current user's own list, plus other users' lists
 * keyed by user ID. Lists arrive either from FriendListClient, whose success callback stores them
 * and broadcasts FRIEND_LIST_REFRESHED, or directly through gotNewFriendsList. Both paths apply
 * the same rules for ID 0 and for the current user. Lookups only read these caches and never
 * fetch, so callers refresh first and wait for the broadcast.
 */
package com.fennenia.yoddle.managers;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.drarevan.lib.clients.BaseClient;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.clients.FriendClient;
import com.fennenia.yoddle.clients.FriendListClient;
import com.fennenia.yoddle.models.FriendListResult;
import com.fennenia.yoddle.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FriendManager {
    private static FriendManager instance;
    public ArrayList<User> friendsToLocate;
    /**
     * A result with user_id 0 is not cached by ID; it replaces friendsList only when it matches
     * the current user, and the broadcast goes out on every success.
     */
    private FriendListClient friendListClient = new FriendListClient(new BaseClient.ClientListener<FriendListResult>() {
        @Override
        public void didExecuteWithResult(FriendListResult result) {
            if (result.user_id != 0) {
                friendsOfUsersDict.put(result.user_id, result.friends);
            }

            // if its friends of me
            if (userManager.currentUser != null && result.user_id == userManager.currentUser.user_id) {
                friendsList = result.friends;
            }

            Intent refreshFinishedIntent = new Intent();
            refreshFinishedIntent.setAction("FRIEND_LIST_REFRESHED");
            MyApp.getContext().sendBroadcast(refreshFinishedIntent);
        }

        @Override
        public void didFail(String error) {
            // Failures are only logged; both caches keep their previous contents and no broadcast
            // is sent.
            Log.w(getClass().getSimpleName(), error);
        }
    });
    /**
     * Results and failures of friend requests are ignored.
     */
    private final FriendClient friendClient = new FriendClient(new BaseClient.ClientListener() {
        @Override
        public void didExecuteWithResult(Object result) {
        }

        @Override
        public void didFail(String error) {
        }
    });

    private UserManager userManager;
    private ArrayList<User> friendsList;
    private SparseArray<ArrayList<User>> friendsOfUsersDict;

    private FriendManager() {
        userManager = UserManager.getInstance();
        friendsList = new ArrayList<User>();
        friendsOfUsersDict = new SparseArray<ArrayList<User>>();
    }

    /**
     * Builds a User from each JSON element; a JSONException on any element propagates before
     * either cache changes.
     */
    public void gotNewFriendsList(JSONArray friendsArray, int user_id) throws JSONException {
        ArrayList<User> friends = new ArrayList<User>();
        int len = friendsArray.length();
        for (int i = 0; i < len; i++) {
            friends.add(new User(friendsArray.getJSONObject(i)));
        }

        if (user_id != 0)
            friendsOfUsersDict.put(user_id, friends);

        if (userManager.currentUser != null && user_id == userManager.currentUser.user_id)
            friendsList = friends;
    }

    public static synchronized FriendManager getInstance() {
        if (instance == null)
            instance = new FriendManager();
        return instance;
    }

    public void refreshFriendsList() {
        if (userManager.currentUser != null)
            friendListClient.requestFriendsOfUser(userManager.currentUser.user_id);
    }

    public void refreshFriendsListForUserID(int user_id) {
        if (user_id != 0)
            friendListClient.requestFriendsOfUser(user_id);
    }

    /**
     * Only the per-user cache is dropped; the current user's friendsList is kept.
     */
    public void purgeFriendsList() {
        friendsOfUsersDict = new SparseArray<ArrayList<User>>();
    }

    public ArrayList<User> getFriendsList() {
        return friendsList;
    }

    /**
     * Three cases. The current user's ID returns friendsList itself, an ID not in friendsList
     * returns mutual friends, and a friend's ID returns their cached list or a new empty list.
     * Example: for non-friend ID 7 whose cached list shares users 3 and 5 with mine, the result
     * holds my User objects for 3 and 5.
     */
    public ArrayList<User> getFriendsListForUserID(int user_id) {
        ArrayList<User> friends;
        if (userManager.currentUser != null && userManager.currentUser.user_id == user_id) // Friends of me
            friends = friendsList;
        else if (!isFriendOfUser(user_id))  // mutual friends
            friends = getMutualFriendsForUserID(user_id);
        else {  // friends of friend
            friends = friendsOfUsersDict.get(user_id);
            if (friends == null)
                friends = new ArrayList<User>();
        }
        return friends;
    }

    /**
     * Nested scan over both lists that adds my own User objects. It returns an empty list when the
     * user's list is not cached, and adds a friend twice if they appear twice in the other list.
     */
    public ArrayList<User> getMutualFriendsForUserID(int user_id) {
        ArrayList<User> mutualFriends = new ArrayList<User>();
        ArrayList<User> usersFriends = friendsOfUsersDict.get(user_id);

        if (usersFriends != null) {
            for (User myFriend : friendsList) {
                for (User friendFriend : usersFriends) {
                    if (myFriend.user_id == friendFriend.user_id)
                        mutualFriends.add(myFriend);
                }
            }
        }

        return mutualFriends;
    }

    /**
     * ID 0 is never treated as a friend.
     */
    public boolean isFriendOfUser(int user_id) {
        boolean isFriend = false;

        if (user_id != 0) {
            for (User friend : friendsList) {
                if (friend.user_id == user_id) {
                    isFriend = true;
                    break;
                }
            }
        }

        return isFriend;
    }

    /**
     * Returns null for ID 0 or when no friend matches.
     */
    public User getFriendWithId(int user_id) {
        User getFriend = null;

        if (user_id != 0) {
            for (User friend : friendsList) {
                if (friend.user_id == user_id) {
                    getFriend = friend;
                    break;
                }
            }
        }

        return getFriend;
    }

    public void sendFriendRequestToUserWithId(int user_id) {
        friendClient.addFriend(user_id);
    }

}
