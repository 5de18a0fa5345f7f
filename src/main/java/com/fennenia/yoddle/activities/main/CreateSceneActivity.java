/*
 * Lets the user pick a spot on the map or a nearby place from a search list and start a scene
 * there. onStart sets up the map and chooses a target location: a pending request in UserManager
 * first, otherwise the device location on the first start only. updateTargetLocation then draws a
 * pin and a 250 m circle and starts a nearby-place search that fills the list. Tapping a list row
 * checks whether the place exists on the server and offers to join, reset or create it; tapping a
 * marker asks for a name and creates a scene at the target. Each success path stores the result in
 * SceneManager.sceneToDisplay and opens SceneActivity.
 */
package com.fennenia.yoddle.activities.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.InternetConnectedAgent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.MenuActivity;
import com.fennenia.yoddle.activities.scenes.SceneActivity;
import com.fennenia.yoddle.array_adapters.SearchResultsArrayAdapter;
import com.fennenia.yoddle.clients.CheckPlaceExistenceClient;
import com.fennenia.yoddle.clients.CreateSceneClient;
import com.fennenia.yoddle.clients.JoinPlaceClient;
import com.fennenia.yoddle.clients.PlacesSearchClient;
import com.fennenia.yoddle.dialogs.YoddleDialog;
import com.fennenia.yoddle.dialogs.YoddleEditDialog;
import com.fennenia.yoddle.listeners.YoddleDialogListener;
import com.fennenia.yoddle.listeners.YoddleEditDialogListener;
import com.fennenia.yoddle.managers.MyLocationManager;
import com.fennenia.yoddle.managers.PlaceManager;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.GoogleMapWrapper;
import com.fennenia.yoddle.models.Place;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.YoPlace;

import java.util.ArrayList;

public class CreateSceneActivity extends MenuActivity implements GoogleMap.OnMapClickListener, GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, YoddleEditDialogListener, SearchResultsArrayAdapter.SearchResultsArrayDelegate
{
    /**
     * Holds the map and its zoom level; setUpMapIfNeeded fills it once, and every other map call
     * goes through it.
     */
    private final GoogleMapWrapper googleMapWrapper = new GoogleMapWrapper();
    /**
     * Where a scene made from the name dialog is created; stays null until a pending request, the
     * device location or a map click sets it.
     */
    private Location targetLocation;

    /**
     * Built lazily in updateTargetLocation together with targetCircle and then reused, so later
     * calls only move their position and center.
     */
    private MarkerOptions createSceneMarker;
    private CircleOptions targetCircle;
    /**
     * Stays true through the whole of the first onStart, including its call to
     * updateTargetLocation, so only that first search shows a loading dialog.
     */
    private boolean isFirstStart = true;

    private static final float ZOOM_LEVEL = 15;
    private static final float CLOSE_ZOOM_LEVEL = 17;

    /**
     * Must be set before an existence check is sent, because that check's callback reads its name
     * and location.
     */
    private Place placeSelected;

    /**
     * The adapter is built on this same list, so search results are copied into it rather than
     * replacing it.
     */
    private ArrayList<Place> places = new ArrayList<Place>();
    private SearchResultsArrayAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_scene);
        listView = findViewById(R.id.create_scene_list_view);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        this.setUpMapIfNeeded();
        googleMapWrapper.currentZoomLevel = ZOOM_LEVEL;
        // A pending request from elsewhere in the app overrides the device location on every
        // start.
        if (UserManager.getInstance().locationToCreateNewSceneAt != null)
        {
            targetLocation = UserManager.getInstance().locationToCreateNewSceneAt;
            if(UserManager.getInstance().placeToCreateNewSceneAt != null)
            {
                createSceneAtPlace(UserManager.getInstance().placeToCreateNewSceneAt);
                // Only the place is cleared, so a later start does not repeat the existence check;
                // the pending location stays and keeps recentering the map.
                UserManager.getInstance().placeToCreateNewSceneAt = null;
            }
        }
        else if(isFirstStart && MyLocationManager.getInstance().getMyLocation() != null)
        {
            targetLocation = MyLocationManager.getInstance().getMyLocation();
        }
        this.updateTargetLocation();
        this.isFirstStart = false;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PLACE_MANAGER_DID_CREATE_PLACE");

        // Registered on each start and paired with the unregister in onStop, so broadcasts are
        // only handled while the activity is visible.
        registerReceiver(placeCreatedReciever,  intentFilter);
    }

    @Override
    public void onStop()
    {
        unregisterReceiver(placeCreatedReciever);
        super.onStop();
    }


    /**
     * Serves both the join and the wipe-and-create choices of the existence dialog; either success
     * opens the returned place with content type 1.
     */
    private final JoinPlaceClient joinPlaceClient = new JoinPlaceClient(new BaseClient.ClientListener<YoPlace>()
    {
        @Override
        public void didExecuteWithResult(YoPlace result)
        {
            SceneManager.sceneToDisplay = result;

            Intent intent = new Intent(CreateSceneActivity.this, SceneActivity.class);
            intent.putExtra(SceneActivity.CONTENT_TYPE, 1);
            CreateSceneActivity.this.startActivity(intent);

            dismissLoadingDialog();
        }

        @Override
        public void didFail(String errorMessage)
        {
            Log.w(TAG, errorMessage);
            dismissLoadingDialog();
        }
    });

    /**
     * Handles the end of PlaceManager.createPlace from the existence dialog and opens whatever
     * PlaceManager now holds as its current place.
     */
    private final BroadcastReceiver placeCreatedReciever = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            SceneManager.sceneToDisplay = PlaceManager.getInstance().currentPlace;
            Intent sceneIntent = new Intent(CreateSceneActivity.this, SceneActivity.class);
            sceneIntent.putExtra(SceneActivity.CONTENT_TYPE, 1);
            startActivity(sceneIntent);
        }
    };

    /**
     * A null result means the server has no place for that Google place id, so the dialog offers
     * to create one. A sponsored place, or one with at least one user, is offered for joining. Any
     * other existing place is offered for a reset and re-create.
     */
    private final CheckPlaceExistenceClient checkPlaceExistenceClient = new CheckPlaceExistenceClient(new BaseClient.ClientListener<YoPlace>()
    {

        @Override
        public void didExecuteWithResult(final YoPlace result)
        {
            String alertMessage = null;
            YoddleDialogListener responder = null;
            if(result != null)
            {
                if(result.is_sponsored || result.user_count > 0)
                {
                    alertMessage = "A Scene already exists at " + placeSelected.name +" would you like to join it?";
                    responder = new YoddleDialogListener() {
                        @Override
                        public void onYoddleDialogClick(YoddleDialog dialog, View v, boolean isPositiveBtn) {
                            if(isPositiveBtn)
                            {
                                zoomToLocationAndAddMarker(result.getItemLocation());
                                joinPlaceClient.joinPlace(result.place_id);
                            }
                        }
                    };
                }
                else
                {
                    alertMessage = "Create scene at " + placeSelected.name +" ?";
                    responder = new YoddleDialogListener() {
                        @Override
                        public void onYoddleDialogClick(YoddleDialog dialog, View v, boolean isPositiveBtn) {
                            if(isPositiveBtn)
                            {
                                zoomToLocationAndAddMarker(result.getItemLocation());
                                joinPlaceClient.wipePlaceSceneAndCreateNewPlace( result.place_id);
                            }
                        }
                    };
                }

            }
            else
            {

                alertMessage = "Create scene at " + placeSelected.name +" ?";
                responder = new YoddleDialogListener() {
                    @Override
                    public void onYoddleDialogClick(YoddleDialog dialog, View v, boolean isPositiveBtn) {
                        if(isPositiveBtn)
                        {
                            zoomToLocationAndAddMarker(placeSelected.location);
                            PlaceManager.getInstance().createPlace(placeSelected);
                        }
                    }
                };
            }

            if(alertMessage != null && responder != null)
            {
                YoddleDialog createDialog = new YoddleDialog(CreateSceneActivity.this, alertMessage, "No", "Yes", responder);
                createDialog.show();
            }

            dismissLoadingDialog();
        }

        @Override
        public void didFail(String errorMessage)
        {
            Log.w(TAG, errorMessage);
            dismissLoadingDialog();
        }
    });

    /**
     * Same flow as selectedPlace; when offline placeSelected is still stored but no request is
     * sent.
     */
    public void createSceneAtPlace(final Place place)
    {
        placeSelected = place;
        if(InternetConnectedAgent.isConnectedToInternetWithNotification(this))
        {
            checkPlaceExistenceClient.checkIfPlaceWithGooglePlaceIdExists(placeSelected.placeID);
        }
    }

    /**
     * Listeners are attached once, together with storing the map, so repeated starts do not
     * register them again.
     */
    private void setUpMapIfNeeded()
    {
        // Do a null check to confirm that we have not already instantiated the map.
        if (googleMapWrapper.getMap() == null)
        {
            // Try to obtain the map from the SupportMapFragment.
            GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.create_scene_map)).getMap();
            map.setOnMapClickListener(this);
            map.setOnCameraChangeListener(this);
            map.setOnMarkerClickListener(this);
            googleMapWrapper.setMap(map);
        }
    }

    /**
     * The camera moves before the search, because fetchNearbyPlaces searches around the camera
     * position and not around targetLocation.
     */
    private void updateTargetLocation()
    {
        if(targetLocation != null)
        {
            final GoogleMap map = googleMapWrapper.getMap();
            googleMapWrapper.moveMapCameraToLocation(targetLocation);
            this.fetchNearbyPlaces();
            if(createSceneMarker == null)
            {
                createSceneMarker = new MarkerOptions();
                createSceneMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_create_scene));
            }
            if(targetCircle == null)
            {
                targetCircle = new CircleOptions();
                targetCircle.fillColor(Color.argb(51,0,0,255));
                targetCircle.strokeWidth(1);
                targetCircle.radius(250);
            }

            // Clearing keeps a single pin and circle, but it also removes markers added by
            // zoomToLocationAndAddMarker.
            map.clear();

            LatLng center = new LatLng(targetLocation.getLatitude(), targetLocation.getLongitude());
            targetCircle.center(center);
            createSceneMarker.position(center);
            map.addMarker(createSceneMarker);
            map.addCircle(targetCircle);
        }
    }

    /**
     * Each result replaces the whole list; the adapter is created and wired to the list view on
     * the first result only.
     */
    private final PlacesSearchClient placesSearchClient = new PlacesSearchClient(new BaseClient.ClientListener<ArrayList<Place>>() {

        @Override
        public void didExecuteWithResult(ArrayList<Place> result) {
            places.clear();
            places.addAll(result);

            if (adapter == null)
            {
                adapter = new SearchResultsArrayAdapter(CreateSceneActivity.this, R.layout.cell_search_result, places);
                adapter.searchDelegate = CreateSceneActivity.this;
                listView.setAdapter(adapter);
            }
            else
            {
                adapter.notifyDataSetChanged();
            }
            dismissLoadingDialog();
        }

        @Override
        public void didFail(String errorMessage) {
            Log.w(TAG, errorMessage);
            dismissLoadingDialog();
        }
    });

    private void fetchNearbyPlaces()
    {
        // The search radius is the visible map height as the wrapper reports it.
        float radius = googleMapWrapper.getHeightOfMap();
        Location location = googleMapWrapper.getMapCameraLocation();
        // If the wrapper reports no camera location, or there is no connection, no search is made
        // and the list keeps its old rows.
        if (location != null && InternetConnectedAgent.isConnectedToInternetWithNotification(this))
        {
            if(isFirstStart)
            {
                showLoadingDialog("Searching...", "Looking for local places...");
            }
            this.placesSearchClient.requestNearbyPlacesList(false, location.getLatitude(), location.getLongitude(), radius);
        }
    }

    private final CreateSceneClient createSceneClient = new CreateSceneClient(new BaseClient.ClientListener<Scene>()
    {

        @Override
        public void didExecuteWithResult(Scene result)
        {
            SceneManager.sceneToDisplay = result;

            Intent intent = new Intent(CreateSceneActivity.this, SceneActivity.class);
            intent.putExtra(SceneActivity.CONTENT_TYPE, 1);
            CreateSceneActivity.this.startActivity(intent);

            dismissLoadingDialog();
        }

        @Override
        public void didFail(String errorMessage)
        {
            Log.w(TAG, errorMessage);
            dismissLoadingDialog();
        }
    });

    /**
     * The scene is created from the name the user typed and the location passed in; the name
     * dialog always passes targetLocation.
     */
    private void createNamedScene(String name, Location location)
    {
        if (InternetConnectedAgent.isConnectedToInternetWithNotification(this))
        {
            showLoadingDialog("Wait...", "Creating Scene..");
            createSceneClient.createScene(name,location);
        }
    }

    /**
     * Adds a plain marker without clearing the map, so the target pin and circle stay, then zooms
     * in to CLOSE_ZOOM_LEVEL.
     */
    private void zoomToLocationAndAddMarker(Location location)
    {
        MarkerOptions marker = new MarkerOptions();
        marker.position(new LatLng(location.getLatitude(), location.getLongitude()));
        googleMapWrapper.getMap().addMarker(marker);
        googleMapWrapper.zoomMapToLocation(location, CLOSE_ZOOM_LEVEL);
    }

    @Override
    public void onMapClick(LatLng point)
    {
        Location location = new Location("");
        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);
        targetLocation = location;
        // A tap anywhere on the map moves the target, redraws the pin and circle, and searches
        // again around the new camera position.
        this.updateTargetLocation();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {
        Location myLocation = MyLocationManager.getInstance().getMyLocation();
        // Catches a device location that arrives after onStart; it runs only while no target
        // exists and no pending request is set.
        if(targetLocation == null && myLocation!= null && UserManager.getInstance().locationToCreateNewSceneAt == null)
        {
            targetLocation = myLocation;
            this.updateTargetLocation();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {

        // Any marker opens the name dialog, including ones added by zoomToLocationAndAddMarker,
        // but the scene is still created at targetLocation. Returning false lets the map also run
        // its default marker behaviour.
        String defaultName = UserManager.getInstance().currentUser.username + "'s scene!";
        YoddleEditDialog yDialog = new YoddleEditDialog(CreateSceneActivity.this,
                "Name your Scene",
                defaultName,
                "Cancel",
                "Create Scene",
                this);
        yDialog.show();
        return false;
    }

    @Override
    public void onYoddleEditDialogClick(YoddleEditDialog dialog, View v, boolean isPositiveBtn, String newValue) {
        if(isPositiveBtn)
        {
            Toast message;
            // Only an exactly empty name is rejected; a name made only of spaces is accepted.
            if(!newValue.equals(""))
            {
                createNamedScene(newValue, targetLocation);
            }
            else
            {
                message = Toast.makeText(this,  "Invalid Scene Name. Please Try Again!", Toast.LENGTH_LONG);
                message.setGravity(Gravity.CENTER, 0, 0);
                message.show();
            }
        }
    }

    @Override
    public void selectedPlace(Place place)
    {
        this.placeSelected = place;
        if(InternetConnectedAgent.isConnectedToInternetWithNotification(this))
        {
            checkPlaceExistenceClient.checkIfPlaceWithGooglePlaceIdExists(placeSelected.placeID);
        }
    }
}
