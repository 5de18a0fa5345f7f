package com.drarevan.lib.ui;

/** Holds the listener interface for a list pulled down past its top. */
public class PullDownListView {

    public interface ListViewTouchEventListener {
        void onListViewPulledDown();
    }
}
