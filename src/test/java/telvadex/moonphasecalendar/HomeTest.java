/*
 * Robolectric tests of MainActivity, the home screen. They cover the moon, sun and zodiac values
 * drawn for a seeded place and day, MyGlobal.parseDulieuSunRiseset on its own, and the first-run
 * permission and location path. They also cover the stored place read on later runs, the date
 * controls, saving and deleting state on leaving, and the menu banner following connectivity. The
 * expected texts assume the UTC default zone that AppTestBase sets before each test.
 */
package telvadex.moonphasecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.SQLiteSaveModel;
import app.model.InputModel;
import app.model.MyGlobal;
import app.utils.datetime.DateTimeModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeTest extends AppTestBase {
    @Test
    public void showsMoonDataForLocationAndDate() throws Exception {
        seed(HANOI_LAT, HANOI_LON, FULL_MOON_DAY);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle lets background loading finish; the texts checked below are for Hanoi on
        // FULL_MOON_DAY.
        settle();
        assertEquals("Jan 25, 2024", text(home, R.id.chonngay_txtngay));
        assertEquals("Full Moon 100.0 %", text(home, R.id.moonphase_moonstatus_txt));
        // Times are shown in the 12-hour "h:mm AM/PM" form.
        assertEquals("5:18 PM", text(home, R.id.moonphase_txt_moonrise));
        assertEquals("6:20 AM", text(home, R.id.moonphase_txt_moonset));
        assertEquals("6:35 AM", text(home, R.id.moonphase_txt_sunrise));
        assertEquals("5:42 PM", text(home, R.id.moonphase_txt_sunset));
        assertEquals("Leo", text(home, R.id.moonphase_txt_zodiacsign));
        // Countdowns are counted in nights, and a full moon on the shown day itself reads Tonight.
        assertEquals("23 nights", text(home, R.id.moonphase_txt_firstquater));
        assertEquals("Tonight", text(home, R.id.moonphase_txt_fullmoon));
        // Coordinates are shown to two decimals: 21.0285 gives 21.03 and 105.8542 gives 105.85.
        assertEquals("lat: 21.03, long: 105.85", text(home, R.id.moonphase_txt_latlong));
        assertNotNull(((ImageView) home.findViewById(R.id.moonphase_moonstatus_image)).getDrawable());
        // getGlobalVisibleRect returns true only if part of the phase text lies on screen after
        // layout.
        assertTrue(home.findViewById(R.id.moonphase_moonstatus_txt).getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void sunTimesAreLocalNextToTheDateLineAndUndefinedInThePolarNight() {
        InputModel model = new InputModel();
        TextView rise = new TextView(app), set = new TextView(app);
        // Each row holds latitude, longitude and time in millis. There is one place on each side
        // of the 180° meridian, and one at 69.65 N, 3024000000 ms = 35 days before FULL_MOON_DAY.
        double[][] places = {{-16.5, -179.9, FULL_MOON_DAY}, {-16.5, 179.9, 1730980800000L}, {69.65, 18.96, FULL_MOON_DAY - 3024000000L}};
        // At 69.65 N on that day the sun neither rises nor sets, so both views show
        // MyGlobal.UN_DEFINED.
        String[][] shown = {{"5:45 AM", "6:39 PM"}, {"5:21 AM", "6:08 PM"}, {MyGlobal.UN_DEFINED, MyGlobal.UN_DEFINED}};
        for (int i = 0; i < places.length; i++) {
            MyGlobal.userChoosedLocation.lattitude = places[i][0];
            MyGlobal.userChoosedLocation.longitude = places[i][1];
            // The same InputModel and TextViews are reused, and each pass loads its row with
            // update before parsing.
            model.locationModel.update(MyGlobal.userChoosedLocation);
            model.datetimeModel.update(DateTimeModel.getDateTimeModelFromMillis((long) places[i][2]));
            MyGlobal.parseDulieuSunRiseset(model, rise, set);
            assertEquals(shown[i][0], rise.getText().toString());
            assertEquals(shown[i][1], set.getText().toString());
        }
    }

    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The stored place is "lat|long" under the key latlong in the preferences file user_location2;
     * the result is empty when nothing is stored.
     */
    String storedLatLong() {
        return app.getSharedPreferences("user_location2", Context.MODE_PRIVATE).getString("latlong", "");
    }

    @Test
    public void aFirstRunAsksForTheLocationAndStoresTheFixWhenGranted() throws Exception {
        // Nothing is seeded, so home takes the first-run path: the progress bar is visible and the
        // permission is requested with REQUEST_ACCESS_LOCATION_PERMISSION.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.progressbar).getVisibility());
        assertEquals(MainActivity.REQUEST_ACCESS_LOCATION_PERMISSION, shadowOf(home).getLastRequestedPermission().requestCode);
        // Robolectric does not call onRequestPermissionsResult itself, so the test grants the
        // permissions first and then calls it with granted results.
        shadowOf(app).grantPermissions(LOCATION);
        home.onRequestPermissionsResult(MainActivity.REQUEST_ACCESS_LOCATION_PERMISSION, LOCATION,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6762);
        fix.setLongitude(139.6503);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle();
        // After the simulated location, the place is shown, named Tokyo, stored as
        // "35.6762|139.6503", and the progress bar is hidden.
        assertEquals("lat: 35.68, long: 139.65", text(home, R.id.moonphase_txt_latlong));
        assertEquals("Tokyo", MyGlobal.user_Location.address);
        assertEquals("35.6762|139.6503", storedLatLong());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void aDeniedPermissionFallsBackToZeroZero() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A denial leaves the chosen place at 0, 0, still draws a moon status, and stores nothing.
        home.onRequestPermissionsResult(MainActivity.REQUEST_ACCESS_LOCATION_PERMISSION, LOCATION,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals(0, MyGlobal.userChoosedLocation.lattitude, 0);
        assertEquals(0, MyGlobal.userChoosedLocation.longitude, 0);
        assertFalse(text(home, R.id.moonphase_moonstatus_txt).isEmpty());
        assertEquals("", storedLatLong());
    }

    @Test
    public void locationServicesOffBringTheCodesPrompt() throws Exception {
        // GPS hardware is present but the allowed-providers setting is empty, and the test expects
        // home to show its prompt. OK then starts the location source settings screen for a
        // result.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().startsWith("You need to enable Location Services and internet"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aLaterRunReadsTheStoredPlaceAtOnce() throws Exception {
        // A stored "48.8566|2.3522" is used during setup without waiting for a location: the place
        // and its Ile-de-France name appear, and the progress bar is already hidden.
        app.getSharedPreferences("user_location2", Context.MODE_PRIVATE).edit().putString("latlong", "48.8566|2.3522").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("lat: 48.86, long: 2.35", text(home, R.id.moonphase_txt_latlong));
        assertEquals("Ile-de-France", MyGlobal.user_Location.address);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void theDateButtonsTheSwipesAndThePickerRedrawTheDay() throws Exception {
        seed(HANOI_LAT, HANOI_LON, FULL_MOON_DAY);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // next and back move one day each, so next followed by two backs lands one day before the
        // seeded day.
        home.findViewById(R.id.chonngay_next).performClick();
        assertEquals("Jan 26, 2024", text(home, R.id.chonngay_txtngay));
        assertEquals("Full Moon 100.0 %", text(home, R.id.moonphase_moonstatus_txt));
        assertEquals("29 nights", text(home, R.id.moonphase_txt_fullmoon));
        home.findViewById(R.id.chonngay_back).performClick();
        home.findViewById(R.id.chonngay_back).performClick();
        assertEquals("Jan 24, 2024", text(home, R.id.chonngay_txtngay));
        // The day before, the moon is 98% lit and the countdown reads Tomorrow; the day after, it
        // reads 29 nights to the next full moon.
        assertEquals("Waxing Gibbous 98.0 %", text(home, R.id.moonphase_moonstatus_txt));
        assertEquals("Tomorrow", text(home, R.id.moonphase_txt_fullmoon));
        assertTrue(MyGlobal.isChangeDate);
        View moon = home.findViewById(R.id.moonphase_moonstatus_image);
        // Going by the asserts, a swipe of +300 on the moon image goes back a day and -300 goes
        // forward: from one day before, +300 reaches two days before, and two -300 swipes return
        // to the seeded day.
        HuntingPlantingTest.swipe(moon, 300);
        assertEquals("Jan 23, 2024", text(home, R.id.chonngay_txtngay));
        HuntingPlantingTest.swipe(moon, -300);
        HuntingPlantingTest.swipe(moon, -300);
        assertEquals("Jan 25, 2024", text(home, R.id.chonngay_txtngay));

        home.findViewById(R.id.toolbar_chonngay).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate counts months from 0. OK then redraws the chosen day as First Quarter, 7
        // nights before the full moon.
        picker.updateDate(2024, 0, 18);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Jan 18, 2024", text(home, R.id.chonngay_txtngay));
        assertEquals("First Quarter 51.0 %", text(home, R.id.moonphase_moonstatus_txt));
        assertEquals("7 nights", text(home, R.id.moonphase_txt_fullmoon));

        home.findViewById(R.id.chonngay_today).performClick();
        // The expected text is built from DateTimeModel for the current moment, so the assert
        // holds on whatever day the test runs.
        DateTimeModel now = DateTimeModel.getDateTimeModelFromMillis(System.currentTimeMillis());
        assertEquals(DateTimeModel.getStringMonthFromInteger(now.month) + " " + now.dayOfMonth + ", " + now.year,
                text(home, R.id.chonngay_txtngay));
    }

    @Test
    public void leavingSavesTheStateAndTwoBacksWithinTwoSecondsExitAndDeleteIt() throws Exception {
        seed(HANOI_LAT, HANOI_LON, FULL_MOON_DAY);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.chonngay_next).performClick();
        // onStop saves the state. Clearing selectedDate and the latitude afterwards shows that
        // Planting restores the stepped day and Hanoi from the saved record.
        home.onStop();
        MyGlobal.selectedDate = null;
        MyGlobal.userChoosedLocation.lattitude = 0;
        Planting planting = Robolectric.buildActivity(Planting.class).setup().get();
        assertEquals("Jan 26, 2024", text(planting, R.id.chonngay_txtngay));
        assertEquals(HANOI_LAT, MyGlobal.userChoosedLocation.lattitude, 0);

        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press shows a toast. After idling 2.1 s the two-second window has passed,
        // so the next press only shows the toast again and the one after it finishes the activity.
        home.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Once the activity is finishing, onStop deletes the saved record, so checkIsHasRecord
        // returns false.
        home.onStop();
        assertFalse(SQLiteSaveModel.checkIsHasRecord(app));
    }

    @Test
    public void theMenuBannerFollowsConnectivity() throws Exception {
        seed(HANOI_LAT, HANOI_LON, FULL_MOON_DAY);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a network, adViewMenu is visible and adView is not. After the active network is
        // removed and 5 s are idled, home hides the menu banner.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.adViewMenu).getVisibility());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.adViewMenu).getVisibility());
    }
}
