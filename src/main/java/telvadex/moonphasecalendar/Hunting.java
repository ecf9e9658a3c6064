/*
 * Shows the hunting and fishing view for the date in MyGlobal.selectedDate: a moon icon, a
 * four-star rating taken from the illumination percent, sun and moon rise and set times, overhead
 * and underfoot times, the major and minor windows built from those times, and weather. Date
 * buttons, swipes on the moon image and the date picker change that shared date. Each change
 * reruns parseDulieuLenGiaodien and parseWeatherDataLenGiaodien. The sliding menu opens other
 * screens with request code MyGlobal.REQUEST_chuyentrang, and onActivityResult redraws according
 * to MyGlobal change flags. A Handler polls network state every five seconds for the banner, and
 * the share dialog saves a window capture as a JPEG and attaches it to a send intent.
 */
package telvadex.moonphasecalendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.gesturedetector.OnSwipeTouchListener;
import app.model.ArrayAdapterMenu;
import app.model.InputModel;
import app.model.MenuItemModel;
import app.model.MyGlobal;
import app.utils.CheckInternet;
import app.utils.MyEffect;
import app.utils.XulyFile;
import app.utils.datetime.DateTimeModel;
import app.weather.GetJSONWeatherTheoUserLocation;
import app.weather.WeatherParser;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Besides the views, this class keeps only decodeXongAnh and the network flag. The date, location,
 * weather cache and change flags live in MyGlobal, which other screens also change.
 */
public class Hunting extends SlidingFragmentActivity {
    View rootView;
    /**
     * BitmapLoaderTask.onPreExecute sets this to false and onPostExecute sets it back to true.
     * While it is false, every share button in the dialog returns at once, so a second capture
     * cannot start before the first intent is sent. onCreate starts it as true.
     */
    boolean decodeXongAnh;
    /**
     * XulyWeather shows this bar and only parseWeatherDataLenGiaodien hides it, so it stays
     * visible while weather data is still missing.
     */
    public ProgressBar weatherProgress;
    TextView txtNgay;
    View chonngayBack, chonngayNext, today;
    ImageView imgMoonStatus, star1, star2, star3, star4;
    TextView tvMoonStatus, mdSunrise, mdSunset, mdMoonrise, mdMoonset, mdOverhead, mdUnderfoot, rateTxt, majorTime1, majorTime2, minorTime1, minorTime2;
    public SlidingMenu menu;
    ArrayList<ImageView> arrStars;

    /**
     * Holds the network state seen on the previous poll. onCreate seeds it with the current state,
     * so the first run of the runnable does not count as a change.
     */
    boolean lastNetworkAvailble = false;
    /**
     * Calls MainActivity.HienThiQCBanner only when availability flips, in either direction. For
     * example, polls that see offline, offline, then online give one call, on the third poll.
     */
    Runnable rNetworkHienthiQcBanner = new Runnable() {
        @Override
        public void run() {
            if (lastNetworkAvailble == false && CheckInternet.isNetworkAvailable(getApplicationContext())){
                MainActivity.HienThiQCBanner(Hunting.this);
            }
            else if (lastNetworkAvailble && CheckInternet.isNetworkAvailable(getApplicationContext()) == false){
                MainActivity.HienThiQCBanner(Hunting.this);
            }
            // Records the state for the next comparison. isNetworkAvailable is queried again here,
            // so a flip between the two queries is picked up on the following poll.
            if (CheckInternet.isNetworkAvailable(getApplicationContext()))
                lastNetworkAvailble = true;
            else
                lastNetworkAvailble = false;

            // Reschedules itself until onBackPressed or onDestroy removes it from this handler.
            h.postDelayed(rNetworkHienthiQcBanner,5000);
        }
    };
    /**
     * An activity is constructed on the main thread, so this handler, the runnable and all its
     * reschedules run there.
     */
    Handler h = new Handler();
    @Override
    protected void onStop() {
        super.onStop();
        // Persists the shared MyGlobal models every time this screen stops, whichever way the user
        // leaves it.
        MyGlobal.saveModels(getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        arrStars = new ArrayList<>();
        decodeXongAnh = true;

        // The render steps below read MyGlobal.selectedDate, so MyGlobal.khoitaoLaituSaveModel is
        // called first when it is null.
        if(MyGlobal.selectedDate == null)
            MyGlobal.khoitaoLaituSaveModel(this);

        // The behind view must be set before XulyMenu, which looks up menu_listview inside the
        // sliding menu. setContentView must come before every findViewById call in this method.
        setBehindContentView(R.layout.menu);
        setContentView(R.layout.hunting);

        AppController.sendAnalytics("Android_Hien Thi Hunting", "Hien Thi Hunting");

        TextView toolbar_centertxt = (TextView)findViewById(R.id.toolbar_textcenter);
        toolbar_centertxt.setText("Hunting & Fishing");

        XulyMenu(Hunting.this);

        XulyWeather();

        XulyFieldChonNgay();

        // mapViews and XulyFieldChonNgay must run before parseDulieuLenGiaodien, which writes to
        // txtNgay, the star images and the moon-data text views.
        mapViews();
        parseDulieuLenGiaodien();

        findViewById(R.id.toolbar_chonngay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEffect.playClickedEffect(v);
                MyGlobal.showDatePickerDialog(Hunting.this);
            }
        });

        findViewById(R.id.toolbar_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEffect.playClickedEffect(v);
                XulyShareAnhChupMH();
                AppController.sendAnalytics("Android_Hien Thi Share App", "Hien Thi Share App");
            }
        });
        MainActivity.HienThiQCBanner(this);

        if (CheckInternet.isNetworkAvailable(getApplicationContext())){
            lastNetworkAvailble = true;
        }
        // Runs the poll once right away, after which it repeats every 5000 ms.
        h.post(rNetworkHienthiQcBanner);
    }

    @Override
    protected void onDestroy() {
        // Stops the five-second poll so it no longer posts banner calls once the activity is gone.
        h.removeCallbacks(rNetworkHienthiQcBanner);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A null token removes every callback and message on h. This stops the poll before
        // MainActivity.loadQCFull and the default back handling run.
        h.removeCallbacksAndMessages(null);
        MainActivity.loadQCFull(this);
        super.onBackPressed();
    }

    /**
     * Steps the shared date back one day in place, so other screens reading MyGlobal.selectedDate
     * also see the change. It then redraws the moon data and weather; nextNgay does the same
     * forward with tangNgay.
     */
    void backNgay()
    {
        MyGlobal.selectedDate.giamNgay();
        parseDulieuLenGiaodien();
        parseWeatherDataLenGiaodien();
    }

    void nextNgay()
    {
        MyGlobal.selectedDate.tangNgay();
        parseDulieuLenGiaodien();
        parseWeatherDataLenGiaodien();
    }

    /**
     * Binds the date bar. Each of the three buttons redraws and sets MyGlobal.isChangeDate, the
     * flag onActivityResult checks before redrawing after a return from another screen.
     */
    private void XulyFieldChonNgay() {
        txtNgay = (TextView) findViewById(R.id.chonngay_txtngay);
        today = findViewById(R.id.chonngay_today);
        chonngayBack = findViewById(R.id.chonngay_back);
        chonngayNext = findViewById(R.id.chonngay_next);

        chonngayBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEffect.playClickedEffect(v);
                backNgay();
                MyGlobal.isChangeDate = true;
                AppController.sendAnalytics("Android_Hien Thi Hunting", "Xem Ngay Truoc");
            }
        });

        chonngayNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEffect.playClickedEffect(v);
                nextNgay();
                MyGlobal.isChangeDate = true;
                AppController.sendAnalytics("Android_Hien Thi Hunting", "Xem Ngay Tiep Theo");
            }
        });

        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEffect.playClickedEffect(v);

                // Replaces the shared date with a new model built from the current clock rather
                // than stepping the old one.
                MyGlobal.selectedDate = DateTimeModel.getDateTimeModelFromMillis(System.currentTimeMillis());
                parseDulieuLenGiaodien();
                parseWeatherDataLenGiaodien();
                MyGlobal.isChangeDate = true;
                AppController.sendAnalytics("Android_Hien Thi Hunting", "Xem Ngay Hom Nay");
            }
        });
    }

    /**
     * Builds the label from the month name given by DateTimeModel.getStringMonthFromInteger, then
     * the day of month, a comma and the year.
     */
    void setTextChoTxtNgay()
    {
        String txtNgayString = DateTimeModel.getStringMonthFromInteger(MyGlobal.selectedDate.month) + " "
                + MyGlobal.selectedDate.dayOfMonth + ", " + MyGlobal.selectedDate.year;
        txtNgay.setText(txtNgayString);
    }

    /**
     * Looks up the moon-data, rating and window views and attaches the swipe handler. It must run
     * before parseDulieuLenGiaodien, which writes into these views.
     */
    void mapViews()
    {
        mdSunrise = ((TextView) findViewById(R.id.hunting_moondata_sunrise_txt));
        mdSunset = ((TextView) findViewById(R.id.hunting_moondata_sunset_txt));
        mdMoonrise = ((TextView) findViewById(R.id.hunting_moondata_moonrise_txt));
        mdMoonset = ((TextView) findViewById(R.id.hunting_moondata_moonset_txt));
        mdOverhead = ((TextView) findViewById(R.id.hunting_moondata_moonoverhead_txt));
        mdUnderfoot = ((TextView) findViewById(R.id.hunting_moondata_moonunderfoot_txt));
        tvMoonStatus = ((TextView) findViewById(R.id.hunting_moondata_txt));

        star1 = (ImageView) findViewById(R.id.hunting_rate_img1);
        star2 = (ImageView) findViewById(R.id.hunting_rate_img2);
        star3 = (ImageView) findViewById(R.id.hunting_rate_img3);
        star4 = (ImageView) findViewById(R.id.hunting_rate_img4);

        arrStars.add(star1);
        arrStars.add(star2);
        arrStars.add(star3);
        arrStars.add(star4);

        rateTxt = (TextView) findViewById(R.id.hunting_rate_txt);

        majorTime1 =(TextView) findViewById(R.id.hunting_majortimes1);
        majorTime2 = (TextView) findViewById(R.id.hunting_majortimes2);
        minorTime1 = (TextView) findViewById(R.id.hunting_minortimes1);
        minorTime2 = (TextView) findViewById(R.id.hunting_minortimes2);

        imgMoonStatus = (ImageView) findViewById(R.id.hunting_moondata_pagermoon);

        // A right swipe on the moon image steps to the previous day and a left swipe to the next,
        // like the back and next buttons. Vertical swipes do nothing.
        imgMoonStatus.setOnTouchListener(new OnSwipeTouchListener(Hunting.this)
        {

            @Override
            public void onSwipeRight() {
                backNgay();
            }

            @Override
            public void onSwipeLeft() {
                nextNgay();
            }

            @Override
            public void onSwipeBottom() {

            }

            @Override
            public void onSwipeTop() {

            }

        });
    }

    /**
     * Order matters: parseFieldMoondata fills the rise, set, overhead and underfoot texts, and
     * parseFieldMajorMinor then reads those texts back. Swapping the last two calls would build
     * the windows from the previous date's times.
     */
    public void parseDulieuLenGiaodien()
    {
        setTextChoTxtNgay();
        MyGlobal.parseIconMoonTheoSelectedDate(imgMoonStatus, getApplicationContext());
        parseFieldRating();
        parseFieldMoondata();
        parseFieldMajorMinor();
    }

    /**
     * Builds each window from a time already on screen: that text, a dash, then
     * DateTimeModel.cong2hourVaoTimeString of the same text. Overhead and underfoot give the two
     * major windows; moonrise and moonset give the two minor ones. A source equal to
     * MyGlobal.UN_DEFINED is copied unchanged, so cong2hourVaoTimeString never receives it.
     */
    void parseFieldMajorMinor()
    {
        String overheadString = mdOverhead.getText().toString();
        String underfootString = mdUnderfoot.getText().toString();
        if(overheadString.compareTo(MyGlobal.UN_DEFINED) == 0)
            majorTime1.setText(MyGlobal.UN_DEFINED);
        else
            majorTime1.setText(overheadString+" - "+ DateTimeModel.cong2hourVaoTimeString(overheadString));

        if(underfootString.compareTo(MyGlobal.UN_DEFINED) == 0)
            majorTime2.setText(MyGlobal.UN_DEFINED);
        else
            majorTime2.setText(underfootString+" - "+DateTimeModel.cong2hourVaoTimeString(underfootString));

        String moonriseString = mdMoonrise.getText().toString();
        if(moonriseString.compareTo(MyGlobal.UN_DEFINED) == 0)
            minorTime1.setText(MyGlobal.UN_DEFINED);
        else
            minorTime1.setText(moonriseString+" - "+DateTimeModel.cong2hourVaoTimeString(moonriseString));

        String moonsetString = mdMoonset.getText().toString();
        if(moonsetString.compareTo(MyGlobal.UN_DEFINED) == 0)
            minorTime2.setText(MyGlobal.UN_DEFINED);
        else
            minorTime2.setText(moonsetString+" - "+DateTimeModel.cong2hourVaoTimeString(moonsetString));
    }

    /**
     * Picks a tier from the illumination percent, symmetric around both ends of the 0 to 100
     * range. Stars fill from the left with moonphase_rate1 and the rest get moonphase_rate0. The
     * tests run from the strictest tier down, so each later test only sees values outside the
     * earlier ranges.
     */
    void parseFieldRating()
    {
        double per = CongthucMoonPhase.getPercentOfIllumination(MyGlobal.selectedDate);
        String rateString = new String();
        // rate 4: 98.6-100 va 0-1.4
        if((per>98.6)||(per<1.4))
        {
            rateString = "Best";
            star1.setImageResource(R.drawable.moonphase_rate1);
            star2.setImageResource(R.drawable.moonphase_rate1);
            star3.setImageResource(R.drawable.moonphase_rate1);
            star4.setImageResource(R.drawable.moonphase_rate1);
        }//+ rate3: 91-98.6 va 1.4-9
        else if((per>=91)||(per<9))
        {
            rateString = "Better";
            star1.setImageResource(R.drawable.moonphase_rate1);
            star2.setImageResource(R.drawable.moonphase_rate1);
            star3.setImageResource(R.drawable.moonphase_rate1);
            star4.setImageResource(R.drawable.moonphase_rate0);
        }// + rate2: 88 - 91 va 9-12
        else if((per>=88)||(per<12))
        {
            rateString = "Good";
            star1.setImageResource(R.drawable.moonphase_rate1);
            star2.setImageResource(R.drawable.moonphase_rate1);
            star3.setImageResource(R.drawable.moonphase_rate0);
            star4.setImageResource(R.drawable.moonphase_rate0);
        }// rate1: 12-88
        else
        {
            // Any value from 12 up to but not including 88, such as 50, ends here with one star.
            rateString = "Average";
            star1.setImageResource(R.drawable.moonphase_rate1);
            star2.setImageResource(R.drawable.moonphase_rate0);
            star3.setImageResource(R.drawable.moonphase_rate0);
            star4.setImageResource(R.drawable.moonphase_rate0);
        }
        rateTxt.setText(rateString);
    }

    void parseFieldMoondata()
    {
        // A new InputModel is filled through update from the shared date and chosen location, and
        // every calculation below takes this model.
        InputModel model = new InputModel();
        model.datetimeModel.update(MyGlobal.selectedDate);
        model.locationModel.update(MyGlobal.userChoosedLocation);
        // set cho txtMoonRise, txtMoonCast
        MyGlobal.parseDulieuMoonRiseset(model, mdMoonrise, mdMoonset);
        // set cho txtSunRise, txtSunCast
        MyGlobal.parseDulieuSunRiseset(model, mdSunrise, mdSunset);

        //overhead
        double originOverheadTime = CongthucHunting.getOverheadTimeFromInputQuery(model);
        String tempOverheadTime = new String();
        // CongthucHunting returns an hour value. Anything above 24 or below 0 is shown as
        // MyGlobal.UN_DEFINED, while 0 and 24 themselves pass. For example, 13.5 goes to
        // DateTimeModel.getTimeString, but 25.0 or -1.0 become UN_DEFINED.
        if((originOverheadTime>24)||(originOverheadTime<0))
            tempOverheadTime = MyGlobal.UN_DEFINED;
        else
        {
            tempOverheadTime = DateTimeModel.getTimeString(originOverheadTime);
        }
        mdOverhead.setText(tempOverheadTime);

        //underfoot
        double originUnderfootTime = CongthucHunting.getUnderfootTimeFromInputQuery(model);
        String tempUnderfootTime = new String();
        // Uses the same 0 to 24 range rule as the overhead time.
        if((originUnderfootTime>24)||(originUnderfootTime<0))
            tempUnderfootTime = MyGlobal.UN_DEFINED;
        else
        {
            tempUnderfootTime = DateTimeModel.getTimeString(originUnderfootTime);
        }
        mdUnderfoot.setText(tempUnderfootTime);

        // set cho txtDoSang
        MyGlobal.parseTxtPhaseNameDoSangTheoSelectedDate(tvMoonStatus, getApplicationContext());
    }

    /**
     * If MyGlobal.arrWeather already holds entries, weather is drawn from it at once. Otherwise
     * GetJSONWeatherTheoUserLocation is started with this activity, and the progress bar stays
     * visible until parseWeatherDataLenGiaodien runs.
     */
    void XulyWeather()
    {
        weatherProgress = (ProgressBar) findViewById(R.id.weather_progressbar);
        weatherProgress.setVisibility(View.VISIBLE);

        if(MyGlobal.arrWeather.length() != 0)
        {
            parseWeatherDataLenGiaodien();
        }
        else
        {
            GetJSONWeatherTheoUserLocation p = new GetJSONWeatherTheoUserLocation(this);
            p.execute();
        }
    }

    /**
     * Hides the progress bar after WeatherParser.HienThiThoiTietTheoSelectedDate has drawn weather
     * for the selected date.
     */
    public void parseWeatherDataLenGiaodien(){
        WeatherParser.HienThiThoiTietTheoSelectedDate(this);
        weatherProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets up the sliding menu and its item list. onActivityResult calls it again when
     * MyGlobal.isChangeModCF is set, which rebuilds the list and reattaches the listeners. ac is
     * the activity handed to the info, rate, share and feedback actions.
     */
    public void XulyMenu(final Activity ac)
    {
        menu = getSlidingMenu();
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setFadeDegree(0.35f);
        menu.setBehindWidthRes(R.dimen.menu_width);

        // set cho menunghengang
        ListView menuListview = (ListView)menu.findViewById(R.id.menu_listview);
        // The position of each item in this list is the case number in onItemClick, so adding or
        // moving an item needs the matching case changed.
        ArrayList<MenuItemModel> arrLv = new ArrayList<MenuItemModel>();
        arrLv.add(new MenuItemModel("menu_moonphase.png" , "Moon Phases"));
        arrLv.add(new MenuItemModel("menu_hunting.png" , "Hunting & Fishing"));
        arrLv.add(new MenuItemModel("menu_planting.png" ,"Planting"));
        arrLv.add(new MenuItemModel("menu_favorite.png" , "My Favorites"));
        arrLv.add(new MenuItemModel("menu_nhietdo.png" , "Temprature"));
        arrLv.add(new MenuItemModel("menu_info.png" , "App Info"));
        arrLv.add(new MenuItemModel("menu_rate.png" , "Rate this app"));
        arrLv.add(new MenuItemModel("menu_shareapp.png" , "Share this app"));
        arrLv.add(new MenuItemModel("menu_feedback.png" , "Feedback"));

        ArrayAdapterMenu adapter = new ArrayAdapterMenu(Hunting.this, R.layout.item_lv_menu, 0, arrLv);
        menuListview.setAdapter(adapter);

        findViewById(R.id.toolbar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEffect.playClickedEffect(v);
                menu.toggle();
            }
        });

        menuListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is the screen that opened this one, read from the "activity" extra, or 0
                // when the extra is absent. The menu uses it to finish back to that screen instead
                // of stacking a new copy.
                int whoSenderActivity = getIntent().getIntExtra("activity", 0);

                switch (position) {
                    case 0: // Moon Phase
                        // Returns RESULT_backtomain to the caller, the same result
                        // onActivityResult passes on when it receives it.
                        setResult(MyGlobal.RESULT_backtomain, getIntent());
                        finish();
                        break;
                    case 1: // Hunting
                        break;
                    case 2: // Planting
                        // If Planting opened this screen, finishing returns to it. Otherwise
                        // Planting is opened with HUNTING as its "activity" extra, so it can do
                        // the same check in reverse.
                        if (whoSenderActivity == MyGlobal.PLANTING)
                        {
                            finish();
                            break;
                        }
                        else{
                            Intent i = new Intent(getApplicationContext(), Planting.class);
                            i.putExtra("activity", MyGlobal.HUNTING);
                            MainActivity.loadQCFullSaudoMoActivitymoi(Hunting.this, i, MyGlobal.REQUEST_chuyentrang);
                            break;
                        }
                    case 3: // Favorite
                        // Uses the same rule as Planting: finish back to an opener of type
                        // YEUTHICH_map, or else open Yeuthich_Map.
                        if(whoSenderActivity == MyGlobal.YEUTHICH_map){
                            finish();
                        }
                        else{
                            Intent i = new Intent(getApplicationContext(), Yeuthich_Map.class);
                            i.putExtra("activity", MyGlobal.HUNTING);
                            MainActivity.loadQCFullSaudoMoActivitymoi(Hunting.this, i, MyGlobal.REQUEST_chuyentrang);
                        }
                        break;
                    // The current screen (case 1) and this item both leave navigation unchanged;
                    // only the toggle below runs.
                    case 4: // temperature
                        break;
                case 5: // info
                    MyGlobal.openFormInfo(ac);
                    break;
                case 6: // rate
                    Info.rateapp(ac);
                    break;
                case 7: // Share app
                    MyGlobal.openFormShare(ac);
                    break;
                case 8: // feedback
                    Info.sendFeedbackEmail(ac);
                    break;
            }
            // Runs after every position, including those that already called finish.
            menu.toggle();
            }
        });
    }

    /**
     * Builds a new share dialog on each tap of the toolbar share button. Each choice checks
     * decodeXongAnh and connectivity first, and the dialog closes only after a share method has
     * been called.
     */
    void XulyShareAnhChupMH() {
        rootView = findViewById(R.id.rootview);

        final Dialog dialog = new Dialog(Hunting.this);
        dialog.setTitle("Share");
        dialog.setContentView(R.layout.share);
        dialog.show();

        View fb = dialog.findViewById(R.id.share_fb);
        View email = dialog.findViewById(R.id.share_email);
        View twitter = dialog.findViewById(R.id.share_twitter);

        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap while a capture started by BitmapLoaderTask has not yet
                // finished.
                if(decodeXongAnh == false)
                    return;
                MyEffect.playClickedEffect(v);
                // When offline, a toast is shown and the dialog stays open so the user can retry.
                if(CheckInternet.isNetworkAvailable(getApplicationContext()) == false)
                {
                    Toast.makeText(getApplicationContext(),"No internet connection available" ,Toast.LENGTH_SHORT).show();
                    return;
                }
                shareAnhMH_Facebook();
                dialog.cancel();
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(decodeXongAnh == false)
                    return;
                MyEffect.playClickedEffect(v);
                if(CheckInternet.isNetworkAvailable(getApplicationContext()) == false)
                {
                    Toast.makeText(getApplicationContext(),"No internet connection available" ,Toast.LENGTH_SHORT).show();
                    return;
                }
                shareAnhMH_Twitter();
                dialog.cancel();
            }
        });

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(decodeXongAnh == false)
                    return;
                MyEffect.playClickedEffect(v);
                if(CheckInternet.isNetworkAvailable(getApplicationContext()) == false)
                {
                    Toast.makeText(getApplicationContext(),"No internet connection available" ,Toast.LENGTH_SHORT).show();
                    return;
                }
                shareAnhMH_Email();
                dialog.cancel();
            }
        });
    }

    /**
     * Looks up activities that can send an image and targets the first whose lower-cased package
     * name starts with the checked prefix. If none matches, a toast is shown and no capture is
     * made.
     */
    public void shareAnhMH_Facebook() {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        boolean foundFacebook = false;

        final PackageManager pm = getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

        for(ResolveInfo app : activityList) {
            if ((app.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana"))) {
                shareIntent.setPackage(app.activityInfo.packageName);
                foundFacebook = true;
                break;
            }
        }
        if(foundFacebook == false)
        {
            Toast.makeText(getApplicationContext(),"No facebook app found .." ,Toast.LENGTH_SHORT).show();
            return;
        }

        // The capture runs in onPreExecute, on the UI thread, and the share activity starts from
        // onPostExecute.
        new BitmapLoaderTask(shareIntent).execute();
    }

    /**
     * The message is the share_twitter string, a blank line, and a store address built from
     * getPackageName. With a matching app, the intent is pinned to that app's exact activity class
     * and the screenshot is attached through BitmapLoaderTask. Otherwise a web tweet page opens
     * with the message as an encoded query parameter and no image.
     */
    public void shareAnhMH_Twitter() {
            // Create the new Intent using the 'Send' action.
            Intent share = new Intent(Intent.ACTION_SEND);

            String message = new String();
            message = getString(R.string.share_twitter) + "\n\n" + "https://play.google.com/store/apps/details?id="+getPackageName();
            share.setType("*/*");
            share.putExtra(Intent.EXTRA_TEXT, message);

            boolean availableintent = false;
            // MATCH_DEFAULT_ONLY limits the search to activities that accept implicit intents, the
            // same ones startActivity can reach.
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                    share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    availableintent = true;
                    break;
                }
            }
            if(availableintent) {
                new BitmapLoaderTask(share).execute();
            }
            else{
                Intent tweetIntent = new Intent();
                tweetIntent.putExtra(Intent.EXTRA_TEXT, message);
                tweetIntent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(message));
                tweetIntent.setData(uri);
                startActivity(tweetIntent);
                Toast.makeText(getApplicationContext(),"No Twitter app found..." ,Toast.LENGTH_SHORT).show();
            }
    }
    /**
     * Uses the same message as shareAnhMH_Twitter and attaches a capture made right away. The
     * chooser opens only when some activity resolves the intent; otherwise nothing happens.
     */
    public void shareAnhMH_Email() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("image/*");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Moon Phase Calendar");
        String message = new String();
        message = getString(R.string.share_twitter) + "\n\n" + "https://play.google.com/store/apps/details?id="+getPackageName();
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        // This captures on the calling thread too, but not through BitmapLoaderTask, so
        // decodeXongAnh is not changed.
        Uri imgUri = captureMH();
        emailIntent.putExtra(Intent.EXTRA_STREAM, imgUri);

        if (emailIntent.resolveActivity(getPackageManager()) != null) {
        startActivityForResult(Intent.createChooser(emailIntent, "Send email"), 1);
        }
    }

    /**
     * Builds a copy of the decor view's drawing cache before disabling it, so the copy does not
     * depend on the cache. The file name is the current millis with ".jpg", at JPEG quality 100.
     * A write error is printed and gives null.
     */
    Uri captureMH(){
        // create bitmap screen capture
        View v1 = this.getWindow().getDecorView().getRootView();
        v1.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);

        // The file name is the capture time in millis, so two captures in the same millisecond
        // would write to one file.
        String filepatch = XulyFile.getLocationDownloadFile(getApplicationContext()) + "/" +System.currentTimeMillis() + ".jpg";
        File imageFile = new File(filepatch);

        // try-with-resources closes the stream both when the write succeeds and when it throws.
        try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // This is a file scheme Uri pointing at the saved JPEG.
        Uri uri = Uri.fromFile(imageFile);
        return uri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only returns from screens opened by the menu, with REQUEST_chuyentrang, are handled
        // here.
        if(requestCode == MyGlobal.REQUEST_chuyentrang){
            if(resultCode != MyGlobal.RESULT_backtomain){
                AppController.sendAnalytics("Android_Hien Thi Hunting", "Hien Thi Hunting");
                // A location change empties the weather cache so XulyWeather fetches again, then
                // the moon data is redrawn and the method returns. The date branch is skipped
                // because parseDulieuLenGiaodien has already run.
                if(MyGlobal.isChangeLocation){
                    MyGlobal.arrWeather = new JSONArray();
                    XulyWeather();
                    parseDulieuLenGiaodien();
                    if(MyGlobal.isChangeModCF) XulyMenu(this);
                    return;
                }

                // This method reads the two flags below but does not clear them.
                if(MyGlobal.isChangeDate) {
                    parseDulieuLenGiaodien();
                    parseWeatherDataLenGiaodien();
                }

                if(MyGlobal.isChangeModCF){
                    XulyMenu(this);
                    parseWeatherDataLenGiaodien();
                }
            }
            else{
                // Passes RESULT_backtomain further up, so the screen that opened this one receives
                // the same result and can act on it in turn.
                setResult(MyGlobal.RESULT_backtomain, getIntent());
                finish();
            }
        }
    }

    /**
     * The three AsyncTask steps run in fixed order. onPreExecute blocks new share taps and
     * captures, doInBackground hands the captured Uri on unchanged, and onPostExecute attaches it
     * to the given intent and starts it. The task must be created and executed on the main thread,
     * where onPreExecute runs.
     */
    private class  BitmapLoaderTask extends AsyncTask<Void,Void,Uri>{

        /**
         * This is the share intent to start; it receives the image as EXTRA_STREAM.
         */
        Intent in;
        Uri captured;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            decodeXongAnh = false;
            // The views are drawn for the capture on the UI thread, which owns them.
            captured = captureMH();
        }

        public BitmapLoaderTask(Intent i){
            in = i;
        }

        @Override
        protected Uri doInBackground(Void... params) {
            return captured;
        }

        @Override
        protected void onPostExecute(Uri imgUri) {
            // A failed capture starts nothing, but the flag is still reset so the share buttons
            // work again.
            if(imgUri != null){
                in.putExtra(Intent.EXTRA_STREAM, imgUri);
                startActivity(in);
            }
            decodeXongAnh = true;
        }
    }
}
