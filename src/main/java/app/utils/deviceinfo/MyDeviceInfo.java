/*
 * Static helpers that build a feedback text from the installed app version and the device build,
 * and that ask the system whether GPS hardware exists and whether either the GPS or the network
 * location provider is on.
 */
package app.utils.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

public class MyDeviceInfo
{
	/**
	 * Device and app details for a feedback mail, one "name: value" a line.
	 */
	public static String getAllDeviceInfo(Context context)
	{
		// If the package lookup fails, the version stays empty and the text still lists the device
		// and the Android release.
		String version = "";
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return "\n\n-----\nApp version: " + version
				+ "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
				+ "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
	}

	public static boolean deviceHasGPSHardware(Context context)
	{
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
	}

	public static boolean isLocationEnabled(Context context)
	{
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
