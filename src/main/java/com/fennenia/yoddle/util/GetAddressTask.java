/*
 * Looks up a street address for a location off the main thread with the platform Geocoder and
 * hands the first match, or null, to a listener on the main thread. doInBackground reads only the
 * first Location given to execute and returns null when that location is null, no geocoder is
 * present, the lookup throws IOException or nothing is found. Cancellation is checked before and
 * after the blocking lookup.
 */
package com.fennenia.yoddle.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GetAddressTask extends AsyncTask<Location, Void, Address> {
    private GetAddressTaskListener listener;
    private Context context;

    private static final String LOG_TAG = "GetAddressTask";

    public GetAddressTask(Context context, GetAddressTaskListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    // Hands the retrieved address to the listener
    @Override
    protected void onPostExecute(Address address) {
        if (listener != null) {
            listener.retrievedAddress(address);
        }
    }

    @Override
    protected Address doInBackground(Location... params) {
        Location location = params[0];
        Geocoder geocoder;

        if (location != null && Geocoder.isPresent()) {
            geocoder = new Geocoder(context, Locale.getDefault());
        } else {
            return null;
        }

        // Ensure that the task wasn't canceled before the lookup
        if (isCancelled()) {
            return null;
        }

        try {
            // Asks for at most one result; the call can block, which is why it runs in
            // doInBackground.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            // Ensure that the task wasn't canceled while waiting
            // for results
            if (isCancelled()) {
                return null;
            }

            if ((addresses != null) && (addresses.size() > 0)) {
                return addresses.get(0);
            }
        } catch (IOException ex) {
            Log.w(LOG_TAG, ex);
        }

        return null;
    }

    @Override
    protected void onCancelled(Address address) {
        // onPostExecute is not run for a cancelled task, and clearing the listener also drops the
        // reference to it.
        listener = null;
    }

    public static String getFormattedAddress(Address address) {
        // getMaxAddressLineIndex is -1 for an address with no lines. A line "1 Main St", city
        // "Springfield" and postal code "12345" give "1 Main St, Springfield, 12345"; a null city
        // or postal code is left out with its comma.
        String addressLine = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
        String city = address.getLocality();
        String postalCode = address.getPostalCode();

        StringBuilder returnAddress = new StringBuilder(addressLine);

        if (city != null) {
            returnAddress.append(", ").append(city);
        }
        if (postalCode != null) {
            returnAddress.append(", ").append(postalCode);
        }

        return returnAddress.toString();
    }

    public static Location latLngToLocation(double latitude, double longitude) {
        Location loc = new Location("");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        return loc;
    }

    public interface GetAddressTaskListener {
        void retrievedAddress(Address address);
    }
}
