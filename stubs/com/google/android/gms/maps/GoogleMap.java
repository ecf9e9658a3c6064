// Stand-in for Google Maps' GoogleMap (the Maps SDK is not served): it keeps its camera and
// long-click listener and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public static class UiSettings {
        public void setZoomControlsEnabled(boolean enabled) {
        }
    }

    OnMapLongClickListener longClickListener;
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).build();

    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return new UiSettings();
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * The camera jumps at once, unlike the real map, which animates toward the update.
     */
    public void animateCamera(CameraPosition update) {
        camera = update;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * The options are ignored, and the returned marker is never drawn.
     */
    public Marker addMarker(MarkerOptions options) {
        return new Marker();
    }
}
