/*
 * Converts Fahrenheit to Celsius, truncating toward zero: 50 gives 10, and 0 gives -17.
 */
package app.weather;

public class WeatherUtils
{
    public static int getDoCTuDoF(int f)
    {
        return (int) ((f - 32) / 1.8);
    }
}
