/*
 * Shows a Google Map centred on MyGlobal.userChoosedLocation and reports the administrative area
 * of any long-pressed point. The map arrives asynchronously, and the map field stays null until
 * onMapReady. zoomCameraToUserPosition and pointToLastLocation may only run after that, which
 * onMapReady ensures for the first. A long press reverse-geocodes the point. An empty result
 * becomes an IndexOutOfBoundsException that the listener turns into a toast, and geocoder I/O
 * errors become a toast inside getAddress.
 */
package telvadex.moonphasecalendar;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import app.model.MyGlobal;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapView extends FragmentActivity {

    GoogleMap map;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mapview);
        AppController.sendAnalytics("Android_Hien Thi Map", "Hien Thi Map");

        final MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview_fragment);

        mapFragment.getMapAsync(new OnMapReadyCallback()
        {
        @Override
        public void onMapReady(GoogleMap googleMap) {

                map = googleMap;

                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.getUiSettings().setZoomControlsEnabled(true);
                // The my-location layer needs a location permission granted at runtime; without it
                // this call throws SecurityException.
                map.setMyLocationEnabled(true);

                // Zooms to level 8 on the chosen location, not the device's position.
                zoomCameraToUserPosition(8);

                map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

                    @Override
                    public void onMapLongClick(LatLng point) {
                        // An empty or null geocoder result makes addresses.get(0) throw, which this
                        // catch turns into a toast.
                        try {
                            getAddress(point.latitude, point.longitude);
                        } catch (IndexOutOfBoundsException e) {
                            Toast.makeText(getApplicationContext(), "No database names for this country ..",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                });


        }});
    }


    /**
     * Asks for at most one address. The list is read at index 0 without a size check, so the
     * caller must handle IndexOutOfBoundsException. An IOException from the geocoder service is
     * shown as a toast with its message.
     */
    public void getAddress(double lat, double lng) {
        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            // A geocoder with no service answers null: no address, as for an empty list.
            if (addresses == null)
                addresses = new ArrayList<Address>();
            Address address = addresses.get(0);
            if (address != null) {
                // The admin area is the state or province level name of the address.
                Toast.makeText(getApplicationContext(), address.getAdminArea(), Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(MapView.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Animates rather than jumps to the chosen location, and needs map to be set.
     */
    void zoomCameraToUserPosition(int zoomLevel)
    {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(MyGlobal.userChoosedLocation.lattitude, MyGlobal.userChoosedLocation.longitude))
                .zoom(zoomLevel)                   // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Moves the camera to the device's last known location and marks it with a violet marker. A
     * null location leaves the map unchanged.
     */
    private void pointToLastLocation()
    {
        LocationManager lmanager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // getBestProvider with false may return a disabled provider, whose last known location can
        // be stale or null.
        Location location = lmanager.getLastKnownLocation(lmanager.getBestProvider(new Criteria(),false));

        if(location != null)
        {
            LatLng myLocation= new LatLng(location.getLatitude(),location.getLongitude());

            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()),8));

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(15)                   // Sets the zoom
                    .bearing(90)                // Sets the orientation of the camera to east
                    .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                    .build();                   // Creates a CameraPosition from the builder
            // This second animation replaces the first, so the camera ends at zoom 15, facing
            // east, with a 30 degree tilt.
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            MarkerOptions markerOptions=new MarkerOptions();

            markerOptions.position(myLocation);
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));

            Marker m = map.addMarker(markerOptions);
            m.showInfoWindow();
        }
    }
}
