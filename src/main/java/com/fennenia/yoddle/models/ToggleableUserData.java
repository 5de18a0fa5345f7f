/*
 * Pairs a user with a three-way state (on, off or disabled) that SetState can change later.
 */
package com.fennenia.yoddle.models;

public class ToggleableUserData
{
	public enum ToggleState
	{
		TOGGLED_ON,
		TOGGLED_OFF,
		DISABLED
	}
	
	public User user;
	public ToggleState state;

	public ToggleableUserData(User activeUser, ToggleState currentState)
	{
		user = activeUser;
		state = currentState;		
	}
	
	public void SetState(ToggleState newState)
	{
		state =  newState;
	}
}
