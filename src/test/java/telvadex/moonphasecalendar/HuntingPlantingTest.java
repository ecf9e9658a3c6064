/*
 * Checks the Hunting and Planting screens against the app's own calculations for a seeded
 * full-moon day, then checks their share paths. The Hunting test builds an InputModel from the
 * same MyGlobal date and location the screen read, so expected times come from CongthucHunting
 * where it can. Helpers assert the star images, send one fling gesture and check one planting
 * advice card. The share tests read the latest dialog and the next started intent from Robolectric
 * shadows.
 */
package telvadex.moonphasecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.InputModel;
import app.model.MyGlobal;
import app.utils.datetime.DateTimeModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

public class HuntingPlantingTest extends AppTestBase {
    @Test
    public void huntingShowsTheRatingAndTheTimesCongthucHuntingComputes() throws Exception {
        seed(HANOI_LAT, HANOI_LON, FULL_MOON_DAY);
        Hunting hunting = Robolectric.buildActivity(Hunting.class).setup().get();
        settle();
        InputModel model = new InputModel();
        model.datetimeModel.update(MyGlobal.selectedDate);
        model.locationModel.update(MyGlobal.userChoosedLocation);
        // An overhead time past 24 hours falls outside the selected day, so the screen shows
        // MyGlobal.UN_DEFINED both for it and for the first major period.
        assertTrue(CongthucHunting.getOverheadTimeFromInputQuery(model) > 24);
        assertEquals(MyGlobal.UN_DEFINED, text(hunting, R.id.hunting_moondata_moonoverhead_txt));
        assertEquals(MyGlobal.UN_DEFINED, text(hunting, R.id.hunting_majortimes1));
        String underfoot = DateTimeModel.getTimeString(CongthucHunting.getUnderfootTimeFromInputQuery(model));
        assertEquals("11:49 AM", underfoot);
        assertEquals(underfoot, text(hunting, R.id.hunting_moondata_moonunderfoot_txt));
        // Each major or minor period spans two hours from its start: underfoot at 11:49 AM gives
        // 11:49 AM - 1:49 PM.
        assertEquals("11:49 AM - 1:49 PM", text(hunting, R.id.hunting_majortimes2));
        assertEquals("5:18 PM - 7:18 PM", text(hunting, R.id.hunting_minortimes1));
        assertEquals("6:20 AM - 8:20 AM", text(hunting, R.id.hunting_minortimes2));
        assertEquals("6:35 AM", text(hunting, R.id.hunting_moondata_sunrise_txt));
        assertEquals("Full Moon 100.0 %", text(hunting, R.id.hunting_moondata_txt));
        assertRating(hunting, "Best", 4);

        // Seven back taps land on Jan 18, 2024, where the rating drops to Average with one star
        // lit.
        for (int i = 0; i < 7; i++)
            hunting.findViewById(R.id.chonngay_back).performClick();
        assertEquals("Jan 18, 2024", text(hunting, R.id.chonngay_txtngay));
        assertRating(hunting, "Average", 1);
        // A leftward fling of 300 pixels on the moon pager advances the picked date by one day.
        swipe(hunting.findViewById(R.id.hunting_moondata_pagermoon), -300);
        assertEquals("Jan 19, 2024", text(hunting, R.id.chonngay_txtngay));
    }

    @Test
    public void twoHoursLaterFlipsTheMarkerOnlyWhenCrossingTwelve() {
        // Two hours are added on the 12-hour clock, and AM/PM flips only when the hour passes 12:
        // 10:42 PM becomes 12:42 AM and 11:30 AM becomes 1:30 PM, while 12:05 PM stays PM as 2:05
        // PM.
        assertEquals("12:42 AM", DateTimeModel.cong2hourVaoTimeString("10:42 PM"));
        assertEquals("1:30 PM", DateTimeModel.cong2hourVaoTimeString("11:30 AM"));
        assertEquals("2:05 PM", DateTimeModel.cong2hourVaoTimeString("12:05 PM"));
        assertEquals("11:15 AM", DateTimeModel.cong2hourVaoTimeString("9:15 AM"));
    }

    static void assertRating(Hunting hunting, String rating, int stars) {
        assertEquals(rating, text(hunting, R.id.hunting_rate_txt));
        int[] ids = {R.id.hunting_rate_img1, R.id.hunting_rate_img2, R.id.hunting_rate_img3, R.id.hunting_rate_img4};
        // The first stars images must come from moonphase_rate1 and the rest from moonphase_rate0.
        for (int i = 0; i < 4; i++)
            assertEquals(i < stars ? R.drawable.moonphase_rate1 : R.drawable.moonphase_rate0,
                    shadowOf(((ImageView) hunting.findViewById(ids[i])).getDrawable()).getCreatedFromResId());
    }

    /** A quick horizontal fling of dx pixels. */
    static void swipe(View view, float dx) {
        // All three events share the down time t, so the view reads them as one gesture. The move
        // at 50 ms goes halfway and the up at 100 ms ends dx pixels from x 400 with y fixed, so a
        // negative dx flings left.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400 + dx / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400 + dx, 100, 0));
    }

    @Test
    public void plantingShowsTheAdviceForThePhaseTheSignAndTheElement() throws Exception {
        seed(HANOI_LAT, HANOI_LON, FULL_MOON_DAY);
        Planting planting = Robolectric.buildActivity(Planting.class).setup().get();
        settle();
        JSONObject plan = MyGlobal.jsObjectPlan;
        // Each card's advice must equal the entry of MyGlobal.jsObjectPlan picked by phase, moon
        // sign and element: here full moon, Leo and fire.
        assertField(planting, R.id.plating_item1, "Full Moon 100.0%", plan.getJSONObject("moonPhase").getString("fullMoon"));
        assertField(planting, R.id.plating_item2, "Moon in Leo", plan.getJSONObject("zodiacSigns").getString("leo"));
        assertField(planting, R.id.plating_item3, "FIRE SIGNS - FRUIT, SEED GROWTH", plan.getJSONObject("tuHanh").getString("fire"));
    }

    static void assertField(Planting planting, int item, String title, String advice) {
        // The cards reuse one layout, so the ids are looked up inside the given card.
        View field = planting.findViewById(item);
        assertEquals(title, ((TextView) field.findViewById(R.id.planting_itemdes_img_txtdes)).getText().toString());
        assertEquals(advice, ((TextView) field.findViewById(R.id.planting_item_txtdes)).getText().toString());
        assertNotNull(((ImageView) field.findViewById(R.id.planting_itemdes_img)).getDrawable());
    }

    @Test
    public void withoutTheTwitterAppTheTweetPageCarriesTheShareText() throws Exception {
        seed(HANOI_LAT, HANOI_LON, FULL_MOON_DAY);
        Hunting hunting = Robolectric.buildActivity(Hunting.class).setup().get();
        Planting planting = Robolectric.buildActivity(Planting.class).setup().get();
        // Both screens share through the same dialog. The started intent must carry the share text
        // both as EXTRA_TEXT and as the "text" query parameter of its data URI.
        for (Activity screen : new Activity[] {hunting, planting}) {
            screen.findViewById(R.id.toolbar_share).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.share_twitter).performClick();
            Intent tweet = shadowOf(screen).getNextStartedActivity();
            assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share_twitter)));
            assertEquals(tweet.getStringExtra(Intent.EXTRA_TEXT), tweet.getData().getQueryParameter("text"));
        }
    }

    @Test
    public void theEmailScreenshotShareStartsAChooserCarryingAJpeg() throws Exception {
        DeviceApps.mail(app);
        seed(HANOI_LAT, HANOI_LON, FULL_MOON_DAY);
        Hunting hunting = Robolectric.buildActivity(Hunting.class).setup().get();
        settle();
        hunting.findViewById(R.id.toolbar_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.share_email).performClick();
        // The email option starts a chooser whose wrapped intent carries the screenshot as
        // EXTRA_STREAM, read here straight from the URI path.
        Intent chooser = shadowOf(hunting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(image.getPath());
        assertTrue(file.getName().endsWith(".jpg"));
        try (FileInputStream in = new FileInputStream(file)) {
            // A JPEG file starts with the bytes FF D8, so this proves the screenshot was written
            // as JPEG, not merely named .jpg.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}
