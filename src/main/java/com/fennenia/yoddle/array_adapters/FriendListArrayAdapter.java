/*
 * Shows friends as list rows with name, quoted status, distance in miles and profile icon, reusing
 * rows through a FriendListCell holder in the row's tag. Tapping a row starts YofileActivity with
 * the user's toString() text under USER_KEY. Distance comes from UserManager, and icons load
 * through Picasso with a placeholder drawable when no image path is set.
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
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.User;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FriendListArrayAdapter extends ArrayAdapter<User>
{    
    static class FriendListCell {
        TextView    statusTextView;
        TextView    usernameTextView;
        TextView    distanceTextView;
        ImageView   iconImageView;
    }

    
    private Context                 context;
    private int                     layoutResourceId;
    private ArrayList<User>         data;
    
    
    public FriendListArrayAdapter(Context context, int layoutResourceId, ArrayList<User> data) {
        super(context, layoutResourceId, data);
        this.context  = context;
        this.layoutResourceId = layoutResourceId;
        this.data     = data;
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View                    row  = convertView;
        final FriendListCell    cell;
        
        if(row == null)
        {
            // The context is cast to Activity to get its inflater, so the adapter must be built
            // with an Activity.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row    = inflater.inflate(layoutResourceId, parent, false);          
            cell   = new FriendListCell();
            cell.usernameTextView = row.findViewById(R.id.cell_friend_list_username_textView);
            cell.statusTextView   = row.findViewById(R.id.cell_friend_list_status_textView);
            cell.distanceTextView = row.findViewById(R.id.cell_friend_list_distanceTextView);
            cell.iconImageView    = row.findViewById(R.id.cell_friend_list_iconImageView);

            row.setTag(cell);
        }
        
        else
            cell = (FriendListCell)row.getTag();
        
        final User userToDisplay = data.get(position);
        
        // The listener captures this position's user and replaces any listener left from the row's
        // earlier use.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, YofileActivity.class);
                intent.putExtra("USER_KEY", userToDisplay.toString());
                context.startActivity(intent);
            }
        });
        
        if(userToDisplay != null) {
            cell.usernameTextView.setText(userToDisplay.username);
            // The status is wrapped in literal double quotes; a null status would show as the text
            // "null" inside the quotes.
            cell.statusTextView.setText("\"" + userToDisplay.getStatus() + "\"");
            
            double dist = UserManager.getInstance().distanceToUserInMiles(userToDisplay);
            // The format keeps at most one decimal place, so 3.46 shows as 3.5 and 2.0 shows as 2;
            // a new formatter is made on each bind.
            DecimalFormat df = new DecimalFormat("#.#");
            cell.distanceTextView.setText(df.format(dist)+" MILES AWAY");
            
            String profileImg = userToDisplay.getProfileImage();
            if (profileImg != null && !profileImg.equals("")) {
                // Paths containing "facebook" are used as full URLs; any other path is appended to
                // the server base URL.
                if (profileImg.contains("facebook")) {
                    Picasso.with(this.context).load(profileImg).placeholder(R.drawable.icon_user_placeholder).into(cell.iconImageView);
                }
                else {
                    Picasso.with(this.context).load("http://203.0.113.10/Yoddle/" + profileImg).placeholder(R.drawable.icon_user_placeholder).into(cell.iconImageView);
                }
            }
            else {
                // A recycled row drops the previous user's load and picture.
                Picasso.with(this.context).cancelRequest(cell.iconImageView);
                cell.iconImageView.setImageResource(R.drawable.icon_user_placeholder);
            }
        }
        
        return row;
    }
}
