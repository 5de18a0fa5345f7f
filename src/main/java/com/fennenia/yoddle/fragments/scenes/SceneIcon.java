/*
 * Renders a scene as a map marker icon showing an owner label or place pin, user count, shortened
 * name, distance from the device in miles, profile thumbnail and geocoded address. While
 * scene.geoCodedAddress is null, reloadAddress keeps at most one GetAddressTask running on the
 * thread pool. retrievedAddress stores the result and redraws. reloadIcon fetches the thumbnail
 * off the main thread and redraws on the main thread. Redraws need the marker field and the
 * inflater saved by the last getBitmapDescriptor call.
 */
package com.fennenia.yoddle.fragments.scenes;

import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevan.lib.ImageLoader;
import com.drarevan.lib.ui.RoundedImageView;
import com.drarevan.lib.util.BitmapUtils;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.managers.MyLocationManager;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.YoddleItem;
import com.fennenia.yoddle.util.GetAddressTask;

import java.text.DecimalFormat;

public class SceneIcon extends BaseIcon implements GetAddressTask.GetAddressTaskListener {

    private static final String LOG_TAG = "SceneIcon";
    /**
     * Names of 17 or more characters become 14 characters plus "...", 17 in all.
     */
    private static final int MAX_NAME_LEN = 17;

    public Scene scene;
    public double distance;

    private GetAddressTask getAddressTask;
    private Bitmap iconImage = null;
    private LayoutInflater layoutInflater;

    public SceneIcon(Scene scene) {
        this.scene = scene;
    }

    @Override
    public boolean isItemSame(YoddleItem item) {
        if (item instanceof Scene) {
            Scene s = (Scene)item;
            // Needs the same id and an equal profile image; profile_image on the incoming item
            // must be non-null since equals is called on it.
            if (s.scene_id == scene.scene_id && s.profile_image.equals(scene.profile_image)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void syncItem(YoddleItem item) {
        if (item instanceof Scene) {
            Scene s = (Scene)item;
            if (scene != null) {
                // Updates the held scene in place. A lookup then starts only if geoCodedAddress is
                // still null.
                scene.updateWithScene(s);
                reloadAddress();
            }
        }
    }

    public void reloadIcon() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        String imgPath = ImageLoader.getImageThumbnailPath(scene.profile_image);
        imageLoader.offthreadedImageForPath(imgPath, null, new ImageLoader.ImageLoadingFunction() {
            public void execute(Object param) {
                // We have a callback. Switch to the main thread and update the marker
                final Runnable task = new Runnable() {
                    public void run() {
                        // Put code dealing with the ui here
                        iconImage = BitmapUtils.getCircleCroppedBitmap((Bitmap) param);
                        // Runs on the main thread, where the marker is updated and iconImage is
                        // read.
                        refreshImageForMap();
                    }
                };
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(task);
            }
        });
    }

    public void reloadAddress() {
        if (Geocoder.isPresent()) {

            if (scene != null && scene.geoCodedAddress == null) {

                // Any earlier lookup is cancelled so that only one task can report back.
                if (getAddressTask != null) {
                    getAddressTask.cancel(true);
                    getAddressTask = null;
                }

                Location location = GetAddressTask.latLngToLocation(scene.latitude, scene.longitude);
                getAddressTask = new GetAddressTask(MyApp.getContext(), this);
                // Thread pool rather than the serial default, so several icons can geocode at
                // once.
                getAddressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
            }
        }
    }

    public BitmapDescriptor getBitmapDescriptor(LayoutInflater inflater) {
        // Saved so refreshImageForMap can re-render with the same inflater.
        layoutInflater = inflater;
        // Inflated into a throwaway RelativeLayout so the root's layout params resolve; the
        // returned view is that parent.
        View view = inflater.inflate(R.layout.fragment_scene_icon, new RelativeLayout(inflater.getContext()));
        TextView ownerTextView = view.findViewById(R.id.scene_icon_ownerTextView);
        TextView userCountTextView = view.findViewById(R.id.scene_icon_userCountTextView);
        TextView nameTextView = view.findViewById(R.id.scene_icon_nameTextView);
        TextView distanceTextView = view.findViewById(R.id.scene_icon_distanceTextView);
        TextView addressTextView = view.findViewById(R.id.scene_icon_addressTextView);
        RoundedImageView sceneIconImageView = view.findViewById(R.id.scene_icon_profileImageView);
        ImageView backgroundImage = view.findViewById(R.id.scene_icon_background);
        // With no known device location, the distance stays 0 and shows as "0".
        Location myLocation = MyLocationManager.getInstance().getMyLocation();
        double distance = 0;

        if (myLocation != null) {
            // distanceTo gives meters, and dividing by 1609.34 converts to miles, e.g. 3218.68 m
            // becomes 2.0 and shows as "(2mi)".
            distance = scene.getItemLocation().distanceTo(myLocation) / 1609.34;
        }

        String name = scene.name;

        if (name.length() >= MAX_NAME_LEN) {
            name = name.substring(0, MAX_NAME_LEN - 3);
            name = name + "...";
        }

        final DecimalFormat df = new DecimalFormat("#.#");

        // Places get an empty owner line and the place pin background. Other scenes keep the
        // layout background and show "<owner>'s scene".
        if (scene.isPlace()) {
        ownerTextView.setText("");
            backgroundImage.setImageResource(R.drawable.pin_place);
        } else {
            ownerTextView.setText(scene.owner_name + "'s scene");
        }

        userCountTextView.setText(Integer.toString(scene.user_count));
        nameTextView.setText(name);
        distanceTextView.setText("("+ df.format(distance) +"mi)");

        if (iconImage != null) {
            sceneIconImageView.setImageBitmap(iconImage);
        }

        // Shows "Loading..." until retrievedAddress stores a geocoded address.
        if (scene.geoCodedAddress == null) {
            addressTextView.setText("Loading...");
        } else {
            addressTextView.setText(scene.geoCodedAddress);
        }

        return BitmapDescriptorFactory.fromBitmap(BitmapUtils.getBitmapFromView(view));
    }

    public void refreshImageForMap() {
        // Has no effect before a marker is attached and one render has saved the inflater. Any
        // exception is printed and swallowed.
        if (marker != null && layoutInflater != null) {
            try {
                marker.setIcon(getBitmapDescriptor(layoutInflater));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void retrievedAddress(Address address) {
        // Cleared first so a later reloadAddress does not try to cancel a finished task.
        getAddressTask = null;

        // A null address leaves geoCodedAddress null, so the next reloadAddress starts a new
        // lookup.
        if (address != null) {
            if (scene != null) {
                scene.geoCodedAddress = GetAddressTask.getFormattedAddress(address);
            }
            refreshImageForMap();
        } else {
            Log.w(LOG_TAG, "Failed to retrieve address");
        }
    }
}
