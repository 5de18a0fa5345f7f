/*
 * Supplies rows for a username-tag suggestion list and narrows them with a prefix filter.
 * getCount, getItem and getView read the shown list, while the filter scans the caller's list and
 * publishResults swaps in a fresh list of matches. Each row caches its child views in its tag.
 */
package com.fennenia.yoddle.array_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.models.User;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Suggestions for tagging users in a chat. The filter matches the start of the username, ignoring
 * case and a leading "@", over the caller's list as it stands when the filter runs.
 */
public class UserTagArrayAdapter extends ArrayAdapter<User> {

    /**
     * Holder kept in a row's tag, so a recycled row reuses its two child views instead of looking
     * them up again.
     */
    static class UserTagCell {
        ImageView iconImageView;
        TextView usernameTextView;
    }

    private final Context context;
    private final int layoutResourceId;
    private final ArrayList<User> data;
    /**
     * Starts as the caller's list itself, so until the first filter run the adapter shows the
     * caller's later additions. After filtering it is a separate list of matches, and new users
     * appear only after the next run.
     */
    private ArrayList<User> shownUsers;

    private final Filter usernameFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Trimming comes before the "@" check, so " @Bob " becomes "bob". A null or blank
            // constraint gives an empty prefix, which every non-null username starts with, so all
            // such users are listed.
            String prefix = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.US);
            // Only one leading "@" is removed: "@@bob" still looks for "@bob".
            if (prefix.startsWith("@")) {
                prefix = prefix.substring(1);
            }
            ArrayList<User> matches = new ArrayList<User>();
            // The caller may add users on the main thread while this runs, so a copy is scanned.
            for (User user : new ArrayList<User>(data)) {
                // Null users and users without a username never match, whatever the prefix.
                if (user != null && user.username != null && user.username.toLowerCase(Locale.US).startsWith(prefix)) {
                    matches.add(user);
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            shownUsers = (ArrayList<User>) results.values;
            // An empty match list invalidates the data set rather than only reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    public UserTagArrayAdapter(Context context, int layoutResourceId, ArrayList<User> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.shownUsers = data;
    }

    @Override
    public Filter getFilter() {
        return usernameFilter;
    }

    @Override
    public int getCount() {
        return shownUsers.size();
    }

    @Override
    public User getItem(int position) {
        return shownUsers.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        UserTagCell cell;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
            cell = new UserTagCell();
            cell.iconImageView = row.findViewById(R.id.cell_friend_tag_imageView);
            cell.usernameTextView = row.findViewById(R.id.cell_friend_tag_textView);
            row.setTag(cell);
        } else {
            cell = (UserTagCell) row.getTag();
        }

        User user = getItem(position);
        if (user != null) {
            cell.usernameTextView.setText(user.username);
            String profileImg = user.getProfileImage();
            // Null or empty image names fall through to the placeholder, which also replaces any
            // picture left in a recycled row.
            if (profileImg != null && !profileImg.equals("")) {
                // A name containing this marker is loaded as a full URL. Any other name is treated
                // as a path and appended to the fixed server base.
                if (profileImg.contains("facebook")) {
                    Picasso.with(context).load(profileImg).placeholder(R.drawable.icon_user_placeholder).into(cell.iconImageView);
                } else {
                    Picasso.with(context).load("http://203.0.113.10/Yoddle/" + profileImg).placeholder(R.drawable.icon_user_placeholder).into(cell.iconImageView);
                }
            } else {
                cell.iconImageView.setImageResource(R.drawable.icon_user_placeholder);
            }
        }
        return row;
    }
}
