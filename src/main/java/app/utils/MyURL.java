/*
 * Holds three category feed URLs as public mutable statics. getIdURL maps an exact match back to
 * 0, 1 or 2, and any other string to -1.
 */
package app.utils;

public class MyURL
{
	public static String URL_KimDung = "http://clip.audio-host.example/api/audio?catid=8&android=1";
	public static String URL_COLONG = "http://clip.audio-host.example/api/audio?catid=11&android=1";
	public static String URL_TACGIAKHAC = "http://clip.audio-host.example/api/audio?catid=14&android=1";
	
	
	public static int getIdURL(String url)
	{
		// compareTo returns 0 only for identical text, so a trailing space or different query
		// order gives -1.
		if (url.compareTo(URL_KimDung) == 0)
		{
			return 0;
		}
		else if(url.compareTo(URL_COLONG) == 0)
		{
			return 1;
		}
		else if (url.compareTo(URL_TACGIAKHAC) == 0)
		{
			return 2;
		}
		else
		{
			return -1;
		}
	}
}
