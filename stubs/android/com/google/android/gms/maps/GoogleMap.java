// Stand-in for Google Play services' GoogleMap (Google Maps Android API): a plain view that keeps
// the camera, markers and circles, draws them on a blank background, sends a tap to the marker or
// map click listener and tells the camera-change listener about each camera move. Camera moves
// take effect at once (animations included); before the view is laid out the display's size
// stands for the map's.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    private static final int DEFAULT_PIN_DP = 20;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        /** Returns true when it handled the click; false lets the map centre on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private boolean myLocationEnabled;
    private boolean cameraChangePending;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(Context context) {
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        view = new View(context) {
            private float downX;
            private float downY;

            @Override
            protected void onDraw(Canvas canvas) {
                drawMap(canvas);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        && Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    tap(event.getX(), event.getY());
                }
                // Every touch is consumed, but only a tap does anything: the real map's drag and
                // pinch gestures neither pan nor zoom this view.
                return true;
            }
        };
        view.setBackgroundColor(Color.rgb(232, 228, 216));
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only a flag in this stub: nothing is drawn for it, where the real map shows the device's
        // location and a my-location button.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return new Projection(camera, width(metrics), height(metrics), metrics.density);
    }

    public void moveCamera(CameraUpdate update) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // The real map throws IllegalStateException for a bounds update before the map has a size;
        // this stub uses the display's size instead.
        CameraPosition position = update.apply(width(metrics), height(metrics), metrics.density);
        moveCamera(position.target, position.zoom);
    }

    private int width(DisplayMetrics metrics) {
        return view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
    }

    private int height(DisplayMetrics metrics) {
        return view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
    }

    /** The stand-in does not animate: the camera is at its end at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Sets the camera and tells the camera-change listener once the main looper gets to it. */
    private void moveCamera(LatLng target, float zoom) {
        // Zoom is clamped to a fixed 2 to 21 here, while on the real map the greatest zoom depends
        // on the map type and the place.
        camera = CameraPosition.fromLatLngZoom(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        view.invalidate();
        if (!cameraChangePending) {
            cameraChangePending = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cameraChangePending = false;
                    if (cameraChangeListener != null) {
                        cameraChangeListener.onCameraChange(camera);
                    }
                }
            });
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        view.invalidate();
        return circle;
    }

    /** Removes every marker and circle. */
    public void clear() {
        markers.clear();
        circles.clear();
        view.invalidate();
    }

    private void drawMap(Canvas canvas) {
        Projection projection = getProjection();
        for (Circle circle : circles) {
            Point centre = projection.toScreenLocation(circle.getCenter());
            float radius = (float) (circle.getRadius() * projection.pixelsPerMetre(circle.getCenter().latitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(centre.x, centre.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            // Always black in this stub, unlike the real map, which strokes with the circle's own
            // stroke colour, black only by default.
            paint.setColor(Color.BLACK);
            canvas.drawCircle(centre.x, centre.y, radius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : markers) {
            Bitmap icon = icon(marker);
            Rect bounds = bounds(marker, icon, projection);
            if (icon != null) {
                canvas.drawBitmap(icon, null, bounds, paint);
            } else {
                paint.setColor(Color.RED);
                canvas.drawOval(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
            }
        }
    }

    /** The topmost marker whose image holds the point gets the tap, else the map. */
    private void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (bounds(marker, icon(marker), projection).contains((int) x, (int) y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    // On a false answer the real map also animates and opens the marker's info
                    // window if it has one; this stub only moves the camera.
                    moveCamera(marker.getPosition(), camera.zoom);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    private Bitmap icon(Marker marker) {
        BitmapDescriptor descriptor = marker.getIcon();
        return descriptor == null ? null : descriptor.getBitmap(view.getResources());
    }

    /** The marker's image, its bottom centre at the marker's point. */
    private Rect bounds(Marker marker, Bitmap icon, Projection projection) {
        int defaultSize = (int) (DEFAULT_PIN_DP * view.getResources().getDisplayMetrics().density);
        int width = icon != null ? icon.getWidth() : defaultSize;
        int height = icon != null ? icon.getHeight() : defaultSize;
        Point point = projection.toScreenLocation(marker.getPosition());
        return new Rect(point.x - width / 2, point.y - height, point.x - width / 2 + width, point.y);
    }
}
