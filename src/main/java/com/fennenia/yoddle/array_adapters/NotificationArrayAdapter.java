/*
 * Binds notification records to list rows hosted by NotificationsActivity, keeping a view holder
 * in each row's tag so recycled rows skip the child lookups. For each row, getView works out the
 * other user's id and loads the icon. It then hides all five action buttons and shows only those
 * that fit the notification type. Every click casts the context to NotificationsActivity and calls
 * it, so the adapter must be built with that activity. While no user is logged in, the row is
 * returned without being bound.
 */
package com.fennenia.yoddle.array_adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.main.NotificationsActivity;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.MsgCenterData;

import java.util.ArrayList;

public class NotificationArrayAdapter extends ArrayAdapter<MsgCenterData> {
	
	private Context context;
	private int layoutResourceId;
	private ArrayList<MsgCenterData> data;
	
	public NotificationArrayAdapter(Context context, int layoutResourceId, ArrayList<MsgCenterData> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
	}
	
	@Override
	public int getCount(){
		return data.size();
	}
	
	public View getView(int position, View row, ViewGroup parent) {
		NotificationCell holder = null;
		
		if(row == null){
			// Uses the Activity's inflater, so the context given to the constructor must be an
			// Activity.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			holder = new NotificationCell();
			holder.notificationBackgroundView = row.findViewById(R.id.notification_background_view);
			holder.notificationTitle = row.findViewById(R.id.notificationTitle);
			holder.iconImage = row.findViewById(R.id.notificationIcon);
			holder.viewBtn = row.findViewById(R.id.notification_cell_view);
			holder.okBtn = row.findViewById(R.id.notification_cell_ok);
			holder.ignoreBtn = row.findViewById(R.id.notification_cell_ignore);
			holder.acceptBtn = row.findViewById(R.id.notification_cell_accept);
			holder.joinBtn = row.findViewById(R.id.notification_cell_join);
			holder.preRounded = row.findViewById(R.id.notificationIconPreRounded);
			row.setTag(holder);
		}
		else{
			// A recycled row already carries the holder created with it, so its child views are
			// reused as they are.
			holder = (NotificationCell)row.getTag();
		}
		
		final MsgCenterData msgData = data.get(position);
		
		if(UserManager.getInstance().currentUser == null){
			Log.d("Notifications", "No user logged in");
		}
		else{
			if(msgData != null){
				
				// The other party is the inviter unless the current user is the inviter. For
				// example, with current user 7, inviter 7 and invitee 12 the result is 12, and
				// with inviter 3 it is 3.
				int myUserID = UserManager.getInstance().currentUser.user_id;
				int personId = msgData.inviter_id;
				if((myUserID == personId)){
					// have to get the other person/inviteeID
					personId = msgData.invitee_id;
				}
				
				final int otherPersonsUserID = personId;
				
				final int sceneId = msgData.scene_id;
				
				holder.notificationTitle.setText(msgData.message);
				
				// A non-empty image path shows the loaded icon and hides the pre-rounded image; a
				// null or empty path does the reverse. Paths containing "facebook" are loaded as
				// they are, and all others are appended to the server base.
				if (msgData != null && msgData.image_path != null && !msgData.image_path.equals("")) {
					if (msgData.image_path.contains("facebook")) {
						Picasso.with(context).load(msgData.image_path)
								.placeholder(R.drawable.icon_user_placeholder)
								.into(holder.iconImage);
					} else {
						String profilePicUrl = "http://203.0.113.10/Yoddle/" + msgData.image_path;
						Picasso.with(context).load(profilePicUrl)
								.placeholder(R.drawable.icon_user_placeholder)
								.into(holder.iconImage);
					}

					holder.iconImage.setVisibility(View.VISIBLE);
					holder.preRounded.setVisibility(View.GONE);
				} else {
					holder.iconImage.setVisibility(View.GONE);
					holder.preRounded.setVisibility(View.VISIBLE);
				}
				
				// Every bind hides all buttons first because rows are recycled, so a row reused
				// for another type does not keep the buttons of its old notification.
				holder.viewBtn.setVisibility(View.GONE);
				holder.okBtn.setVisibility(View.GONE);
				holder.ignoreBtn.setVisibility(View.GONE);
				holder.acceptBtn.setVisibility(View.GONE);
				holder.joinBtn.setVisibility(View.GONE);
				
				// Listeners are replaced on each bind so they capture this row's msgData, sceneId
				// and other user id, held in final locals for the anonymous classes.
				holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((NotificationsActivity)context).acceptFriendRequest(msgData);
						v.setVisibility(View.INVISIBLE);
					}
				});
				
				holder.viewBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((NotificationsActivity)context).openScene(sceneId);
					}
				});
				
				holder.joinBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((NotificationsActivity)context).joinSceneRequest(msgData);
						v.setVisibility(View.INVISIBLE);
					}
				});
				
				// OK dismisses the notification in a way chosen by its type; a type with no
				// matching branch only hides the button.
				holder.okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(msgData.request_notification_type == MsgCenterData.MsgType.NTAcceptedYourFriendRequestUnSeen){
							((NotificationsActivity)context).dismissFriendRequest(msgData);
						}else if(msgData.request_notification_type == MsgCenterData.MsgType.NTAcceptedYourSceneInviteUnseen){
							((NotificationsActivity)context).dismissSceneRequest(msgData);
						}else if(msgData.request_notification_type == MsgCenterData.MsgType.NTTaggedInScene){
							((NotificationsActivity)context).dismissTagNotification(msgData);
						}
						v.setVisibility(View.INVISIBLE);
					}
				});
				
				// Ignore declines either a friend request or a scene invite, depending on the
				// type. Any other type only hides the button.
				holder.ignoreBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(msgData.request_notification_type == MsgCenterData.MsgType.NTSentFriendRequest){
							((NotificationsActivity)context).ignoreFriendRequest(msgData);
						}else if(msgData.request_notification_type == MsgCenterData.MsgType.NTSentSceneInvite){
							((NotificationsActivity)context).ignoreSceneRequest(msgData);
						}
						v.setVisibility(View.INVISIBLE);
					}
				});
				
				holder.iconImage.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// A positive scene id opens that scene; otherwise the icon opens the
						// profile of the other person worked out above.
						if(msgData.scene_id > 0){
							((NotificationsActivity)context).openScene(sceneId);
						}else {
							((NotificationsActivity)context).openYoFile(otherPersonsUserID);
						}
					}
				});
				
				Log.d("NotificationArrayAdapter", "Notification type: " + msgData.request_notification_type);
				
				// Only types with a case show any buttons. NTAcceptedYourFriendRequestUnSeen sets
				// ignore to INVISIBLE, so the hidden button still takes up layout space.
				switch(msgData.request_notification_type){
					case NTSentFriendRequest:
						holder.acceptBtn.setVisibility(View.VISIBLE);
						holder.ignoreBtn.setVisibility(View.VISIBLE);
						break;
					case NTAcceptedYourFriendRequestUnSeen:
						holder.ignoreBtn.setVisibility(View.INVISIBLE);
						holder.okBtn.setVisibility(View.VISIBLE);
						break;
					case NTAcceptedYourSceneInviteUnseen:
						holder.okBtn.setVisibility(View.VISIBLE);
						holder.viewBtn.setVisibility(View.VISIBLE);
						break;
					case NTSentSceneInvite:
						holder.joinBtn.setVisibility(View.VISIBLE);
						holder.ignoreBtn.setVisibility(View.VISIBLE);
						break;
					case NTTaggedInScene:
						holder.okBtn.setVisibility(View.VISIBLE);
						holder.viewBtn.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}
		}
		return row;
	}
	
	/**
	 * Holds the child views found in one inflated row, so binding does not have to search the view
	 * tree again.
	 */
	static class NotificationCell {
		RelativeLayout notificationBackgroundView;
		TextView notificationTitle;
		ImageView iconImage, preRounded;
		Button viewBtn, okBtn, ignoreBtn, acceptBtn,joinBtn;
	}
}
