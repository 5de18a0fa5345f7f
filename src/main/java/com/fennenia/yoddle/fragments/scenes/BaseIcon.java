/*
 * Abstract base for a map marker's icon. Subclasses hold a model item and render it into the
 * bitmap for the shared marker field. By default no item matches, and syncing or reloading the
 * address does nothing.
 */
package com.fennenia.yoddle.fragments.scenes;

import android.view.LayoutInflater;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.fennenia.yoddle.models.YoddleItem;

public abstract class BaseIcon {
    public Marker marker;

    public boolean isItemSame(YoddleItem item) {
        return false;
    }

    public void syncItem(YoddleItem item) {
        // Base class does nothing
    }

    public void reloadAddress() {
        // Base class does nothing
    }

    public abstract void reloadIcon();
    public abstract BitmapDescriptor getBitmapDescriptor(LayoutInflater inflater);
}
