// Stand-in for Google Maps' Marker (the Maps SDK is not served).
package com.google.android.gms.maps.model;

public class Marker {
    public void showInfoWindow() {
    }
}
