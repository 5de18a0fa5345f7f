/*
 * Shows photos in a grid, inflating the given layout for each new row and caching its
 * PhotoGridImageView in the row's tag for reuse. getView loads each photo with Picasso: paths
 * containing "facebook" are used as full addresses, and all others are prefixed with the server
 * base.
 */
package com.fennenia.yoddle.array_adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.models.PhotoData;
import com.fennenia.yoddle.views.PhotoGridImageView;

import java.util.ArrayList;

public class PhotoGridListArrayAdapter extends ArrayAdapter<PhotoData> {
	
	private Context context;
	private int layoutResourceId;
	private ArrayList<PhotoData> data;
	
	public PhotoGridListArrayAdapter(Context context, int layoutResourceId, ArrayList<PhotoData> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		PhotoDataCell holder = null;
		
		if(row == null){
			// The context must be an Activity, because its inflater is used here.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			holder = new PhotoDataCell();
			holder.photo = row.findViewById(R.id.cell_photo_imageView);
			row.setTag(holder);
		}else{
			holder = (PhotoDataCell)row.getTag();
		}
		
		PhotoData photoToDisplay = data.get(position);
		if(photoToDisplay != null){
			// image_path must not be null, because contains is called on it directly.
			if(photoToDisplay.image_path.contains("facebook")){
				Picasso.with(context).load(photoToDisplay.image_path).into(holder.photo);
			}else{
				Picasso.with(context).load("http://203.0.113.10/Yoddle/" + photoToDisplay.image_path).into(holder.photo);
			}
		}
		
		return row;
	}
	
	static class PhotoDataCell {
		PhotoGridImageView photo;	
	}
	
}
