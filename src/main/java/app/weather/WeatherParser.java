/*
 * Shows the weather for the selected date in an activity's weather views. The date is matched
 * against MyGlobal.arrKhuonDateTime7Ngay, and the matching index then reads MyGlobal.arrWeather,
 * so the two lists must stay in the same order. Temperatures come from the day object.
 * Description, icon, humidity, pressure, visibility and wind come from that day's first hourly
 * entry. A date outside the list shows dashes, and a JSON error shows a toast.
 */
package app.weather;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.model.MyGlobal;

import telvadex.moonphasecalendar.R;

import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherParser
{
    /**
     * Returns the first index whose entry's sokhopNgay accepts MyGlobal.selectedDate, or -1 when
     * none does, which includes an empty list.
     */
    static int getIndexNgayGanTheoSelectedDate()
    {
        for (int i = 0; i < MyGlobal.arrKhuonDateTime7Ngay.size(); i++)
            if (MyGlobal.arrKhuonDateTime7Ngay.get(i).sokhopNgay(MyGlobal.selectedDate))
                return i;
        return -1;
    }
    public static void HienThiThoiTietTheoSelectedDate(Activity thisActivity)
    {
        try
        {
            int dayIndex = getIndexNgayGanTheoSelectedDate();

            TextView weather_maxtemp = (TextView) thisActivity.findViewById(R.id.weather_maxtemp);
            TextView weather_mintemp = (TextView) thisActivity.findViewById(R.id.weather_mintemp);
            TextView weather_humidity = (TextView) thisActivity.findViewById(R.id.weather_humidity);
            TextView weather_pressure = (TextView) thisActivity.findViewById(R.id.weather_pressure);
            TextView weather_visible = (TextView) thisActivity.findViewById(R.id.weather_visible);
            ImageView weather_img = (ImageView) thisActivity.findViewById(R.id.weather_img);
            TextView weather_wind = (TextView) thisActivity.findViewById(R.id.weather_wind);
            TextView weather_txt_description = (TextView) thisActivity.findViewById(R.id.weather_txt_description);

            // Returning here keeps arrWeather from being read at -1. The icon and description are
            // cleared so the previous date's values do not linger.
            if (dayIndex == -1)
            {
                weather_maxtemp.setText("----");
                weather_mintemp.setText("----");
                weather_humidity.setText("----");
                weather_pressure.setText("----");
                weather_visible.setText("----");
                weather_wind.setText("----");
                weather_img.setImageBitmap(null);
                weather_txt_description.setText(new String());
                return;
            }
            JSONObject jsObject = MyGlobal.arrWeather.getJSONObject(dayIndex);
            String maxTemp;
            String minTemp;
            // Only Fahrenheit is read from the feed and Celsius is derived, so a maxtempF of 50
            // shows as 10ºC.
            if (MyGlobal.currentModNhietdo == MyGlobal.MOD_doF)
            {
                maxTemp = jsObject.getInt("maxtempF") + "ºF";
                minTemp = jsObject.getInt("mintempF") + "ºF";
            }
            else
            {
                maxTemp = WeatherUtils.getDoCTuDoF(jsObject.getInt("maxtempF")) + "ºC";
                minTemp = WeatherUtils.getDoCTuDoF(jsObject.getInt("mintempF")) + "ºC";
            }

            weather_maxtemp.setText(maxTemp);
            weather_mintemp.setText(minTemp);
            // Index 0 of hourly must exist. An empty array throws JSONException, and the toast
            // below appears after the temperatures are already set.
            JSONObject firstHour = jsObject.getJSONArray("hourly").getJSONObject(0);
            firstHour.getString("isdaytime").compareTo("yes");
            String weatherCode = firstHour.getString("weatherCode");
            String weatherDescription = MyGlobal.weatherStatus.get(weatherCode);
            weather_txt_description.setText(weatherDescription);
            // The icon is always the day variant, loaded by weather code from the img_thoitiet
            // assets folder.
            String imgName = weatherCode + "_day_sm.png";
            try
            {
                // Clearing first cancels any load still pending on this view, so an icon for an
                // earlier date cannot arrive after this one.
                Glide.clear(weather_img);
                Glide.with(thisActivity).load(Uri.parse("file:///android_asset/img_thoitiet/" + imgName))
                        .into(weather_img);
            }
            catch (Exception e)
            {
                // Only the icon is lost; humidity, pressure, visibility and wind are still shown.
                Log.e("WeatherParser", "Error: " + e.toString());
            }

            weather_humidity.setText(firstHour.getString("humidity") + "%");
            weather_pressure.setText(firstHour.getString("pressure") + " mb");
            weather_visible.setText(firstHour.getString("visibility") + " km");
            weather_wind.setText(firstHour.getString("windspeedKmph") + " km/h");

        }
        catch (JSONException e)
        {
            // Fields set before the failing key keep their new text, and the rest keep what they
            // showed before.
            Log.e("JSONException", "Error: " + e.toString());
            Toast.makeText(thisActivity, "Weather information is unavailable at the moment", Toast.LENGTH_SHORT).show();
        }
    }
}
