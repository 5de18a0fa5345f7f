package com.fennenia.yoddle.cells;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BaseInfoCell extends RelativeLayout
{
    // Log Tag
    protected final String TAG = getClass().getName();

    protected Activity parentActivity;

    /**
     * baseInit runs inside the super constructor, before any subclass field initializers. A
     * subclass field that baseInit assigns must have no initializer, or the initializer will
     * overwrite it.
     */
    public BaseInfoCell(Context context)
    {
        super(context);
        baseInit(context);
    }

    public BaseInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseInit(context);
    }

    public BaseInfoCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        baseInit(context);
    }

    /**
     * May stay null. Subclasses check for null before starting activities through it.
     */
    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void clearParentActivity() {
        this.parentActivity = null;
    }

    /**
     * All child classes should implement this method to perform basic initialization
     * @param context The context for the child class
     */
    protected abstract void baseInit(Context context);

    /**
     * This method is for refreshing the UI.
     */
    public abstract void refreshUI();
}
