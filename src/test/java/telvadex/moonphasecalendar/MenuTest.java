/*
 * Drives the sliding side menu of MainActivity, Hunting, Planting and Yeuthich_Map and checks
 * where each row goes. Rows that open a screen start it for result with
 * MyGlobal.REQUEST_chuyentrang and an "activity" extra naming the caller. Rows leading home finish
 * with MyGlobal.RESULT_backtomain, which a screen passes on when it receives it. A separate test
 * checks that destroying a screen removes its pending banner runnable from its handler.
 */
package telvadex.moonphasecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.model.MyGlobal;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class MenuTest extends AppTestBase {
    /** Opens the side menu from the toolbar and taps a row; the menu closes again. */
    static void tapRow(SlidingFragmentActivity activity, int toolbarMenu, int row) {
        activity.findViewById(toolbarMenu).performClick();
        ListView list = (ListView) activity.getSlidingMenu().findViewById(R.id.menu_listview);
        // The list is shown only once the toolbar button has opened the menu.
        assertTrue(list.isShown());
        // The row is clicked with its position as id and no row view. A hidden parent afterwards
        // shows the menu closed.
        list.performItemClick(null, row, row);
        assertEquals(View.GONE, ((View) list.getParent()).getVisibility());
    }

    @Test
    public void eachHomeMenuRowDoesWhatItSays() throws Exception {
        DeviceApps.mail(app);
        seed(HANOI_LAT, HANOI_LON, FULL_MOON_DAY);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);
        // Index 0 is a placeholder so that screens[row] lines up with rows 1 to 3.
        Class<?>[] screens = {null, Hunting.class, Planting.class, Yeuthich_Map.class};
        for (int row = 1; row <= 3; row++) {
            tapRow(home, R.id.toolbar_menu, row);
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(screens[row].getName(), started.intent.getComponent().getClassName());
            assertEquals(MyGlobal.REQUEST_chuyentrang, started.requestCode);
            // The "activity" extra tells the started screen that home opened it.
            assertEquals(MyGlobal.MAIN_moonphase, started.intent.getIntExtra("activity", 0));
        }
        // Clearing the queue makes the null check below cover only rows 0 and 4, which start
        // nothing from home.
        shadow.clearNextStartedActivities();
        tapRow(home, R.id.toolbar_menu, 0);
        tapRow(home, R.id.toolbar_menu, 4);
        assertNull(shadow.getNextStartedActivity());
        // Rows 5 to 8 open Info, the store's market URI, ShareActivity and a chooser, in that
        // order.
        tapRow(home, R.id.toolbar_menu, 5);
        assertEquals(Info.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        tapRow(home, R.id.toolbar_menu, 6);
        assertEquals("market://details?id=telvadex.moonphasecalendar", shadow.getNextStartedActivity().getDataString());
        tapRow(home, R.id.toolbar_menu, 7);
        assertEquals(ShareActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        tapRow(home, R.id.toolbar_menu, 8);
        assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void aScreenThatIsDestroyedStopsItsBannerPoll() throws Exception {
        seed(HANOI_LAT, HANOI_LON, FULL_MOON_DAY);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<Hunting> hunting = Robolectric.buildActivity(Hunting.class).setup();
        ActivityController<Planting> planting = Robolectric.buildActivity(Planting.class).setup();
        ActivityController<Yeuthich_Map> favourites = Robolectric.buildActivity(Yeuthich_Map.class).setup();
        // MainActivity keeps its handler in a static field and the other screens keep theirs in an
        // instance field. After setup each holds the banner runnable.
        assertTrue(MainActivity.h.hasCallbacks(home.get().rNetworkHienthiQcBanner));
        assertTrue(hunting.get().h.hasCallbacks(hunting.get().rNetworkHienthiQcBanner));
        // Each screen goes through pause, stop and destroy in lifecycle order, and none may keep
        // the runnable afterwards.
        home.pause().stop().destroy();
        hunting.pause().stop().destroy();
        planting.pause().stop().destroy();
        favourites.pause().stop().destroy();
        assertFalse(MainActivity.h.hasCallbacks(home.get().rNetworkHienthiQcBanner));
        assertFalse(hunting.get().h.hasCallbacks(hunting.get().rNetworkHienthiQcBanner));
        assertFalse(planting.get().h.hasCallbacks(planting.get().rNetworkHienthiQcBanner));
        assertFalse(favourites.get().h.hasCallbacks(favourites.get().rNetworkHienthiQcBanner));
    }

    @Test
    public void moonPhasesFromADeeperScreenChainsBackToHome() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        seed(HANOI_LAT, HANOI_LON, FULL_MOON_DAY);
        Intent fromHome = new Intent(app, Hunting.class).putExtra("activity", MyGlobal.MAIN_moonphase);
        Hunting hunting = Robolectric.buildActivity(Hunting.class, fromHome).setup().get();
        // From Hunting, row 2 starts Planting with the extra set to MyGlobal.HUNTING, marking
        // Hunting as the caller.
        tapRow(hunting, R.id.toolbar_menu, 2);
        Intent toPlanting = shadowOf(hunting).getNextStartedActivityForResult().intent;
        assertEquals(MyGlobal.HUNTING, toPlanting.getIntExtra("activity", 0));

        Planting planting = Robolectric.buildActivity(Planting.class, toPlanting).setup().get();
        // Row 1 asks for Hunting, the screen that opened Planting, so Planting just finishes
        // instead of starting another Hunting.
        tapRow(planting, R.id.toolbar_menu, 1);
        assertTrue(planting.isFinishing());
        // A finishing activity is not reused, so a fresh Planting with the same intent tests row
        // 0, which finishes with RESULT_backtomain.
        planting = Robolectric.buildActivity(Planting.class, toPlanting).setup().get();
        tapRow(planting, R.id.toolbar_menu, 0);
        assertTrue(planting.isFinishing());
        assertEquals(MyGlobal.RESULT_backtomain, shadowOf(planting).getResultCode());

        // Handing that result to Hunting makes it finish with the same code, so the chain reaches
        // home one screen at a time.
        shadowOf(hunting).receiveResult(toPlanting, MyGlobal.RESULT_backtomain, fromHome);
        assertTrue(hunting.isFinishing());
        assertEquals(MyGlobal.RESULT_backtomain, shadowOf(hunting).getResultCode());

        Yeuthich_Map favourites = Robolectric.buildActivity(Yeuthich_Map.class).setup().get();
        // Yeuthich_Map has its own menu button id. Both its row 0 and its toolbar home button
        // return RESULT_backtomain.
        tapRow(favourites, R.id.toolbaryeuthich_menu, 0);
        assertEquals(MyGlobal.RESULT_backtomain, shadowOf(favourites).getResultCode());
        favourites = Robolectric.buildActivity(Yeuthich_Map.class).setup().get();
        favourites.findViewById(R.id.toolbarhoisave_home).performClick();
        assertTrue(favourites.isFinishing());
        assertEquals(MyGlobal.RESULT_backtomain, shadowOf(favourites).getResultCode());
    }
}
