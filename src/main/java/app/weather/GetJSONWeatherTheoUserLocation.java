/*
 * The network read and the parsing run in doInBackground. onPostExecute runs on the main thread,
 * so the shared MyGlobal.arrWeather is only written there, and the redraw callback is called even
 * after a failed fetch.
 */
package app.weather;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import app.model.MyGlobal;

import telvadex.moonphasecalendar.Hunting;
import telvadex.moonphasecalendar.Planting;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the 7-day feed for MyGlobal.userChoosedLocation into MyGlobal.arrWeather, then redraws
 * the weather of a Hunting or Planting caller; a failed fetch leaves arrWeather as it was.
 */
public class GetJSONWeatherTheoUserLocation extends AsyncTask<Void, Void, JSONArray>
{
	Activity activity;

	public GetJSONWeatherTheoUserLocation(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	protected JSONArray doInBackground(Void... params)
	{
		// The {id} placeholder of MyGlobal.URL_weather_khuon becomes "lat,long", e.g.
		// "21.0285,105.8542".
		String id = MyGlobal.userChoosedLocation.lattitude + "," + MyGlobal.userChoosedLocation.longitude;
		try (InputStream in = new URL(MyGlobal.URL_weather_khuon.replace("{id}", id)).openStream())
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			// Any failure, from the network read to a missing data or weather key, lands in the
			// catch block and yields null.
			return new JSONObject(out.toString("UTF-8")).getJSONObject("data").getJSONArray("weather");
		}
		catch (Exception e)
		{
			Log.e("Weather", "Error: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONArray weather)
	{
		if (weather != null)
			MyGlobal.arrWeather = weather;
		// Activities other than Hunting and Planting get no redraw call.
		if (activity instanceof Hunting)
			((Hunting) activity).parseWeatherDataLenGiaodien();
		else if (activity instanceof Planting)
			((Planting) activity).parseWeatherDataLenGiaodien();
	}
}
