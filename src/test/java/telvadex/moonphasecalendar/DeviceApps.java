/*
 * Registers a ResolveInfo with Robolectric's package manager for a given intent, so that the app's
 * query or start for that intent finds an activity named pkg + ".Main" in the given package.
 */
package telvadex.moonphasecalendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/** Other apps on the device, so that the app's intents resolve. */
class DeviceApps {
    static void add(Application app, Intent handled, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(handled, info);
    }

    static void mail(Application app) {
        add(app, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), "org.example.mail");
    }
}
