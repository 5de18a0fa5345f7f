/*
 * Multi-entry autocomplete field that inserts a picked suggestion's username, so the non-null
 * items it is handed must be User objects, or the cast fails.
 */
package com.fennenia.yoddle.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.fennenia.yoddle.models.User;

public class CustomMultiAutoCompleteTextView extends MultiAutoCompleteTextView {
    public CustomMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // A null selection inserts an empty string rather than reaching the cast.
        if(selectedItem!=null) {
            User user = (User) selectedItem;
            return user.username;
        } else {
            return "";
        }
    }
}
