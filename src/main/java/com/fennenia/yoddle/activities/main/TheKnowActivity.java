/*
 * A map screen that fills itself from the server's know feed around the camera. onResume posts
 * knowRefresh. requestInTheKnow either retries every second until a location fix arrives, centres
 * the camera on it, or asks theKnowClient for the camera location and map height. Each camera
 * change repeats that request, and each successful reply leads to updateMarkers. updateMarkers
 * rebuilds the markers from the singleton managers, filtered by FilterManager, and keeps their
 * icons in TheKnowMarkerManager for onMarkerClick to look up. Search results arrive by broadcast,
 * move the camera, and may set the scene-creation target in UserManager.
 */
package com.fennenia.yoddle.activities.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.drarevan.lib.clients.BaseClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.MenuActivity;
import com.fennenia.yoddle.activities.scenes.SceneActivity;
import com.fennenia.yoddle.cells.SceneInfoCell;
import com.fennenia.yoddle.cells.UserProfileCell;
import com.fennenia.yoddle.clients.TheKnowClient;
import com.fennenia.yoddle.fragments.FilterFragment;
import com.fennenia.yoddle.fragments.KnowListFragment;
import com.fennenia.yoddle.fragments.SearchBarFragment;
import com.fennenia.yoddle.fragments.SearchResultsFragment;
import com.fennenia.yoddle.fragments.scenes.BaseIcon;
import com.fennenia.yoddle.fragments.scenes.FriendIcon;
import com.fennenia.yoddle.fragments.scenes.GroupIcon;
import com.fennenia.yoddle.fragments.scenes.PlaceIcon;
import com.fennenia.yoddle.fragments.scenes.SceneIcon;
import com.fennenia.yoddle.managers.FilterManager;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.managers.MyLocationManager;
import com.fennenia.yoddle.managers.PlaceManager;
import com.fennenia.yoddle.managers.PushNotificationManager;
import com.fennenia.yoddle.managers.SceneManager;
import com.fennenia.yoddle.managers.TheKnowMarkerManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.GoogleMapWrapper;
import com.fennenia.yoddle.models.Place;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.User;
import com.fennenia.yoddle.models.YoPlace;
import com.fennenia.yoddle.models.YoddleItem;
import com.fennenia.yoddle.models.YoddleItemGroup;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The main screen: a map of the scenes, places and friends around the camera, as the server's
 * know feed gives them and the filter lets through. Tapping a marker lists its items; the list
 * cells open the scene or the Yo-file.
 */
public class TheKnowActivity extends MenuActivity implements UserProfileCell.UserContentTypeChangedListener,
        SceneInfoCell.SceneContentTypeChangedListener, GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener
{
    /**
     * Zoom used when moving to a search result, and the starting zoom of the wrapper.
     */
    private static final float ZOOM_LEVEL = 15;
    /**
     * When the map shows more than this height in metres, nearby items are drawn as group markers.
     */
    private static final float GROUP_MARKERS_ABOVE_METRES = 8000;
    /**
     * Items closer together than this share of the map height fall into one group.
     */
    private static final float GROUP_RADIUS_SHARE = 0.1f;
    /**
     * Delay between checks for a location fix while the map is not yet centred.
     */
    private static final long LOCATION_WAIT_MS = 1000;
    /**
     * Sender id passed to GoogleCloudMessaging.register.
     */
    private static final String PUSH_SENDER_ID = "yoddle";

    /**
     * Holds no map until setUpMapIfNeeded runs in onStart; until then updateMarkers returns at
     * once.
     */
    private final GoogleMapWrapper googleMapWrapper = new GoogleMapWrapper();
    private SearchResultsFragment searchResultsFragment;
    private KnowListFragment knowListFragment;
    private FilterFragment filterFragment;
    /**
     * False until the camera went to the device location, a search result or friends to locate.
     */
    private boolean mapIsCentered = false;

    /**
     * Created while the activity is constructed on the main thread, so knowRefresh runs on the
     * main thread.
     */
    private final Handler knowHandler = new Handler();
    /**
     * One shared Runnable, so removeCallbacks can drop any pending copy before a new one is
     * posted.
     */
    private final Runnable knowRefresh = new Runnable()
    {
        @Override
        public void run()
        {
            requestInTheKnow();
        }
    };

    /**
     * The client fills SceneManager, PlaceManager and FriendManager before it reports success.
     */
    private final TheKnowClient theKnowClient = new TheKnowClient(new BaseClient.ClientListener()
    {
        @Override
        public void didExecuteWithResult(Object result)
        {
            // By this point the managers hold the new feed, so redrawing reads it from them.
            updateMarkers();
        }

        @Override
        public void didFail(String errorMessage)
        {
            // On failure the markers from the previous feed stay as they are.
            Log.w(TAG, errorMessage);
        }
    });

    /**
     * A tapped search result moves the map there. A place (not a friend) also becomes the target of
     * the next scene creation, until the search is closed.
     */
    private final BroadcastReceiver searchResultSelectedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Location location = new Location("");
            // Missing extras read as 0, 0.
            location.setLatitude(intent.getDoubleExtra("latitude", 0));
            location.setLongitude(intent.getDoubleExtra("longitude", 0));
            // Set before the zoom so that the camera change it causes asks for the feed there,
            // instead of recentring on the device location.
            mapIsCentered = true;
            googleMapWrapper.zoomMapToLocation(location, ZOOM_LEVEL);
            hideFragment(searchResultsFragment);

            Place place = searchResultsFragment.lastSelectedPlace;
            // A result whose placeID is "Friend" is a friend, and never becomes a place to create
            // a scene at.
            if (place != null && !"Friend".equals(place.placeID))
            {
                UserManager.getInstance().placeToCreateNewSceneAt = place;
                UserManager.getInstance().locationToCreateNewSceneAt = location;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_the_know);

        FragmentManager fm = getSupportFragmentManager();
        SearchBarFragment searchBarFragment = (SearchBarFragment) fm.findFragmentById(R.id.the_know_fragment_search_bar);
        searchResultsFragment = (SearchResultsFragment) fm.findFragmentById(R.id.fragment_search_results);
        knowListFragment = (KnowListFragment) fm.findFragmentById(R.id.fragment_know_list);
        filterFragment = (FilterFragment) fm.findFragmentById(R.id.filter_menu);
        // All three panels start hidden, in one transaction.
        fm.beginTransaction().hide(searchResultsFragment).hide(knowListFragment).hide(filterFragment).commit();

        googleMapWrapper.currentZoomLevel = ZOOM_LEVEL;
        searchBarFragment.setGoogleMapWrapper(googleMapWrapper);
        searchBarFragment.setSearchBarHint("Search places and friends");

        // Connected here; onDestroy disconnects it only if this instance still owns it.
        MyLocationManager.getInstance().connectLocationClient(this);
        registerForPushNotifications();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        setUpMapIfNeeded();
        // Registered in onStart and unregistered in onStop, so results are handled only while the
        // screen is visible and the receiver is never left registered.
        registerReceiver(searchResultSelectedReceiver, new IntentFilter("SEARCH_RESULT_SELECTED"));
    }

    /**
     * Friends handed over by Locate Friends and the jump to the Yo-file asked for after sign-up are
     * handled here, since this screen is brought to the front rather than recreated.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        ArrayList<User> friendsToLocate = FriendManager.getInstance().friendsToLocate;
        if (friendsToLocate != null)
        {
            // Cleared before use, so the handed-over friends are shown only once.
            FriendManager.getInstance().friendsToLocate = null;
            showFriendsToLocate(friendsToLocate);
        }
        if (getIntent().hasExtra("YO_FILE_JUMP_KEY"))
        {
            // Removed, so a later resume of the same intent does not jump again.
            getIntent().removeExtra("YO_FILE_JUMP_KEY");
            tabBar.transitionToYoFileWithScreen(UserProfileCell.UserContentType.INFO);
        }
        // Posted, so that a location fix already queued arrives first.
        knowHandler.post(knowRefresh);
    }

    @Override
    public void onPause()
    {
        // Stops both the pending refresh and the location retry loop while the screen is in the
        // background.
        knowHandler.removeCallbacks(knowRefresh);
        super.onPause();
    }

    @Override
    public void onStop()
    {
        unregisterReceiver(searchResultSelectedReceiver);
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        // An instance recreated by FLAG_ACTIVITY_CLEAR_TOP is created before this one is
        // destroyed; the shared location client is then its own.
        if (MyLocationManager.getInstance().currentContext == this)
        {
            MyLocationManager.getInstance().disconnectLocationClient();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Without this, getIntent in onResume would still return the first intent and miss the new
        // extras.
        setIntent(intent);
    }

    private void setUpMapIfNeeded()
    {
        // Looked up only once; onStart runs again on every return to the screen.
        if (googleMapWrapper.getMap() == null)
        {
            GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.the_know_map)).getMap();
            // Camera moves, marker taps and map taps all come back to this activity.
            map.setOnCameraChangeListener(this);
            map.setOnMarkerClickListener(this);
            map.setOnMapClickListener(this);
            googleMapWrapper.setMap(map);
        }
    }

    /**
     * Asks for what is around the camera, within the map's height. Until the map has been centred
     * somewhere it waits for the device location and centres on it first.
     */
    private void requestInTheKnow()
    {
        // Trace: with no fix yet, a retry is queued a second later; once a fix arrives, the camera
        // moves and the method returns; the camera change then calls this again with mapIsCentered
        // true.
        if (!mapIsCentered)
        {
            Location myLocation = MyLocationManager.getInstance().getMyLocation();
            if (myLocation == null)
            {
                // Dropping the pending copy first keeps a single retry loop running, even when
                // onResume and a camera change both call this method.
                knowHandler.removeCallbacks(knowRefresh);
                knowHandler.postDelayed(knowRefresh, LOCATION_WAIT_MS);
                return;
            }
            mapIsCentered = true;
            // The camera change that follows asks for the feed there.
            googleMapWrapper.moveMapCameraToLocation(myLocation);
            return;
        }
        // Cancels any queued retry, since the request is now being made directly.
        knowHandler.removeCallbacks(knowRefresh);
        // The map height in metres serves as the search range around the camera.
        theKnowClient.getInTheKnow(googleMapWrapper.getMapCameraLocation(), googleMapWrapper.getHeightOfMap());
    }

    private void showFriendsToLocate(ArrayList<User> friends)
    {
        ArrayList<LatLng> locations = new ArrayList<LatLng>();
        ArrayList<YoddleItem> items = new ArrayList<YoddleItem>();
        for (User friend : friends)
        {
            // Friends without a valid location are skipped. If none is left, the camera and
            // mapIsCentered stay as they were.
            if (friend.locationIsValid())
            {
                locations.add(new LatLng(friend.latitude, friend.longitude));
                items.add(friend);
            }
        }
        if (locations.size() > 0)
        {
            // Set before moving the camera, for the same reason as in the search receiver.
            mapIsCentered = true;
            googleMapWrapper.MoveMapToShowLocations(locations);
            showList(items);
        }
    }

    //region Markers

    /**
     * Redraws the markers from the last feed and the filter. Close up every item gets its own
     * marker; from further away nearby items share a group marker. Icons of items still shown are
     * kept, with their images and addresses.
     */
    public void updateMarkers()
    {
        GoogleMap map = googleMapWrapper.getMap();
        if (map == null)
        {
            return;
        }
        TheKnowMarkerManager markerManager = TheKnowMarkerManager.getInstance();
        ArrayList<YoddleItem> items = getItemsToShow();
        float mapHeight = googleMapWrapper.getHeightOfMap();
        ArrayList<BaseIcon> fullIcons = new ArrayList<BaseIcon>();
        ArrayList<GroupIcon> groupIcons = new ArrayList<GroupIcon>();

        // Removes every marker. The marker field of each kept icon points at a removed marker
        // until addMarker replaces it below.
        map.clear();
        // For example, a map 10000 m high is above 8000 m, so items are grouped with a radius of
        // 10000 × 0.1 = 1000 m.
        if (mapHeight > GROUP_MARKERS_ABOVE_METRES)
        {
            for (YoddleItemGroup group : groupItems(items, mapHeight * GROUP_RADIUS_SHARE))
            {
                GroupIcon icon = null;
                for (GroupIcon oldIcon : markerManager.groupIcons)
                {
                    // A matching old group icon is updated with the new group's contents and
                    // reused, so its loaded image stays.
                    if (oldIcon.group.isEqualToGroup(group))
                    {
                        oldIcon.group.syncGroup(group);
                        icon = oldIcon;
                        break;
                    }
                }
                boolean isNew = icon == null;
                if (isNew)
                {
                    icon = new GroupIcon(group);
                }
                // Group markers sit at the group's centre.
                addMarker(map, icon, icon.group.center, isNew);
                groupIcons.add(icon);
            }
        }
        else
        {
            for (YoddleItem item : items)
            {
                BaseIcon icon = null;
                for (BaseIcon oldIcon : markerManager.fullIcons)
                {
                    // The same reuse rule as for groups, applied to single items.
                    if (oldIcon.isItemSame(item))
                    {
                        oldIcon.syncItem(item);
                        icon = oldIcon;
                        break;
                    }
                }
                boolean isNew = icon == null;
                if (isNew)
                {
                    if (item instanceof YoPlace)
                    {
                        icon = new PlaceIcon((YoPlace) item);
                    }
                    else if (item instanceof Scene)
                    {
                        icon = new SceneIcon((Scene) item);
                    }
                    else
                    {
                        // getItemsToShow adds only places, scenes and friends, so anything that is
                        // neither of the first two is a User.
                        icon = new FriendIcon((User) item);
                    }
                }
                addMarker(map, icon, item.getItemLocation(), isNew);
                fullIcons.add(icon);
            }
        }
        // Icons not rebuilt in this pass are dropped. Crossing the height threshold therefore
        // empties the other list, and zooming back creates those icons anew and loads them again.
        markerManager.fullIcons = fullIcons;
        markerManager.groupIcons = groupIcons;
    }

    private void addMarker(GoogleMap map, BaseIcon icon, Location location, boolean isNew)
    {
        // The marker is built from the icon's current bitmap, whether or not its image has loaded
        // yet.
        icon.marker = map.addMarker(new MarkerOptions()
                .position(new LatLng(location.getLatitude(), location.getLongitude()))
                .icon(icon.getBitmapDescriptor(getLayoutInflater())));
        // Only new icons start loading their image and address; reused icons keep what they
        // already have.
        if (isNew)
        {
            icon.reloadIcon();
            icon.reloadAddress();
        }
    }

    /**
     * Deals only: sponsored places alone. Otherwise scenes and places when scenes are on, or only
     * those with friends in them when just that switch is on, and friends with a known location.
     */
    private ArrayList<YoddleItem> getItemsToShow()
    {
        FilterManager filter = FilterManager.getInstance();
        ArrayList<YoddleItem> items = new ArrayList<YoddleItem>();

        ArrayList<Scene> scenes = SceneManager.getInstance().theKnowScenes;
        // Scenes are checked for null; the place and friend lists are read directly.
        if (scenes != null && !filter.showDealsOnly)
        {
            for (Scene scene : scenes)
            {
                if (filter.showScenes || (filter.showScenesWithFriends && scene.hasFriend))
                {
                    items.add(scene);
                }
            }
        }
        for (YoPlace place : PlaceManager.getInstance().theKnowPlaces)
        {
            // Deals only: a place shows if and only if it is sponsored. Otherwise it follows the
            // same rule as scenes. For example, showScenes off and showScenesWithFriends on shows
            // only places where hasFriend is true.
            if (filter.showDealsOnly ? place.is_sponsored : (filter.showScenes || (filter.showScenesWithFriends && place.hasFriend)))
            {
                items.add(place);
            }
        }
        // Friends show only to a logged-in user, and never in deals-only mode.
        if (filter.showFriends && !filter.showDealsOnly && UserManager.getInstance().isLoggedIn())
        {
            for (User friend : FriendManager.getInstance().getFriendsList())
            {
                if (friend.locationIsValid())
                {
                    items.add(friend);
                }
            }
        }
        return items;
    }

    /**
     * Each item joins the first group whose centre is within the radius, or starts a new one.
     */
    private ArrayList<YoddleItemGroup> groupItems(ArrayList<YoddleItem> items, float radius)
    {
        ArrayList<YoddleItemGroup> groups = new ArrayList<YoddleItemGroup>();
        for (YoddleItem item : items)
        {
            Location location = item.getItemLocation();
            YoddleItemGroup itemGroup = null;
            for (YoddleItemGroup group : groups)
            {
                // Distances are in metres. The result depends on item order: with a radius of 1000
                // m, an item 600 m from the centre of an earlier group joins it, while one 1500 m
                // away starts a new group.
                if (group.center.distanceTo(location) < radius)
                {
                    itemGroup = group;
                    break;
                }
            }
            if (itemGroup == null)
            {
                itemGroup = new YoddleItemGroup();
                groups.add(itemGroup);
            }
            // The item is compared with the centre as addItemToGroup leaves it after each
            // addition.
            itemGroup.addItemToGroup(item);
        }
        return groups;
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        TheKnowMarkerManager markerManager = TheKnowMarkerManager.getInstance();
        ArrayList<YoddleItem> items = new ArrayList<YoddleItem>();
        for (GroupIcon icon : markerManager.groupIcons)
        {
            // A group marker lists every item in its group.
            if (marker.equals(icon.marker))
            {
                items.addAll(icon.group.allItems);
            }
        }
        for (BaseIcon icon : markerManager.fullIcons)
        {
            if (marker.equals(icon.marker))
            {
                if (icon instanceof SceneIcon)
                {
                    // A scene is found through the marker manager rather than read from the icon.
                    items.add(markerManager.getSceneForMarker(marker));
                }
                else if (icon instanceof PlaceIcon)
                {
                    items.add(((PlaceIcon) icon).place);
                }
                else if (icon instanceof FriendIcon)
                {
                    items.add(((FriendIcon) icon).user);
                }
            }
        }
        // If the tapped marker matches no icon, the list is left as it was.
        if (items.size() > 0)
        {
            showList(items);
        }
        // Consumed, so the camera stays where it is and the list matches the markers.
        return true;
    }

    @Override
    public void onMapClick(LatLng point)
    {
        // Tapping empty map closes the list.
        hideList();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {
        // Fires after every camera move, including the moves this screen makes itself, so each new
        // view gets a fresh feed.
        requestInTheKnow();
    }

    //endregion

    //region Panels

    private void showFragment(Fragment fragment)
    {
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
    }

    private void hideFragment(Fragment fragment)
    {
        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
    }

    private void showList(ArrayList<YoddleItem> items)
    {
        // Items are set before the panel is shown, so it never appears with stale rows.
        knowListFragment.setItemsToDisplay(items);
        showFragment(knowListFragment);
    }

    public void hideList()
    {
        // Rows are cleared before hiding, so the next showList starts from an empty table.
        knowListFragment.clearTable();
        hideFragment(knowListFragment);
    }

    public void filterButtonPressed()
    {
        if (filterFragment.isHidden())
        {
            // Refreshed before it is shown, so the switches match FilterManager.
            filterFragment.updateUI();
            showFragment(filterFragment);
        }
        else
        {
            hideMapFilter();
        }
    }

    public void hideMapFilter()
    {
        hideFragment(filterFragment);
    }

    public void showSearchResultsFragment(String searchTerm)
    {
        showFragment(searchResultsFragment);
        // The search uses the same centre and range as the know feed.
        searchResultsFragment.showResultsForSearch(searchTerm, googleMapWrapper.getMapCameraLocation(), googleMapWrapper.getHeightOfMap());
    }

    /**
     * Closing the search also drops the scene-creation target a tapped result had set.
     */
    public void hideSearchResultsFragment()
    {
        searchResultsFragment.clearTable();
        hideFragment(searchResultsFragment);
        UserManager.getInstance().placeToCreateNewSceneAt = null;
        UserManager.getInstance().locationToCreateNewSceneAt = null;
    }

    //endregion

    //region List cell listeners

    @Override
    public void onUserContentTypeChanged(UserProfileCell.UserContentType userContentType, User user)
    {
        if (user != null)
        {
            Intent intent = new Intent(this, YofileActivity.class);
            // The user travels as its toString text, and the content type as a Serializable enum.
            intent.putExtra("USER_KEY", user.toString());
            intent.putExtra("YOFILE_FRAGMENT_KEY", userContentType);
            startActivity(intent);
        }
    }

    @Override
    public void onSceneContentTypeChanged(SceneInfoCell.SceneContentType sceneContentType, Scene scene)
    {
        if (scene != null)
        {
            // The scene is passed through a static field. The content type goes as an ordinal, so
            // the order of the SceneContentType constants must stay the same for both screens.
            SceneManager.sceneToDisplay = scene;
            Intent intent = new Intent(this, SceneActivity.class);
            intent.putExtra(SceneActivity.CONTENT_TYPE, sceneContentType.ordinal());
            startActivity(intent);
        }
    }

    //endregion

    //region Push notifications

    /**
     * A stored token is reused while the app version is unchanged (logout clears both keys);
     * otherwise a new one is fetched off the main thread and stored. PushNotificationManager sends
     * it once a user is logged in.
     */
    private void registerForPushNotifications()
    {
        final SharedPreferences prefs = getSharedPreferences("com.fennenia.yoddle", MODE_PRIVATE);
        final int appVersion = getAppVersion();
        String registrationId = prefs.getString("registration_id", "");
        // A token is reused only when one is stored under the current version code. The
        // Integer.MIN_VALUE default keeps a missing version from ever matching.
        if (!registrationId.equals("") && prefs.getInt("appVersion", Integer.MIN_VALUE) == appVersion)
        {
            PushNotificationManager.getInstance().gotToken(registrationId);
            return;
        }

        final Context appContext = getApplicationContext();
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                try
                {
                    // register blocks on the network, so it runs in doInBackground, off the main
                    // thread.
                    return GoogleCloudMessaging.getInstance(appContext).register(PUSH_SENDER_ID);
                }
                catch (IOException e)
                {
                    Log.w(TAG, e);
                    // Returning null skips storing the token, so the next onCreate tries again.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String token)
            {
                if (token != null)
                {
                    // Stored together with the version code, so a later launch of the same build
                    // reuses the token instead of registering again.
                    prefs.edit().putString("registration_id", token).putInt("appVersion", appVersion).apply();
                    PushNotificationManager.getInstance().gotToken(token);
                }
            }
        }.execute();
    }

    private int getAppVersion()
    {
        try
        {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the package cannot be found, the version code is 0, which still differs from the
            // Integer.MIN_VALUE default.
            return 0;
        }
    }

    //endregion
}
