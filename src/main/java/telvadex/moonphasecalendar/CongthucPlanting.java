/*
 * Builds the three planting rows for the selected date as ItemPlanModel values: one for the moon's
 * phase, one for the sign the moon is in, and one for that sign's element group. Each method picks
 * a key from the computed phase or sign and reads the description from a section of
 * MyGlobal.jsObjectPlan (moonPhase, zodiacSigns or tuHanh). It then sets the caption and an asset
 * image path. The description is assigned first, so a missing section or key throws before any
 * field is set, and the model comes back with none of the three filled.
 */
package telvadex.moonphasecalendar;

import android.content.Context;

import app.model.InputModel;
import app.model.ItemPlanModel;
import app.model.MyGlobal;

import org.json.JSONException;

public class CongthucPlanting
{
    public static ItemPlanModel getDataModelForMoonStatusField(Context context)
    {
        ItemPlanModel tempModel = new ItemPlanModel();

        String moonStatus = CongthucMoonPhase.getPhaseName(MyGlobal.selectedDate.getDateTimeAsSeconds());
        double moonIllumination = CongthucMoonPhase.getPercentOfIllumination(MyGlobal.selectedDate);
        String planDictKey = new String();
        // The eight phase names fold into four keys, two per key; for example, both full moon and
        // waning gibbous read fullMoon. A name outside these eight leaves the key unmatched.
        if (moonStatus.equals(CongthucMoonPhase.MP_NEW_MOON_NAME) || moonStatus.equals(CongthucMoonPhase.MP_WAXING_CRESCENT_NAME))
            planDictKey = "newMoon";
        else if (moonStatus.equals(CongthucMoonPhase.MP_FIRST_QUARTER_NAME) || moonStatus.equals(CongthucMoonPhase.MP_WAXING_GIBBOUS_NAME))
            planDictKey = "firstQuarter";
        else if (moonStatus.equals(CongthucMoonPhase.MP_FULL_MOON_NAME) || moonStatus.equals(CongthucMoonPhase.MP_WANING_GIBBOUS_NAME))
            planDictKey = "fullMoon";
        else if (moonStatus.equals(CongthucMoonPhase.MP_THIRD_QUARTER_MOON_NAME) || moonStatus.equals(CongthucMoonPhase.MP_WANING_CRESCENT_NAME))
            planDictKey = "lastQuarter";

        try
        {
            tempModel.txtDescription = MyGlobal.jsObjectPlan.getJSONObject("moonPhase").getString(planDictKey);
            // The caption is the phase name plus illumination to one decimal, such as 45.3%.
            // String.format uses the default locale, so some devices show 45,3% instead.
            tempModel.txtIcon = moonStatus + " " + String.format("%.1f",moonIllumination) + "%";
            // The same moon image is used for every phase.
            tempModel.iconPath = "file:///android_asset/moon/011.moon.png";
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return tempModel;
    }
    public static ItemPlanModel getDataModelForZodiacField(Context context)
    {
        ItemPlanModel tempModel = new ItemPlanModel();

        InputModel inputQuery = new InputModel();
        inputQuery.datetimeModel.update(MyGlobal.selectedDate);
        inputQuery.locationModel.update(MyGlobal.userChoosedLocation);
        // Index 1 of the result holds the sign name compared below.
        String[] resultZ = CongthucMoonPhase.getZodiacSignAndMoonAgeFromInputModel(inputQuery);
        String zSign = resultZ[1];

        String txtIcon = new String();
        String planDictKey = new String();
        String iconPath = new String();

        // Key casing must match jsObjectPlan exactly: Capricorn and Aries are capitalized, while
        // the other keys are lower case. Icon files always use the capitalized sign name. A sign
        // matching no branch leaves all three values as the empty strings created above.
        if (zSign.equals("Capricorn"))
        {
            txtIcon = "Moon in Capricorn";
            planDictKey = "Capricorn";
            iconPath = "Capricorn.png";
        }
        else if (zSign.equals("Aquarius"))
        {
            txtIcon = "Moon in Aquarius";
            planDictKey = "aquarius";
            iconPath = "Aquarius.png";
        }
        else if (zSign.equals("Pisces"))
        {
            txtIcon = "Moon in Pisces";
            planDictKey = "pisces";
            iconPath = "Pisces.png";
        }
        else if (zSign.equals("Aries"))
        {
            txtIcon = "Moon in Aries";
            planDictKey = "Aries";
            iconPath = "Aries.png";
        }
        else if (zSign.equals("Taurus"))
        {
            txtIcon = "Moon in Taurus";
            planDictKey = "taurus";
            iconPath = "Taurus.png";
        }
        else if (zSign.equals("Gemini"))
        {
            txtIcon = "Moon in Gemini";
            planDictKey = "gemini";
            iconPath = "Gemini.png";
        }
        else if (zSign.equals("Cancer"))
        {
            txtIcon = "Moon in Cancer";
            planDictKey = "cancer";
            iconPath = "Cancer.png";
        }
        else if (zSign.equals("Leo"))
        {
            txtIcon = "Moon in Leo";
            planDictKey = "leo";
            iconPath = "Leo.png";
        }
        else if (zSign.equals("Virgo"))
        {
            txtIcon = "Moon in Virgo";
            planDictKey = "virgo";
            iconPath = "Virgo.png";
        }
        else if (zSign.equals("Libra"))
        {
            txtIcon = "Moon in Libra";
            planDictKey = "libra";
            iconPath = "Libra.png";
        }
        else if (zSign.equals("Scorpio"))
        {
            txtIcon = "Moon in Scorpio";
            planDictKey = "scorpio";
            iconPath = "Scorpio.png";
        }
        else if (zSign.equals("Sagittarius"))
        {
            txtIcon = "Moon in Sagittarius";
            planDictKey = "sagittarius";
            iconPath = "Sagittarius.png";
        }
        try
        {
            // zodiacSigns must hold a key for each of the twelve spellings chosen above.
            tempModel.txtDescription = MyGlobal.jsObjectPlan.getJSONObject("zodiacSigns").getString(planDictKey);
            tempModel.txtIcon = txtIcon;
            tempModel.iconPath = "file:///android_asset/img_planting/" + iconPath;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return tempModel;
    }
    public static ItemPlanModel getDataModelForTuhanhField(Context context)
    {
        ItemPlanModel tempModel = new ItemPlanModel();

        InputModel inputQuery = new InputModel();
        inputQuery.datetimeModel.update(MyGlobal.selectedDate);
        inputQuery.locationModel.update(MyGlobal.userChoosedLocation);
        String[] resultZ = CongthucMoonPhase.getZodiacSignAndMoonAgeFromInputModel(inputQuery);
        String zSign = resultZ[1];

        String txtIcon = new String();
        String planDictKey = new String();
        String iconPath = new String();

        // Groups the twelve signs by element: fire for fruit and seed, air for blossom, earth for
        // root and water for leaf. The four checks are separate ifs, but each sign appears in one
        // group only, so at most one of them sets the values.
        if (zSign.equals("Aries") || zSign.equals("Leo") || zSign.equals("Sagittarius"))
        {
            txtIcon = "FIRE SIGNS - FRUIT, SEED GROWTH";
            planDictKey = "fire";
            iconPath = "fruit.png";
        }
        if (zSign.equals("Gemini") || zSign.equals("Libra") || zSign.equals("Aquarius"))
        {
            txtIcon = "AIR SIGNS - BLOSSOM GROWTH";
            planDictKey = "air";
            iconPath = "BLOSSOM.png";
        }
        if (zSign.equals("Taurus") || zSign.equals("Virgo") || zSign.equals("Capricorn"))
        {
            txtIcon = "EARTH SIGNS - ROOT GROWTH";
            planDictKey = "earth";
            iconPath = "root.png";
        }
        if (zSign.equals("Cancer") || zSign.equals("Scorpio") || zSign.equals("Pisces"))
        {
            txtIcon = "WATER SIGNS - LEAF GROWTH";
            planDictKey = "water";
            iconPath = "leaf.png";
        }

        try
        {
            // The element key, such as fire, selects the description from the tuHanh section.
            tempModel.txtDescription = MyGlobal.jsObjectPlan.getJSONObject("tuHanh").getString(planDictKey);
            tempModel.txtIcon = txtIcon;
            tempModel.iconPath = "file:///android_asset/img_planting/" + iconPath;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return tempModel;
    }
}
