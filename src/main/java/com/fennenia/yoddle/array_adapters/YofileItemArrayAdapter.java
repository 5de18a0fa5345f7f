/*
 * Shows YofileItem entries with two row layouts. Items of type SHARE_LOCATION_STATUS get a
 * checkbox row, and every other item gets a normal row with name, content and an edit button.
 * getItemViewType picks the layout. getView inflates a row only when none is recycled, tags it
 * with a matching BaseYofileItemCell, and then calls refreshUI to bind the item. Both cell kinds
 * forward user actions to the public listener field, which is read at click time and may be null.
 */
package com.fennenia.yoddle.array_adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarevan.lib.ui.CustomImageButton;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.models.YofileItem;

import java.util.ArrayList;

/**
 * Deal with Yofile items
 */
public class YofileItemArrayAdapter extends ArrayAdapter<YofileItem> {

    /**
     * View type ids must stay between 0 and TYPE_COUNT minus one, because ListView uses them to
     * index its pools of recycled rows.
     */
    private static final int NORMAL_CELL = 0;
    private static final int CHECKBOX_CELL = 1;
    private static final int TYPE_COUNT = 2;

    public interface YofileItemCellEditListener {
        /**
         * Called when user clicked on the edit button of a yofile item
         *
         * @param targetItem item that was clicked
         */
        void onEditClicked(YofileItem targetItem);

        /**
         * Called when user clicked on the checkbox
         *
         * @param isChecked checkbox state
         * @param targetItem item that was clicked
         */
        void onCheckboxClicked(boolean isChecked, YofileItem targetItem);
    }

    /**
     * Inner rather than static, so that both cell kinds can reach the adapter's listener field.
     */
    public abstract class BaseYofileItemCell {
        public abstract void refreshUI(YofileItem itemToDisplay);
    }

    public class YofileItemCheckboxCell extends BaseYofileItemCell {
        public TextView nameTextView;
        public CheckBox checkbox;

        public YofileItemCheckboxCell(View row) {
            nameTextView = row.findViewById(R.id.yofile_item_titleTextView);
            checkbox = row.findViewById(R.id.yofile_item_checkBox);
        }

        @Override
        public void refreshUI(final YofileItem itemToDisplay) {
            nameTextView.setText(itemToDisplay.name);

            checkbox.setChecked(itemToDisplay.isChecked);
            // Replaced on each bind so a recycled row reports the item it now shows. The CheckBox
            // has already toggled itself when onClick runs, so isChecked() gives the new state;
            // for example, clicking an unchecked box reports true.
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCheckboxClicked(checkbox.isChecked(), itemToDisplay);
                    }
                }
            });
        }
    }

    public class YofileItemCell extends BaseYofileItemCell {
        public TextView nameTextView;
        public TextView contentTextView;
        public CustomImageButton editBtn;

        public YofileItemCell(View row) {
            nameTextView = row.findViewById(R.id.yofile_item_titleTextView);
            contentTextView = row.findViewById(R.id.yofile_item_contentTextView);
            editBtn = row.findViewById(R.id.yofile_item_editBtn);
        }

        @Override
        public void refreshUI(final YofileItem itemToDisplay) {
            if (itemToDisplay != null) {
                nameTextView.setText(itemToDisplay.name);
                contentTextView.setText(itemToDisplay.content);

                // INVISIBLE keeps the button's space in the layout even for items that cannot be
                // edited.
                if (itemToDisplay.isEditable) {
                    editBtn.setVisibility(View.VISIBLE);
                } else {
                    editBtn.setVisibility(View.INVISIBLE);
                }

                // The literal Not Set is shown in grey. Any other content is set to black
                // explicitly, because a recycled row keeps the previous item's colour.
                if (itemToDisplay.content.equals("Not Set")) {
                    contentTextView.setTextColor(Color.GRAY);
                } else {
                    contentTextView.setTextColor(Color.BLACK);
                }

                editBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onEditClicked(itemToDisplay);
                        }
                    }
                });
            }
        }
    }

    // Keep track of the resource
    private Context context;
    private int layoutResourceId;
    private ArrayList<YofileItem> data;
    public YofileItemCellEditListener listener;

    public YofileItemArrayAdapter(Context context, int layoutResourceId, ArrayList<YofileItem> data) {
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
        // With two types, ListView keeps separate recycle pools and hands getView a convertView of
        // the same type as the position.
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Returned for positions outside the list and for null entries. ListView treats -1 as a
        // type whose rows are not recycled.
        final int BAD_ITEM = -1;
        final YofileItem item = getItem(position);

        if (item != null) {
            if (item.yofileItemType == YofileItem.YofileItemType.SHARE_LOCATION_STATUS) {
                return CHECKBOX_CELL;
            } else {
                return NORMAL_CELL;
            }
        } else {
            return BAD_ITEM;
        }
    }

    @Override
    public YofileItem getItem(int position) {
        // Bounds-checked, so an out-of-range position returns null instead of throwing; for
        // example, position 3 in a three-item list gives null.
        return (position >= 0 && position < data.size()) ? data.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        BaseYofileItemCell holder = null;
        // Computed first because the type chooses both the layout and the holder class.
        int type = getItemViewType(position);

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            if (type == NORMAL_CELL) {
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new YofileItemCell(row);
            } else if (type == CHECKBOX_CELL) {
                row = inflater.inflate(R.layout.cell_yofile_item_checkbox, parent, false);
                holder = new YofileItemCheckboxCell(row);
            }

            // Both stay null when the type matches neither id, so no tag is set.
            if (row != null && holder != null) {
                row.setTag(holder);
            }

        } else {
            holder = (BaseYofileItemCell) row.getTag();
        }

        // update data
        final YofileItem itemToDisplay = getItem(position);

        // Skipped when either the holder or the item is null, which leaves the row as it was.
        if (holder != null && itemToDisplay != null) {
            holder.refreshUI(itemToDisplay);
        }

        return row;
    }
}
