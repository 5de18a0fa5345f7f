// Stand-in for Google Play services' UiSettings (Google Maps Android API): the stand-in map draws
// none of these controls, so there is nothing for the settings to turn off.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
