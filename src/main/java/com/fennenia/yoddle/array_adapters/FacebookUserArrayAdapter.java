/*
 * Builds rows for a Facebook friend list made of LocalContact entries, some flagged as headers for
 * the sections of friends with and without Yoddle accounts. getView inflates a new row on each
 * call, ignoring convertView. It fills either the header title or a friend row with a name, a
 * Friend or Invite button, and a Facebook profile picture. Button taps call into
 * InviteFriendsActivity to send a friend request or post to the friend's wall.
 */
package com.fennenia.yoddle.array_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.model.GraphUser;
import com.squareup.picasso.Picasso;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.InviteFriendsActivity;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.LocalContact;

import java.util.List;

/**
 * FacebookUserArrayAdapter - list view adapter for Facebook friends,
 * with header cells and friend cells.
 */
public class FacebookUserArrayAdapter extends ArrayAdapter<LocalContact> {
    
    /**
     * Holder for a friend row's views, set as that row's tag.
     */
    static class FriendListCell {
    	TextView    statusTextView;
        TextView    usernameTextView;
        TextView    distanceTextView;
        TextView    inviteFriendsEmail;
        TextView    friendTextView;
        
        Button      inviteButton;
        
        ImageView   iconImageView;
        ImageView   placeholderImage;
        
        GraphUser   activeData;
    }
    
    // Instance Variables
    private List<LocalContact> 	data;
    private InviteFriendsActivity iFActivity;
    private Context context;
    private int layoutResourceId;
	
    
    /**
     * Constructor
     * 
     * @param context
     *            InviteFriendsActivity hosting the list
     * @param resource
     *            resource ID of the friend cell
     * @param objects
     *            contacts and headers to display
     */
	public FacebookUserArrayAdapter(Context context, int resource, List<LocalContact> objects) {
		super(context, resource, objects);
		// Cast once here, so a context that is not an InviteFriendsActivity fails when the adapter
		// is built rather than on the first tap.
		iFActivity = ((InviteFriendsActivity)context);
		layoutResourceId = resource;
		data    			= objects;
        this.context = context;
	}
	
	/**
	 * getView - custom setup for each cell item
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read straight from the list with no bounds check, so position must lie within data.
		final LocalContact activeUser = data.get(position);

		LayoutInflater inflater = iFActivity.getLayoutInflater();
		View row;
		
		// set up header cell
		if (activeUser.isHeader1 || activeUser.isHeader2) {
			row = inflater.inflate(R.layout.notification_header, parent, false);
			TextView headerText = row.findViewById(R.id.cell_invite_friends_header_message);
			// isHeader2 is not checked here: any header without isHeader1 gets the second title.
			if (activeUser.isHeader1){
				headerText.setText("Facebook Friends With Yoddle Accounts");
			}
			else {
				headerText.setText("Facebook Friends Without Yoddle Accounts");
			}
		}
		// set up the content cell
		else {		
			row = inflater.inflate(layoutResourceId, parent, false);

			/* Helper object so we can easily change it later */
			final FriendListCell cell = new FriendListCell();
			row.setTag(cell);

			cell.friendTextView = row.findViewById(R.id.cell_invite_friends_friendTextView);

			cell.usernameTextView = row.findViewById(R.id.cell_invite_friends_name);
			cell.usernameTextView.setText(activeUser.name);
			
			cell.inviteButton = row.findViewById(R.id.cell_invite_friends_invite);

			cell.inviteFriendsEmail = row.findViewById(R.id.cell_invite_friends_email);
			// The email line is always hidden for Facebook entries.
			cell.inviteFriendsEmail.setVisibility(View.GONE);

			cell.iconImageView = row.findViewById(R.id.notificationIcon);
			cell.placeholderImage = row.findViewById(R.id.notificationIconPreRounded);

			// if is a user
			if (activeUser.isAYoddler) {	        	
				cell.inviteButton.setText("Friend");

				// A pending request shows the disabled style and gets no handler; because each row
				// is freshly inflated, no handler carries over from another contact.
				if (activeUser.hasFriendRequest) {
					cell.inviteButton.setTextColor(context.getResources().getColor(R.color.yofile_gray));
					cell.inviteButton.setBackgroundResource(R.drawable.button_blank_notification_off);
				}
				else {
					cell.inviteButton.setBackgroundResource(R.drawable.button_blank_notification_on);
					cell.inviteButton.setTextColor(context.getResources().getColor(R.color.yofile_blue));

					cell.inviteButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The button greys out after the request is sent, and its handler is
							// left in place.
							iFActivity.sendFriendRequest(activeUser.user_id);
							cell.inviteButton.setTextColor(context.getResources().getColor(R.color.yofile_gray));
							cell.inviteButton.setBackgroundResource(R.drawable.button_blank_notification_off);
						}
					});
				}

				// Only Yoddle users are checked against the friend list, so the friend label never
				// shows for non-users.
				if (FriendManager.getInstance().isFriendOfUser(activeUser.user_id)) {
					cell.inviteButton.setVisibility(View.INVISIBLE);
					cell.friendTextView.setVisibility(View.VISIBLE);
				}
				else {
					cell.inviteButton.setVisibility(View.VISIBLE);
					cell.friendTextView.setVisibility(View.INVISIBLE);
				}	

			}
			else {
				cell.friendTextView.setVisibility(View.INVISIBLE);
				cell.inviteButton.setBackgroundResource(R.drawable.button_blank_notification_on);
				cell.inviteButton.setText("Invite");
				cell.inviteButton.setTextColor(context.getResources().getColor(R.color.yofile_blue));
				cell.inviteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Posts using the friend's Facebook id and the current user's, which is
						// read from UserManager at tap time.
						iFActivity.postToFriendWall(activeUser.facebook_id, 
								UserManager.getInstance().currentUser.facebook_id);
					}
				});
			}


			/* If valid facebook id, load it */
			if (activeUser.facebook_id != null) {

				// The picture URL is built from the Facebook id; type=normal asks the Graph API
				// for its normal-size picture.
				String imgPath = "https://graph.facebook.com/" + activeUser.facebook_id +
				"/picture?type=normal";

				Picasso.with(context).load(imgPath).placeholder(R.drawable.icon_user_placeholder).into(cell.iconImageView);

				/* Show the Facebook picture instead of the placeholder */
				cell.placeholderImage.setVisibility(View.GONE);
				cell.iconImageView.setVisibility(View.VISIBLE); 

			}
			/* Default image */
			else {
				/* Set place holder if user has no Facebook id */
				cell.placeholderImage.setVisibility(View.VISIBLE);
				cell.iconImageView.setVisibility(View.GONE);  
			}                    
		}
        
		return row;
	}
	
}
