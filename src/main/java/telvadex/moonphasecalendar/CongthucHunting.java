/*
 * Estimates when the moon is overhead and underfoot, in hours of the selected day, by taking
 * midpoints between moonrise and moonset. Rise and set come back as strings from CongthucMoonPhase
 * and are parsed to hours. A negative value means that event does not happen that day, and the
 * neighbouring day's time is used instead, shifted by 24. The yesterday and tomorrow queries are
 * built from MyGlobal.selectedDate and MyGlobal.userChoosedLocation, not from the query argument,
 * so both must describe the same date and place.
 */
package telvadex.moonphasecalendar;

import app.model.InputModel;
import app.model.MyGlobal;

public class CongthucHunting
{
    // Midpoint between moonrise and moonset, falling back to the neighbouring days' times when needed
    public static double getOverheadTimeFromInputQuery(InputModel query)
    {
        String[] res = CongthucMoonPhase.GetMoonRise_SetFromInputModel(query);
        double riseTime = Double.parseDouble(res[0]);
        double setTime = Double.parseDouble(res[1]);

        double overheadTime = 0;

        InputModel inputYesterday = new InputModel();
        inputYesterday.datetimeModel.update(MyGlobal.selectedDate);
        inputYesterday.datetimeModel.giamNgay();
        inputYesterday.locationModel.update(MyGlobal.userChoosedLocation);

        InputModel inputTommorow = new InputModel();
        inputTommorow.datetimeModel.update(MyGlobal.selectedDate);
        inputTommorow.datetimeModel.tangNgay();
        inputTommorow.locationModel.update(MyGlobal.userChoosedLocation);


        String[] resYesterday = CongthucMoonPhase.GetMoonRise_SetFromInputModel(inputYesterday);
        String[] resTommorow = CongthucMoonPhase.GetMoonRise_SetFromInputModel(inputTommorow);

        // Rise 10 and set 20 give overhead 15. Later blocks overwrite earlier ones, so the last
        // matching case decides the result. A rise of exactly 0 before a later set matches no
        // block and returns 0.
        if (setTime > riseTime && riseTime > 0)
            overheadTime = (setTime - riseTime) / 2.0 + riseTime;

        if (riseTime > setTime && setTime > 0)
        {
            double riseTimeYesterday = Double.parseDouble(resYesterday[0]);
            overheadTime = riseTimeYesterday;
            // When set comes before rise, the transit falls between yesterday's rise and today's
            // set. Yesterday's rise 19.5 and set 8 give (8+24-19.5)/2+19.5-24 = 1.75.
            overheadTime = (setTime + 24 - overheadTime) / 2.0 + overheadTime - 24;
            // A negative result means that transit belongs to yesterday, so the one after today's
            // rise is used instead. Rise 20 and tomorrow's set 3 give (27-20)/2+20 = 23.5.
            if (overheadTime < 0)
            {
                double setTimeTommorow = Double.parseDouble(resTommorow[1]);
                overheadTime = setTimeTommorow + 24;
                overheadTime = (overheadTime - riseTime) / 2.0 + riseTime;
            }
        }

        if (setTime < 0)
        {
            double setTimeTommorow = Double.parseDouble(resTommorow[1]);
            overheadTime = setTimeTommorow + 24;
            overheadTime = (overheadTime - riseTime) / 2.0 + riseTime;
        }
        if (riseTime < 0)
        {
            double riseTimeYesterday = Double.parseDouble(resYesterday[0]);
            overheadTime = riseTimeYesterday;
            overheadTime = (setTime + 24 - overheadTime) / 2.0 + overheadTime - 24;
        }
        return overheadTime;
    }
    // Midpoint between moonset and the next moonrise, falling back to the neighbouring days' times when needed
    public static double getUnderfootTimeFromInputQuery(InputModel query)
    {
        String[] res = CongthucMoonPhase.GetMoonRise_SetFromInputModel(query);
        double riseTime = Double.parseDouble(res[0]);
        double setTime = Double.parseDouble(res[1]);

        double underfootTime = 0;

        InputModel inputYesterday = new InputModel();
        inputYesterday.datetimeModel.update(MyGlobal.selectedDate);
        inputYesterday.datetimeModel.giamNgay();
        inputYesterday.locationModel.update(MyGlobal.userChoosedLocation);

        InputModel inputTommorow = new InputModel();
        inputTommorow.datetimeModel.update(MyGlobal.selectedDate);
        inputTommorow.datetimeModel.tangNgay();
        inputTommorow.locationModel.update(MyGlobal.userChoosedLocation);


        String[] resYesterday = CongthucMoonPhase.GetMoonRise_SetFromInputModel(inputYesterday);
        String[] resTommorow = CongthucMoonPhase.GetMoonRise_SetFromInputModel(inputTommorow);

        // When set comes before rise, underfoot is their plain midpoint, so set 8 and rise 20 give
        // 14.
        if (riseTime > setTime && setTime > 0)
        {
            underfootTime = riseTime;
            underfootTime = (underfootTime - setTime) / 2.0 + setTime;
        }

        if (0 < riseTime && riseTime < setTime)
        {
            double riseTimeTommorow = Double.parseDouble(resTommorow[0]);
            underfootTime = riseTimeTommorow + 24;
            underfootTime = (underfootTime - setTime) / 2.0 + setTime;

            // Above 24, the midpoint with tomorrow's rise falls on the next day, so the midpoint
            // after yesterday's set is used instead. Set 19.2 and rise 10 give
            // (10+24-19.2)/2+19.2-24 = 2.6.
            if (underfootTime > 24)
            {
                double setTimeYesterday = Double.parseDouble(resYesterday[1]);
                underfootTime = setTimeYesterday;
                underfootTime = (riseTime + 24 - underfootTime) / 2.0 + underfootTime - 24;
            }
        }
        if (setTime < 0)
        {
            double setTimeYesterday = Double.parseDouble(resYesterday[1]);
            underfootTime = setTimeYesterday;
            underfootTime = (riseTime + 24 - underfootTime) / 2.0 + underfootTime - 24;
        }

        if (riseTime < 0)
        {
            double riseTimeTommorow = Double.parseDouble(resTommorow[0]);
            underfootTime = riseTimeTommorow + 24;
            underfootTime = (underfootTime - setTime) / 2.0 + setTime;
        }
        return underfootTime;
    }
}
