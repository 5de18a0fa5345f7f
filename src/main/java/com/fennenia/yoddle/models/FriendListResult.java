/*
 * Holds a user id together with that user's list of friends.
 */
package com.fennenia.yoddle.models;

import java.util.ArrayList;

public class FriendListResult {
	public int user_id;
	public ArrayList<User> friends;
	
	public FriendListResult(int user_id, ArrayList<User> friends) {
		this.user_id = user_id;
		this.friends = friends;
	}
}
