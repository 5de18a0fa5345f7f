/*
 * Binds a list of User objects to recycled rows that show a name, a quoted status, a friend badge
 * and a profile picture, and opens YofileActivity when a row is tapped. Child views are cached in
 * a UserListCell held as the row's tag. Text, badge and image are rebound only when the cached
 * user is a different object from the one at the position. The tap handler is replaced on every
 * call, so a recycled row opens the user it currently shows.
 */
package com.fennenia.yoddle.array_adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.main.YofileActivity;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.models.User;

import java.util.ArrayList;

/**
 * Deal with the user list view in the user list
 */
public class UserListArrayAdapter extends ArrayAdapter<User> {

    // Keep track of the resource
    private Context context;
    private int layoutResourceId;
    private ArrayList<User> data;

    public UserListArrayAdapter(Context context, int layoutResourceId, ArrayList<User> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        UserListCell holder;

        if (row == null) {
            // Requires the context to be an Activity; the cast throws otherwise.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new UserListCell();
            holder.usernameTextView = row.findViewById(R.id.cell_user_list_username_textView);
            holder.statusTextView = row.findViewById(R.id.cell_user_list_status_textView);
            holder.friendImageView = row.findViewById(R.id.cell_user_list_friend_imageView);
            holder.iconImageView = row.findViewById(R.id.cell_user_list_iconImageView);

            row.setTag(holder);

        } else {
            holder = (UserListCell) row.getTag();
        }

        // update data
        final User userToDisplay = data.get(position);

        // Set on every bind, before the null check, so each tap uses the user at this position
        // rather than one from an earlier use of the row.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent yofileActivity = new Intent(context, YofileActivity.class);
                // Passes the user as its toString text in the USER_KEY extra.
                yofileActivity.putExtra("USER_KEY", userToDisplay.toString());
                context.startActivity(yofileActivity);
            }
        });

        if (userToDisplay != null) {

            // This is an identity check: a row already bound to this exact User instance is left
            // unchanged.
            if (holder.activeData != userToDisplay) {
                holder.activeData = userToDisplay;

                holder.usernameTextView.setText(userToDisplay.username);
                holder.statusTextView.setText("\"" + userToDisplay.getStatus() + "\"");

                // set the friend of user image view
                holder.friendImageView.setVisibility(View.GONE);
                if (FriendManager.getInstance().isFriendOfUser(userToDisplay.user_id)) {
                    holder.friendImageView.setVisibility(View.VISIBLE);
                }

                // update icon image view
                String profileImage = userToDisplay.getProfileImage();
                // Both null and empty paths go to the placeholder branch.
                if (profileImage != null && !profileImage.equals("")) {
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
        }

        return row;
    }

    /**
     * Package-private holder. activeData records the last User bound, so getView can skip
     * rebinding.
     */
    static class UserListCell {
        User activeData;
        TextView usernameTextView;
        TextView statusTextView;
        ImageView iconImageView;
        ImageView friendImageView;
    }
}
