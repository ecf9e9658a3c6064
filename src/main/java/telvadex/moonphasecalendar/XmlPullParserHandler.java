package telvadex.moonphasecalendar;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class XmlPullParserHandler
{
	/**
	 * Returns the text of every element named tag, in document order, joined by ";;;;"; "" when
	 * there is none. A parse error ends the walk and keeps what was read before it.
	 */
	public String parse(InputStream is, String tag)
	{
		StringBuilder texts = new StringBuilder();
		boolean first = true;
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG && parser.getName().equals(tag))
				{
					if (!first)
						texts.append(";;;;");
					first = false;
					texts.append(parser.nextText());
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return texts.toString();
	}
}
