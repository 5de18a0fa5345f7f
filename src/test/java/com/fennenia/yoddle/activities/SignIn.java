package com.fennenia.yoddle.activities;

import static com.fennenia.yoddle.TestServer.waitFor;

import com.drarevan.lib.clients.BaseClient;
import com.fennenia.yoddle.clients.LoadSingleSceneClient;
import com.fennenia.yoddle.clients.LoadSingleUserClient;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.User;

import java.util.concurrent.atomic.AtomicReference;

/** Signs a server account in through the app's own clients, and hands a scene over as the screens do. */
public final class SignIn {
    private SignIn() {
    }

    /** The app's user as the server gives it, made current, with its friend list loaded. */
    public static User as(stubserver.StubServer.User account) {
        final AtomicReference<Object> got = new AtomicReference<Object>();
        new LoadSingleUserClient(listener(got)).loadSingleUser(account.id);
        waitFor(() -> got.get() != null);
        UserManager.getInstance().currentUser = (User) got.get();
        FriendManager.getInstance().refreshFriendsList();
        waitFor(() -> FriendManager.getInstance().getFriendsList().size() == account.friends.size());
        return UserManager.getInstance().currentUser;
    }

    /** Loads the scene as a notification does and puts it where SceneActivity reads it. */
    public static Scene scene(int sceneId) {
        final AtomicReference<Object> got = new AtomicReference<Object>();
        new LoadSingleSceneClient(listener(got)).loadSingleScene(sceneId);
        waitFor(() -> got.get() != null);
        SceneManager.sceneToDisplay = (Scene) got.get();
        return SceneManager.sceneToDisplay;
    }

    public static void out() {
        UserManager.getInstance().currentUser = null;
        FriendManager.getInstance().refreshFriendsList();
        SceneManager.sceneToDisplay = null;
    }

    private static BaseClient.ClientListener<Object> listener(final AtomicReference<Object> got) {
        return new BaseClient.ClientListener<Object>() {
            @Override
            public void didExecuteWithResult(Object result) {
                got.set(result);
            }

            @Override
            public void didFail(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        };
    }
}
