// Stand-in for Google Maps' MarkerOptions (the Maps SDK is not served).
package com.google.android.gms.maps.model;

public class MarkerOptions {
    LatLng position;
    float hue;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(float hue) {
        this.hue = hue;
        return this;
    }
}
