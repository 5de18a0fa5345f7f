/*
 * Shows combined search results in a list: first the friends whose usernames contain the query,
 * then the places the PlacesSearchClient returns for that query around a location within a radius.
 * showResultsForSearch starts the request and remembers the query. The client's listener later
 * merges in the friend matches, builds a new adapter and hides the loading dialog. Each new
 * adapter is given this fragment as its delegate, so a tapped row ends up in lastSelectedPlace.
 */
package com.fennenia.yoddle.fragments;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.InternetConnectedAgent;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.array_adapters.SearchResultsArrayAdapter;
import com.fennenia.yoddle.clients.PlacesSearchClient;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.models.Place;
import com.fennenia.yoddle.models.User;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsFragment extends BaseFragment implements SearchResultsArrayAdapter.SearchResultsArrayDelegate
{
    /**
     * Replaced rather than appended to on each non-empty search result and on clearTable.
     */
    private ArrayList<Place> tableData;
    private SearchResultsArrayAdapter adapter;
    private ListView listView;
    /**
     * Read by the result callback both for friend matching and for the no-results message, so it
     * has to be set before that callback runs.
     */
    private String lastSearchQuery;
    public Place lastSelectedPlace;

    /**
     * Has to be called after every new adapter is made, because each search result and each
     * clearTable builds a fresh adapter with no delegate.
     */
    public void setAdapterDelegate()
    {
        if (adapter != null)
        {
            adapter.searchDelegate = this;
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_search_results, container, false);

        listView = view.findViewById(R.id.search_results_list_view);

        return view;
    }

    public void onStart()
    {
        super.onStart();
    }

    public void showResultsForSearch(String searchTerm, Location searchLocation, float searchRadius)
    {
        // A null or empty term, or a missing location, skips the search silently, and the request
        // also runs only when the connectivity check passes.
        if (searchTerm != null && !searchTerm.equals("") && searchLocation != null)
        {
            if (InternetConnectedAgent.isConnectedToInternetWithNotification(MyApp.getContext()))
            {
                showLoadingDialog("Searching...", "Getting your Results...");
                this.placesSearchClient.requestPlacesList(searchTerm, true,  searchLocation.getLatitude(), searchLocation.getLongitude(), searchRadius);

                // Stored only once a request has been sent, so a skipped search leaves the
                // previous query in place.
                this.lastSearchQuery = searchTerm;
            }
        }
    }

    /**
     * A single client per fragment, built at field initialisation, and its listener handles every
     * result of requestPlacesList.
     */
    private final PlacesSearchClient placesSearchClient = new PlacesSearchClient(new BaseClient.ClientListener<ArrayList<Place>>()
    {
        @Override
        public void didExecuteWithResult(ArrayList<Place> result)
        {
            // A result that arrives after the fragment has lost its activity is dropped.
            if (getActivity() == null) return; // the screen has gone
            ArrayList<Place> tempPlaces = new ArrayList<Place>();
            ArrayList<User> friendsSearched = FriendManager.getInstance().getFriendsList();

            for (int x = 0; x < friendsSearched.size(); x++)
            {
                User f = friendsSearched.get(x);

                // Both sides are upper-cased with Locale.US, which makes matching a
                // case-insensitive substring test that does not depend on the device locale. For
                // example, the query "ann" becomes "ANN" and matches the friend "JoAnn" through
                // "JOANN".
                String username = f.username.toUpperCase(Locale.US);
                String upperSearchTerm = lastSearchQuery.toUpperCase(Locale.US);

                if (username.contains(upperSearchTerm))
                {
                    // The friend is written in the JSON shape the Place constructor reads: name,
                    // icon, formatted_address set to "Friend", and geometry.location holding lat
                    // and lng.
                    JSONObject dict = new JSONObject();
                    try
                    {
                        dict.put("name", f.username);
                        dict.put("icon", f.getProfileImage());
                        dict.put("formatted_address", "Friend");

                        JSONObject location = new JSONObject();
                        location.put("lat", f.latitude);
                        location.put("lng", f.longitude);

                        JSONObject geo = new JSONObject();
                        geo.put("location", location);
                        dict.put("geometry", geo);
                    }
                    catch (JSONException e)
                    {
                        Log.d("JSON FAIL", "json failed");
                        e.printStackTrace();
                    }

                    // If a put failed, the Place is still built from whichever keys had already
                    // been added.
                    Place p = new Place(dict);
                    tempPlaces.add(p);
                }
            }

            // Friend matches come first, followed by the places in the order the client returned
            // them.
            tempPlaces.addAll(result);

            // When there is nothing to show, a centred toast names the query and the list keeps
            // its previous contents.
            if (tempPlaces.size() == 0)
            {
                Toast message = Toast.makeText(getActivity(),"No results for "+ lastSearchQuery, Toast.LENGTH_LONG);
                message.setGravity(Gravity.CENTER, 0, 0);
                message.show();
            }
            else
            {
                tableData = tempPlaces;

                adapter = new SearchResultsArrayAdapter(getActivity(), R.layout.cell_search_result,tableData);
                listView.setAdapter(adapter);
                setAdapterDelegate();
            }

            // Runs on both branches, so the dialog opened in showResultsForSearch is closed either
            // way.
            hideLoadingDialog();
        }

        @Override
        public void didFail(String errorMessage)
        {
            // A failed request only logs the message and closes the dialog, and the list is left
            // unchanged.
            Log.w(TAG, errorMessage);
            hideLoadingDialog();
        }
    });

    public void clearTable()
    {
        // Empties the list by attaching a new adapter over an empty list, with the delegate set
        // before the adapter is attached.
        this.tableData = new ArrayList<Place>();
        this.adapter = new SearchResultsArrayAdapter(getActivity(), R.layout.cell_search_result, tableData);
        this.setAdapterDelegate();
        listView.setAdapter(this.adapter);
    }

    @Override
    public void selectedPlace(Place place)
    {
        // Called back by the adapter, and only the most recently tapped place is kept.
        this.lastSelectedPlace = place;
    }

}
