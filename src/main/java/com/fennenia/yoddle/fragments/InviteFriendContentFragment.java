/*
 * Content fragment adding a search filter hook to BaseContentFragment.
 */
package com.fennenia.yoddle.fragments;

public class InviteFriendContentFragment extends BaseContentFragment {
	
	public void filterResultsBySearchTerm( String searchTerm )
	{
	}

}
