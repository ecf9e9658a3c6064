// Stand-in for Google Maps' BitmapDescriptorFactory (the Maps SDK is not served): a marker icon
// is just its hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static final float HUE_VIOLET = 270f;

    public static float defaultMarker(float hue) {
        return hue;
    }
}
