// Stand-in for Google Play services' FusedLocationProviderApi: updates come from Android's
// LocationManager (GPS and network providers for high accuracy, else network), on the main
// looper, no more often than the request's fastest interval. The freshest last known fix is
// handed on at once, as the fused provider would.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /** The updates end when the client disconnects. */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final android.location.LocationListener relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        String[] providers = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER};
        long minTime = request.fastestInterval > 0 ? request.fastestInterval : request.interval;
        Location latest = null;
        for (String provider : providers) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, minTime, 0, relay, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (latest == null || last.getTime() > latest.getTime())) {
                    latest = last;
                }
            }
        }
        client.whenDisconnected(new Runnable() {
            @Override
            public void run() {
                manager.removeUpdates(relay);
            }
        });
        if (latest != null) {
            final Location first = latest;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (client.isConnected()) {
                        listener.onLocationChanged(first);
                    }
                }
            });
        }
    }
}
