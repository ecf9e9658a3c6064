/*
 * Holds one latitude/longitude point with a text address and a country code, and MySQLiteYeuthich
 * reads and writes these four fields as text. The geocoder methods look up names from the
 * coordinates already stored, so set the coordinates first; updateByNewLatLong does this and then
 * fills the address. Each lookup asks for one result and falls back to "Not Found" when nothing
 * usable comes back.
 */
package app.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class LocationModel implements Serializable {

    /**
     * Location only model
     *
     */
    public double lattitude ; //latitude is x
    public double longitude;
// longitude là y

    public String address = new String();
    // String chỉ là đối tượng cấp phát trên heap
    // nếu ko được newly mà dùng String s; thì sẽ bị lỗi null point
    public String addressCode = new String();

    // set value cho instance của class
    public void update(LocationModel model)
    {
        // Copies only the coordinates and address; addressCode keeps whatever value it had.
        this.lattitude = model.lattitude ;
        this.longitude = model.longitude ;
        this.address = model.address ;
    }

    public void updateByNewLatLong(double latitude, double longitude, Context context) {
        this.lattitude = latitude ;
        this.longitude = longitude ;
        // update by google
        getAddress(context);
    }

    /**
     * Unlike the admin-area lookups, which use the device locale, this one uses English and stores
     * the first result's country code; an empty result or an I/O error leaves "Not Found".
     */
    public void getAddressCode(Context context) {
        String add = "Not Found" ;
        Geocoder ocd = new Geocoder(context, Locale.ENGLISH);
        try {
            List<Address> listAddress = ocd.getFromLocation(lattitude, longitude, 1) ;
            if (listAddress != null && !listAddress.isEmpty()) {
                Address address = listAddress.get(0) ;
                add = address.getCountryCode() ;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.addressCode = add ;
    }

    public void getAddress(Context context) {
        String add = "Not Found" ;
        Geocoder ocd = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> listAddress = ocd.getFromLocation(lattitude, longitude, 1) ;
            // No empty or null check here: an empty list or a null admin area throws, the broad
            // catch absorbs it, and address becomes "Not Found".
            Address address = listAddress.get(0) ;
            if (address.getAdminArea().length()>0)
                add = address.getAdminArea() ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.address = add ;
    }


    /**
     * Same lookup as getAddress but checks list and admin area explicitly and returns the text
     * instead of setting the field.
     */
    public String getStringAddress(Context context) {
        String address = "Not Found" ;
        Geocoder ocd = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> listAddress = ocd.getFromLocation(lattitude, longitude, 1) ;
            if (listAddress != null && !listAddress.isEmpty()) {
                Address addr = listAddress.get(0) ;
                if (addr.getAdminArea() != null && addr.getAdminArea().length()>0)
                    address = addr.getAdminArea() ;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address ;
    }

    public double getLattitude() {
        return lattitude;
    }

    public void setLattitude(double lattitude) {
        this.lattitude = lattitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isGettedLocationAndCity() {
        boolean result = true ;

        // Only latitude is tested, so exactly 0.0 counts as not located; for example (0.0, 105.8)
        // gives false.
        if (this.lattitude == 0)
            result = false ;


        return result;
    }
}
