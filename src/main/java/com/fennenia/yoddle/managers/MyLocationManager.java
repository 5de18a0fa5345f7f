package com.fennenia.yoddle.managers;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Singleton wrapping the fused location client. It keeps the latest fix and passes it on to
 * UserManager.
 */
public class MyLocationManager implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Asks for updates about every 30000 ms, but takes fixes as often as every 5000 ms when
     * another app requests them.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(30000)
            .setFastestInterval(5000)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * The request code the resolution activity's result comes back with.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private static MyLocationManager instance;
    private GoogleApiClient locationClient = null;
    private Location myLocation;
    public Context currentContext;
    public float currentZoomLevel;

    private MyLocationManager() {
    }

    public static synchronized MyLocationManager getInstance() {
        if (instance == null)
            instance = new MyLocationManager();
        return instance;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void clearMyLocation() {
        myLocation = null;
    }


    /*
     *  GOOGLE PLAY CLIENT CALLBACKS
     */

    /**
     * Called when the client is connected.
     */
    @Override
    public void onConnected(Bundle dataBundle) {
        // Updates are registered on every connect. connectLocationClient reconnects, so this runs
        // again each time.
        LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, REQUEST, this);
    }

    /**
     * Called when the client is temporarily disconnected.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    /*
     * Called by Location Services if the connection to the
     * location client drops because of an error.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(
                        (Activity) currentContext,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST
                );
                /*
                * Thrown if Google Play services cancels the original
                * PendingIntent
                */
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            // If no resolution is available, show the error code to the user.
            Toast.makeText(currentContext, "ERROR: " + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * LOCATION CALLBACKS
     **/

    @Override
    public void onLocationChanged(Location location) {
        myLocation = location;
        UserManager.getInstance().setCurrentLocation(myLocation);
    }

    public void connectLocationClient(Context context) {
        // The context is stored before setup because the client is built only when a context is
        // present.
        currentContext = context;

        // The client is built once, with the first context. Later contexts only change where error
        // UI is shown.
        setUpLocationClientIfNeeded();
        // An already connected client is cycled so that onConnected fires again.
        if (locationClient.isConnected())
            locationClient.disconnect(); //TODO check if we should leave it connected
        locationClient.connect();
    }

    public void disconnectLocationClient() {
        if (locationClient != null) {
            if (locationClient.isConnected())
                locationClient.disconnect(); //TODO check if we should leave it connected
        }
    }

    private void setUpLocationClientIfNeeded() {
        if (locationClient == null && currentContext != null) {
            locationClient = new GoogleApiClient.Builder(currentContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

}
