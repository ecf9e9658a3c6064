package telvadex.moonphasecalendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import app.location.LocationModel;
import app.model.MyGlobal;
import app.utils.datetime.DateTimeModel;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

import standin.StandInServer;

/** The host's part shared by the tests: a fresh app state, the stand-in server, the geocoder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public abstract class AppTestBase {
    /** 25 Jan 2024 12:00 UTC, a full moon day. */
    static final long FULL_MOON_DAY = 1706184000000L;
    static final double HANOI_LAT = 21.0285, HANOI_LON = 105.8542;

    Application app;

    @Before
    public void resetApp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        MyGlobal.URL_weather_khuon = StandInServer.local(MyGlobal.URL_weather_khuon);
        MyGlobal.URL_searchlocation_khuon = StandInServer.local(MyGlobal.URL_searchlocation_khuon);
        MyGlobal.selectedDate = null;
        MyGlobal.arrWeather = new JSONArray();
        MyGlobal.userChoosedLocation = new LocationModel();
        MyGlobal.user_Location = new LocationModel();
        MyGlobal.currentModNhietdo = MyGlobal.MOD_doF;
        MyGlobal.isChangeDate = MyGlobal.isChangeLocation = MyGlobal.isChangeModCF = false;
        MainActivity.mInterstitialAd = null;
        HostGeocoder.noService = false;
    }

    /** A saved state at this place and moment, as a process that died leaves it. */
    void seed(double lat, double lon, long millis) {
        MyGlobal.selectedDate = DateTimeModel.getDateTimeModelFromMillis(millis);
        MyGlobal.user_Location.updateByNewLatLong(lat, lon, app);
        MyGlobal.userChoosedLocation.update(MyGlobal.user_Location);
        MyGlobal.saveModels(app);
        MyGlobal.selectedDate = null;
    }

    /** Today at noon, so the weather week covers it whatever the hour. */
    static long todayNoon() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    /** Lets background work (weather, assets, images) finish and reach the main thread. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
