/*
 * Formats the current device time with the default locale, either as a day/month/year date or as a
 * 12-hour hour:minute string with a day-period marker.
 */
package app.utils.datetime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MyDateTimeUtils
{
	/**
	 * @return String  dd/MM/yyyy -> 28/11/2018
	 * */
	static public String layNgay()
	{
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		String strDate = simpleDateFormat.format(calendar.getTime());
		return strDate;
	}
	
	/**
	 * @return String  hh:mm a -> 04:59 PM */
	static public String layGioPhut()
	{
		Calendar calendar = Calendar.getInstance();
		// "hh" pads hours to two digits, and the text for the "a" marker follows the default
		// locale, so it may not read AM or PM.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
		String strDate = simpleDateFormat.format(calendar.getTime());
		return strDate;
	}
}
