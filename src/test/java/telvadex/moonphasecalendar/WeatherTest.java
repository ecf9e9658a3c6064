/*
 * Checks the weather panel that Hunting and Planting fill from MyGlobal.arrWeather, a seven-day
 * feed whose first day and first hourly entry give the values shown. The tests cover Fahrenheit
 * and then Celsius after the menu switch, a date past the feed, and a feed that cannot be reached.
 */
package telvadex.moonphasecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.model.MyGlobal;
import app.weather.WeatherUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WeatherTest extends AppTestBase {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void huntingShowsTodaysWeatherInFThenInCAndHomeRebuildsItsMenu() throws Exception {
        seed(HANOI_LAT, HANOI_LON, todayNoon());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Hunting is opened from the home button so that its result goes back to home, which the
        // end of the test relies on.
        home.findViewById(R.id.moonphase_hunting_fishing).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        Hunting hunting = Robolectric.buildActivity(Hunting.class, intent).setup().get();
        settle();

        assertEquals(7, MyGlobal.arrWeather.length());
        JSONObject day = MyGlobal.arrWeather.getJSONObject(0);
        JSONObject hour = day.getJSONArray("hourly").getJSONObject(0);
        assertEquals(day.getInt("maxtempF") + "ºF", text(hunting, R.id.weather_maxtemp));
        assertEquals(day.getInt("mintempF") + "ºF", text(hunting, R.id.weather_mintemp));
        // The description is the text MyGlobal.weatherStatus maps the hour's weatherCode to.
        assertEquals(MyGlobal.weatherStatus.get(hour.getString("weatherCode")), text(hunting, R.id.weather_txt_description));
        assertEquals(hour.getString("humidity") + "%", text(hunting, R.id.weather_humidity));
        assertEquals(hour.getString("pressure") + " mb", text(hunting, R.id.weather_pressure));
        assertEquals(hour.getString("visibility") + " km", text(hunting, R.id.weather_visible));
        assertEquals(hour.getString("windspeedKmph") + " km/h", text(hunting, R.id.weather_wind));

        ListView huntingMenu = (ListView) hunting.menu.findViewById(R.id.menu_listview);
        hunting.menu.toggle();
        // Clicking the C label in menu row 4 redraws the panel in Celsius, each value converted by
        // WeatherUtils.getDoCTuDoF, and closes the menu.
        huntingMenu.getAdapter().getView(4, null, huntingMenu).findViewById(R.id.item_menu_do_C).performClick();
        assertEquals(WeatherUtils.getDoCTuDoF(day.getInt("maxtempF")) + "ºC", text(hunting, R.id.weather_maxtemp));
        assertEquals(WeatherUtils.getDoCTuDoF(day.getInt("mintempF")) + "ºC", text(hunting, R.id.weather_mintemp));
        assertEquals(View.GONE, ((View) huntingMenu.getParent()).getVisibility());

        ListView homeMenu = (ListView) home.findViewById(R.id.menu_listview);
        Object before = homeMenu.getAdapter();
        hunting.onBackPressed();
        // Back on home, a cancelled result rebuilds the home menu adapter, clears
        // MyGlobal.isChangeModCF and shows the C label in white.
        shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertNotSame(before, homeMenu.getAdapter());
        assertFalse(MyGlobal.isChangeModCF);
        TextView celsius = homeMenu.getAdapter().getView(4, null, homeMenu).findViewById(R.id.item_menu_do_C);
        assertEquals(home.getResources().getColor(R.color.white), celsius.getCurrentTextColor());
    }

    @Test
    public void aDatePastTheWeekShowsDashes() throws Exception {
        // Ten days ahead lies past the seven-day feed, so the panel shows "----" even though the
        // feed loaded.
        seed(HANOI_LAT, HANOI_LON, todayNoon() + 10 * DAY);
        Planting planting = Robolectric.buildActivity(Planting.class).setup().get();
        settle();
        assertEquals(7, MyGlobal.arrWeather.length());
        assertEquals("----", text(planting, R.id.weather_maxtemp));
        assertEquals("----", text(planting, R.id.weather_wind));
    }

    @Test
    public void aFailedFeedShowsTheUnavailableToast() throws Exception {
        // The host and port after the scheme are replaced by a local address on port 1, so the
        // request fails.
        MyGlobal.URL_weather_khuon = MyGlobal.URL_weather_khuon.replaceFirst("//[^/]+", "//127.0.0.1:1");
        seed(HANOI_LAT, HANOI_LON, todayNoon());
        Hunting hunting = Robolectric.buildActivity(Hunting.class).setup().get();
        settle();
        assertEquals(0, MyGlobal.arrWeather.length());
        assertEquals("Weather information is unavailable at the moment", ShadowToast.getTextOfLatestToast());
        // On failure the feed stays empty, a toast is shown and the progress indicator is hidden.
        assertEquals(View.INVISIBLE, hunting.weatherProgress.getVisibility());
    }
}
