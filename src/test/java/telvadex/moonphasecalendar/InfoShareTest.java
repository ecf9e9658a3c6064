/*
 * Exercises the Info screen, ShareActivity, the connectivity receiver and the CongthucMoonPhase
 * log through Robolectric shadows. Each test checks the intents a screen starts, the toasts it
 * shows or the log lines it writes. Expected values are computed again from the same app code,
 * such as MyDeviceInfo or CongthucMoonPhase, rather than fixed.
 */
package telvadex.moonphasecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import app.model.InputModel;
import app.model.MyGlobal;
import app.utils.datetime.DateTimeModel;
import app.utils.deviceinfo.MyDeviceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class InfoShareTest extends AppTestBase {
    /**
     * Store page that every share from ShareActivity must carry: at the end of the tweet and mail
     * text, and as the sharer's u parameter.
     */
    static final String STORE_LINK = "https://play.google.com/store/apps/details?id=telvadex.moonphasecalendar";

    @Test
    public void appInfoSendsFeedbackWithTheDeviceInfoAndGoesBack() throws Exception {
        DeviceApps.mail(app);
        seed(HANOI_LAT, HANOI_LON, FULL_MOON_DAY);
        Info info = Robolectric.buildActivity(Info.class).setup().get();
        info.findViewById(R.id.info_email1).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        // Feedback goes through a chooser. Its wrapped SENDTO intent holds the device info as body
        // text, which includes an "Android: " line.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(MyDeviceInfo.getAllDeviceInfo(app), mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android: "));
        assertEquals("support@moonphase.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        info.findViewById(R.id.toolbarinfo_back).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheWebPage() throws Exception {
        seed(HANOI_LAT, HANOI_LON, FULL_MOON_DAY);
        Info info = Robolectric.buildActivity(Info.class).setup().get();
        // With checkActivities on, Robolectric fails any start that no registered activity
        // resolves, so only the handlers added below count.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=telvadex.moonphasecalendar"));
        // With only a browser registered for the http page, rateapp falls back to the web page.
        DeviceApps.add(app, web, "org.example.browser");
        Info.rateapp(info);
        assertEquals(web.getData(), shadowOf(info).getNextStartedActivity().getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=telvadex.moonphasecalendar"));
        // Once a handler for the market URI exists, rateapp picks it over the web page.
        DeviceApps.add(app, market, "org.example.store");
        Info.rateapp(info);
        assertEquals(market.getData(), shadowOf(info).getNextStartedActivity().getData());
    }

    @Test
    public void shareThisAppStartsEachIntentWithTheStoreLinkAndNothingOffline() throws Exception {
        DeviceApps.mail(app);
        seed(HANOI_LAT, HANOI_LON, FULL_MOON_DAY);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        share.findViewById(R.id.share_fb).performClick();
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + STORE_LINK,
                shadowOf(share).getNextStartedActivity().getDataString());
        share.findViewById(R.id.share_twitter).performClick();
        Intent tweet = shadowOf(share).getNextStartedActivity();
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_LINK));
        assertEquals(tweet.getStringExtra(Intent.EXTRA_TEXT), tweet.getData().getQueryParameter("text"));
        // The tweet goes out as a web intent with the text in its "text" query parameter, and a
        // toast says no Twitter app was found.
        assertEquals("No Twitter app found...", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.share_email).performClick();
        Intent mail = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail body is the share_email string, a blank line, then the store link.
        assertEquals(app.getString(R.string.share_email) + "\n\n" + STORE_LINK, mail.getStringExtra(Intent.EXTRA_TEXT));

        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int id : new int[] {R.id.share_fb, R.id.share_twitter, R.id.share_email}) {
            // Toasts are reset before each click so the asserted toast comes from this button,
            // which must also start nothing.
            ShadowToast.reset();
            share.findViewById(id).performClick();
            assertEquals("No internet connection available", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(share).getNextStartedActivity());
        }
    }

    @Test
    public void theConnectivityReceiverAsksForAnInterstitialWhenTheNetworkIsBack() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast before the check, after which MainActivity
        // holds an interstitial ad object.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(MainActivity.mInterstitialAd);
    }

    @Test
    public void congthucMoonPhaseLogsTodaysMoonData() {
        // The location is set on MyGlobal directly and the log cleared before launch, so the
        // "MoonPhase" entries come from this one activity start.
        MyGlobal.userChoosedLocation.lattitude = HANOI_LAT;
        MyGlobal.userChoosedLocation.longitude = HANOI_LON;
        ShadowLog.clear();
        Robolectric.buildActivity(CongthucMoonPhase.class).setup();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MoonPhase"))
            logged.add(item.msg);
        InputModel today = new InputModel();
        today.datetimeModel.update(DateTimeModel.getDateTimeModelFromMillis(System.currentTimeMillis()));
        today.locationModel.update(MyGlobal.userChoosedLocation);
        String[] zodiac = CongthucMoonPhase.getZodiacSignAndMoonAgeFromInputModel(today);
        String[] moon = CongthucMoonPhase.GetMoonRise_SetFromInputModel(today);
        // getPhaseName takes seconds, hence millis divided by 1000.0.
        assertEquals("Moon Status: " + CongthucMoonPhase.getPhaseName(System.currentTimeMillis() / 1000.0), logged.get(0));
        assertTrue(logged.contains("Zodiac Sign: " + zodiac[1]));
        // A negative rise value is logged as "--:--" and any other as the number followed by "s".
        // The moon age is expected as the sixth line logged.
        assertTrue(logged.toString(), logged.contains(Double.parseDouble(moon[0]) < 0 ? "Moon Rise: --:--" : "Moon Rise: " + Double.parseDouble(moon[0]) + "s"));
        assertTrue(logged.toString(), logged.get(5).startsWith("Moon Age: " + Double.parseDouble(zodiac[0])));
    }
}
