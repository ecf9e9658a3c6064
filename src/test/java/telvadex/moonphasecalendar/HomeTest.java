package telvadex.moonphasecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTestBase {
    @Test
    public void showsMoonDataForLocationAndDate() throws Exception {
        seed(HANOI_LAT, HANOI_LON, FULL_MOON_DAY);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals("Jan 25, 2024", text(home, R.id.chonngay_txtngay));
        assertEquals("Full Moon 100.0 %", text(home, R.id.moonphase_moonstatus_txt));
        assertEquals("5:18 PM", text(home, R.id.moonphase_txt_moonrise));
        assertEquals("6:20 AM", text(home, R.id.moonphase_txt_moonset));
        assertEquals("6:35 AM", text(home, R.id.moonphase_txt_sunrise));
        assertEquals("5:42 PM", text(home, R.id.moonphase_txt_sunset));
        assertEquals("Cancer", text(home, R.id.moonphase_txt_zodiacsign));
        assertEquals("23 nights", text(home, R.id.moonphase_txt_firstquater));
        assertEquals("Tonight", text(home, R.id.moonphase_txt_fullmoon));
        assertEquals("lat: 21.03, long: 105.85", text(home, R.id.moonphase_txt_latlong));
        assertNotNull(((ImageView) home.findViewById(R.id.moonphase_moonstatus_image)).getDrawable());
    }
}
