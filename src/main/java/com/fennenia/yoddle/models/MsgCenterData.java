/*
 * Reads one message-center notification from JSON, taking each key only if it is present. The
 * notification type arrives as an integer and is turned into a MsgType.
 */
package com.fennenia.yoddle.models;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgCenterData {
	/**
	 * The server's integer is used as an index into values(), so the order of these constants
	 * decides the mapping. Reordering them or inserting one in the middle changes what every
	 * number means.
	 */
	public enum MsgType {
	    NTNone,
	    NTSentFriendRequest,
	    NTAcceptedFriendRequest,
	    NTAcceptedYourFriendRequestUnSeen,
	    NTAcceptedYourFriendRequestSeen,
	    NTIgnoredFriendRequest,
	    NTSentSceneInvite,
	    NTAcceptedSceneInvite,
	    NTAcceptedYourSceneInviteUnseen,
	    NTAcceptedYourSceneInviteSeen,
	    NTIgnoredSceneInvite,
	    NTTaggedInScene,
	    NTChatInPrivateScene
	}
	public String message;
	public int notification_id;
	public int scene_id;
	public int invitee_id;
	public String image_path;
	public int inviter_id;
	public MsgType request_notification_type;
	public boolean inactive;
	
	public MsgCenterData(JSONObject dict) {
		try {
			if (dict.has("notification_id")) notification_id = dict.getInt("notification_id");
			if (dict.has("message")) message = dict.getString("message");
			
			if (dict.has("invitee_id")) {
				invitee_id = dict.getInt("invitee_id");
			}
			if (dict.has("inviter_id")) {
				inviter_id = dict.getInt("inviter_id");
			}
			if (dict.has("image_path")) {
				image_path = dict.getString("image_path");
			}

			// A number outside 0..12 throws ArrayIndexOutOfBoundsException. That is not a
			// JSONException, so the catch below does not handle it.
			if (dict.has("request_notification_type")) {
				int nType = dict.getInt("request_notification_type");
				request_notification_type = MsgType.values()[nType];
			}

			// Short key for the notification type
			if (dict.has("RNT")) {
				// "RNT" is read after the long key, so it wins when both are present.
				int nType = dict.getInt("RNT");
				request_notification_type = MsgType.values()[nType];
			}
			
			if (dict.has("scene_id") == true) {
				scene_id = dict.getInt("scene_id");
			}
			else {
				scene_id = 0;
			}
		}
		catch (JSONException e) {
			// Fields parsed before the error keep their values, and only scene_id is reset.
			scene_id = 0;
			e.printStackTrace();
		}
	}
}
