/*
 * Lists scene details as name and content rows with an optional edit button, using two layouts:
 * the constructor's layout for place descriptions and hours, and cell_yofile_item for every other
 * item type. getItemViewType picks the layout. getView inflates it, stores the matching holder
 * subclass in the row tag, fills the text, and wires the edit button to the public listener.
 */
package com.fennenia.yoddle.array_adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarevan.lib.ui.CustomImageButton;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.models.SceneItem;

import java.util.ArrayList;

public class SceneItemArrayAdapter extends ArrayAdapter<SceneItem>{
	
	private Context context;
	private int layoutResourceId;
	private ArrayList<SceneItem> data;
	
	public SceneItemCellEditListener listener;
	
	private static final int GRAY_CELL = 0;
	private static final int WHITE_CELL = 1;
	
	public SceneItemArrayAdapter(Context context, int layoutResourceId, ArrayList<SceneItem> data){
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		SceneItem item = getItem(position);
		
		if(item != null) {
			// For example, a HOURS or PLACE_DESCRIPTION item gives GRAY_CELL (0), and any other
			// non-null item gives WHITE_CELL (1).
			return item.sceneItemType != SceneItem.SceneItemType.PLACE_DESCRIPTION && item.sceneItemType != SceneItem.SceneItemType.HOURS ? WHITE_CELL : GRAY_CELL;
		}else {
			return -1;
		}
	}
	
	@Override
	public SceneItem getItem(int position) {
		return position >= 0 && position < data.size() ? data.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		BaseCell cell = null;
		
		int cellType = getItemViewType(position);
		
		// Both holder subclasses fill the same three BaseCell fields from different view ids, so
		// the binding below works on either layout.
		if(row == null){
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			if(cellType == GRAY_CELL) {
				row = inflater.inflate(layoutResourceId, parent, false);
				cell = new GrayCell(row);
			}else if(cellType == WHITE_CELL) {
				row = inflater.inflate(R.layout.cell_yofile_item, parent, false);
				cell = new WhiteCell(row);
			}
			
			if(row != null && cell != null) {
				row.setTag(cell);
			}
		}
		else{
			cell = (BaseCell)row.getTag();
		}
		
		final SceneItem sceneItem = getItem(position);
		if((cell != null && sceneItem != null)) {
			
			// The listener field is read when the button is clicked, not when the row is bound, so
			// a listener set after rows are shown still receives clicks.
			cell.editBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onEditClicked(sceneItem);
					}
				}
			});
			
			cell.nameTextView.setText(sceneItem.name);
			// Null or empty content shows "None". Content equal to "Not Set" is shown as it is but
			// in gray, below.
			if(sceneItem.content != null && !(sceneItem.content != null && sceneItem.content.equals(""))) {
				cell.contentTextView.setText(sceneItem.content);
			}else{
				cell.contentTextView.setText("None");
			}
			
			// Non-editable items use INVISIBLE rather than GONE, so the button keeps its space in
			// the layout.
			if(sceneItem.isEditable) {
				cell.editBtn.setVisibility(View.VISIBLE);
			}else {
				cell.editBtn.setVisibility(View.INVISIBLE);
			}
			
			if("Not Set".equals(sceneItem.content)) {
				cell.contentTextView.setTextColor(Color.GRAY);
			}else {
				cell.contentTextView.setTextColor(Color.BLACK);
			}
		}
		
		return row;
	}
	
	/**
	 * Callback for the edit button; it receives the item of the row that was tapped.
	 */
	public interface SceneItemCellEditListener {
		public void onEditClicked(SceneItem sceneItem);
	}
	
	private abstract class BaseCell {
		public TextView nameTextView;
		public TextView contentTextView;
		public CustomImageButton editBtn;
	}
	
	private class GrayCell extends BaseCell {
		
		public GrayCell(View row) {
			nameTextView = row.findViewById(R.id.cell_scene_item_titleTextView);
			contentTextView = row.findViewById(R.id.cell_scene_item_contentTextView);
			editBtn = row.findViewById(R.id.cell_scene_item_editBtn);
		}
	}
	
	private class WhiteCell extends BaseCell {
		
		public WhiteCell(View row) {
			nameTextView = row.findViewById(R.id.yofile_item_titleTextView);
			contentTextView = row.findViewById(R.id.yofile_item_contentTextView);
			editBtn = row.findViewById(R.id.yofile_item_editBtn);
		}
	}

}
