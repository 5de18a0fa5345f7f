// Stand-in for Google Play services' Projection (Google Maps Android API): screen points and the
// visible region of the stand-in map, in Web Mercator from the camera and the map's size.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    /** The whole world is this many dp wide at zoom 0. */
    static final int TILE_SIZE = 256;

    private final double worldSize;
    private final double centreX;
    private final double centreY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        worldSize = TILE_SIZE * density * Math.pow(2, camera.zoom);
        centreX = worldX(camera.target.longitude) * worldSize;
        centreY = worldY(camera.target.latitude) * worldSize;
        this.width = width;
        this.height = height;
    }

    /** Web Mercator x of a longitude, 0 to 1 west to east. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Web Mercator y of a latitude, 0 to 1 north to south (clamped near the poles). */
    static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    /** Pixels per metre at the camera's zoom and the given latitude. */
    double pixelsPerMetre(double latitude) {
        return worldSize / (2 * Math.PI * 6378137 * Math.cos(Math.toRadians(latitude)));
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(worldX(location.longitude) * worldSize - centreX + width / 2.0),
                (int) Math.round(worldY(location.latitude) * worldSize - centreY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromWorld((centreX + point.x - width / 2.0) / worldSize, (centreY + point.y - height / 2.0) / worldSize);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, height)),
                fromScreenLocation(new Point(0, 0)), fromScreenLocation(new Point(width, 0)));
    }
}
