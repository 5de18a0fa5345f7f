// Stand-in for Google Play services' SupportMapFragment (Google Maps Android API), as a
// support-v4 Fragment whose view is the stand-in GoogleMap's plain view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(inflater.getContext());
        }
        return map.view;
    }

    /** The map, ready as soon as the fragment's view exists; null before. */
    public GoogleMap getMap() {
        return map;
    }
}
