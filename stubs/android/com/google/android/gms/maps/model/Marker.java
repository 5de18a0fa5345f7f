// Stand-in for Google Play services' Marker (Google Maps Android API): a point with an icon on
// the stand-in map view; no icon means the default pin.
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {
    private final View mapView;
    private final LatLng position;
    private BitmapDescriptor icon;

    /** Stand-in only: made by GoogleMap.addMarker from a copy of the options. */
    public Marker(MarkerOptions options, View mapView) {
        this.mapView = mapView;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        mapView.postInvalidate();
    }

    /** Stand-in only, for the map view. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
