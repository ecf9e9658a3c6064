/*
 * Computes moon and sun data for the current moment and the user's chosen location, and onCreate
 * writes it to the log: phase name, moon and sun rise and set, moon age, zodiac sign, and the
 * nights until the next first quarter and full moon. Phase, age and countdowns come from the
 * elapsed fraction of a mean lunation, counted from a fixed reference time or day. Illumination
 * and the sun and moon positions come from trigonometric series in degrees, built on the shared
 * dayno day count, rev and the degree trig wrappers. Moon rise and set are found by sampling the
 * moon's altitude (MoonPos, then radtoaa) at local hours, narrowing to a one-hour bracket and
 * interpolating. Helpers return String arrays that callers parse back with Double.parseDouble, and
 * getPercentOfIllumination reads the global chosen location.
 */
package telvadex.moonphasecalendar;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import app.location.LocationModel;
import app.model.InputModel;
import app.model.MyGlobal;
import app.utils.datetime.DateTimeModel;
import app.utils.datetime.TimeZoneUtils;

/**
 * Only onCreate runs as an Activity entry point; every calculation is a static method that takes a
 * Unix time in seconds, a DateTimeModel or an InputModel.
 */
public class CongthucMoonPhase extends Activity {
    // ---------------------
    // The duration of the full moon cycle in days
    public static double MP_DAY_IN_SECONDS=24*60*60;
    /**
     * Mean lunation length in days; getPositionInCycle multiplies it by MP_DAY_IN_SECONDS, the int
     * product 24*60*60 widened to 86400.0, to get the period in seconds.
     */
    static double periodInDays = 29.53058867;

    // ---------------------
    // A reference full moon, as a Unix timestamp in seconds
    static double someFullMoonDate = 1229099820;

    // ---------------------
    // The names applied to the periods within the lunation cycle
    public static String MP_NEW_MOON_NAME = "New Moon";
    /**
     * getPhaseName returns one of these eight fields; they are public and non-final, so
     * reassigning one changes the text it reports.
     */
    public static String MP_WAXING_CRESCENT_NAME = "Waxing Crescent";
    public static String MP_FIRST_QUARTER_NAME = "First Quarter";
    public static String MP_WAXING_GIBBOUS_NAME = "Waxing Gibbous";
    public static String MP_FULL_MOON_NAME = "Full Moon";
    public static String MP_WANING_GIBBOUS_NAME = "Waning Gibbous";
    public static String MP_THIRD_QUARTER_MOON_NAME = "Last Quarter";
    public static String MP_WANING_CRESCENT_NAME = "Waning Crescent";

    double dateAsTimeStamp=1458545015;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // today carries the current instant and MyGlobal.userChoosedLocation, and the rise/set,
        // age and zodiac helpers read both from it; the phase and countdown calls below take the
        // raw Unix time in seconds instead.
        InputModel today = new InputModel();
        today.datetimeModel.update(DateTimeModel.getDateTimeModelFromMillis(System.currentTimeMillis()));
        today.locationModel.update(MyGlobal.userChoosedLocation);
        // Moon Status
        Log.d("MoonPhase", "Moon Status: " + getPhaseName(System.currentTimeMillis() / 1000.0));
        // Moon Rise/Set
        {
            // Index 0 is the rise and index 1 the set, as hours of the local day; a negative value
            // is a no-crossing code, so it is tested before display.
            String[] moonData = GetMoonRise_SetFromInputModel(today);
            double moonRise = Double.parseDouble(moonData[0]);
            double moonSet = Double.parseDouble(moonData[1]);
            if (moonRise < 0)
                Log.d("MoonPhase", "Moon Rise: --:--");
            else
                Log.d("MoonPhase", "Moon Rise: " + moonRise + "s");
            if (moonSet < 0)
                Log.d("MoonPhase", "Moon Set: --:--");
            else
                Log.d("MoonPhase", "Moon Set: " + moonSet + "s");
        }
        // Sun Rise/Set
        {
            String[] sunData = GetSunRise_SetFromInputModel(today);
            // NaN, where the sun does not rise or set, stays NaN through the wrap into one day.
            double sunRise = (Double.parseDouble(sunData[0]) + 7 + 48) % 24;
            double sunSet = (Double.parseDouble(sunData[1]) + 7 + 48) % 24;
            if (Double.isNaN(sunRise))
                Log.d("MoonPhase", "Sun Rise: --:--");
            else
                Log.d("MoonPhase", "Sun Rise: " + sunRise + "s");
            if (Double.isNaN(sunSet))
                Log.d("MoonPhase", "Sun Set: --:--");
            else
                Log.d("MoonPhase", "Sun Set: " + sunSet + "s");
        }
        // Moon Age/MoonZodiacSign
        {
            // Index 0 is the age in days as text, index 1 the sign name.
            String[] moonAge_ZodiacSign = getZodiacSignAndMoonAgeFromInputModel(today);
            double moonAge = Double.parseDouble(moonAge_ZodiacSign[0]);
            // Any age up to and including 1 takes the singular "day".
            Log.d("MoonPhase", "Moon Age: " + moonAge + ((moonAge <= 1) ? " day" : " days"));
            Log.d("MoonPhase", "Zodiac Sign: " + moonAge_ZodiacSign[1]);
        }
        // First quarter
        {
            double quarter = getDaysUntilNextFirstQuarterMoon(System.currentTimeMillis() / 1000.0);
            // The helper returns whole numbers, so exact comparison with 0 and 1 works; 0 also
            // covers roughly the half day just after the phase point.
            if (quarter == 0)
                Log.d("MoonPhase", "First Quarter: Tonight");
            else if (quarter == 1)
                Log.d("MoonPhase", "First Quarter: Tomorrow");
            else
                Log.d("MoonPhase", "First Quarter: " + quarter + " nights");
        }

        // Full Moon
        {
            double nextFullMoon = getDaysUntilNextFullMoon(System.currentTimeMillis() / 1000.0);

            if (nextFullMoon == 0)
                Log.d("MoonPhase", "Full Moon: Tonight");
            else if (nextFullMoon == 1)
                Log.d("MoonPhase", "Full Moon: Tomorrow");
            else
                Log.d("MoonPhase", "Full Moon: " + nextFullMoon + " nights");
        }
    }

    /**
     * Splits the cycle position into eight bands around the reference full moon at 0: full around
     * 0 and 1, new around 0.5, first quarter around 0.75, last quarter from 0.234 to 0.295. E.g.
     * ten days after the reference gives 10 / 29.53 ≈ 0.339, which falls in the waning crescent
     * band. The bands leave no gaps, so the initial value of phase is kept only when the position
     * is NaN.
     */
    public static String getPhaseName(double epoch) {
        String phase = MP_NEW_MOON_NAME;
        double cycle = getPositionInCycle(epoch);

        if (cycle >= 0.474 && cycle < 0.53)
            phase = MP_NEW_MOON_NAME;
        else if (cycle >= 0.530 && cycle < 0.724)
            phase = MP_WAXING_CRESCENT_NAME;
        else if (cycle >= 0.724 && cycle < 0.776)
            phase = MP_FIRST_QUARTER_NAME;
        else if (cycle >= 0.776 && cycle < 0.974)
            phase = MP_WAXING_GIBBOUS_NAME;
        else if (cycle >= 0.974 || cycle < 0.026)
            phase = MP_FULL_MOON_NAME;
        else if (cycle >= 0.026 && cycle < 0.234)
            phase = MP_WANING_GIBBOUS_NAME;
        else if (cycle >= 0.234 && cycle < 0.295)
            phase = MP_THIRD_QUARTER_MOON_NAME;
        else if (cycle >= 0.295 && cycle < 0.474)
            phase = MP_WANING_CRESCENT_NAME;

        return phase;
    }

    /**
     * Takes the model's month as zero-based and adds 1. It estimates the moon's phase angle from
     * three mean arguments and converts it to a percentage lit.
     */
    public static double getPercentOfIllumination(DateTimeModel date) {
        /* Calculation of the Phase of the Moon
        *
        * value returned is the percentage of the Moon which is
        * illuminated*/
        double y = date.year, m = date.month + 1, d = date.dayOfMonth;
        // The offset comes from MyGlobal.userChoosedLocation rather than from the date, so this
        // result depends on that global being set.
        double TZ = TimeZoneUtils.getUTC_TimeOffsetFromLatLong(MyGlobal.userChoosedLocation.lattitude, MyGlobal.userChoosedLocation.longitude);
        // The hour and the offset are each truncated to integers before subtracting, so fractional
        // hours and half-hour offsets drop out; adding 2451543.5 turns dayno's count into a Julian
        // date.
        double J = dayno(y, m, d, (int) date.getGioDouble() - (int) TZ) + 2451543.5;

        // Julian centuries from JD 2451545.0; D, MP and M are the mean elongation, the moon's mean
        // anomaly and the sun's mean anomaly in degrees, each a polynomial in T.
        double T = (J - 2451545.0) / 36525;
        double T2 = (T * T);
        double T3 = (T2 * T);
        double T4 = (T3 * T);
        double D = 297.8501921 + 445267.1114034 * T - 0.0018819 * T2 + T3 / 545868.0 - T4 / 113065000.0;

        double MP = 134.9633964 + 477198.8675055 * T + 0.0087414 * T2 + T3 / 69699.0 - T4 / 14712000.0;

        double M = 357.5291092 + 35999.0502909 * T - 0.0001536 * T2 + T3 / 24490000.0;

        // i is the phase angle: 180 minus the elongation, with periodic corrections. Near D = 180
        // it is close to 0, which gives k close to 1.
        double i = 180.0 - D - 6.289 * sind(MP) + 2.1 * sind(M);
        i = i - 1.274 * sind(2.0 * D - MP) - 0.658 * sind(2.0 * D) - 0.214 * sind(2.0 * MP) - 0.11 * sind(D);

        // k == illuminated fraction
        double k = (1.0 + cosd(rev(i))) / 2.0;

        // Math.round gives a long that is widened back to double, in the range 0 to 100; e.g. k =
        // 0.4937 gives 49.0.
        return Math.round(k * 100);
    }

    /**
     * Returns the fraction of a lunation since the reference full moon, in [0, 1). IEEEremainder
     * rounds the quotient to the nearest integer, so its remainder lies within half a period of
     * zero, and negative fractions are shifted up by 1. E.g. 20 days after the reference: 20 /
     * 29.53 ≈ 0.677 rounds to 1, the remainder is about -9.53 days, and -0.323 + 1 = 0.677.
     */
    static double getPositionInCycle(double timestamp) {
        double timeDifferenceFromSomeFullMoonDate = timestamp - someFullMoonDate;

        double periodInSeconds = periodInDays * MP_DAY_IN_SECONDS;

        double cyclePosition = Math.IEEEremainder(timeDifferenceFromSomeFullMoonDate, periodInSeconds) / periodInSeconds;


        return (cyclePosition < 0) ? 1 + cyclePosition : cyclePosition;
    }

    /**
     * Days left until position 1, the next full moon, rounded half up. E.g. position 0.9 gives 0.1
     * × 29.53 ≈ 2.95, which rounds to 3.
     */
    public static double getDaysUntilNextFullMoon(double epoch) {
        double cyclePercent = getPositionInCycle(epoch);
        double nextFullMoonDiffToNowPercent = 1 - cyclePercent;

        double daysTillNextFullMoon = nextFullMoonDiffToNowPercent * periodInDays;

        // 29.03088 is about half a day less than periodInDays, so in roughly the first half day
        // after a full moon it reports 0; e.g. position 0.01 gives about 29.24, hence 0.
        if (daysTillNextFullMoon > 29.03088)
            daysTillNextFullMoon = 0;

        // The value is non-negative here, so the int cast acts as floor, and adding one when the
        // fraction is at least 0.5 rounds half up.
        double integer = (int) daysTillNextFullMoon;
        return daysTillNextFullMoon - integer >= 0.5 ? integer + 1 : integer;
    }

    /**
     * Works like getDaysUntilNextFullMoon but aims at position 0.75, adding a whole cycle once
     * that point has passed. E.g. 0.5 gives 0.25 × 29.53 ≈ 7.38, so 7; 0.8 gives 0.95 × 29.53 ≈
     * 28.05, so 28; 0.76 gives about 29.24, so 0.
     */
    public static double getDaysUntilNextFirstQuarterMoon(double epoch) {
        double cyclePercent = getPositionInCycle(epoch);
        double nextQuarterMoonDiffToNowPercent;
        if (cyclePercent < 0.75)
            nextQuarterMoonDiffToNowPercent = 0.75 - cyclePercent;
        else
            nextQuarterMoonDiffToNowPercent = 1.75 - cyclePercent;

        double daysTillNextQuarterMoon = nextQuarterMoonDiffToNowPercent * periodInDays;
        if (daysTillNextQuarterMoon > 29.03088)
            daysTillNextQuarterMoon = 0;

        double integer = (int) daysTillNextQuarterMoon;
        return daysTillNextQuarterMoon - integer >= 0.5 ? integer + 1 : integer;
    }

    /**
     * Uses only the calendar date, not the time of day. It derives a day number, the moon's
     * fraction of its synodic cycle and an approximate ecliptic longitude, then maps the longitude
     * to a sign by fixed, uneven bounds.
     */
    public static String[] getZodiacSignAndMoonAgeFromInputModel(InputModel inputModel) {
        DateTimeModel dateTimeModel = inputModel.datetimeModel;
        double y = dateTimeModel.year, m = dateTimeModel.month + 1, d = dateTimeModel.dayOfMonth;
        // b is 1 for January and February (e.g. (12 - 2) / 10 = 1) and 0 for the other months, so
        // those two months count in the previous year; the next lines make March month 0 and
        // February month 11, which puts the leap day last in the counted year.
        double b = Math.floor((12.0 - m) / 10.0);
        y = y - b;
        m = (m + 9.0);
        m = (m >= 12.0) ? m - 12.0 : m;
        // Day count in the Julian calendar. Past 2299160 a century-based correction moves it to
        // the Gregorian calendar; e.g. y = 2024 subtracts floor(69 × 0.75) - 38 = 13 days.
        double JD = Math.floor((4712.0 + y) * 365.25) +
                Math.floor(m * 30.6 + 0.5) + d + 59.0;

        if (JD > 2299160)
            JD -= Math.floor(Math.floor((y / 100.0) + 49) * 0.75) - 38;

        // Position in the synodic cycle
        double cycle = (JD - 2451550.1) / 29.530588853;
        // Truncating integral part
        long truncateNumber = (int) cycle;
        // Only the fraction of cycles since the base day is kept; the returned age is this
        // fraction times 29.53.
        cycle = cycle - truncateNumber;

        // Anomaly: the fraction of its cycle, as a full turn in radians
        double AC = (JD - 2451562.2) / 27.55454988;
        truncateNumber = (int) AC;
        AC = (AC - truncateNumber) * pi2;

        // RC is the fraction of a 27.321582241-day cycle since its base day. Times 360 it is the
        // base of Mlong in degrees, to which three sine terms in degrees are added; their
        // arguments are in radians.
        double RC = (JD - 2451555.8) / 27.321582241;
        truncateNumber = (int) RC;
        RC = RC - truncateNumber;

        double Mlong = RC * 360 + 6.3 * Math.sin(AC) + 1.3 * Math.sin((cycle * pi2) * 2.0 - AC) + 0.7 * Math.sin((cycle * pi2) * 2.0);

        String zodiac;

        // Mlong is not reduced into 0 to 360, so values at or below 7.5, negatives included, and
        // values above 336, including any over 360, both map to Pisces. E.g. Mlong = 100 passes
        // the Gemini bound and lands on Cancer.
        if (Mlong <= 7.5) zodiac = "Pisces";
        else if (Mlong <= 31) zodiac = "Aries";
        else if (Mlong <= 58) zodiac = "Taurus";
        else if (Mlong <= 90) zodiac = "Gemini";
        else if (Mlong <= 120) zodiac = "Cancer";
        else if (Mlong <= 146.2) zodiac = "Leo";
        else if (Mlong <= 177) zodiac = "Virgo";
        else if (Mlong <= 211) zodiac = "Libra";
        else if (Mlong <= 248) zodiac = "Scorpio";
        else if (Mlong <= 280.5) zodiac = "Sagittarius";
        else if (Mlong <= 312) zodiac = "Capricorn";
        else if (Mlong <= 336) zodiac = "Aquarius";
        else zodiac = "Pisces";

        // The age goes out as text through String.valueOf, and onCreate parses it back.
        return new String[]{String.valueOf(29.53 * cycle), zodiac};
    }

    /**
     * Turns cycle fractions into radians for Math.sin.
     */
    private static final double pi2 = Math.PI * 2;

    private static final double pi = Math.PI;

    // -------------------------------------------------------------------------------------------

    // ---------------------
    // Gets the Sun Rise/Set Time in GMT
    public static String[] GetSunRise_SetFromInputModel(InputModel inputModel) {
        DateTimeModel dateTimeModel = inputModel.datetimeModel;
        double year = dateTimeModel.year, month = dateTimeModel.month + 1, day = dateTimeModel.dayOfMonth;
        LocationModel locationModel = inputModel.locationModel;
        double lat = locationModel.lattitude, lon = locationModel.longitude;

        // h is the UT hour of local mean noon at this longitude, e.g. lon = 105 gives 12 - 7 = 5.
        // The sun's position is taken once, at that moment, for both the rise and the set.
        final double h = 12 - (lon / 15);

        // d is the day count at that noon; the obliquity and the orbital elements below are linear
        // in it.
        final double d = dayno(year, month, day, h);
        final double oblecl = 23.4393 - 3.563E-7 * d;

        // Sun's mean anomaly and orbit eccentricity
        final double M = 356.047 + 0.9856002585 * d;
        final double e = 0.016709 - 1.151E-9 * d;

        // One-step approximation of the eccentric anomaly in degrees, where RAD converts the e·sin
        // M term from radians. x and y are then the sun's position in its orbital plane, in units
        // of the semi-major axis.
        final double E = M + RAD * e * sind(M) * (1.0 + e * cosd(M));
        final double x = cosd(E) - e;
        final double y = Math.sqrt(1.0 - e * e) * sind(E);

        // v is the true anomaly; adding the longitude of perihelion, which grows slowly with d,
        // gives the sun's ecliptic longitude lon2.
        final double v = atan2d(y, x);
        final double lon2 = 4.70935E-5 * d + 282.9404 + v;

        // Compute sun's RA and Dec

        final double xequat = cosd(lon2);
        // The ecliptic direction is rotated by the obliquity into equatorial coordinates. atan2d
        // does not normalize its result, hence the loops that bring RA into 0 to 360.
        final double yequat = sind(lon2) * cosd(oblecl);
        double RA = atan2d(yequat, xequat);
        final double decl = asind(sind(oblecl) * sind(lon2));

        while (RA < 0)
            RA += 360;
        while (RA > 360)
            RA -= 360;


        // Compute sun's rise/set times
        // Meridian passage, then the hour angle at which the sun reaches -0.833 degrees altitude
        double Tmer = h + RA / 15.0 - local_sidereal(year, month, day, h, lon);

        // HA is half the time, in hours, that the sun spends above -0.833 degrees. When the acosd
        // argument falls outside [-1, 1], the sun never crosses that altitude that day, acosd
        // gives NaN, and both returned times become NaN.
        double HA = rev(acosd((sind(-0.833) - sind(lat) * sind(decl)) / (cosd(lat) * cosd(decl)))) / 15.0;

        // Only Tmer is wrapped into 0 to 24. HA is at most 12 and is applied afterwards, so the
        // rise can be negative and the set can exceed 24, which is why onCreate wraps them again.
        while (Tmer < 0)
            Tmer += 24;
        while (Tmer > 24)
            Tmer -= 24;


        return new String[]{String.valueOf(Tmer - HA), String.valueOf(Tmer + HA)};
    }

    // ---------------------
    // Gets the moon Rise/Set Time in local hours; -1 means always down, -2 always up
    public static String[] GetMoonRise_SetFromInputModel(InputModel imodel) {
        DateTimeModel datetimeModel = imodel.datetimeModel;
        double y = datetimeModel.year, m = datetimeModel.month + 1, d = datetimeModel.dayOfMonth;
        LocationModel lmodel = imodel.locationModel;
        double lat = lmodel.lattitude, lon = lmodel.longitude;
        // TZ links the local hour indices below to the UT hours that MoonPos and radtoaa take:
        // each sample at local hour k is computed for k - TZ.
        double TZ = TimeZoneUtils.getUTC_TimeOffsetFromLatLong(lat, lon);

        String[] val;

        int hr, t, n;
        double time;
        // alt[k] caches the moon's altitude at local hour k as text, and ums[k] marks it as
        // computed, so no whole hour is evaluated twice across the rise and set searches. The
        // initial "1" entries are never read before they are filled.
        String[] alt = new String[25];

        for (t = 0; t <= 24; t++) {
            alt[t] = "1";
        }

        double n1, n2;
        String[] p;

        boolean[] ums = new boolean[25];
        for (t = 0; t <= 24; t++) {
            ums[t] = false;
        }


        time = 0.0 - TZ;
        p = MoonPos(y, m, d, time);
        n1 = Double.parseDouble(p[0]);
        n2 = Double.parseDouble(p[1]);
        alt[0] = radtoaa(n1, n2, y, m, d, time, lat, lon)[0];
        ums[0] = true;


        // The default result rests only on the altitude at local midnight, and it is kept for
        // whichever of the rise or the set finds no crossing.
        if (Double.parseDouble(alt[0]) > 0.0)
            val = new String[]{"-2", "-2"}; // always UP
        else
            val = new String[]{"-1", "-1"}; // always Down

        time = 24.0 - TZ;
        p = MoonPos(y, m, d, time);
        n1 = Double.parseDouble(p[0]);
        n2 = Double.parseDouble(p[1]);
        alt[24] = radtoaa(n1, n2, y, m, d, time, lat, lon)[0];
        ums[24] = true;

        // n == 0 looks for the rise, n == 1 for the set
        for (n = 0; n < 2; ++n) {
            // The window starts as the whole day, with i2 the lower and i1 the upper hour; found
            // records whether the current window is known to contain the crossing.
            int ii, jj, i1, found, i2;
            double m1, m2;
            i1 = 24;
            i2 = 0;
            found = 0;
            // Bisect the hour range while it still brackets the crossing
            while (Math.ceil((i1 - i2) / 2.0) > 1) {
                // Midpoint hour, rounded; e.g. a 0–24 window gives hr = 12. The lower half is
                // tested first, then the upper. If neither half holds a sign change, for example
                // when the moon both rises and sets that day, the loop breaks and the current
                // window is scanned hour by hour. The loop also ends once the window is 2 hours or
                // less.
                hr = i2 + (int) Math.round((i1 - i2) / 2.0);
                if (!ums[hr]) {
                    p = MoonPos(y, m, d, hr - TZ);
                    n1 = Double.parseDouble(p[0]);
                    n2 = Double.parseDouble(p[1]);
                    alt[hr] = radtoaa(n1, n2, y, m, d, hr - TZ, lat, lon)[0];
                    ums[hr] = true;
                }
                // For the rise the altitude must go from at or below zero to at or above zero; for
                // the set it goes the other way.
                if ((n == 0 && Double.parseDouble(alt[i2]) <= 0 && Double.parseDouble(alt[hr]) >= 0) || (n == 1 && Double.parseDouble(alt[i2]) >= 0 && Double.parseDouble(alt[hr]) <= 0)) {
                    found = 1;
                    i1 = hr;
                } else {
                    if ((n == 0 && Double.parseDouble(alt[hr]) <= 0 && Double.parseDouble(alt[i1]) >= 0) || (n == 1 && Double.parseDouble(alt[hr]) >= 0 && Double.parseDouble(alt[i1]) <= 0)) {
                        found = 1;
                        i2 = hr;
                    } else {
                        break;
                    }
                }
            }
            // Scan hour by hour what is left
            if ((i1 - i2) > 1) {
                // Runs when the window is still wider than one hour, either after narrowing to two
                // hours or after a break, possibly over the whole day. It stops at the first
                // one-hour step with a sign change; found is cleared after each step without one,
                // so it ends at 0 when no step has one.
                for (ii = i2; ii < i1; ++ii) {
                    jj = ii + 1;

                    if (!ums[jj]) {
                        p = MoonPos(y, m, d, jj - TZ);
                        n1 = Double.parseDouble(p[0]);
                        n2 = Double.parseDouble(p[1]);
                        alt[jj] = radtoaa(n1, n2, y, m, d, jj - TZ, lat, lon)[0];
                        ums[jj] = true;
                    }
                    if ((n == 0 && Double.parseDouble(alt[ii]) <= 0 && Double.parseDouble(alt[jj]) >= 0) || (n == 1 && Double.parseDouble(alt[ii]) >= 0 && Double.parseDouble(alt[jj]) <= 0)) {
                        found = 1;
                        i2 = ii;
                        i1 = jj;
                        break;
                    }
                    found = 0;
                }
            }

            // With a one-hour bracket i2–i1, the altitude half an hour in replaces whichever
            // endpoint lies on the same side of zero, which halves the bracket before
            // interpolating.
            if (found != 0) {

                m1 = Double.parseDouble(alt[i2]);
                m2 = Double.parseDouble(alt[i1]);

                double tempS;
                double temp;
                double tempE;
                tempS = i2 + .5;
                temp = i2;
                tempE = i1;
                time = tempS - TZ;
                p = MoonPos(y, m, d, time);
                n1 = Double.parseDouble(p[0]);
                n2 = Double.parseDouble(p[1]);
                double altHalf = Double.parseDouble(radtoaa(n1, n2, y, m, d, time, lat, lon)[0]);

                if (n == 0 && altHalf <= 0) {
                    m1 = altHalf;
                    temp = tempS;
                }
                if (n == 0 && altHalf > 0) {
                    m2 = altHalf;
                    tempE = tempS;
                }
                if (n == 1 && altHalf <= 0) {
                    m2 = altHalf;
                    tempE = tempS;
                }
                if (n == 1 && altHalf > 0) {
                    m1 = altHalf;
                    temp = tempS;
                }

                // Linear interpolation of the zero crossing
                val[n] = String.valueOf(temp + ((tempE - temp) * Math.abs(m1)) / (Math.abs(m1) + Math.abs(m2)));
            }
        }

        // The rise and set are searched separately, so one can be a time while the other is still
        // the code from midnight.
        return val;
    }

    /**
     * Counts days, with the hour as a fraction, from 1999 December 31 at 0h UT; e.g. 2000-01-01 at
     * h = 0 gives 734000 - 3500 + 30 + 1 - 730530 = 1.0. The month is one-based here, so callers
     * add 1 to the model's month first.
     */
    static double dayno(double y, double mo, double d, double h) {
        /* Finds no of days since epoch  (nearly !) */
        return (367.0 * y - Math.floor((y + Math.floor((mo + 9.0) / 12.0)) * 7.0 / 4.0) + Math.floor((mo * 275.0 / 9.0)) + d - 730530.0 + h / 24.0);
    }

    /**
     * The sum is in degrees and lon is added to it, so east longitudes are positive; rev then
     * division by 15 give hours in [0, 24).
     */
    static double local_sidereal(double y, double mo, double d, double h, double lon) {
        // Computes local sidereal time
        return rev((dayno(y, mo, d, h)) * .985647352 + 98.98180000 + h * 15.0 + lon) / 15.0;
    }

    /**
     * Reduces an angle into [0, 360) with floor, so negatives wrap too: -30 gives 330 and 725
     * gives 5.
     */
    static double rev(double x) {
        return (x - Math.floor(x / 360.0) * 360.0);
    }

    /**
     * sind, cosd and tand take degrees and convert them to radians for Math.
     */
    static double sind(double x) {
        return (Math.sin((x * pi) / 180.0));
    }

    static double cosd(double x) {
        return (Math.cos((x * pi) / 180.0));
    }

    static double tand(double x) {
        return (Math.tan((x * pi) / 180.0));
    }

    /**
     * asind and acosd return degrees; like Math.asin and Math.acos they give NaN outside [-1, 1],
     * which is how GetSunRise_SetFromInputModel marks a day with no rise or set.
     */
    static double asind(double x) {
        return (RAD * Math.asin(x));
    }

    static double acosd(double x) {
        return (RAD * Math.acos(x));
    }

    /**
     * Degree arctangent of y/x, with a quadrant fix only when x < 0, where 180 is subtracted.
     * Results therefore span about -270 to 90 rather than ±180, and callers reduce them with rev
     * or loops. When x is 0, y/x is an infinity and atan gives ±90; when both are 0 the result is
     * NaN.
     */
    static double atan2d(double y, double x) {
        return RAD * Math.atan(y / x) - (x < 0 ? 180.0 : 0);
    }

    /**
     * Computes the moon's right ascension in hours, its declination in degrees and a rounded
     * distance value for a UT date and hour. It sums 60 periodic terms for longitude and distance
     * and 60 for latitude, then converts from ecliptic to equatorial coordinates. The callers here
     * read only the first two elements.
     */
    static String[] MoonPos(double year, double month, double day, double h) {
        // Periodic terms for longitude and distance: multipliers of D, M, M', F and coefficients
        int[] lonM = new int[]{0, 0, 0, 0, 1, 0, 0, -1, 0, -1, 1, 0, 1, 0, 0, 0, 0, 0, 0,
                1, 1, 0, 1, -1, 0, 0, 0, 1, 0, -1, 0, -2, 1, 2, -2, 0, 0, -1, 0, 0, 1, -1,
                2, 2, 1, -1, 0, 0, -1, 0, 1, 0, 1, 0, 0, -1, 2, 1, 0, 0};

        int[] lonCoef = new int[]
                {
                        6288774, 1274027, 658314, 213618, -185116, -114332, 58793, 57066, 53322, 45758,
                        -40923, -34720, -30383, 15327, -12528, 10980, 10675, 10034, 8548, -7888,
                        -6766, -5163, 4987, 4036, 3994, 3861, 3665, -2689, -2602, 2390, -2348, 2236,
                        -2120, -2069, 2048, -1773, -1595, 1215, -1110, -892, -810, 759, -713, -700,
                        691, 596, 549, 537, 520, -487, -399, -381, 351, -340, 330, 327, -323, 299,
                        294, 0};

        int[] lonD = new int[]
                {
                        0, 2, 2, 0, 0, 0, 2, 2, 2, 2, 0, 1, 0, 2, 0, 0, 4, 0, 4, 2, 2, 1, 1, 2, 2, 4, 2,
                        0, 2, 2, 1, 2, 0, 0, 2, 2, 2, 4, 0, 3, 2, 4, 0, 2, 2, 2, 4, 0, 4, 1, 2, 0, 1,
                        3, 4, 2, 0, 1, 2, 2
                };


        int[] lonMP = new int[]
                {
                        1, -1, 0, 2, 0, 0, -2, -1, 1, 0, -1, 0, 1, 0, 1, 1, -1, 3, -2, -1, 0, -1, 0, 1, 2,
                        0, -3, -2, -1, -2, 1, 0, 2, 0, -1, 1, 0, -1, 2, -1, 1, -2, -1, -1, -2, 0, 1, 4, 0,
                        -2, 0, 2, 1, -2, -3, 2, 1, -1, 3, -1
                };


        int[] lonF = new int[]
                {
                        0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0,
                        -2, 2, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 2, 0, 0, 0, 0, 0, 0, -2, 2, 0, 2, 0, 0,
                        0, 0, 0, 0, -2, 0, 0, 0, 0, -2, -2, 0, 0, 0, 0, 0,
                        0, 0, -2
                };


        int[] distCoef = new int[]
                {
                        -20905355, -3699111, -2955968, -569925, 48888, -3149, 246158, -152138,
                        -170733, -204586, -129620, 108743, 104755, 10321, 0, 79661, -34782,
                        -23210, -21636, 24208, 30824, -8379, -16675, -12831, -10445, -11650,
                        14403, -7003, 0, 10056, 6322, -9884, 5751, 0, -4950, 4130, 0, -3958,
                        0, 3258, 2616, -1897, -2117, 2354, 0, 0, -1423, -1117, -1571, -1739,
                        0, -4421, 0, 0, 0, 0, 1165, 0, 0, 8752
                };


        // Periodic terms for latitude: multipliers of D, M, M', F and coefficients
        int[] latM = new int[]
                {
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 1, -1, -1, -1, 1, 0, 1,
                        0, 1, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 1,
                        0, -1, -2, 0, 1, 1, 1, 1, 1, 0, -1, 1, 0, -1, 0, 0, 0, -1, -2
                };


        int[] latCoef = new int[]
                {
                        5128122, 280602, 277693, 173237, 55413, 46271, 32573, 17198, 9266, 8822,
                        8216, 4324, 4200, -3359, 2463, 2211, 2065, -1870, 1828, -1794,
                        -1749, -1565, -1491, -1475, -1410, -1344, -1335, 1107, 1021, 833,
                        777, 671, 607, 596, 491, -451, 439, 422, 421, -366,
                        -351, 331, 315, 302, -283, -229, 223, 223, -220, -220,
                        -185, 181, -177, 176, 166, -164, 132, -119, 115, 107
                };


        int[] latD = new int[]
                {
                        0, 0, 0, 2, 2, 2, 2, 0, 2, 0, 2, 2, 2, 2, 2, 2, 2, 0, 4, 0,
                        0, 0, 1, 0, 0, 0, 1, 0, 4, 4, 0, 4, 2, 2, 2, 2, 0, 2, 2, 2,
                        2, 4, 2, 2, 0, 2, 1, 1, 0, 2, 1, 2, 0, 4, 4, 1, 4, 1, 4, 2
                };


        int[] latMP = new int[]
                {
                        0, 1, 1, 0, -1, -1, 0, 2, 1, 2, 0, -2, 1, 0, -1, 0, -1, -1, -1,
                        0, 0, -1, 0, 1, 1, 0, 0, 3, 0, -1, 1, -2, 0, 2, 1, -2, 3, 2, -3,
                        -1, 0, 0, 1, 0, 1, 1, 0, 0, -2, -1, 1, -2, 2, -2, -1, 1, 1,
                        -1, 0, 0
                };


        int[] latF = new int[]
                {
                        1, 1, -1, -1, 1, -1, 1, 1, -1, -1, -1, -1, 1, -1, 1, 1, -1, -1,
                        -1, 1, 3, 1, 1, 1, -1, -1, -1, 1, -1, 1, -3, 1, -3, -1, -1, 1, -1,
                        1, -1, 1, 1, 1, 1, -1, 3, -1, -1, 1, -1, -1, 1, -1, 1, -1,
                        -1, -1, -1, -1, -1, 1
                };


        // d is a full Julian date here, from dayno plus the fixed offset in julian.
        double d = julian(year, month, day, h);

        // Julian centuries since standard epoch
        double t = (d - 2451545.0) / 36525.0;

        // Fundamental arguments in degrees
        double LP = 218.3164477 + (481267.88123421 * t) - (0.0015786 * (t * t)) + ((t * t * t) / 538841.0) - ((t * t * t * t) / 65194000.0);
        double D = 297.8501921 + (445267.1114034 * t) - (0.0018819 * (t * t)) + ((t * t * t) / 545868.0) - ((t * t * t * t) / 113065000.0);
        double M = 357.5291092 + (35999.0502909 * t) - (0.0001536 * (t * t)) + ((t * t * t) / 24490000.0);
        double MP = 134.9633964 + (477198.8675055 * t) + (0.0087414 * (t * t)) + ((t * t * t) / 69699.0) - ((t * t * t * t) / 14712000.0);
        double F = 93.2720950 + (483202.0175233 * t) - (0.0036539 * (t * t)) - ((t * t * t) / 3526000.0) + ((t * t * t * t) / 863310000.0);

        // Additional arguments
        double A1 = 119.75 + 131.849 * t;
        double A2 = 53.09 + 479264.290 * t;
        double A3 = 313.45 + 481266.484 * t;

        // Eccentricity of earth's orbit around the Sun
        double E = 1.0 - .002516 * t - .0000074 * (t * t);

        // Sum the periodic terms
        double mu = 0;
        double r = 0;
        double ml = 0;

        // All ten tables must keep exactly 60 entries, because both loops index them with a fixed
        // bound. lonD, lonM, lonMP and lonF multiply D, M, MP and F. Ex scales terms whose M
        // multiplier is ±1 by E and ±2 by E squared.
        for (int i = 0; i < 60; i++) {

            double Ex = 1.0;

            if (Math.abs(lonM[i]) == 1) Ex = E;

            if (Math.abs(lonM[i]) == 2) Ex = E * E;

            // ml takes the sine and r the cosine of the same combined argument, which rev keeps in
            // [0, 360) before the conversion to radians.
            ml += lonCoef[i] * Ex * sind(rev(lonD[i] * D + lonM[i] * M + lonMP[i] * MP + lonF[i] * F));

            r += distCoef[i] * Ex * cosd(rev(lonD[i] * D + lonM[i] * M + lonMP[i] * MP + lonF[i] * F));

        }


        for (int i = 0; i < 60; i++) {
            double Ex = 1.0;
            if (Math.abs(latM[i]) == 1) Ex = E;
            if (Math.abs(latM[i]) == 2) Ex = E * E;
            mu += latCoef[i] * Ex * sind(rev(latD[i] * D + latM[i] * M + latMP[i] * MP + latF[i] * F));
        }

        // Additive terms for longitude
        ml = ml + 3958.0 * sind(rev(A1)) + 1962.0 * sind(rev(LP - F)) + 318.0 * sind(rev(A2));

        // Additive terms for latitude
        mu = mu - 2235.0 * sind(rev(LP)) + 382.0 * sind(rev(A3)) + 175.0 * sind(rev(A1 - F))
                + 175.0 * sind(rev(A1 + F)) + 127.0 * sind(rev(LP - MP)) - 115.0 * sind(rev(LP + MP));

        // ml and mu are sums in millionths of a degree, hence the division. lambda is the mean
        // longitude plus its corrections, and beta is the ecliptic latitude.
        double lambda = LP + ml / 1000000.0;

        double beta = mu / 1000000.0;

        lambda = rev(lambda);
        // beta is wrapped into [0, 360) and then moved back into -180 to 180, so a southern
        // latitude stays negative: -5 becomes 355, then -5 again.
        beta = rev(beta);

        if (beta > 180.0)
            beta -= 360.0;

        double delta = r;


        // The distance sum is divided by 1000, offset and rounded to a whole number; neither
        // caller here reads this third element.
        double delta0 = Math.round(delta / 1000.0 + 385000.56);


        // d - 2451543.5 recovers dayno's day count, the same input the obliquity formula in
        // GetSunRise_SetFromInputModel uses.
        double epsilon = 23.4393 - 3.563e-7 * (d - 2451543.5);


        // Right ascension is reduced to [0, 360). Declination comes from asind in -90 to 90, so
        // rev followed by the test below returns negative values to their original sign.
        double ra = rev(atan2d(sind(lambda) * cosd(epsilon) - tand(beta) * sind(epsilon), cosd(lambda)));
        double dec = rev(asind(sind(beta) * cosd(epsilon) + cosd(beta) * sind(epsilon) * sind(lambda)));
        if (dec > 180.0)
            dec -= 360.0;

        // ra is divided by 15 to give hours, the unit radtoaa expects.
        return new String[]{String.valueOf(ra / 15.0), String.valueOf(dec), String.valueOf(delta0)};
    }

    /**
     * 2451543.5 is the Julian date at dayno's zero, so 2000-01-01 at 0h becomes 2451544.5.
     */
    static double julian(double y, double m, double d, double hr) {
        /* Finds Julian date */
        return dayno(y, m, d, hr) + 2451543.5;
    }

    /**
     * The hour angle in degrees is local sidereal time minus RA, both in hours, times 15. The
     * equatorial unit vector is then rotated by the latitude into horizontal coordinates.
     * Elevation is computed with a non-negative second argument, so atan2d applies no quadrant fix
     * and the result stays within -90 to 90. Element 0, the elevation, is the value the rise/set
     * search compares with zero.
     */
    static String[] radtoaa(double ra, double dec, double y, double m, double d, double hr, double lat, double lon) {
        // Converts RA/Dec -> Az/Alt

        final double LST = local_sidereal(y, m, d, hr, lon);
        final double HA = (LST - ra) * 15.0;

        double x = cosd(HA) * cosd(dec);
        final double yt = sind(HA) * cosd(dec);
        final double z = sind(dec);

        final double xhor = x * sind(lat) - z * cosd(lat);
        final double yhor = yt;
        final double zhor = x * cosd(lat) + z * sind(lat);

        final double azimuth = rev(atan2d(yhor, xhor) + 180.0);
        final double elevation = atan2d(zhor, Math.sqrt(xhor * xhor + yhor * yhor));

        return new String[]{String.valueOf(elevation), String.valueOf(azimuth)};
    }

    /**
     * Degrees per radian, used by asind, acosd, atan2d and the eccentric anomaly step.
     */
    final static double RAD = 180.0 / pi;


}
