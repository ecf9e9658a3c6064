// Stand-in for Google Maps' CameraUpdateFactory (the Maps SDK is not served): an update is the
// camera position it moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {
    public static CameraPosition newCameraPosition(CameraPosition position) {
        return position;
    }

    public static CameraPosition newLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition.Builder().target(target).zoom(zoom).build();
    }
}
