package com.fennenia.yoddle.activities.login;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

/** Taps the clickable view that shows the given text, as the user does (some buttons have no id). */
public final class Tap {
    public static void on(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isClickable()) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("nothing to tap shows " + text);
    }
}
