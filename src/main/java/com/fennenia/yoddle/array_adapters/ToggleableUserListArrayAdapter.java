/*
 * Binds a list of ToggleableUserData entries to recycled rows that show a user's name, quoted
 * status, distance in miles, profile picture and a checkbox. getView inflates a row only when no
 * row is handed back for reuse, and caches the row's child views in a ToggleableUserListCell
 * stored as the row's tag. The user fields are rebound only when the row's cached user is a
 * different object. Checkbox visibility, check state and the tap handler are reset on every call.
 * Taps on rows that are not DISABLED go to the public listener field, which may be null.
 */
package com.fennenia.yoddle.array_adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.ToggleableUserData;
import com.fennenia.yoddle.models.User;

import java.util.ArrayList;

/**
 * Array adapter that features a list of user cells that have checkbox toggle options
 */
public class ToggleableUserListArrayAdapter extends ArrayAdapter<ToggleableUserData> {

    /**
     * Receives taps only from rows whose state is not DISABLED; the adapter holds one instance in
     * its public listener field.
     */
    public interface ToggleableUserDataListener {
        /**
         * Called when a cell has been tapped
         *
         * @param toggleableUser tapped toggleable user data object
         */
        void cellWasTapped(ToggleableUserData toggleableUser);
    }

    // Keep track of the resource
    private Context context;
    private int layoutResourceId;
    private ArrayList<ToggleableUserData> data;
    /**
     * Read when a tap happens, not when the row is bound, so a listener assigned after rows
     * already exist still receives taps.
     */
    public ToggleableUserDataListener listener;

    public ToggleableUserListArrayAdapter(Context context, int layoutResourceId, ArrayList<ToggleableUserData> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ToggleableUserListCell holder;

        if (row == null) {
            // Requires the context to be an Activity; the cast throws otherwise.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ToggleableUserListCell();
            holder.usernameTextView = row.findViewById(R.id.cell_friend_list_username_textView);
            holder.statusTextView = row.findViewById(R.id.cell_friend_list_status_textView);
            holder.distanceTextView = row.findViewById(R.id.cell_friend_list_distanceTextView);
            holder.iconImageView = row.findViewById(R.id.cell_friend_list_iconImageView);
            holder.checkboxView = row.findViewById(R.id.checkbox);

            row.setTag(holder);

        } else {
            holder = (ToggleableUserListCell) row.getTag();
        }

        // update data
        final ToggleableUserData toggleableUser = data.get(position);
        User userToDisplay = toggleableUser.user;

        if (userToDisplay != null) {

            // This is a reference comparison. A row already showing this same User instance keeps
            // its text and image, which avoids loading the picture again. A different instance is
            // always rebound.
            if (holder.activeUser != userToDisplay) {
                holder.activeUser = userToDisplay;

                holder.usernameTextView.setText(userToDisplay.username);
                // Wraps the status in literal double quotes; for example, a status of hi is shown
                // as "hi".
                holder.statusTextView.setText("\"" + userToDisplay.getStatus() + "\"");

                double distance = UserManager.getInstance().distanceToUserInMiles(userToDisplay);
                // Rounds to one decimal place; for example, a distance of 2.36 is shown as 2.4
                // MILES AWAY.
                holder.distanceTextView.setText(String.format("%.1f MILES AWAY", distance));

                // update icon image view
                String profileImage = userToDisplay.getProfileImage();
                if (profileImage != null && !profileImage.equals("")) {
                    // A path that contains this marker is loaded as a complete URL. Any other
                    // non-empty path is appended to the fixed base address in the next branch.
                    if (profileImage.contains("facebook")){
                        Picasso.with(context)
                                .load(profileImage)
                                .placeholder(R.drawable.icon_user_placeholder)
                                .into(holder.iconImageView);
                    } else {
                        Picasso.with(context)
                                .load("http://203.0.113.10/app/" + profileImage)
                                .placeholder(R.drawable.icon_user_placeholder)
                                .into(holder.iconImageView);
                    }
                } else {
                    // A recycled row drops the previous user's load and picture.
                    Picasso.with(context).cancelRequest(holder.iconImageView);
                    holder.iconImageView.setImageResource(R.drawable.icon_user_placeholder);
                }
            }

            // if the cell is disabled then do not show the checkbox at all
            if (toggleableUser.state == ToggleableUserData.ToggleState.DISABLED) {
                // INVISIBLE rather than GONE keeps the checkbox's space, so disabled rows keep the
                // same layout as enabled ones.
                holder.checkboxView.setVisibility(View.INVISIBLE);
                // A recycled row drops the listener of the user it showed before.
                row.setOnClickListener(null);
            } else {
                // enabled cell; activate it and set status of checkbox

                // set the listener
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.cellWasTapped(toggleableUser);
                        }
                    }
                });

                holder.checkboxView.setVisibility(View.VISIBLE);
                // Both branches set the state explicitly because a recycled row still holds the
                // check state of its previous item.
                if (toggleableUser.state == ToggleableUserData.ToggleState.TOGGLED_ON) {
                    holder.checkboxView.setChecked(true);
                } else {
                    holder.checkboxView.setChecked(false);
                }
            }
        }

        // When the entry's user is null, nothing is rebound, and a recycled row is returned with
        // the content it showed before.
        return row;
    }

    /**
     * Per-row cache of child views, plus the User last bound, which drives the rebind check in
     * getView.
     */
    private static class ToggleableUserListCell {
        User activeUser;
        TextView usernameTextView;
        TextView statusTextView;
        TextView distanceTextView;
        ImageView iconImageView;
        CheckBox checkboxView;
    }
}
