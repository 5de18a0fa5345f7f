/*
 * Base for map items: subclasses override getItemLocation, and a location counts as valid unless
 * both coordinates are exactly zero.
 */
package com.fennenia.yoddle.models;

import android.location.Location;

public class YoddleItem {

    public YoddleItem() {
        super();
    }

    public Location getItemLocation() {
        return new Location("");
    }

    public boolean locationIsValid() {
        Location current = this.getItemLocation();
        return current.getLatitude() != 0.000000 || current.getLongitude() != 0.000000;
    }

}
