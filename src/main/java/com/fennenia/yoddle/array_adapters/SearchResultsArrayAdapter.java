/*
 * Shows place search results with a name, address and icon, caching child views in a holder on the
 * row tag. Tapping a row while searchDelegate is set first tells the delegate which place was
 * picked. It then sends a broadcast with the action SEARCH_RESULT_SELECTED carrying the place's
 * coordinates, name, place id and reference. With no delegate set, a tap does nothing.
 */
package com.fennenia.yoddle.array_adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.models.Place;

import java.util.ArrayList;

public class SearchResultsArrayAdapter extends ArrayAdapter<Place> {
	
	private Context context;
	private int layoutResourceId;
	private ArrayList<Place> data;
	public SearchResultsArrayDelegate searchDelegate;
	
	public SearchResultsArrayAdapter(Context context, int layoutResourceId, ArrayList<Place> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		SearchResultCell holder = null;
		
		if(row == null){
			// The context must be an Activity, because its inflater is used here.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			holder = new SearchResultCell();
			holder.nameTextView = row.findViewById(R.id.cell_search_result_nameTextView);
			holder.detailTextView = row.findViewById(R.id.cell_search_result_detailTextView);	
			holder.iconImageView = row.findViewById(R.id.cell_search_result_iconImageView);
			row.setTag(holder);
		}
		else{
			holder = (SearchResultCell)row.getTag();
		}	
		
		final Place placeToDisplay = data.get(position);
		if(placeToDisplay != null){
			holder.nameTextView.setText(placeToDisplay.name);
			holder.detailTextView.setText(placeToDisplay.formattedAddress);
			// load selected place icon in imageview by fetching the url for selected place
			String iconImgPath = placeToDisplay.icon;
			// Icon paths are treated as relative and prefixed with the server base. The user
			// placeholder shows until the image arrives.
			if(iconImgPath != null && !iconImgPath.equals("")){
				Picasso.with(context).load("http://203.0.113.10/Yoddle/" + iconImgPath)
				.placeholder(R.drawable.icon_user_placeholder)
				.into(holder.iconImageView);
			}
			
			// set onclicklistner for selected place 
			row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The broadcast is sent only together with the delegate call, so either both
					// happen or neither does.
					if(searchDelegate != null){
						searchDelegate.selectedPlace(placeToDisplay);
					
						Intent i = new Intent();
						// location must not be null when the row is tapped, because its getters
						// are called on it directly.
						i.putExtra("latitude", placeToDisplay.location.getLatitude());
						i.putExtra("longitude", placeToDisplay.location.getLongitude());
						i.putExtra("name", placeToDisplay.name);
						i.putExtra("placeID", placeToDisplay.placeID);
						i.putExtra("reference", placeToDisplay.reference);
						i.setAction("SEARCH_RESULT_SELECTED");
						MyApp.getContext().sendBroadcast(i);
					}
				}
			});			
		} else { 
			Log.d("SEARCH", "Place IS NULL");
		}
		return row;
	}
	
	static class SearchResultCell {
		TextView nameTextView;
		TextView detailTextView;
		ImageView iconImageView;
	}
	
	/**
	 * Receives the tapped place before the selection broadcast is sent.
	 */
	public interface SearchResultsArrayDelegate {
		public void selectedPlace(Place place);
	}
	
}
