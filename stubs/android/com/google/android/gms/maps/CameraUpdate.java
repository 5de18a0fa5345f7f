// Stand-in for Google Play services' CameraUpdate (Google Maps Android API): a target and zoom,
// or bounds to fit into the map's size less a padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update on a map of the given size in pixels. */
    CameraPosition apply(int width, int height, float density) {
        if (bounds == null) {
            return CameraPosition.fromLatLngZoom(target, zoom);
        }
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        // Pixels per world width that fit the box into the padded map, as a power of two.
        double scale = Math.min(Math.max(1, width - 2 * padding) / (east - west),
                Math.max(1, height - 2 * padding) / (south - north));
        float fitZoom = (float) (Math.log(scale / (Projection.TILE_SIZE * density)) / Math.log(2));
        return CameraPosition.fromLatLngZoom(Projection.fromWorld((west + east) / 2, (north + south) / 2), fitZoom);
    }
}
