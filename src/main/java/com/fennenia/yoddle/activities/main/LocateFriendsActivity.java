/*
 * Lists the current user's friends who have a valid location as toggleable rows and hands the rows
 * switched on to the tab bar fragment to locate. onResume rebuilds the rows with every toggle off,
 * refreshes the list and updates the find button. Each tap flips one row and updates the button
 * again, so the button is enabled only while at least one row is on.
 */
package com.fennenia.yoddle.activities.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.drarevan.lib.ui.CustomImageButton;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.InviteFriendsActivity;
import com.fennenia.yoddle.activities.MenuActivity;
import com.fennenia.yoddle.array_adapters.ToggleableUserListArrayAdapter;
import com.fennenia.yoddle.fragments.TabBarFragment;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.ToggleableUserData;
import com.fennenia.yoddle.models.User;

import java.util.ArrayList;

public class LocateFriendsActivity extends MenuActivity implements ToggleableUserListArrayAdapter.ToggleableUserDataListener
{

    /**
     * The adapter shares this list, so it is cleared and refilled in place instead of being
     * replaced.
     */
    private ArrayList<ToggleableUserData> tableData;
    private ToggleableUserListArrayAdapter adapter;
    private CustomImageButton findUserButton;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate_friends);
        findUserButton = findViewById(R.id.send_button);
        listView = findViewById(R.id.scene_find_friends_list_view);
        tableData = new ArrayList<ToggleableUserData>();
        adapter = null;
        // No rows exist yet, so this leaves the find button disabled until the user toggles a
        // friend.
        updateFindButtonState();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // New row objects are made on every resume, so all selections are lost when the activity
        // returns.
        setupFriendData();
        refreshList();
        updateFindButtonState();
    }

    public void inviteToYoddleButtonClicked()
    {
        Intent intent = new Intent(this, InviteFriendsActivity.class);
        startActivity(intent);
    }

    public void locateFriendsButtonClicked(View v)
    {
        ArrayList<User> usersToFind = getSelectedUsers();
        this.refreshList();

        // The selection is left as it was after the hand-off, so the button stays enabled.
        if (usersToFind.size() > 0)
        {
            TabBarFragment tabBar = (TabBarFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_tabbar);
            tabBar.toKnowWithFriendsToLocate(usersToFind);
        }
        updateFindButtonState();
    }

    public void setupFriendData()
    {
        // With no current user the rows from the previous load are kept.
        if (UserManager.getInstance().currentUser != null)
        {
            tableData.clear();
            ArrayList<User> friends = FriendManager.getInstance().getFriendsListForUserID(UserManager.getInstance().currentUser.user_id);
            for (int x=0;x<friends.size();x++)
            {
                User friend = friends.get(x);
                // Friends without a valid location get no row, so they can never be selected.
                if (friend.locationIsValid())
                {
                    ToggleableUserData tData = new ToggleableUserData(friend, ToggleableUserData.ToggleState.TOGGLED_OFF);
                    tableData.add(tData);
                }
            }
        }
    }

    public void refreshList()
    {
        if (adapter == null)
        {
            adapter = new ToggleableUserListArrayAdapter(this, R.layout.cell_toggleable_user, tableData);
            listView.setAdapter(adapter);
            adapter.listener = this;
        }
        else
        {
            adapter.notifyDataSetChanged();
        }
    }

    public void updateFindButtonState()
    {
        if(getSelectedUsers().size() > 0)
        {
            findUserButton.setEnabled(true);
        }
        else
        {
            findUserButton.setEnabled(false);
        }
    }

    private ArrayList<User> getSelectedUsers()
    {
        ArrayList<User> usersToFind = new ArrayList<User>();
        for (int x=0;x< tableData.size();x++)
        {
            ToggleableUserData tData = tableData.get(x);
            if (tData.state == ToggleableUserData.ToggleState.TOGGLED_ON)
            {
                usersToFind.add(tData.user);
            }
        }
        return usersToFind;
    }

    @Override
    public void cellWasTapped(ToggleableUserData userData)
    {
        // Any state other than on or off is left unchanged, but the list and button are still
        // refreshed.
        if(userData.state ==  ToggleableUserData.ToggleState.TOGGLED_ON)
        {
            userData.state = ToggleableUserData.ToggleState.TOGGLED_OFF;
        }
        else if(userData.state ==  ToggleableUserData.ToggleState.TOGGLED_OFF)
        {
            userData.state = ToggleableUserData.ToggleState.TOGGLED_ON;
        }
        this.refreshList();
        updateFindButtonState();
    }
}
