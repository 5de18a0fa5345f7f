/*
 * Map filter panel whose four switches mirror flags on the FilterManager singleton. The switches
 * are loaded from the manager when the view is created; every click first enforces that "deals
 * only" excludes the other three, then writes all four flags back and asks a TheKnowActivity host
 * to redraw its markers.
 */
package com.fennenia.yoddle.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.main.TheKnowActivity;
import com.fennenia.yoddle.managers.FilterManager;

public class FilterFragment extends BaseFragment implements View.OnClickListener {

	private View closeButtonArea;
	private Switch friends;
	private Switch scenes;
	private Switch deals_only;
	private Switch scenes_with_friends;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_filter, container, false);
		closeButtonArea = view.findViewById(R.id.close_frame_area);

		friends = view.findViewById(R.id.filter_friends);
		scenes = view.findViewById(R.id.filter_Scenes);
		deals_only = view.findViewById(R.id.filter_deals);
		scenes_with_friends = view.findViewById(R.id.filter_scenes_with_friends);

		friends.setOnClickListener(this);
		scenes.setOnClickListener(this);
		deals_only.setOnClickListener(this);
		scenes_with_friends.setOnClickListener(this);
		closeButtonArea.setOnClickListener(this);

		// Must come after the switches are looked up, since updateUI dereferences them.
		updateUI();
		return view;
	}



	public void updateManagerState() {
		FilterManager.getInstance().showFriends = friends.isChecked();
		FilterManager.getInstance().showScenes = scenes.isChecked();	
		FilterManager.getInstance().showDealsOnly = deals_only.isChecked();	
		FilterManager.getInstance().showScenesWithFriends = scenes_with_friends.isChecked();	

		Activity act = this.getActivity();
		// Any other host keeps the new flags but is not asked to redraw.
		if ( act != null && act instanceof TheKnowActivity ) {
			TheKnowActivity know = (TheKnowActivity)act;
			know.updateMarkers();
		}
	}
	
	public void updateUI(){
		friends.setChecked(FilterManager.getInstance().showFriends);
		scenes.setChecked(FilterManager.getInstance().showScenes);
		deals_only.setChecked(FilterManager.getInstance().showDealsOnly);
		scenes_with_friends.setChecked(FilterManager.getInstance().showScenesWithFriends);
	}

	/**
	 * A Switch has already toggled itself when this runs, so isChecked is the new state. Example:
	 * turning deals on clears friends, scenes and scenes_with_friends; turning any of those on
	 * clears deals; turning a switch off changes nothing else.
	 */
	public void onClick(View v) {

		if ( v == friends )
		{
			if ( friends.isChecked() )
			{
				deals_only.setChecked(false);
			}

		}else if ( v  == scenes ){
			if ( scenes.isChecked() )
			{
				deals_only.setChecked(false);
			}
		}else if ( v  == scenes_with_friends ){
			if ( scenes_with_friends.isChecked() )
			{
				deals_only.setChecked(false);
			}
		}else if ( v  == deals_only ){
			if ( deals_only.isChecked() )
			{
				friends.setChecked(false);
				scenes_with_friends.setChecked(false);
				scenes.setChecked(false);
			}
		}else if ( v == closeButtonArea ) { 
			((TheKnowActivity)this.getActivity()).hideMapFilter();
		}  		
		// Runs for every click, the close area included.
		updateManagerState();
	}

}
