/*
 * A mutable, serializable snapshot of broken-down date and time fields, filled from
 * java.util.Calendar in the default time zone, with month zero-based as Calendar uses it. Day
 * stepping turns the fields back into a Calendar through getCalendarFromModel, lets Calendar do
 * the arithmetic and copies the results back with update, so month and year rollovers come from
 * Calendar. Static helpers format fractional hours as 12-hour strings and shift such strings by
 * two hours.
 */
package app.utils.datetime;

import java.io.Serializable;
import java.util.Calendar;
import java.util.StringTokenizer;

public class DateTimeModel implements Serializable
{

    public int year;
    public int month;
    public int dayOfMonth;
    /**
     * Only the MOD_laytheongaytrongnam mode reads this field back when building a Calendar.
     */
    public int dayOfYear;
    public int hour;
    public int minute;
    public int second;
    /**
     * Set by the factories and copied by update, but getCalendarFromModel rebuilds time from the
     * separate fields and never reads it.
     */
    public long timeInMillis;

    /**
     * Mode selectors for getCalendarFromModel.
     */
    final int MOD_du = 1;
    final int MOD_laytheongaytrongnam = 2;

    /**
     * Fractional hours with seconds ignored, e.g. 17:18 gives 17 + 18/60 = 17.3.
     */
    public double getGioDouble() {
        return (hour / 1.0) + (minute / 60.0);
    }

    public static DateTimeModel getDateTimeModelFromMillis(long millis)
    {
        DateTimeModel res = new DateTimeModel();
        res.timeInMillis = millis;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        res.year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), the same range getStringMonthFromInteger
        // expects.
        res.month = cal.get(Calendar.MONTH);
        res.dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        res.hour = cal.get(Calendar.HOUR_OF_DAY);
        res.minute = cal.get(Calendar.MINUTE);
        res.second = cal.get(Calendar.SECOND);
        res.dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        return res;
    }

    public static DateTimeModel getDateTimeModelFromCalendar(Calendar cal)
    {
        DateTimeModel res = new DateTimeModel();
        res.timeInMillis = cal.getTimeInMillis();
        res.year = cal.get(Calendar.YEAR);
        res.month = cal.get(Calendar.MONTH);
        res.dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        res.hour = cal.get(Calendar.HOUR_OF_DAY);
        res.minute = cal.get(Calendar.MINUTE);
        res.second = cal.get(Calendar.SECOND);
        res.dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        return res;
    }

    public long getDateTimeAsSeconds()
    {
        // Seconds since the epoch. The millisecond field is left from the current instant by set,
        // and the division by 1000 drops it.
        return getCalendarFromModel(MOD_du).getTimeInMillis()/1000;
    }

    Calendar getCalendarFromModel(int mod)
    {
        // Starts from the current instant in the default zone. An unknown mode returns that
        // current time unchanged.
        Calendar cal = Calendar.getInstance();
        switch (mod)
        {
            case MOD_du:
                cal.set(year, month, dayOfMonth, hour, minute, second);
                break;
            case MOD_laytheongaytrongnam:
                // DAY_OF_YEAR is set after month and day, so Calendar resolves the date from YEAR
                // plus DAY_OF_YEAR. For example, year 2019 with dayOfYear 365 gives 31 December
                // whatever month and dayOfMonth hold.
                cal.set(year, month, dayOfMonth, hour, minute, second);
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
                break;
        }
        return cal;
    }

    public static String getStringMonthFromInteger(int monthOfYear)
    {
        // A value outside 0 to 11 returns an empty string.
        String res = new String();
        switch (monthOfYear)
        {
            case 0: res = "Jan"; break;
            case 1: res = "Feb"; break;
            case 2: res = "Mar"; break;
            case 3: res = "Apr"; break;
            case 4: res = "May"; break;
            case 5: res = "Jun"; break;
            case 6: res = "Jul"; break;
            case 7: res = "Aug"; break;
            case 8: res = "Sep"; break;
            case 9: res = "Oct"; break;
            case 10: res = "Nov"; break;
            case 11: res = "Dec"; break;
        }
        return res;
    }

    /**
     * Steps forward one calendar day and keeps the time of day, e.g. 31 December becomes 1 January
     * of the next year.
     */
    public void tangNgay()
    {
        Calendar cal = getCalendarFromModel(MOD_du);
        cal.add(Calendar.DATE, 1);
        DateTimeModel res = getDateTimeModelFromCalendar(cal);
        update(res);
    }

    /**
     * Unlike giamNgay, the argument is left unchanged and a new model is returned.
     */
    public static DateTimeModel getNgayGiam1(DateTimeModel dt)
    {
        Calendar cal = Calendar.getInstance();
        cal.set(dt.year, dt.month, dt.dayOfMonth, dt.hour, dt.minute, dt.second);
        cal.add(Calendar.DATE, -1);
        DateTimeModel dtK = new DateTimeModel();
        dtK.update(getDateTimeModelFromCalendar(cal));
        return dtK;
    }

    public static DateTimeModel getNgayTang1(DateTimeModel dt)
    {
        Calendar cal = Calendar.getInstance();
        cal.set(dt.year, dt.month, dt.dayOfMonth, dt.hour, dt.minute, dt.second);
        cal.add(Calendar.DATE, 1);
        DateTimeModel dtK = new DateTimeModel();
        dtK.update(getDateTimeModelFromCalendar(cal));
        return dtK;
    }

    public void giamNgay()
    {
        Calendar cal = getCalendarFromModel(MOD_du);
        cal.add(Calendar.DATE, -1);
        DateTimeModel res = getDateTimeModelFromCalendar(cal);
        update(res);
    }

    /**
     * Copies every field as is, with no validation.
     */
    public void update(DateTimeModel other)
    {
        this.year = other.year;
        this.month = other.month;
        this.dayOfMonth = other.dayOfMonth;
        this.dayOfYear = other.dayOfYear;
        this.hour = other.hour;
        this.minute = other.minute;
        this.second = other.second;
        this.timeInMillis = other.timeInMillis;
    }

    /**
     * Steps back by day of year and resets the time to midnight. At day 1 it moves to the last day
     * of the previous year, e.g. day 1 of 2021 becomes 2020 with dayOfYear 366. The month and
     * dayOfMonth written in that branch are then superseded, because the rebuild below resolves
     * the date from year and dayOfYear.
     */
    public void giamNgay_store()
    {
        if (dayOfYear > 1)
        {
            dayOfYear -= 1;
        }
        else
        {
            year -= 1;
            if (isNamNhuan())
            {
                dayOfYear = 366;
            }
            else
            {
                dayOfYear = 365;
            }
            dayOfMonth = 31;
            month = 12;
        }
        hour = 0;
        minute = 0;
        second = 0;
        DateTimeModel res = getDateTimeModelFromCalendar(getCalendarFromModel(MOD_laytheongaytrongnam));
        update(res);
    }

    public boolean isNamNhuan()
    {
        // Only the last two digits are tested for divisibility by 4, e.g. 2024 gives "24" and
        // true. A one-digit year has no second-to-last character and throws
        // ArrayIndexOutOfBoundsException.
        char[] arr = (year+"").toCharArray();
        String last2 = new String();
        last2 += (arr[arr.length - 2] + "");
        last2 += (arr[arr.length - 1] + "");

        return (Integer.parseInt(last2) % 4 == 0);
    }

    /**
     * true if both models fall on the same calendar day
     * */
    public boolean sokhopNgay(DateTimeModel dt)
    {
        return (year == dt.year && month == dt.month && dayOfMonth == dt.dayOfMonth);
    }
    /**
     * param 17.3
     * @return "5:18 PM" o dinh dang AM or PM
     * */
    public static String getTimeString(double t)
    {
        String f = new String();
        String res = new String();
        String ampm = new String();
        int h;
        // Truncation keeps the hour part. Hour 0 stays "0" with AM, e.g. 0.5 gives "0:30 AM".
        h = (int) t;
        if (h == 12)
        {
            res += h;
            ampm = "PM";
        }
        else if (h > 12)
        {
            // 12 is subtracted before truncating, e.g. 17.3 - 12 = 5.3 gives 5.
            res += (int) (t - 12);// bot 12 vi tinh gio theo he 24
            ampm = "PM";
        }
        else
        {
            res += h;
            ampm = "AM";
        }
        // Minutes under 10 get a leading zero, e.g. 9.05 gives m = 3 and "9:03 AM".
        int m = (int) Math.round((t - h) * 60);// lay phan thap phan
        if (m >= 10)
        {
            f += m;
        }
        else
        {
            f += 0; f += m;
        }
        return res + ":" + f+" "+ampm;
    }
    /**
     * cong 2 gio vao chuoi gio dang '6:5 PM' (6 gio 5 phut)
     * tra ve chuoi goc neu khong doc duoc
     * */
    public static String cong2hourVaoTimeString(String gio)
    {
        String f = new String();
        StringTokenizer stl = new StringTokenizer(gio,":");
        try
        {
            int h = Integer.parseInt(stl.nextToken());
            String _m_ampm = stl.nextToken();

            // The default whitespace delimiters split "5 PM" into the minute text and the marker.
            stl = new StringTokenizer(_m_ampm);
            String m = stl.nextToken();
            String ampm = stl.nextToken();


            if (h < 10 || h == 12)
            {
                // The marker is kept here, e.g. 9 becomes 11 and 12 becomes 2.
                h = h % 12 + 2;
            }
            else
            {
                // Hours 10 and 11 cross the noon or midnight boundary, so the marker flips, e.g.
                // "11:30 PM" becomes "1:30 AM"; "12:30 PM" becomes "2:30 PM".
                if (ampm.compareTo("AM") == 0)
                {
                    ampm = "PM";
                }
                else ampm = "AM";
                // For example, 10 gives (11 % 12) + 1 = 12, and 11 gives 0 + 1 = 1.
                h = (h + 1) % 12 + 1;
            }
            f = h+":"+m+" "+ampm;
            return f;
        }
        catch (Exception e)
        {
            // Any failure, such as a non-numeric hour or a missing token, returns the input
            // unchanged.
            return gio;
        }


    }
}
