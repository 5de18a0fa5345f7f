/*
 * Adapts a mixed list of LocalContact entries for an invite screen: entries flagged as headers are
 * section titles, and the rest are contacts. getItemViewType splits the items into two view types
 * so the ListView recycles header rows and contact rows separately. getView inflates the matching
 * layout, wraps it in a HeaderCell or FriendCell stored in the row's tag, and calls refreshUI with
 * the item at that position. Contact rows call back into InviteFriendsActivity to send friend
 * requests, invite by email, or open a user, so the context passed in must be that activity.
 */
package com.fennenia.yoddle.array_adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.InviteFriendsActivity;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.models.LocalContact;

import java.util.List;

public class ContactListArrayAdapter extends ArrayAdapter<LocalContact> {

    /**
     * A common holder type, so getView can refresh either kind of row through a single refreshUI
     * call without knowing which layout it holds.
     */
    private abstract class BaseCell {
        public abstract void refreshUI(LocalContact friendData);
    }

    private class FriendCell extends BaseCell {
        /**
         * Kept so that refreshUI can attach or clear the row-level click handler.
         */
        private View      row;       // This is the row view

        public TextView   userNameTextView;
        public TextView   userEmailTextView;
        public TextView   friendTextView;
        public Button     inviteButton;

        /**
         * FriendCell - constructor
         * 
         * @param row
         *            View that represents the extended item view
         */
        public FriendCell(View row) {
            this.row = row;

            // links widgets with the row layout
            userNameTextView  = row.findViewById(R.id.cell_invite_friends_name);
            userEmailTextView = row.findViewById(R.id.cell_invite_friends_email);
            friendTextView = row.findViewById(R.id.cell_invite_friends_friendTextView);
            inviteButton      = row.findViewById(R.id.cell_invite_friends_invite);            
        }

        /**
         * refreshUI updates the cell for the given contact
         */
        public void refreshUI(final LocalContact localContact) {

            // updates cell contents
            if (localContact.name != null) {
                userNameTextView.setText(localContact.name);
            }
            else {
                userNameTextView.setText("");
            }

            // The first address in emailList is the one shown and the one later used for the
            // invite; emailList itself must not be null.
            if (!localContact.emailList.isEmpty()) {
                userEmailTextView.setText(localContact.emailList.get(0));
            }
            else {
                userEmailTextView.setText("");
            }
            
            String name = userNameTextView.getText().toString();
            String email = userEmailTextView.getText().toString();
            // When a contact's name is just its email, the duplicate email line is hidden with
            // INVISIBLE, which keeps its space in the layout.
            if (name.equals(email)) {
                userEmailTextView.setVisibility(View.INVISIBLE);
            }
            else {
                userEmailTextView.setVisibility(View.VISIBLE);
            }

            // If is a user
            if (localContact.isAYoddler) {
                inviteButton.setText("Friend");
                
                if (localContact.hasFriendRequest) {
                    inviteButton.setBackgroundResource(R.drawable.button_blank_notification_off);
                    inviteButton.setTextColor(context.getResources().getColor(R.color.yofile_gray));
                    inviteButton.setOnClickListener(null);
                }
                else {
                    inviteButton.setBackgroundResource(R.drawable.button_blank_notification_on);
                    inviteButton.setTextColor(context.getResources().getColor(R.color.yofile_blue));

                    // set up button so that when clicked it sends the user a
                    // friend request
                    inviteButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // On tap, the button switches to the sent style at once and drops its
                            // handler, so later taps on it do nothing.
                            inviteButton.setBackgroundResource(R.drawable.button_blank_notification_off);
                            inviteButton.setTextColor(context.getResources().getColor(R.color.yofile_gray));
                            ((InviteFriendsActivity)context).sendFriendRequest(localContact.user_id);
                            inviteButton.setOnClickListener(null);
                        }
                    });
                }
                
                // Visibility was decided above from the empty text, so if the name is also empty
                // the two matched and this fallback label stays invisible.
                if (userEmailTextView.getText().toString().equals("")) {
                    userEmailTextView.setText("Yoddle User");
                }
                
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((InviteFriendsActivity)context).seeYoddleUser(localContact.user_id);
                    }
                });
            }
            else {
                // Non-users clear the row handler, because a recycled row may still hold one from
                // a Yoddle user it showed before.
                row.setOnClickListener(null);
                inviteButton.setBackgroundResource(R.drawable.button_blank_notification_on);
                inviteButton.setText("Invite");
                inviteButton.setTextColor(context.getResources().getColor(R.color.yofile_blue));

                // set up button so that when clicked it invites the contact
                // by their first email address
                inviteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((InviteFriendsActivity)context).inviteFriend(localContact.emailList.get(0));
                    }
                });
            }


            // Checked last so it overrides the button visibility set above: existing friends see
            // the friend label instead of any button.
            if (FriendManager.getInstance().isFriendOfUser(localContact.user_id)) {
                inviteButton.setVisibility(View.INVISIBLE);
                friendTextView.setVisibility(View.VISIBLE);
            }
            else {
                inviteButton.setVisibility(View.VISIBLE);
                friendTextView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Shows one of two fixed section titles; an item with neither header flag leaves the earlier
     * text in place.
     */
    private class HeaderCell extends BaseCell {
        public TextView headerMessageTextView;

        public HeaderCell(View row) {
            headerMessageTextView = row.findViewById(R.id.cell_invite_friends_header_message);
        }

        public void refreshUI(LocalContact headerInfo) {
            if (headerInfo.isHeader1) {
                headerMessageTextView.setText("Contacts With Yoddle Accounts");
            }
            else if (headerInfo.isHeader2){
                headerMessageTextView.setText("Contacts Without Yoddle Accounts");
            }
        };
    }

    /**
     * ListView needs type values from 0 to getViewTypeCount() - 1; these two values, 0 and 1,
     * match the count of 2.
     */
    private static final int    HEADER_CELL       = 0x000;
    private static final int    FRIEND_CELL      = 0x001;

    private List<LocalContact> data;
    private Context             context;
    private int                 layoutResourceId;

    /**
     * ContactListArrayAdapter - constructor
     * 
     * @param context
     *            activity where listview is contained
     * @param textViewResourceId
     *            resource ID of the cell
     * @param objects
     *            contacts and headers to display
     */
    public ContactListArrayAdapter(Context context, int textViewResourceId,
            List<LocalContact> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.layoutResourceId = textViewResourceId;

        data = objects;
    }

    public int getCount() {
        return data.size();
    }
    
    /**
     * getViewTypeCount - specifies the number of different cell types
     */
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * getItemViewType - determines which type of cell should be used
     */
    public int getItemViewType(int position) {
        // A null item, which comes from a position outside the list, yields -1, which matches
        // neither cell type.
        LocalContact item = getItem(position);

        if (item != null) {
            if (item.isHeader1 || item.isHeader2) {
                return HEADER_CELL;
            }
            else {
                return FRIEND_CELL;
            }
        }
        else {
            return -1;
        }
    }

    /**
     * getItem - returns the contact at the given position, or null if out of range
     */
    public LocalContact getItem(int position) {
        // Bounds-checked, so callers get null instead of an exception for an out-of-range
        // position.
        if (position >= 0 && position < data.size()) {
            return data.get(position);
        }
        else {
            return null;
        }
    }

    /**
     * getView - custom setup for each cell item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        BaseCell cell = null;
        int type = getItemViewType(position);

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            // The layout is chosen by the item's type, so header items get the shared
            // notification_header layout and contacts get the layout passed to the constructor.
            if (type == HEADER_CELL) {
                // set view to the header layout
                row = inflater.inflate(R.layout.notification_header, parent, false);
                cell = new HeaderCell(row);
            }
            else if (type == FRIEND_CELL) {
                // set view to the friend layout
                row = inflater.inflate(layoutResourceId, parent, false);
                cell = new FriendCell(row);
            }

            // set tag of row
            if (row != null && cell != null) {
                row.setTag(cell);
            }
        }
        else {
            // ListView only hands back a row of the same view type, so this cast yields the
            // matching cell subclass.
            cell = (BaseCell) row.getTag();
        }

        // get item for view
        LocalContact localContact = getItem(position);

        // update cell
        if ((cell != null) && (localContact!=null)) {
            // FriendCell.refreshUI sets every view it uses in each branch, so nothing from the
            // previously shown contact survives a rebind.
            cell.refreshUI(localContact);
        }

        return row;
    }
}
