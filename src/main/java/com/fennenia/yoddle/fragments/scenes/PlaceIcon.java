/*
 * Renders a place as a map marker icon showing its deal text, user count, name, profile thumbnail
 * and a geocoded address. The address is looked up by GetAddressTask on the thread pool only while
 * place.geoCodedAddress is null. The result comes back through retrievedAddress, which stores it
 * on the place and redraws. reloadIcon loads the thumbnail off the main thread and redraws on the
 * main thread. Redraws need the marker field and the inflater saved by the last
 * getBitmapDescriptor call.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevan.lib.ImageLoader;
import com.drarevan.lib.ui.RoundedImageView;
import com.drarevan.lib.util.BitmapUtils;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.models.YoPlace;
import com.fennenia.yoddle.models.YoddleItem;
import com.fennenia.yoddle.util.GetAddressTask;

public class PlaceIcon extends BaseIcon implements GetAddressTask.GetAddressTaskListener {

    private static final String LOG_TAG = "PlaceIcon";

    public YoPlace place;

    private GetAddressTask getAddressTask;
    /**
     * Last formatted address received; it is also copied into place.geoCodedAddress, which is what
     * rendering reads.
     */
    private String addressText = null;
    private Bitmap iconImage = null;
    private LayoutInflater layoutInflater;

    public PlaceIcon(YoPlace place) {
        this.place = place;
    }

    @Override
    public boolean isItemSame(YoddleItem item) {
        if (item instanceof YoPlace) {
            YoPlace p = (YoPlace) item;
            // Needs the same id and an equal profile image; profile_image on the incoming item
            // must be non-null since equals is called on it.
            if (p.place_id == place.place_id && p.profile_image.equals(place.profile_image)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void syncItem(YoddleItem item) {
        if (item instanceof YoPlace) {
            YoPlace newPlace = (YoPlace) item;

            if (place != null) {
                // Updates the held object in place rather than replacing it. reloadAddress then
                // starts a lookup only if geoCodedAddress is still null after the update.
                place.updateWithPlace(newPlace);
                reloadAddress();
            }
        }
    }

    public void reloadIcon() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        String imgPath = ImageLoader.getImageThumbnailPath(place.profile_image);
        imageLoader.offthreadedImageForPath(imgPath, null, new ImageLoader.ImageLoadingFunction() {
            public void execute(Object param) {
                // We have a callback. Switch to the main thread and update the marker
                final Runnable task = new Runnable() {
                    public void run() {
                        // Put code dealing with the ui here
                        iconImage = BitmapUtils.getCircleCroppedBitmap((Bitmap) param);
                        refreshImageForMap();
                    }
                };
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(task);
            }
        });
    }

    @Override
    public void reloadAddress() {
        // Without a platform geocoder no lookup runs, and the address label keeps showing
        // "Loading...".
        if (Geocoder.isPresent()) {

            if (place != null && place.geoCodedAddress == null) {

                // Keeps at most one lookup in flight: any earlier task is cancelled and dropped
                // before a new one starts.
                if (getAddressTask != null) {
                    getAddressTask.cancel(true);
                    getAddressTask = null;
                }

                Location location = GetAddressTask.latLngToLocation(place.latitude, place.longitude);
                getAddressTask = new GetAddressTask(MyApp.getContext(), this);
                // Runs on the shared thread pool rather than AsyncTask's serial default, so icons
                // can geocode in parallel.
                getAddressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
            }
        }
    }

    public BitmapDescriptor getBitmapDescriptor(LayoutInflater inflater) {
        // Saved so refreshImageForMap can re-render with the same inflater.
        layoutInflater = inflater;
        // Inflated into a throwaway RelativeLayout so the layout params of the root resolve; the
        // returned view is that parent.
        View view = inflater.inflate(R.layout.fragment_place_icon, new RelativeLayout(inflater.getContext()));
        TextView dealTextView = view.findViewById(R.id.place_icon_dealTextView);
        TextView userCountTextView = view.findViewById(R.id.place_icon_user_count_textView);
        TextView nameTextView = view.findViewById(R.id.place_icon_nameTextView);
        TextView addressTextView = view.findViewById(R.id.place_icon_addressTextView);
        RoundedImageView iconImageView = view.findViewById(R.id.place_icon_profileImageView);

        if (place != null) {
            dealTextView.setText(place.deal_text);
            userCountTextView.setText(Integer.toString(place.user_count));
            nameTextView.setText(place.name);
        }

        if (iconImage != null) {
            iconImageView.setImageBitmap(iconImage);
        }

        // Shows "Loading..." until retrievedAddress stores a geocoded address.
        if (place.geoCodedAddress == null) {
            addressTextView.setText("Loading...");
        } else {
            addressTextView.setText(place.geoCodedAddress);
        }

        return BitmapDescriptorFactory.fromBitmap(BitmapUtils.getBitmapFromView(view));
    }

    public void refreshImageForMap() {
        if (marker != null && layoutInflater != null) {
            try {
                marker.setIcon(getBitmapDescriptor(layoutInflater));
            } catch (Exception ex) {
                // Re-render failures are logged as warnings instead of propagating.
                Log.w(LOG_TAG, ex);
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
            addressText = GetAddressTask.getFormattedAddress(address);
            if (place != null) {
                place.geoCodedAddress = addressText;
            }
            refreshImageForMap();
        } else {
            Log.w(LOG_TAG, "Failed to retrieve address");
        }
    }
}
