package app.utils.datetime;

public class TimeZoneUtils
{
	/**
	 * Hours east of UTC at this longitude: 15 degrees an hour, rounded to the nearest hour.
	 */
	public static double getUTC_TimeOffsetFromLatLong(double lattitude, double longitude)
	{
		return Math.round(longitude / 15.0);
	}
}
