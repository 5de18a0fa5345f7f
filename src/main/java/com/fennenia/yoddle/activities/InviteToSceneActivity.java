/*
 * Shows the current user's friends as a toggleable list and sends scene invites to the friends
 * switched on. onCreate reads the scene from SceneManager.sceneToDisplay and asks the server for
 * the user ids tied to that scene. When the ids arrive, gotInitialData marks those friends
 * disabled and refreshList attaches or updates the adapter. Taps come back through cellWasTapped,
 * which flips a friend on or off, and the send button is enabled only while at least one friend is
 * on. doInvite disables the chosen friends locally and sends one request per friend through a
 * single client.
 */
package com.fennenia.yoddle.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.InternetConnectedAgent;
import com.drarevan.lib.ui.CustomImageButton;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.array_adapters.ToggleableUserListArrayAdapter;
import com.fennenia.yoddle.clients.GetUserIdsOfSceneClient;
import com.fennenia.yoddle.clients.SceneInviteClient;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.ToggleableUserData;
import com.fennenia.yoddle.models.User;

import java.util.ArrayList;

/**
 * Activity for inviting users to a scene
 * <p/>
 * Implements:
 * <list>
 * <li>{@link ToggleableUserListArrayAdapter.ToggleableUserDataListener}</li>
 * </list>
 */
public class InviteToSceneActivity extends BaseActivity implements ToggleableUserListArrayAdapter.ToggleableUserDataListener {

    // Child Views
    private ListView listView;
    private CustomImageButton sendInviteButton;
    private ToggleableUserListArrayAdapter adapter;
    private ArrayList<ToggleableUserData> tableData;

    // BaseClient
    private GetUserIdsOfSceneClient getSceneUserIDsClient;
    private SceneInviteClient sceneInviteClient;
    private AlertDialog invitesSentDialog;

    // Store Active Scene
    private Scene activeScene;

    /**
     * Setup the views
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // SceneManager.sceneToDisplay must be set before this activity starts; its scene_id is
        // used both for loading and for inviting.
        this.setContentView(R.layout.activity_invite_to_scene);

        // Fetch the scene that was to be used
        this.activeScene = SceneManager.sceneToDisplay;

        sendInviteButton = findViewById(R.id.send_button);
        listView = findViewById(R.id.scene_invite_friends_list_view);

        sendInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doInvite();
            }
        });

        // The request starts before tableData is created below, so gotInitialData depends on the
        // response being delivered after onCreate has finished.
        doInitialLoad();

        tableData = new ArrayList<ToggleableUserData>();

        // Starts disabled because no friend is selected yet.
        updateInviteButtonState();
    }

    /**
     * Refresh the invite button state whenever the activity becomes visible
     */
    @Override
    public void onResume(){
        super.onResume();

        updateInviteButtonState();
    }

    /**
     * no menu options
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Request Users who are in the scene
     */
    public void doInitialLoad() {
        getSceneUserIDsClient = new GetUserIdsOfSceneClient(new BaseClient.ClientListener<ArrayList<String>>() {
            @Override
            public void didExecuteWithResult(ArrayList<String> result) {
                gotInitialData(result);
            }

            @Override
            public void didFail(String errorMessage) {
                Log.w(this.getClass().getSimpleName(), errorMessage);
                showGenericFailMessage();
            }
        });
        // The ids come back as strings and are parsed in gotInitialData.
        getSceneUserIDsClient.fetchUserIdsAndInvitedIdsOfSceneId(activeScene.scene_id);
    }

    /**
     * Build the list of the current user's friends, disabling those already in the scene
     *
     * @param userIDsInScene
     */
    public void gotInitialData(ArrayList<String> userIDsInScene) {
        // Without a logged-in user the list is left as it is, but refreshList still runs and
        // attaches the adapter.
        if (UserManager.getInstance().currentUser != null) {
            ArrayList<User> friends = FriendManager.getInstance().getFriendsListForUserID(UserManager.getInstance().currentUser.user_id);

            tableData.clear();
            // Each friend is compared against every id, so the work is friends times ids. For
            // example, a friend with user_id 7 and ids ["3","7"] matches on the second id and
            // becomes DISABLED; a friend with no match starts TOGGLED_OFF. A non-numeric id makes
            // Integer.parseInt throw.
            for (int x = 0; x < friends.size(); x++) {
                User friend = friends.get(x);
                ToggleableUserData.ToggleState state = ToggleableUserData.ToggleState.TOGGLED_OFF;
                for (int i=0; i < userIDsInScene.size(); i++) {
                    if (friend.user_id == Integer.parseInt(userIDsInScene.get(i))) {
                        state = ToggleableUserData.ToggleState.DISABLED;
                        break;
                    }
                }

                ToggleableUserData tData = new ToggleableUserData(friend, state);
                tableData.add(tData);
            }
        }

        refreshList();
    }

    /**
     * Attach the adapter on first call, otherwise notify it that {@link #tableData} changed
     */
    public void refreshList() {
        // The adapter keeps a reference to tableData, so later changes only need
        // notifyDataSetChanged; this is why gotInitialData clears and refills the list instead of
        // replacing it.
        if (adapter == null) {
            adapter = new ToggleableUserListArrayAdapter(this, R.layout.cell_toggleable_user, tableData);

            listView.setAdapter(adapter);
            adapter.listener = this;
        }
        else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only make button active/inactive when 1 or more friends are selected
     */
    private void updateInviteButtonState() {
        // Counts the selection again by scanning all of tableData on every call.
        if (getSelectedUsers().size() > 0) {
            sendInviteButton.setEnabled(true);
        } else {
            sendInviteButton.setEnabled(false);
        }
    }

    /**
     * retrieves and returns the user object associated with the ToggleableUserData
     * objects selected contained with {@link #tableData} by the user
     *
     * @return
     */
    private ArrayList<User> getSelectedUsers() {
        ArrayList<User> usersToFind = new ArrayList<User>();

        for (int x = 0; x < tableData.size(); x++) {
            ToggleableUserData tData = tableData.get(x);
            if (tData.state == ToggleableUserData.ToggleState.TOGGLED_ON) {
                usersToFind.add(tData.user);
            }
        }

        return usersToFind;
    }

    //region ToggleableUserDataListener
    /**
     * Toggle concerned cell when tapped
     *
     * @param userData
     */
    @Override
    public void cellWasTapped(ToggleableUserData userData) {
        // DISABLED cells are left unchanged, so friends already in the scene or already invited
        // cannot be selected.
        if (userData.state == ToggleableUserData.ToggleState.TOGGLED_ON) {
            userData.state = ToggleableUserData.ToggleState.TOGGLED_OFF;
        } else if (userData.state == ToggleableUserData.ToggleState.TOGGLED_OFF) {
            userData.state = ToggleableUserData.ToggleState.TOGGLED_ON;
        }

        refreshList();
        updateInviteButtonState();
    }

    //endregion ToggleableUserDataListener

    /**
     * Send scene invites to every selected user and disable them in the list
     */
    public void doInvite() {
        if (InternetConnectedAgent.isConnectedToInternetWithNotification(this)) {
            ArrayList<User> usersToInvite = new ArrayList<User>();
            for (int x = 0; x < tableData.size(); x++) {
                ToggleableUserData tData = tableData.get(x);
                if (tData.state == ToggleableUserData.ToggleState.TOGGLED_ON) {
                    usersToInvite.add(tData.user);

                    // Marked DISABLED before any request goes out, so pressing send a second time
                    // cannot invite the same friend again, even if their request fails.
                    tData.state = ToggleableUserData.ToggleState.DISABLED;
                }
            }

            // A new client is built on every send and shared by all of that batch's requests.
            sceneInviteClient = new SceneInviteClient(new BaseClient.ClientListener() {
                @Override
                public void didExecuteWithResult(Object result) {
                    // One dialog for the whole batch, however many invites answer.
                    if (invitesSentDialog == null || !invitesSentDialog.isShowing())
                        invitesSentDialog = new AlertDialog.Builder(InviteToSceneActivity.this).setTitle("Invites Sent!").setMessage("").setPositiveButton("OK", null).show();
                }

                @Override
                public void didFail(String errorMessage) {
                    Log.w(TAG, errorMessage);
                    showGenericFailMessage();
                }
            });

            // Sends one request per selected user; with no friend selected, no request is sent.
            for (int x=0; x < usersToInvite.size(); x++) {
                User user = usersToInvite.get(x);

                sceneInviteClient.sendSceneInviteToUserIDForSceneID(user.user_id, activeScene.scene_id);
            }

            // Redraws the newly disabled cells; the button then goes back to disabled because no
            // cell is toggled on.
            refreshList();
            updateInviteButtonState();
        }
    }

    /**
     * Open the screen for inviting friends to the app
     */
    public void showInviteToApp() {
        Intent intent = new Intent(this, InviteFriendsActivity.class);
        startActivity(intent);
    }
}
