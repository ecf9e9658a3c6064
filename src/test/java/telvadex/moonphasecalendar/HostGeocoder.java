package telvadex.moonphasecalendar;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder, as the host answers for it: every Geocoder instance names the nearest of
 * a few known regions within two degrees, and nothing elsewhere (the sea, say). With noService
 * set it answers null, as a device whose geocoder backend is missing.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    /** Admin area, country code, latitude, longitude. */
    static final String[][] REGIONS = {
            {"Hanoi", "VN", "21.03", "105.85"},
            {"England", "GB", "51.51", "-0.13"},
            {"New York", "US", "40.71", "-74.01"},
            {"Ile-de-France", "FR", "48.86", "2.35"},
            {"Tokyo", "JP", "35.68", "139.65"},
    };

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    static boolean noService;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        if (noService)
            return null;
        List<Address> list = new ArrayList<>();
        for (String[] r : REGIONS) {
            if (Math.abs(Double.parseDouble(r[2]) - latitude) < 2 && Math.abs(Double.parseDouble(r[3]) - longitude) < 2) {
                Address a = new Address(Locale.getDefault());
                a.setAdminArea(r[0]);
                a.setCountryCode(r[1]);
                a.setLatitude(latitude);
                a.setLongitude(longitude);
                list.add(a);
            }
        }
        return list;
    }
}
