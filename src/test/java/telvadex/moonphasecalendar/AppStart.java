/*
 * A single Robolectric test. It first routes the two MyGlobal URL templates through
 * StandInServer.local and grants location permission. It then builds MainActivity, feeds
 * LocationManager a simulated GPS location, settles the main looper and prints the home screen's
 * texts. With -Dscreen set, it clicks the matching home button, takes the intent that MainActivity
 * started for a result, builds that activity from it and prints it as well.
 */
package telvadex.moonphasecalendar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.MyGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Starts the app as a device would: the host (Robolectric) grants the location permission, gives
 * a fix at -Dlat/-Dlon, answers for the geocoder, and the stand-in server answers for the weather
 * feed and the place search. It launches MainActivity, optionally opens -Dscreen=hunting|planting
 * from its buttons, and prints what the screens show.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dlat=.. -Dlon=..]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Must run before MainActivity is built, since GetJSONWeatherTheoUserLocation reads
        // MyGlobal.URL_weather_khuon when it fetches.
        MyGlobal.URL_weather_khuon = StandInServer.local(MyGlobal.URL_weather_khuon);
        MyGlobal.URL_searchlocation_khuon = StandInServer.local(MyGlobal.URL_searchlocation_khuon);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        // setup() takes the activity through create, start and resume, so it is resumed before the
        // simulated location arrives.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(System.getProperty("lat", "21.0285")));
        fix.setLongitude(Double.parseDouble(System.getProperty("lon", "105.8542")));
        // The simulated location carries the current time, because getTime is what
        // MyLocation.getLastKnown compares.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppTestBase.settle();
        print("Home", home);

        String screen = System.getProperty("screen", "");
        // Any value other than hunting or planting, or no value, gives 0 and skips the second
        // screen.
        int button = screen.equals("hunting") ? R.id.moonphase_hunting_fishing
                : screen.equals("planting") ? R.id.moonphase_planting : 0;
        if (button != 0) {
            home.findViewById(button).performClick();
            // Robolectric records started activities instead of launching them. The class named by
            // the recorded intent's component is built here, with that intent, so it sees the same
            // extras.
            Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
            Activity opened = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            AppTestBase.settle();
            print(screen, opened);
        }
    }

    /**
     * Prints a "== title ==" header, then every shown text of the activity's window to standard
     * output.
     */
    static void print(String title, Activity activity) {
        System.out.println("== " + title + " ==");
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        System.out.print(out);
    }

    /** Shown texts, a line for each view or each horizontal row of views. */
    static void collect(View view, StringBuilder out) {
        // isShown is false when this view or any of its ancestors is not visible, so hidden
        // subtrees are skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) out.append(text).append('\n');
        } else if (view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL) {
            StringBuilder row = new StringBuilder();
            collect(view, row, true);
            if (row.length() > 0) out.append(row.toString().trim()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * The row variant appends the text of each shown descendant in order, each followed by a
     * space. Nested layouts of either orientation stay in the same row, and the inRow argument
     * only selects this overload.
     */
    static void collect(View view, StringBuilder row, boolean inRow) {
        if (!view.isShown()) return;
        if (view instanceof TextView) row.append(((TextView) view).getText()).append(' ');
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), row, true);
    }
}
