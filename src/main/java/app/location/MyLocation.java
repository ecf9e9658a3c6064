/*
 * Registers one listener on each enabled GPS or network provider and arms a timeout on the main
 * looper. Whichever comes first, a location update or the timeout, goes through deliver, which
 * removes both and calls the callback. The delivered flag then drops every later call. When no
 * provider could be asked, the last known location is delivered at once. Because the flag is never
 * reset, each instance delivers once, and a new lookup needs a new instance.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the enabled providers for one fix and hands it to LocationResult once. If none arrives within
 * TIMEOUT_MS, the newest last known location is handed on instead, or null when there is none.
 */
public class MyLocation
{
	static final long TIMEOUT_MS = 20000;

	public static abstract class LocationResult
	{
		public abstract void gotLocation(Location location);
	}

	LocationManager lm;
	LocationResult locationResult;
	boolean delivered;
	final Handler handler = new Handler(Looper.getMainLooper());

	final LocationListener listener = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			deliver(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {}

		public void onProviderEnabled(String provider) {}

		public void onProviderDisabled(String provider) {}
	};

	final Runnable timeout = new Runnable()
	{
		public void run()
		{
			deliver(getLastKnown());
		}
	};

	public boolean getLocation(Context context, LocationResult result)
	{
		locationResult = result;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean requested = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
		{
			try
			{
				if (lm.isProviderEnabled(provider))
				{
					// A minimum time and distance of 0 ask for the first update as soon as
					// possible. Updates arrive on the main looper, the same thread that runs the
					// timeout.
					lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
					requested = true;
				}
			}
			catch (SecurityException | IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
		// Covers disabled providers and a missing permission. The callback still runs, before
		// getLocation returns false.
		if (!requested)
		{
			deliver(getLastKnown());
			return false;
		}
		handler.postDelayed(timeout, TIMEOUT_MS);
		return true;
	}

	Location getLastKnown()
	{
		Location best = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
		{
			try
			{
				Location l = lm.getLastKnownLocation(provider);
				// Keeps the newer reading by getTime, so a GPS reading an hour old loses to a
				// network reading a minute old.
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
			catch (SecurityException | IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
		return best;
	}

	synchronized void deliver(Location location)
	{
		if (delivered)
			return;
		delivered = true;
		// Removing the timeout and the listener stops the other source from reaching the callback
		// a second time.
		handler.removeCallbacks(timeout);
		lm.removeUpdates(listener);
		locationResult.gotLocation(location);
	}
}
