/*
 * Robolectric tests of the favourites screen Yeuthich_Map and of MapView. Each test starts from
 * AppTestBase's reset plus a seeded saved state at HANOI_LAT/LON on FULL_MOON_DAY, with location
 * granted. Favourites are written straight into the database with MySQLiteYeuthich and read back
 * the same way, to check what a screen saved or deleted. Dialogs are answered through
 * ShadowAlertDialog, toasts are read through ShadowToast, and the map is driven by long clicks on
 * the MapFragment's view.
 */
package telvadex.moonphasecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.db.MySQLiteYeuthich;
import app.location.LocationModel;
import app.model.MyGlobal;

import com.google.android.gms.maps.MapFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class FavouritesTest extends AppTestBase {
    @Before
    public void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // seed saves Hanoi and the full-moon day through MyGlobal.saveModels, then clears
        // MyGlobal.selectedDate.
        seed(HANOI_LAT, HANOI_LON, FULL_MOON_DAY);
    }

    /**
     * Inserts the row directly with MySQLiteYeuthich, without going through a screen, so a test
     * starts from a known list.
     */
    void addFavourite(String address, double lat, double lon) {
        LocationModel m = new LocationModel();
        m.address = address;
        m.lattitude = lat;
        m.longitude = lon;
        MySQLiteYeuthich.insertYeuthich(app, m);
    }

    Yeuthich_Map openFavourites() throws Exception {
        Yeuthich_Map favourites = Robolectric.buildActivity(Yeuthich_Map.class).setup().get();
        // settle lets background work reach the main thread before the test touches any view.
        settle();
        return favourites;
    }

    /**
     * Clicks OK on the newest AlertDialog, then idles the main looper so that its listener and any
     * posted work run before the asserts.
     */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Long-clicks the view of the R.id.mapview_fragment fragment. The tests expect the place this
     * names to follow MyGlobal.userChoosedLocation once the direction button has been pressed.
     */
    static void longPressMap(Activity activity) {
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapview_fragment)).getView().performLongClick();
    }

    @Test
    public void choosingAFavouriteMakesHomeRedrawAndRefetchForIt() throws Exception {
        addFavourite("London", 51.5074, -0.1278);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ListView menu = (ListView) home.findViewById(R.id.menu_listview);
        // Position 3 of the side menu opens the favourites screen for a result. The recorded
        // intent is built into the activity by hand, since Robolectric does not launch it.
        menu.performItemClick(null, 3, 3);
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        Yeuthich_Map favourites = Robolectric.buildActivity(Yeuthich_Map.class, intent).setup().get();
        settle();
        // Keeps the array reference from this point, so that the assert below proves a new fetch
        // replaced it, and not only that it has content.
        JSONArray hanoiWeather = MyGlobal.arrWeather;
        ListView list = (ListView) favourites.findViewById(R.id.yeuthich_lv_item);
        // Tapping the only favourite finishes the screen. The result is then handed to home as
        // RESULT_CANCELED, and home is still expected to redraw for London and refetch.
        list.performItemClick(null, 0, 0);
        assertTrue(favourites.isFinishing());
        shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null);
        settle();
        // London's 51.5074 and -0.1278, shown to two decimals, become 51.51 and -0.13.
        assertEquals("lat: 51.51, long: -0.13", text(home, R.id.moonphase_txt_latlong));
        assertNotSame(hanoiWeather, MyGlobal.arrWeather);
        // The new array holds 7 entries, one weather week.
        assertEquals(7, MyGlobal.arrWeather.length());
    }

    @Test
    public void deleteOneThenDeleteAllAfterConfirming() throws Exception {
        addFavourite("London", 51.5074, -0.1278);
        addFavourite("Paris", 48.8566, 2.3522);
        Yeuthich_Map favourites = openFavourites();
        ListView list = (ListView) favourites.findViewById(R.id.yeuthich_lv_item);
        // Row 0 (London) is built through the adapter to reach its delete button; confirm then
        // accepts the dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_yeuthich_xoa).performClick();
        confirm();
        // After deletion the same adapter reports one row, and the table keeps Paris.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Paris", MySQLiteYeuthich.queryYeuThich(app).get(0).address);

        // Delete all first asks with the message checked below; both the list and the table are
        // empty only after OK.
        favourites.findViewById(R.id.toolbaryeuthich_deleteall).performClick();
        assertEquals("Delete all?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, MySQLiteYeuthich.queryYeuThich(app).size());
    }

    @Test
    public void aLongPressOnTheMapSavesThePlaceOnceAndTheSeaHasNoName() throws Exception {
        Yeuthich_Map favourites = openFavourites();
        favourites.findViewById(R.id.yeuthich_tabmap).performClick();
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.root_mapview).getVisibility());
        // Setting the chosen place to Tokyo and pressing the direction button before the long
        // press makes the save panel name Tokyo and show its latitude rounded to 35.68.
        MyGlobal.userChoosedLocation.lattitude = 35.6762;
        MyGlobal.userChoosedLocation.longitude = 139.6503;
        favourites.findViewById(R.id.toolbarmap_direction).performClick();
        longPressMap(favourites);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.root_yeuthich_hoisave).getVisibility());
        assertEquals("Tokyo", text(favourites, R.id.yeuthich_hoisave_thanhpho));
        assertEquals("35.68", text(favourites, R.id.yeuthich_hoisave_latitude));
        favourites.findViewById(R.id.yeuthich_hoisave_button).performClick();
        List<LocationModel> saved = MySQLiteYeuthich.queryYeuThich(app);
        assertEquals(1, saved.size());
        assertEquals("Tokyo", saved.get(0).address);
        // The saved longitude is 139.65, not the 139.6503 set above, and must match exactly, with
        // a delta of 0.
        assertEquals(139.65, saved.get(0).longitude, 0);

        // A second long press on the same place is refused with a dialog, and the table still
        // holds one row. Back then sets the save panel to INVISIBLE.
        favourites.findViewById(R.id.yeuthich_tabmap).performClick();
        longPressMap(favourites);
        favourites.findViewById(R.id.yeuthich_hoisave_button).performClick();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location has existed in Favorites", shadowOf(refusal).getMessage().toString());
        assertEquals(1, MySQLiteYeuthich.queryYeuThich(app).size());
        favourites.findViewById(R.id.toolbarhoisave_back).performClick();
        assertEquals(View.INVISIBLE, favourites.findViewById(R.id.root_yeuthich_hoisave).getVisibility());

        // Latitude 0, longitude -30 lies in open sea, so the geocoder finds no name and a toast
        // says so. With HostGeocoder.noService set, the same toast must appear, so an empty answer
        // and a missing service end alike.
        MyGlobal.userChoosedLocation.lattitude = 0;
        MyGlobal.userChoosedLocation.longitude = -30;
        favourites.findViewById(R.id.toolbarmap_direction).performClick();
        longPressMap(favourites);
        assertEquals("No database names for this location ..", ShadowToast.getTextOfLatestToast());
        // Clears the recorded toasts, so the next assert passes only if the second long press
        // shows the toast again.
        ShadowToast.reset();
        HostGeocoder.noService = true;
        longPressMap(favourites);
        assertEquals("No database names for this location ..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchFindsThePlaceAndTappingItSavesIt() throws Exception {
        Yeuthich_Map favourites = openFavourites();
        favourites.findViewById(R.id.yeuthich_tabmap).performClick();
        // The search text goes into edt_search and search_go runs it; settle waits for the place
        // search to answer.
        favourites.findViewById(R.id.toolbarmap_search).performClick();
        ((EditText) favourites.findViewById(R.id.edt_search)).setText("tokyo");
        favourites.findViewById(R.id.search_go).performClick();
        settle();
        ListView results = (ListView) favourites.findViewById(R.id.timkiem_lv);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Tokyo, Japan", ((LocationModel) results.getAdapter().getItem(0)).address);
        // Tapping the single result saves it with the full latitude 35.6762.
        results.performItemClick(null, 0, 0);
        List<LocationModel> saved = MySQLiteYeuthich.queryYeuThich(app);
        assertEquals(1, saved.size());
        assertEquals("Tokyo, Japan", saved.get(0).address);
        assertEquals(35.6762, saved.get(0).lattitude, 0);
    }

    @Test
    public void aSearchWithAnIllegalCharacterIsRefused() throws Exception {
        Yeuthich_Map favourites = openFavourites();
        ((EditText) favourites.findViewById(R.id.edt_search)).setText("Hanoi;");
        // The ';' makes the search be refused with a toast, and the progress indicator stays
        // INVISIBLE.
        favourites.findViewById(R.id.search_go).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("String search must not contain"));
        assertEquals(View.INVISIBLE, favourites.findViewById(R.id.timkiem_progress).getVisibility());
    }

    @Test
    public void mapViewOpensAtTheChosenPlaceAndNamesItOnALongPress() throws Exception {
        // MapView opens its camera at the chosen place, Hanoi from seed, and a long press there
        // toasts the name "Hanoi".
        MapView mapView = Robolectric.buildActivity(MapView.class).setup().get();
        settle();
        assertEquals(HANOI_LAT, mapView.map.getCameraPosition().target.latitude, 0);
        longPressMap(mapView);
        assertEquals("Hanoi", ShadowToast.getTextOfLatestToast());
        // With the chosen latitude moved to 0 and the camera zoomed to level 8, a long press finds
        // no country name, and the same toast appears when the geocoder service is off.
        MyGlobal.userChoosedLocation.lattitude = 0;
        mapView.zoomCameraToUserPosition(8);
        longPressMap(mapView);
        assertEquals("No database names for this country ..", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        HostGeocoder.noService = true;
        longPressMap(mapView);
        assertEquals("No database names for this country ..", ShadowToast.getTextOfLatestToast());
    }
}
