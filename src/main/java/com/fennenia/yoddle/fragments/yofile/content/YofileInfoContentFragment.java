/*
 * Shows a user's profile as a list of label/value rows and lets the viewer edit their own fields
 * or act on another user. setYofileListViewStyle picks the rows and which button bar is visible
 * from the OWNER, FRIEND or NO_FRIEND style, and onStart rebuilds them through refreshUI with the
 * stored style. An edit starts in onEditClicked, which remembers the row in itemToEdit. The
 * matching dialog callback then writes the new value into that row and into userToDisplay's
 * profile, and sends the changed field to the server through UserManager.updateProfileWithJSON or
 * the email client. Button clicks open confirmation dialogs whose positive buttons start network
 * clients; their success callbacks refresh the friends list, adjust the block list or open the new
 * scene.
 */
package com.fennenia.yoddle.fragments.yofile.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.InternetConnectedAgent;
import com.drarevan.lib.ui.CustomImageButton;
import com.drarevan.lib.ui.CustomToggleImageButton;
import com.drarevan.lib.util.DateUtils;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.main.YofileActivity;
import com.fennenia.yoddle.activities.scenes.SceneActivity;
import com.fennenia.yoddle.array_adapters.YofileItemArrayAdapter;
import com.fennenia.yoddle.clients.CreateSceneClient;
import com.fennenia.yoddle.clients.FriendClient;
import com.fennenia.yoddle.clients.LocationBlockClient;
import com.fennenia.yoddle.clients.SceneInviteClient;
import com.fennenia.yoddle.clients.UpdateUserEmailClient;
import com.fennenia.yoddle.dialogs.YoddleEditDialog;
import com.fennenia.yoddle.fragments.BaseContentFragment;
import com.fennenia.yoddle.listeners.YoddleEditDialogListener;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.managers.ShareManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.User;
import com.fennenia.yoddle.models.YofileItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the row adapter's listener for edit taps and the share-location checkbox, and as the
 * listener of its own text edit dialogs, so every edit comes back through this fragment.
 */
public class YofileInfoContentFragment extends BaseContentFragment implements YofileItemArrayAdapter.YofileItemCellEditListener, YoddleEditDialogListener {

    /**
     * Decides which rows setYofileListViewStyle builds. OWNER gets seven editable rows and no
     * header or button bars. FRIEND gets eight read-only rows with empty ones dropped, plus the
     * friend button bar. NO_FRIEND gets four read-only rows and the not-friend button bar.
     */
    public enum YofileListViewStyle {
        OWNER,
        FRIEND,
        NO_FRIEND
    }

    private ListView listView;
    private RelativeLayout headerLayout;

    private LinearLayout friendBtnLayout;
    private LinearLayout notFriendBtnLayout;

    private CustomImageButton unfriendBtn;
    private CustomImageButton privateSceneBtn;
    private CustomToggleImageButton smallBlockToggleBtn;
    private CustomImageButton friendRequestBtn;
    private CustomToggleImageButton blockToggleBtn;
    private CustomImageButton shareYofileBtn;

    private YofileListViewStyle yofileListViewStyle;

    /**
     * Rows shown in the list. setYofileListViewStyle replaces this with a new list and wraps a new
     * adapter around it each time it runs, so the block-location callback updates whichever list
     * is current.
     */
    private ArrayList<YofileItem> tableData;
    private YofileItemArrayAdapter adapter;
    /**
     * Row whose edit dialog is open. It is set in onEditClicked and read by the date listener, the
     * choice dialogs and onYoddleEditDialogClick. They set it back to null after applying a value,
     * and onYoddleEditDialogClick also clears it on either button.
     */
    private YofileItem itemToEdit;

    /**
     * Holds the most recent friend request, unfriend, block or unblock client; each action
     * replaces it with a new client whose listener handles that action's result.
     */
    private FriendClient friendClient;

    /**
     * Whether toggling share location asks for confirmation first. It is reloaded from shared
     * preferences on each checkbox tap and saved when the user confirms the dialog, so the choice
     * persists beyond this fragment.
     */
    private boolean willShowBlockLocationPopUp = true;
    /**
     * Key for the flag in the "com.fennenia.yoddle" preferences file; both saving and loading use
     * it.
     */
    private static final String kWillShowBlockLocationPopUp = "kWillShowBlockLocationPopUp";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Views are looked up once here. The listener fields below are already set at this point
        // because field initializers run when the fragment is constructed, before onCreateView.
        View view = inflater.inflate(R.layout.fragment_yofile_info, container, false);

        listView = view.findViewById(R.id.yofile_info_list);
        headerLayout = view.findViewById(R.id.yofile_info_headerLayout);
        friendBtnLayout = view.findViewById(R.id.yofile_info_friendBtnLayout);
        notFriendBtnLayout = view.findViewById(R.id.yofile_info_notFriendBtnLayout);

        unfriendBtn = view.findViewById(R.id.yofile_info_unfriendBtn);
        privateSceneBtn = view.findViewById(R.id.yofile_info_privateBtn);
        smallBlockToggleBtn = view.findViewById(R.id.yofile_info_smallBlockToggleBtn);

        friendRequestBtn = view.findViewById(R.id.yofile_info_sendFriendRequestBtn);
        blockToggleBtn = view.findViewById(R.id.yofile_info_blockToggleBtn);
        shareYofileBtn = view.findViewById(R.id.yofile_info_shareBtn);

        // Plain buttons share btnClickListener and toggles share toggleBtnClickListener; each
        // listener tells its buttons apart by reference against these fields.
        unfriendBtn.setOnClickListener(btnClickListener);
        privateSceneBtn.setOnClickListener(btnClickListener);
        smallBlockToggleBtn.setOnClickListener(toggleBtnClickListener);

        friendRequestBtn.setOnClickListener(btnClickListener);
        blockToggleBtn.setOnClickListener(toggleBtnClickListener);
        shareYofileBtn.setOnClickListener(btnClickListener);

        // Each toggle gets one drawable per selection state; updateBlockState chooses which state
        // is shown.
        smallBlockToggleBtn.setImagesForSelectionStates(R.drawable.button_block, R.drawable.button_unblock);
        blockToggleBtn.setImagesForSelectionStates(R.drawable.button_block_user, R.drawable.button_unblock_user);

        // Sets the toggles before the view is returned, so they match the block list on first
        // display.
        updateBlockState();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the rows from userToDisplay with the stored style each time the fragment
        // starts, so values changed while it was stopped are shown.
        refreshUI();
    }

    // ===============================================
    // Public Methods
    // ===============================================

    @Override
    public void refreshUI() {
        super.refreshUI();

        // Passing the current style re-runs the row building without changing the style.
        setYofileListViewStyle(yofileListViewStyle);
    }

    /**
     * Selected means not blocked. Both toggles start selected and are deselected only when the
     * current user's block list contains the displayed user's id. With no displayed user or no
     * current user they stay selected.
     */
    public void updateBlockState() {
        smallBlockToggleBtn.setIsSelected(true);
        blockToggleBtn.setIsSelected(true);

        if (userToDisplay != null) {
            User currentUser = UserManager.getInstance().currentUser;
            if (currentUser != null) {
                if (currentUser.hasBlockedUserWithID(userToDisplay.user_id)) {
                    smallBlockToggleBtn.setIsSelected(false);
                    blockToggleBtn.setIsSelected(false);
                }
            }
        }
    }

    private final View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast relies on only CustomImageButtons being registered with this listener,
            // which onCreateView ensures; a view matching none of the fields does nothing.
            CustomImageButton btn = (CustomImageButton) v;

            if (btn == unfriendBtn) {
                unfriendBtnClicked(v);
            }
            else if (btn == privateSceneBtn) {
                privateSceneBtnClicked(v);
            }
            else if (btn == friendRequestBtn) {
                sendFriendRequestBtnClicked(v);
            }
            else if (btn == shareYofileBtn) {
                shareYofileBtnClicked(v);
            }
        }
    };

    private final View.OnClickListener toggleBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomToggleImageButton btn = (CustomToggleImageButton) v;

            // Both block toggles, large and small, lead to the same handler. That handler chooses
            // between block and unblock from the current user's block list, not from the toggle's
            // state.
            if (btn == smallBlockToggleBtn || btn == blockToggleBtn) {
                blockUserToggleBtnClicked(v);
            }
        }
    };

    /**
     * Does nothing unless the hosting activity is a YofileActivity, which then shows the invite
     * screen.
     */
    public void inviteFriendsBtnClicked(View v) {
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof YofileActivity) {
                YofileActivity yofileActivity = (YofileActivity) activity;
                yofileActivity.showInviteFriends();
            }
        }
    }

    public void shareYofileBtnClicked(View v) {
        ShareManager.getInstance().ShareUser(userToDisplay, getActivity());
    }

    /**
     * Asks for confirmation, then calls removeFriend. On success it shows a confirmation alert,
     * refreshes the friends list and finishes the host activity. Failures are only logged.
     */
    public void unfriendBtnClicked(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activeActivity);

       // set title
       alertDialogBuilder.setTitle("Remove Friend?");

       // set positive and negative button
       alertDialogBuilder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
               // if this button is clicked, try to unfriend
               friendClient = new FriendClient(new BaseClient.ClientListener() {
                   @Override
                   public void didExecuteWithResult(Object result) {
                       new AlertDialog.Builder(activeActivity)
                               .setTitle("Friend Removed!")
                               .setPositiveButton("OK", null)
                               .show();

                       // Refreshes the friend list held by FriendManager before the host activity
                       // is finished.
                       FriendManager.getInstance().refreshFriendsList();

                       // No longer a friend, so leave this profile
                       activeActivity.finish();
                   }

                   @Override
                   public void didFail(String errorMessage) {
                       Log.w(getClass().getSimpleName(), errorMessage);
                   }
               });
               friendClient.removeFriend(userToDisplay);
           }
       });

       alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
               // if this button is clicked, just close
               // the dialog box and do nothing
               dialog.cancel();
           }
       });

       // create alert dialog
       AlertDialog alertDialog = alertDialogBuilder.create();

       // show it
       alertDialog.show();
    }

    /**
     * Confirming calls createPrivateScene on the shared createSceneClient field, whose listener
     * opens the new scene. The message reads userToDisplay.username, so a displayed user must be
     * set.
     */
    public void privateSceneBtnClicked(View v) {
        // setup dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Create Private Scene?");
        alertDialogBuilder
                .setMessage("This will create a private scene for you and " + userToDisplay.username + " that will not be visible in the Know")
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, create private
                        createSceneClient.createPrivateScene(userToDisplay);
                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    public void blockUserToggleBtnClicked(View v) {
        // The choice comes from the current user's block list. For example, if the list holds the
        // displayed user's id, the unblock dialog opens; otherwise the block dialog does.
        if (UserManager.getInstance().currentUser.hasBlockedUserWithID(userToDisplay.user_id)) {
            Unblock();
        }
        else {
            Block();
        }
    }

    /**
     * Confirms, then calls unBlockFriend. On success it updates the local block list through
     * modifyBlockList with true (Block passes false), refreshes the user and redraws the toggles,
     * keeping the profile open.
     */
    public void Unblock() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activeActivity);

       // set title
       alertDialogBuilder.setTitle("Unblock User?");


       // set positive and negative button
       alertDialogBuilder.setPositiveButton("Unblock", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
               // if this button is clicked, try to unblock
               friendClient = new FriendClient(new BaseClient.ClientListener() {
                   @Override
                   public void didExecuteWithResult(Object result) {
                       new AlertDialog.Builder(activeActivity)
                               .setTitle("User UnBlocked!")
                               .setPositiveButton("OK", null)
                               .show();

                       FriendManager.getInstance().refreshFriendsList();

                       // updateBlockState reads currentUser's block list, so that list must be
                       // changed first for the toggles to flip.
                       UserManager.getInstance().currentUser.modifyBlockList(userToDisplay, true);
                       UserManager.getInstance().refreshUser();
                       updateBlockState();
                   }

                   @Override
                   public void didFail(String errorMessage) {
                       Log.w(getClass().getSimpleName(), errorMessage);
                   }
               });
               friendClient.unBlockFriend(userToDisplay);
           }
       });

       alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
               // if this button is clicked, just close
               // the dialog box and do nothing
               dialog.cancel();
           }
       });

       // create alert dialog
       AlertDialog alertDialog = alertDialogBuilder.create();

       // show it
       alertDialog.show();
    }

    /**
     * Mirrors Unblock. After blockFriend succeeds it passes false to modifyBlockList and finishes
     * the host activity instead of redrawing the toggles.
     */
    public void Block() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activeActivity);

        // set title
        alertDialogBuilder.setTitle("Block User?");


        // set positive and negative button
        alertDialogBuilder.setPositiveButton("Block", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // if this button is clicked, try to block
                friendClient = new FriendClient(new BaseClient.ClientListener() {
                    @Override
                    public void didExecuteWithResult(Object result) {
                        new AlertDialog.Builder(activeActivity)
                                .setTitle("User Blocked!")
                                .setPositiveButton("OK", null)
                                .show();

                        FriendManager.getInstance().refreshFriendsList();

                        UserManager.getInstance().currentUser.modifyBlockList(userToDisplay, false);
                        UserManager.getInstance().refreshUser();


                        // User is now blocked, so leave this profile
                        activeActivity.finish();
                    }

                    @Override
                    public void didFail(String errorMessage) {
                        Log.w(getClass().getSimpleName(), errorMessage);
                    }
                });
                friendClient.blockFriend(userToDisplay);
            }
        });

        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // if this button is clicked, just close
                // the dialog box and do nothing
                dialog.cancel();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Sends the request at once, without a confirmation dialog. Success shows an alert and
     * failures are logged.
     */
    public void sendFriendRequestBtnClicked(View v) {
        friendClient = new FriendClient(new BaseClient.ClientListener() {
            @Override
            public void didExecuteWithResult(Object result) {
                new AlertDialog.Builder(activeActivity)
                        .setTitle("Friend Request Sent!")
                        .setPositiveButton("OK", null)
                        .show();
            }

            @Override
            public void didFail(String errorMessage) {
                Log.w(getClass().getSimpleName(), errorMessage);
            }
        });
        friendClient.addFriend(userToDisplay.user_id);
    }

    /**
     * Stores the style, then rebuilds only when both a displayed user and the list view exist.
     * Before onCreateView, or without a user, only the style is saved, and refreshUI applies it
     * later.
     */
    public void setYofileListViewStyle(YofileListViewStyle newStyle) {
        yofileListViewStyle = newStyle;

        if (userToDisplay != null && listView != null) {
            tableData = new ArrayList<YofileItem>();

            // Stays false except in OWNER, so only the owner's rows offer editing.
            boolean isEditable = false;
            switch (yofileListViewStyle) {
                case OWNER:
                    isEditable = true;
                    tableData.add(new YofileItem("Full Name", userToDisplay.getFullname(), isEditable, YofileItem.YofileItemType.FULL_NAME));
                    tableData.add(new YofileItem("DOB/Age", userToDisplay.getBirthdateAndAge(), isEditable, YofileItem.YofileItemType.DOB_AND_AGE));
                    tableData.add(new YofileItem("Gender", userToDisplay.getGender(), isEditable, YofileItem.YofileItemType.GENDER));
                    tableData.add(new YofileItem("Location", userToDisplay.getLocation(), isEditable, YofileItem.YofileItemType.LOCATION));
                    tableData.add(new YofileItem("Mobile#", userToDisplay.getMobile(), isEditable, YofileItem.YofileItemType.MOBILE));
                    tableData.add(new YofileItem("Email", userToDisplay.email, isEditable, YofileItem.YofileItemType.EMAIL));
                    tableData.add(new YofileItem("Status", userToDisplay.getMaritalStatus(), isEditable, YofileItem.YofileItemType.RELATIONSHIP_STATUS));

                    headerLayout.setVisibility(View.GONE);
                    friendBtnLayout.setVisibility(View.GONE);
                    notFriendBtnLayout.setVisibility(View.GONE);
                    break;
                case FRIEND:
                    tableData.add(new YofileItem("Full Name", userToDisplay.getFullname(), isEditable, YofileItem.YofileItemType.FULL_NAME));
                    tableData.add(new YofileItem("DOB/Age", userToDisplay.getBirthdateAndAge(), isEditable, YofileItem.YofileItemType.DOB_AND_AGE));
                    tableData.add(new YofileItem("Gender", userToDisplay.getGender(), isEditable, YofileItem.YofileItemType.GENDER));
                    tableData.add(new YofileItem("Location", userToDisplay.getLocation(), isEditable, YofileItem.YofileItemType.LOCATION));
                    tableData.add(new YofileItem("Mobile#", userToDisplay.getMobile(), isEditable, YofileItem.YofileItemType.MOBILE));
                    tableData.add(new YofileItem("Email", userToDisplay.email, isEditable, YofileItem.YofileItemType.EMAIL));
                    tableData.add(new YofileItem("Status", userToDisplay.getMaritalStatus(), isEditable, YofileItem.YofileItemType.RELATIONSHIP_STATUS));
                    // Uses the boolean constructor. The row is checked when
                    // you_have_blocked_location is 0, meaning location is shared with this friend.
                    tableData.add(new YofileItem("Share Location", userToDisplay.you_have_blocked_location == 0, YofileItem.YofileItemType.SHARE_LOCATION_STATUS));

                    // Remove empty data before adding it to the table.
                    {
                        // An Iterator is used because removing from an ArrayList inside a for-each
                        // loop throws ConcurrentModificationException.
                        Iterator<YofileItem> iterator = tableData.iterator();
                        while (iterator.hasNext()) {
                            YofileItem item = iterator.next();
                            if (item.hasContent == false) {
                                iterator.remove();
                            }
                        }
                    }

                    headerLayout.setVisibility(View.VISIBLE);
                    friendBtnLayout.setVisibility(View.VISIBLE);
                    notFriendBtnLayout.setVisibility(View.GONE);
                    break;
                case NO_FRIEND:
                    // Non-friends see age only, not the birthdate, and their status comes from
                    // getStatus rather than getMaritalStatus.
                    tableData.add(new YofileItem("Age", userToDisplay.getAge(), isEditable, YofileItem.YofileItemType.AGE));
                    tableData.add(new YofileItem("Gender", userToDisplay.getGender(), isEditable, YofileItem.YofileItemType.GENDER));
                    tableData.add(new YofileItem("Location", userToDisplay.getLocation(), isEditable, YofileItem.YofileItemType.LOCATION));
                    tableData.add(new YofileItem("Status", userToDisplay.getStatus(), isEditable, YofileItem.YofileItemType.RELATIONSHIP_STATUS));

                    headerLayout.setVisibility(View.VISIBLE);
                    friendBtnLayout.setVisibility(View.GONE);
                    notFriendBtnLayout.setVisibility(View.VISIBLE);
                    break;
            }

            // A fresh adapter each time, with this fragment as its listener, so edit and checkbox
            // taps from any row reach onEditClicked and onCheckboxClicked.
            adapter = new YofileItemArrayAdapter(activeActivity, R.layout.cell_yofile_item, tableData);
            adapter.listener = this;
            listView.setAdapter(adapter);
        }
    }

    // ===============================================
    // Implementation of YofileItemCellEditListener
    // ===============================================

    @Override
    public boolean isSceneContent() {
        return false;
    }

    /**
     * Remembers the row, then opens an editor by row type. DOB/Age gets a date picker; gender and
     * relationship status get single-choice dialogs; location gets a text dialog with an input
     * hint; anything else gets a plain text dialog.
     */
    @Override
    public void onEditClicked(YofileItem item) {
        itemToEdit = item;
        YoddleEditDialog dialog = null;

        if (item.yofileItemType == YofileItem.YofileItemType.DOB_AND_AGE) {
            // The row text is expected in the "date / age" form the date listener writes, and
            // cutting one character before the slash drops the space. For "March 05, 1990 / 34"
            // the slash is at index 15, so the substring is "March 05, 1990", which the "MMMM dd,
            // yyyy" parser reads.
            int endIndex = itemToEdit.content.indexOf("/");
            String date = itemToEdit.content.substring(0, endIndex - 1);
            Date birthdate = getDateFromBirthdayString(date);
            Calendar cal = DateUtils.getCalendar(birthdate);
            // Opens the picker at the stored birthdate. Calendar months count from 0, which is
            // what DatePickerDialog takes.
            DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), datePickerListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            dateDialog.show();
        }
        else if (item.yofileItemType == YofileItem.YofileItemType.GENDER) {
            // Index 0 ("Not Specified") is the default, used for any text other than "Male" or
            // "Female".
            int checkedItemIndex = 0;
            if (item.content.equals("Male")) checkedItemIndex = 1;
            else if (item.content.equals("Female")) checkedItemIndex = 2;

            final String[] choices = new String[]{"Not Specified", "Male", "Female"};
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activeActivity);
            alertDialog.setTitle("Gender");
            alertDialog.setSingleChoiceItems(choices, checkedItemIndex, null);
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Without a connection the dialog closes and the row and profile are left
                    // unchanged.
                    if (InternetConnectedAgent.isConnectedToInternetWithNotification(activeActivity) == false) return;

                    // The checked position lines up with choices. For example, position 2 gives
                    // "Female" and the profile code "F".
                    int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    itemToEdit.content = choices[selectedPosition];
                    String gender = "N";
                    if (itemToEdit.content.equals("Male")) gender = "M";
                    else if (itemToEdit.content.equals("Female")) gender = "F";
                    // The profile keeps a one-letter code (N, M or F), while the row keeps the
                    // display word.
                    userToDisplay.userProfile.gender = gender;
                    adapter.notifyDataSetChanged();
                    itemToEdit = null;

                    // update profile.
                    JSONObject updateDict = new JSONObject();
                    try {
                        // Only the changed field is sent. If building the JSON fails, the local
                        // change stays but the server update is skipped.
                        updateDict.put("gender", userToDisplay.userProfile.gender);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateDict = null;
                    }

                    if (updateDict != null) {
                        UserManager.getInstance().updateProfileWithJSON(updateDict);
                    }
                }
            });
            alertDialog.show();
        }
        else if (item.yofileItemType == YofileItem.YofileItemType.LOCATION) {
            // Location uses the dialog variant with a hint message; its result is parsed in
            // onYoddleEditDialogClick.
            String msg = "Enter zip code as  \"11201\" or location as \"New York, NY 11201\"";
            dialog = new YoddleEditDialog(activeActivity, item.name, msg, item.content, "Cancel", "Save", this);
        }
        else if (item.yofileItemType == YofileItem.YofileItemType.RELATIONSHIP_STATUS) {
            // Same index scheme as gender: the text is matched against choices, and anything
            // unmatched falls to "Not Set" at 0.
            int checkedItemIndex = 0;
            if (item.content.equals("Single")) checkedItemIndex = 1;
            else if (item.content.equals("In a Relationship")) checkedItemIndex = 2;
            else if (item.content.equals("Married")) checkedItemIndex = 3;
            else if (item.content.equals("It's Complicated")) checkedItemIndex = 4;
            else if (item.content.equals("Divorced")) checkedItemIndex = 5;

            final String[] choices = new String[] {"Not Set", "Single", "In a Relationship", "Married", "It's Complicated", "Divorced"};
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activeActivity);
            alertDialog.setTitle("Relationship Status");
            alertDialog.setSingleChoiceItems(choices, checkedItemIndex, null);
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    itemToEdit.content = choices[selectedPosition];
                    // Unlike gender, the chosen text itself is stored as maritalStatus and sent as
                    // marital_status.
                    userToDisplay.userProfile.maritalStatus = itemToEdit.content;
                    adapter.notifyDataSetChanged();
                    itemToEdit = null;

                    // update profile.
                    JSONObject updateDict = new JSONObject();
                    try {
                        updateDict.put("marital_status", userToDisplay.userProfile.maritalStatus);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateDict = null;
                    }

                    if (updateDict != null) {
                        UserManager.getInstance().updateProfileWithJSON(updateDict);
                    }
                }
            });
            alertDialog.show();
        }
        else {
            // Full name, mobile, email and any other type use the plain text dialog seeded with
            // the current value.
            dialog = new YoddleEditDialog(activeActivity, item.name, item.content, "Cancel", "Save", this);
        }

        // Only the text dialogs are assigned to dialog; the picker and choice dialogs were already
        // shown in their branches.
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onCheckboxClicked(final boolean isChecked, final YofileItem item)
    {
        // isChecked true means share (unblock) location and false means block it. This client is
        // used only when no confirmation is needed; showBlockUserAlert builds its own.
        final LocationBlockClient locationBlockClient = new LocationBlockClient(new BaseClient.ClientListener() {
            @Override
            public void didExecuteWithResult(Object result) {
                Log.d(TAG, result.toString());
                showToast("Successfully Changed Your Share Location Preference!");

                // The row's checked state changes only after the server succeeds. On failure,
                // notifyDataSetChanged redraws the checkbox from the unchanged row.
                item.isChecked = isChecked;
                FriendManager.getInstance().refreshFriendsList();
                // Kept in step with the row: checked maps to 0 and unchecked to 1, the same rule
                // setYofileListViewStyle uses to build the row.
                userToDisplay.you_have_blocked_location = isChecked ? 0 : 1;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void didFail(String errorMessage) {
                Log.d("LocationBlockClient", "FAILED: " + errorMessage);
                showToast("Failed to Change Your Share Location Preference!");
                adapter.notifyDataSetChanged();
            }
        });


        // Nothing is sent while offline. The flag is reloaded on each tap because it lives in
        // shared preferences, and a confirmed dialog in any instance can change it.
        if (InternetConnectedAgent.isConnectedToInternetWithNotification(MyApp.getContext())) {
            loadWillShowBlockLocaitonPopUp();
            if (willShowBlockLocationPopUp) {
                showBlockUserAlert(isChecked);
            }
            else {
                if (isChecked) {
                    locationBlockClient.unblockLocationForUser(userToDisplay.user_id);
                }
                else {
                    locationBlockClient.blockLocationForUser(userToDisplay.user_id);
                }
            }
        }
    }

    // =======================================
    // YoddleEditDialogListener Implementation
    // =======================================

    @Override
    public void onYoddleEditDialogClick(YoddleEditDialog dialog, View v, boolean isPositiveBtn, String newValue) {
        // Any button ends with itemToEdit cleared. Only the positive button, with a row pending
        // and a connection, applies newValue.
        if (isPositiveBtn) {
            if (itemToEdit != null) {
                if (InternetConnectedAgent.isConnectedToInternetWithNotification(activeActivity) == false) return;

                // The cell is updated locally before the field-specific handling below; a rejected
                // location puts it back.
                itemToEdit.content = newValue;
                adapter.notifyDataSetChanged();
                JSONObject updateDict = null;

                if (itemToEdit.yofileItemType == YofileItem.YofileItemType.FULL_NAME) {
                    // Full name and mobile are copied as typed, with no format check.
                    userToDisplay.userProfile.fullname = itemToEdit.content;

                    updateDict = new JSONObject();
                    try {
                        updateDict.put("fullname", userToDisplay.userProfile.fullname);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateDict = null;
                    }
                }
                else if (itemToEdit.yofileItemType == YofileItem.YofileItemType.LOCATION) {
                    // Split at the last two spaces, so input with at least three space-separated
                    // parts is saved. "New York, NY 11201" gives ["New York,", "NY", "11201"],
                    // and the comma is stripped from the city.
                    String[] address = itemToEdit.content.trim().split(" (?=\\S+( \\S+)?$)");

                    // Anything other than exactly three parts sends nothing. For example, "NY
                    // 11201" gives two parts.
                    if (address.length == 3) {
                        // Only commas are removed, and only from the city; state and zip are
                        // stored as given.
                        final String city = address[0].replace(",", "");
                        final String state = address[1];
                        final String zip = address[2];

                        userToDisplay.userProfile.city = city;
                        userToDisplay.userProfile.state = state;
                        userToDisplay.userProfile.zip = zip;

                        updateDict = new JSONObject();
                        try {
                            updateDict.put("city", userToDisplay.userProfile.city);
                            updateDict.put("state", userToDisplay.userProfile.state);
                            updateDict.put("zip", userToDisplay.userProfile.zip);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            updateDict = null;
                        }
                    }
                    else {
                        Toast message = Toast.makeText(getActivity(), "Address not formatted properly!", Toast.LENGTH_LONG);
                        message.setGravity(Gravity.CENTER, 0, 0);
                        message.show();
                        // The rows are rebuilt from the unchanged profile.
                        setYofileListViewStyle(yofileListViewStyle);
                    }
                }
                else if (itemToEdit.yofileItemType == YofileItem.YofileItemType.MOBILE) {
                    userToDisplay.userProfile.mobile = itemToEdit.content;

                    updateDict = new JSONObject();
                    try {
                        updateDict.put("mobile", userToDisplay.userProfile.mobile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateDict = null;
                    }
                }
                else if (itemToEdit.yofileItemType == YofileItem.YofileItemType.EMAIL) {
                    // Email is not part of the profile update. It goes to updateUserEmailClient
                    // with the current user's id, and updateDict stays null, so
                    // updateProfileWithJSON is skipped.
                    userToDisplay.email = itemToEdit.content;

                    //Send this email address to the server
                    updateUserEmailClient.updateUserEmail(UserManager.getInstance().currentUser.user_id, userToDisplay.email);
                }
                if (updateDict != null) {
                    UserManager.getInstance().updateProfileWithJSON(updateDict);
                }
            }
        }

        // Cleared on every path, including cancel and offline, so a later dialog never applies to
        // a stale row.
        itemToEdit = null;
    }

    // =======================================
    // Private Methods
    // =======================================

    private Date getDateFromBirthdayString(String birthdayString) {
        // Returns null when the text does not match "MMMM dd, yyyy" with US month names. Parsing
        // uses the device time zone, like the formatter in the date listener, so a date written
        // there reads back as the same day.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        formatter.setTimeZone(TimeZone.getDefault());
        Date birthdate = null;
        try {
            birthdate = formatter.parse(birthdayString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return birthdate;
    }

    /**
     * Created with the fragment and reused for each private scene. On success it stores the scene
     * in SceneManager.sceneToDisplay, sends the displayed user an invite whose outcome is ignored,
     * and only then starts SceneActivity.
     */
    private final CreateSceneClient createSceneClient = new CreateSceneClient(new BaseClient.ClientListener<Scene>() {
        @Override
        public void didExecuteWithResult(Scene result) {
            SceneManager.sceneToDisplay = result;
            SceneInviteClient sceneInviteClient = new SceneInviteClient(new BaseClient.ClientListener() {
                @Override
                public void didExecuteWithResult(Object result) {

                }

                @Override
                public void didFail(String errorMessage) {

                }
            });
            sceneInviteClient.sendSceneInviteToUserIDForSceneID(userToDisplay.user_id, result.scene_id);

            Intent intent = new Intent(activeActivity, SceneActivity.class);
            startActivity(intent);
        }

        @Override
        public void didFail(String errorMessage) {
            Log.w(TAG, errorMessage);
        }
    });

    /**
     * Runs when the user confirms the picker opened for the DOB/Age row in onEditClicked.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {

        @Override
        @SuppressLint("NewApi")
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            if (InternetConnectedAgent.isConnectedToInternetWithNotification(activeActivity) == false) return;

            // Calendar.getInstance starts at the current moment, so only the date fields change
            // and the time of day stays. Picking today therefore gives a time just before the now
            // taken below, which passes the future check.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, selectedYear);
            calendar.set(Calendar.MONTH, selectedMonth);
            calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
            Date date = new Date(calendar.getTimeInMillis());

            Date now = new Date();
            // A future date shows a message and changes nothing; itemToEdit stays set.
            if (date.getTime() > now.getTime()) {
                Toast message = Toast.makeText(getActivity(), "Cannot set your age to a date past the curernt time!", Toast.LENGTH_LONG);
                message.setGravity(Gravity.CENTER, 0, 0);
                message.show();
            }
            else {
                // Example: picking 5 March 1990 (selectedMonth 2, since months count from 0) shows
                // "March 05, 1990 / N", with N from DateUtils.getYearsDiff. It stores "03/05/1990"
                // in the profile.
                int age = DateUtils.getYearsDiff(date, now);

                SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
                formatter.setTimeZone(TimeZone.getDefault());
                String birthdateString = formatter.format(date) + " / " + age;

                // The row gets the display form that onEditClicked parses back; the profile gets
                // the MM/dd/yyyy form that is sent as birthdate.
                itemToEdit.content = birthdateString;
                adapter.notifyDataSetChanged();
                itemToEdit = null;

                formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                formatter.setTimeZone(TimeZone.getDefault());

                userToDisplay.userProfile.birthdate = formatter.format(date);

                // update profile.
                JSONObject updateDict = new JSONObject();
                try {
                    updateDict.put("birthdate", userToDisplay.userProfile.birthdate);
                } catch (JSONException e) {
                    e.printStackTrace();
                    updateDict = null;
                }

                if (updateDict != null) {
                    UserManager.getInstance().updateProfileWithJSON(updateDict);
                }
            }
        }
    };

    /**
     * Shared email client. On success it copies the email the server returned into userToDisplay,
     * replacing the value typed locally.
     */
    private final UpdateUserEmailClient updateUserEmailClient = new UpdateUserEmailClient(new BaseClient.ClientListener<User>() {
        @Override
        public void didExecuteWithResult(User result) {
            //After the server returns with the user, update it in memory
            userToDisplay.email = result.email;
        }

        @Override
        public void didFail(String errorMessage) {
            Log.w(getClass().getSimpleName(), errorMessage);
        }
    });

    private void saveWillShowBlockLocaitonPopUp() {
        // Preferences come from the application context, so the flag outlives this fragment.
        // commit writes it synchronously.
        final SharedPreferences prefs = MyApp.getContext().getSharedPreferences("com.fennenia.yoddle", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(kWillShowBlockLocationPopUp, willShowBlockLocationPopUp);
            editor.commit();
        }
    }

    private void loadWillShowBlockLocaitonPopUp() {
        final SharedPreferences prefs = MyApp.getContext().getSharedPreferences("com.fennenia.yoddle", Context.MODE_PRIVATE);

        if (prefs != null) {
            // Defaults to true, so the confirmation appears until the user ticks the box in the
            // dialog and presses Yes.
            willShowBlockLocationPopUp = prefs.getBoolean(kWillShowBlockLocationPopUp, true);
        }
    }

    /**
     * Confirmation path for the share-location checkbox. Its client's success updates
     * userToDisplay and every SHARE_LOCATION_STATUS row in the current tableData, rather than a
     * single captured row.
     */
    private void showBlockUserAlert(final boolean isChecked) {
        final LocationBlockClient locationBlockClient = new LocationBlockClient(new BaseClient.ClientListener() {
            @Override
            public void didExecuteWithResult(Object result) {
                Log.d(TAG, result.toString());
                showToast("Successfully Changed Your Share Location Preference!");

                FriendManager.getInstance().refreshFriendsList();
                userToDisplay.you_have_blocked_location = isChecked ? 0 : 1;
                for (YofileItem item : tableData) {
                    if (item.yofileItemType == YofileItem.YofileItemType.SHARE_LOCATION_STATUS) item.isChecked = isChecked;
                }
            }

            @Override
            public void didFail(String errorMessage) {
                Log.d(TAG, "FAILED: " + errorMessage);
                showToast("Failed to Change Your Share Location Preference!");
                adapter.notifyDataSetChanged();
            }
        });

        // The dialog's custom view holds a checkbox; ticking it and pressing Yes turns later
        // confirmations off.
        View alertView = View.inflate(getActivity(), R.layout.dialog_block_location, null);
        final CheckBox checkbox = alertView.findViewById(R.id.checkBox);

        String title;
        String message;
        // isChecked true means the user wants to share location again, so the unblock wording is
        // used.
        if (isChecked) {
            title = "Unblock Location";
            message = "Are you sure you want to allow this user to see your location?";
        }
        else {
            title = "Block Location";
            message = "Are you sure you want to block this user from seeing your location?";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setView(alertView);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Saved before the request is sent, so the choice sticks whether or not the
                // request succeeds.
                willShowBlockLocationPopUp = !checkbox.isChecked();
                saveWillShowBlockLocaitonPopUp();

                if (isChecked) {
                    locationBlockClient.unblockLocationForUser(userToDisplay.user_id);
                }
                else {
                    locationBlockClient.blockLocationForUser(userToDisplay.user_id);
                }
                dialog.dismiss();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Redraws the rows so the checkbox again shows the row's stored state, since
                // cancelling sends nothing.
                adapter.notifyDataSetChanged();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
