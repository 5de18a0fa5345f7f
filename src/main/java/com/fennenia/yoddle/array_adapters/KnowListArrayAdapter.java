/*
 * Feeds a mixed list of users and scenes to a list view and builds a UserProfileCell or a
 * SceneInfoCell for each row, chosen by the item's runtime class. getItemViewType classifies each
 * item. getView reuses a recycled row or creates the matching cell, fills it, and registers the
 * hosting activity as the cell's content-type listener.
 */
package com.fennenia.yoddle.array_adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fennenia.yoddle.activities.main.TheKnowActivity;
import com.fennenia.yoddle.activities.main.YofileActivity;
import com.fennenia.yoddle.cells.SceneInfoCell;
import com.fennenia.yoddle.cells.UserProfileCell;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.User;
import com.fennenia.yoddle.models.YoPlace;
import com.fennenia.yoddle.models.YoddleItem;

import java.util.ArrayList;

public class KnowListArrayAdapter extends ArrayAdapter<YoddleItem> {
	
	private Context context;
	private ArrayList<YoddleItem> data;
	
	private static final int USER_CELL_TYPE = 0;
	private static final int SCENE_CELL_TYPE = 1;
	/**
	 * One more than the highest type number, so types 0 and 1 give the list two separate pools of
	 * recycled rows.
	 */
	private static final int TYPE_MAX_COUNT = SCENE_CELL_TYPE + 1;
	
	public KnowListArrayAdapter(Context context, int layoutResourceId, ArrayList<YoddleItem> data){
		super(context, layoutResourceId, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount(){
		return data.size();
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
	
	@Override
	public YoddleItem getItem(int position) {
		// Out-of-range positions return null instead of throwing; getItemViewType and getView then
		// skip classifying and binding.
		return (position >= 0 && position < data.size()) ? data.get(position) : null;
	}
	
	@Override
	public int getItemViewType(int position) {
		YoddleItem item = getItem(position);
		if(item != null) {
			if(item instanceof User) return USER_CELL_TYPE;
			else if (item instanceof Scene) return SCENE_CELL_TYPE;
		} 
		
		return -1;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		View row = convertView;
		int type = getItemViewType(position);
		
		// The list only passes back a recycled row of the same view type, so a non-null
		// convertView already has the right cell class and only needs rebinding.
		if(row == null){	
			if(type == USER_CELL_TYPE) {
				row = new UserProfileCell(context);
			}else if(type == SCENE_CELL_TYPE) {
				row = new SceneInfoCell(context);
			}
		}
				
		YoddleItem item = getItem(position);
		if(item != null) {
			if(row != null){
				if(row instanceof UserProfileCell) {
					UserProfileCell cell = (UserProfileCell)row;
					cell.setInfo((User)item, UserProfileCell.UserProfileStyle.FRIEND, false);
					if(context instanceof TheKnowActivity) {
						cell.setUserContentTypeChangedListener(((TheKnowActivity)context));
					}
				}else if(row instanceof SceneInfoCell){
					SceneInfoCell cell = (SceneInfoCell)row;
					SceneInfoCell.SceneInfoStyle style = SceneInfoCell.SceneInfoStyle.DEFAULT;
					Scene scene = (Scene)item;
					// A place scene is cast to YoPlace and styled SPONSORED or PLACE. Only a
					// non-place scene can get PRIVATE, and any other scene keeps DEFAULT.
					if(scene.isPlace()) {
						YoPlace place = (YoPlace)item;
						if(place.is_sponsored) {
							style = SceneInfoCell.SceneInfoStyle.SPONSORED;
						}else {
							style = SceneInfoCell.SceneInfoStyle.PLACE;
						}
					} else if (scene.isPrivate) style = SceneInfoCell.SceneInfoStyle.PRIVATE;
					
					cell.setInfo(scene, style, false);
					// Any context other than TheKnowActivity is cast to YofileActivity, so scene
					// rows need one of those two activities as their context.
					if(context instanceof TheKnowActivity) {
						cell.setSceneContentTypeChangedListener((TheKnowActivity) context);
					}else {
						cell.setSceneContentTypeChangedListener((YofileActivity)context);
					}
				}
				
			}
			
		}
		
		return row;
	}
}
