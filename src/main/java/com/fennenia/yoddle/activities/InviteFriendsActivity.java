/*
 * Hosts three result tabs (phone contacts, Facebook friends and an in-app user search) that share
 * one content frame and one search bar, and passes actions from those fragments on to network
 * clients. Each tab click runs updateTab, clears the search text, creates its fragment once, swaps
 * it into the frame and records it in fragmentToDisplay. The search bar listeners check
 * fragmentToDisplay to decide between two paths: typing filters the loaded list locally on the
 * contacts and Facebook tabs, and Enter queries the server on the search tab. Client callbacks
 * come back here: search results go to the search fragment, a loaded user opens a profile screen,
 * and a sent invite shows a toast. Facebook login and feed posting use the active Session, whose
 * login results arrive through onActivityResult.
 */
package com.fennenia.yoddle.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.InternetConnectedAgent;
import com.drarevan.lib.ui.CustomImageButton;
import com.drarevan.lib.ui.CustomToggleImageButton;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.main.YofileActivity;
import com.fennenia.yoddle.array_adapters.ToggleableUserListArrayAdapter;
import com.fennenia.yoddle.clients.InviteFriendClient;
import com.fennenia.yoddle.clients.LoadSingleUserClient;
import com.fennenia.yoddle.clients.SearchForUserClient;
import com.fennenia.yoddle.fragments.InviteFriendContentFragment;
import com.fennenia.yoddle.fragments.invite_friends.InviteFriendsContactsFragment;
import com.fennenia.yoddle.fragments.invite_friends.InviteFriendsFacebookFragment;
import com.fennenia.yoddle.fragments.invite_friends.InviteFriendsSearchFragment;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.managers.ShareManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.LocalContact;
import com.fennenia.yoddle.models.ToggleableUserData;
import com.fennenia.yoddle.models.User;

import java.util.ArrayList;

/**
 * Activity for displaying how users can invite their friends to Yoddle (Facebook / Contacts)
 * or search for users already on Yoddle.
 */
public class InviteFriendsActivity extends BaseActivity implements ToggleableUserListArrayAdapter.ToggleableUserDataListener {
    // Toggle Button
    private CustomToggleImageButton browseFacebookTab;
    private CustomToggleImageButton browseContactTab;
    private CustomToggleImageButton searchTab;

    // Search Bar
    private EditText searchBarEditText;
    private CustomImageButton searchBarExitBtn;

    // Fragments (Results)
    private InviteFriendContentFragment fragmentToDisplay;
    private InviteFriendsContactsFragment contactsFragment;
    private InviteFriendsFacebookFragment facebookFragment;
    private InviteFriendsSearchFragment searchFragment;

    // BaseClient
    private SearchForUserClient searchForUserClient = new SearchForUserClient(new BaseClient.ClientListener<ArrayList<LocalContact>>() {
        @Override
        public void didExecuteWithResult(ArrayList<LocalContact> result) {
            dismissLoadingDialog();
            if (fragmentToDisplay instanceof InviteFriendsSearchFragment) {
                searchFragment.displaySearchResults(result);
            }
        }

        @Override
        public void didFail(String errorMessage) {
            Log.w(TAG, errorMessage);
            dismissLoadingDialog();
        }
    });
    /**
     * Loads one user by id for seeYoddleUser. On success the user's string form is passed under
     * USER_KEY to the profile activity and this screen finishes, so going back from the profile
     * skips it.
     */
    private final LoadSingleUserClient singleUserClient = new LoadSingleUserClient(new BaseClient.ClientListener<User>() {
        @Override
        public void didExecuteWithResult(User result) {
            Intent intent = new Intent(InviteFriendsActivity.this, YofileActivity.class);
            intent.putExtra("USER_KEY", result.toString());
            startActivity(intent);
            finish();
        }

        @Override
        public void didFail(String errorMessage) {
        }
    });
    /**
     * Sends the email invites for inviteFriend; a success is reported to the user through a toast.
     */
    private final InviteFriendClient inviteFriendClient = new InviteFriendClient(new BaseClient.ClientListener() {
        @Override
        public void didExecuteWithResult(Object result) {
            Toast.makeText(InviteFriendsActivity.this, "Email sent successfully", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void didFail(String errorMessage) {

        }
    });

    /**
     * Setup View / Listeners
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // Setup Custom Toggle Image Buttons
        browseFacebookTab = findViewById(R.id.contact_tab_facebook);
        browseContactTab = findViewById(R.id.contact_tab_contacts);
        searchTab = findViewById(R.id.contact_tab_search);

        searchBarEditText = findViewById(R.id.contact_search_bar_edit_text);
        searchBarExitBtn = findViewById(R.id.contact_search_bar_exitBtn);

        // Setup Button Images
        browseFacebookTab.setImagesForSelectionStates(R.drawable.button_sort_facebook_on,  R.drawable.button_sort_facebook_off);
        browseContactTab.setImagesForSelectionStates(R.drawable.button_sort_contacts_on, R.drawable.button_sort_contacts_off);
        searchTab.setImagesForSelectionStates(R.drawable.button_sort_search_on, R.drawable.button_sort_search_off);

        // Contacts starts selected, which matches the performClick at the end of onCreate that
        // loads the contacts fragment.
        browseFacebookTab.setIsSelected(false);
        browseContactTab.setIsSelected(true);
        searchTab.setIsSelected(false);

        // Setup Edit Text Listeners
        searchBarEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter counts, so one press searches once. Enter starts a
                // remote search only on the search tab; on the other tabs false is returned and
                // the key event continues normally, because those tabs filter as the user types.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String searchString = searchBarEditText.getText().toString();
                    if (fragmentToDisplay instanceof InviteFriendsSearchFragment) {
                        searchForUser(searchString);
                        return true;
                    }
                }

                return false;
            }
        });

        searchBarEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Adjust visibility of x button to clear
                searchBarExitBtn.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                // The contacts and Facebook tabs re-filter their loaded lists on every change,
                // including the empty string set by clearEditText, which removes the filter. The
                // search tab is skipped here and waits for Enter.
                if (searchBarEditText != null) {
                    if (fragmentToDisplay instanceof InviteFriendsContactsFragment) {
                        fragmentToDisplay.filterResultsBySearchTerm(searchBarEditText.getText().toString());
                    } else if (fragmentToDisplay instanceof InviteFriendsFacebookFragment) {
                        fragmentToDisplay.filterResultsBySearchTerm(searchBarEditText.getText().toString());
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        // Starts hidden because the field starts empty and afterTextChanged has not fired yet.
        searchBarExitBtn.setVisibility(View.GONE);

        // Set onClickListeners
        browseFacebookTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTab(browseFacebookTab);
                clearEditText();

                // The Facebook tab needs a connection. When the check fails, the tab button has
                // still been switched and the text cleared, but the previous fragment stays in the
                // frame and fragmentToDisplay keeps its old value.
                if (InternetConnectedAgent.isConnectedToInternetWithNotification(getBaseContext())) {
                    // Fragments are created once and reused, so their loaded lists survive tab
                    // switches. Replace is skipped when the fragment is already attached, which
                    // leaves an empty transaction to commit.
                    if (facebookFragment == null) {
                        facebookFragment = new InviteFriendsFacebookFragment();
                    }
                    fragmentToDisplay = facebookFragment;
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (!facebookFragment.isAdded()) transaction.replace(R.id.fragment_contact_content_frame, facebookFragment);
                    transaction.commit();
                    searchBarEditText.setHint("Search Facebook Results");
                }
            }
        });

        browseContactTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTab(browseContactTab);
                clearEditText();

                if (contactsFragment == null) {
                    contactsFragment = new InviteFriendsContactsFragment();
                }
                fragmentToDisplay = contactsFragment;
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (!contactsFragment.isAdded()) transaction.replace(R.id.fragment_contact_content_frame, contactsFragment);
                transaction.commit();
                searchBarEditText.setHint("Search Contacts");
            }
        });

        searchTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTab(searchTab);
                clearEditText();

                if (searchFragment == null) {
                    searchFragment = new InviteFriendsSearchFragment();
                }
                fragmentToDisplay = searchFragment;
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (!searchFragment.isAdded()) transaction.replace(R.id.fragment_contact_content_frame, searchFragment);
                transaction.commit();
                searchBarEditText.setHint("Search Users");
            }
        });

        searchBarExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearEditText();
            }
        });

        // Select Contacts tab on launch
        browseContactTab.performClick();
    }

    /**
     * Hide keyboard on destroy
     */
    @Override
    protected void onDestroy() {
        this.hideSoftKeyboard();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contact, menu);
        return true;
    }

    /**
     * FB
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result of the Facebook login or permission screen to the active session so
        // the session can finish opening; the status callback registered in logUserIn then runs.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Clear the focus of the edit text and remove all content within
     */
    private void clearEditText() {
        // Setting empty text fires afterTextChanged, which hides the clear button and resets any
        // contacts or Facebook filter.
        searchBarEditText.setText("");
        searchBarEditText.clearFocus();
    }

    /**
     * Sent email invite to selected email
     *
     * @param email
     */
    public void inviteFriend(String email) {
        // Requires a logged-in current user; the invite is sent under that user's id.
        int userId = UserManager.getInstance().currentUser.user_id;
        inviteFriendClient.sendInvite(userId, email);
    }

    /**
     * The result is handled by singleUserClient, which opens the profile and finishes this
     * activity.
     */
    public void seeYoddleUser(int userId) {
        singleUserClient.loadSingleUser(userId);
    }

    /**
     * The whole request is handed to the shared FriendManager.
     */
    public void sendFriendRequest(int userId) {
        FriendManager.getInstance().sendFriendRequestToUserWithId(userId);
    }

    /**
     * Select the given tab, hide the keyboard and clear the search text
     */
    private void updateTab(CustomToggleImageButton tabButton) {
        this.hideSoftKeyboard();

        // All three tabs are cleared before the given one is selected, so exactly one tab shows
        // its on image.
        browseFacebookTab.setIsSelected(false);
        browseContactTab.setIsSelected(false);
        searchTab.setIsSelected(false);
        tabButton.setIsSelected(true);

        if (searchBarEditText != null) {
            searchBarEditText.setText("");
        }
    }

    /**
     * Searches remote server for users with name or email similar to given 'nameOrEmail' string.
     * (Empty strings are ignored)
     */
    private void searchForUser(String nameOrEmail) {
        // Null and empty strings return before the loading dialog is shown, so the dialog only
        // opens when a request is actually sent, and searchForUserClient's callbacks dismiss it.
        if (nameOrEmail != null && !nameOrEmail.equals("")) {
            showLoadingDialog("Searching...", "Looking for user...");
            // Strips only trailing whitespace: "abc  " becomes "abc" and leading spaces are kept.
            // A string of only spaces passes the check above and is sent as an empty query.
            String processedString = nameOrEmail.replaceAll("\\s+$", "");
            searchForUserClient.searchForUser(processedString, UserManager.getInstance().currentUser.user_id);
        }
    }

    //region ToggleableUserDataListener

    @Override
    public void cellWasTapped(ToggleableUserData userData) {

    }

    //endregion

    /**
     * Allow a user to post to a friend's wall facebook app
     *
     * @param receiverId
     * @param posterId
     */
    public void postToFriendWall(String receiverId, String posterId) {
        Session session = Session.getActiveSession();
        // Nothing happens unless a Facebook session is already open; logUserIn is the path that
        // opens one.
        if (session.isOpened()) {

            // The publish permission request opens its own flow, and the feed dialog is built
            // right after it without waiting for the grant.
            if (!session.getPermissions().contains("publish_actions")) {
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, "publish_actions"));
            }

            Bundle params = new Bundle();
            params.putString("from", "" + posterId);
            params.putString("to", receiverId);
            params.putString("name", "Yoddle");
            params.putString("caption", "Create a scene with me and get in the know\ufffd");
            params.putString("description", "");
            params.putString("link", "http://www.sceneapp.example");
            params.putString("picture", "http://203.0.113.10/app/iconImage.png");
            // Captured for the dialog callback, because inside the anonymous listener this refers
            // to the listener, not the activity.
            final InviteFriendsActivity activity = this;

            com.facebook.widget.WebDialog feedDialog = (
                    new com.facebook.widget.WebDialog.FeedDialogBuilder(this,
                            com.facebook.Session.getActiveSession(),
                            params))
                    .setOnCompleteListener(new com.facebook.widget.WebDialog.OnCompleteListener() {

                        @Override
                        public void onComplete(Bundle values,
                                               FacebookException error) {
                            if (error == null) {
                                // When the story is posted, echo the success.
                                final String postId = values.getString("post_id");
                                // A dialog that completes without a post_id shows no toast at all.
                                if (postId != null) {

                                    Toast.makeText(activity, "Successfully Posted to Friend's Wall", Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                // Any error, ex: network error or cancellation
                                showToast("Error posting on Facebook");
                            }
                        }
                    })
                    .build();
            feedDialog.show();
        }
    }

    /**
     * refresh the list of facebook friends
     */
    public void logUserIn() {
        // Passing true allows the login UI to appear. The callback can run for several state
        // changes, and only an opened session with no exception refreshes the friend list.
        Session.openActiveSession(this, true, new Session.StatusCallback() {
            @Override
            public void call(final Session session, SessionState state, Exception exception) {
                if (session.isOpened() && exception == null) {
                    onSessionStateChanged(session, state, exception);
                }
            }
        });
    }

    public void onSessionStateChanged(Session session, SessionState state, Exception exception) {
        // Requires the Facebook tab to have been opened first, because facebookFragment is only
        // created by that tab's click handler.
        facebookFragment.getFriends();
    }

    //region Activity Button Methods
    //=============================================================================================

    /**
     * Invoked when the back button is clicked
     *
     * @param v Back button
     */
    public void onBackClicked(View v) {
        super.onBackPressed();
    }

    /**
     * Invoked then the share button is clicked
     *
     * @param v Share button
     */
    public void onShareClicked(View v) {
        // Shares the logged-in user's own profile, not any friend shown in the list.
        ShareManager.getInstance().ShareUser(UserManager.getInstance().currentUser, InviteFriendsActivity.this);
    }

    //endregion
    //=============================================================================================

}
