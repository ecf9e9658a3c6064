/*
 * Application class that creates a Google Analytics tracker and a Firebase Analytics instance at
 * startup and keeps them in statics. sendAnalytics reports each event to both, so it can only be
 * called after onCreate has run.
 */
package telvadex.moonphasecalendar;

import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AppController extends Application {

    public static final String TAG = "AppController";
    private static AppController mInstance;
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Sets the tracker's screen name to code and sends an event with category ui, action message
     * and label settings. It then logs a Firebase event named code, with message stored under
     * action.
     */
    public static void sendAnalytics(String code, String message)
    {
        tracker.setScreenName(code);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui")
                .setAction(message)
                .setLabel("settings")
                .build());

        Bundle bundle = new Bundle();
        bundle.putString("action", message);
        mFirebaseAnalytics.logEvent(code, bundle);
    }
    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("UA-XXXXXXXX-X"); // Replace with actual tracker/property Id
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        // With automatic activity tracking off, screens are reported only through sendAnalytics.
        tracker.enableAutoActivityTracking(false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }


    public static String AD_UNIT_ID_PHONE = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
}
