/*
 * Shows a planting screen for one chosen date: three panels (moon status, zodiac and a third
 * field, each filled from CongthucPlanting), the weather for that date, a left sliding menu and
 * sharing of a screen capture. MyGlobal.selectedDate is the shared state: the date buttons and the
 * date picker change it, and the panel fillers, the date label and the weather parser all read it.
 * onCreate must set both layouts before any view is looked up, and XulyFieldChonNgay must run
 * before setTextChoTxtNgay because it assigns txtNgay. Sharing goes through captureMH, and
 * decodeXongAnh blocks further share taps while a capture is pending. onActivityResult redraws
 * according to flags in MyGlobal, or passes the back-to-main result further up.
 */
package telvadex.moonphasecalendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.model.ArrayAdapterMenu;
import app.model.ItemPlanModel;
import app.model.MenuItemModel;
import app.model.MyGlobal;
import app.utils.CheckInternet;
import app.utils.MyEffect;
import app.utils.XulyFile;
import app.utils.datetime.DateTimeModel;
import app.utils.spantext.MyLeadingMarginSpan2;
import app.weather.GetJSONWeatherTheoUserLocation;
import app.weather.WeatherParser;

import com.bumptech.glide.Glide;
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
 * Extends the sliding-menu activity base, which supplies setBehindContentView and getSlidingMenu;
 * XulyMenu relies on the menu layout set behind the content in onCreate.
 */
public class Planting extends SlidingFragmentActivity {

   /**
    * Reassigned on every XulyMenu call and used by the toolbar button and by each menu item click
    * to toggle the menu.
    */
   public SlidingMenu menu;

   View rootView;
   /**
    * Pixel width of the first panel's image, written by the runnables posted in mapViews and used
    * by all three panel fillers as the text's leading margin; it stays 0 until those runnables
    * have run.
    */
   int			txtFloatMarginPx;
   public static int RESULT_testfinish = 19;
   TextView txtNgay;
   View today, chonngayBack, chonngayNext;

    /**
     * Made visible in XulyWeather and hidden only by parseWeatherDataLenGiaodien, so it keeps
     * spinning while a weather download is pending.
     */
    public ProgressBar weatherProgress;
    View item1,item2,item3;
    TextView field1TxtDes, field1TxtImgDes;
    ImageView field1Img;
    TextView field2TxtDes, field2TxtImgDes;
    ImageView field2Img;
    TextView field3TxtDes, field3TxtImgDes;
    ImageView field3Img;

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the shared models each time the activity stops, so date and location state kept in
        // MyGlobal survives leaving the screen.
        MyGlobal.saveModels(getApplicationContext());
    }

    @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Several methods called below read MyGlobal.selectedDate, so when it is null the saved
      // models are reloaded before anything touches it.
      if (MyGlobal.selectedDate==null) {
          MyGlobal.khoitaoLaituSaveModel(this);
      }

       // The behind view must be set before XulyMenu, which looks up menu_listview inside the
       // sliding menu.
       setBehindContentView(R.layout.menu);
       setContentView(R.layout.planting);
       AppController.sendAnalytics("Android_Hien Thi Planting", "Hien Thi Planting");

       ((TextView)findViewById(R.id.toolbar_textcenter)).setText("Planting");
       // Order matters: mapViews queues the panel fills, XulyWeather creates weatherProgress
       // before the weather parser can hide it, and XulyFieldChonNgay assigns txtNgay, which the
       // next line reads.
       XulyMenu(this);
       mapViews();
       XulyWeather();
       XulyFieldChonNgay();

       setTextChoTxtNgay();//khi vua mo Activity, de hien thi int ngay len nut hinh Lich

       // event click chon ngay
       findViewById(R.id.toolbar_chonngay).setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
               MyEffect.playClickedEffect(v);
               MyGlobal.showDatePickerDialog(Planting.this);
           }
       });

       // event click menu share
       findViewById(R.id.toolbar_share).setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
               MyEffect.playClickedEffect(v);
               XulyShareAnhChupMH();
               AppController.sendAnalytics("Android_Hien Thi Share App", "Hien Thi Share App");
           }
       });

       MainActivity.HienThiQCBanner(this);
       // Records the state the banner was first shown with, so the first poll reloads the banner
       // only if the network has changed since.
       if (CheckInternet.isNetworkAvailable(getApplicationContext()))
           lastNetworkAvailble = true;
       // Starts the network poll on the main thread; each run schedules the next one 5000 ms
       // later.
       h.post(rNetworkHienthiQcBanner);
   }


    /**
     * Network state seen at the previous poll; compared with the current state to detect a change.
     */
    boolean lastNetworkAvailble=false;
    // kiem tra mang moi 5 giay, hien thi lai banner khi trang thai mang thay doi
    Runnable rNetworkHienthiQcBanner = new Runnable() {

        @Override
        public void run() {

            // Trace: previously offline and now online reloads the banner, previously online and
            // now offline reloads it too, and an unchanged state reloads nothing.
            if (!lastNetworkAvailble&&CheckInternet.isNetworkAvailable(getApplicationContext()))
                MainActivity.HienThiQCBanner(Planting.this);
            else if (lastNetworkAvailble&&!CheckInternet.isNetworkAvailable(getApplicationContext()))
                MainActivity.HienThiQCBanner(Planting.this);

            // Stores the current state for the next poll's comparison.
            if (CheckInternet.isNetworkAvailable(getApplicationContext()))
                lastNetworkAvailble = true;
            else
                lastNetworkAvailble = false;

            // This runnable reposts itself every 5000 ms and keeps running until onBackPressed
            // or onDestroy removes it from the handler. The banner reloads only on a change of
            // network state, either offline to online or online to offline.
            h.postDelayed(this, 5000);
        }

    };

    @Override
    protected void onDestroy() {
        // Stops the repeating poll so it does not keep running against a destroyed activity.
        h.removeCallbacks(rNetworkHienthiQcBanner);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Clears every pending callback and message on h, including the poll, before the
        // full-screen ad is shown and the screen closes.
        h.removeCallbacksAndMessages(null);
        MainActivity.loadQCFull(this);
        super.onBackPressed();
    }

    /**
     * Created when the activity is constructed on the main thread, so its callbacks run on the UI
     * thread and may touch views.
     */
    Handler h = new Handler();



    /**
     * Binds the back, next and today buttons; each one changes MyGlobal.selectedDate, redraws the
     * panels, the date label and the weather, and sets MyGlobal.isChangeDate, a flag that
     * onActivityResult also reads.
     */
    private void XulyFieldChonNgay() {
        txtNgay 		= (TextView) findViewById(R.id.chonngay_txtngay);
        today 			= findViewById(R.id.chonngay_today);
        chonngayBack 	= findViewById(R.id.chonngay_back);
        chonngayNext	= findViewById(R.id.chonngay_next);

        chonngayBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyEffect.playClickedEffect(v);
                // The date must change before the two redraws, because both read selectedDate.
                MyGlobal.selectedDate.giamNgay();
                parseDulieuLenGiaodien();
                parseWeatherDataLenGiaodien();
                MyGlobal.isChangeDate=true;
                AppController.sendAnalytics("Android_Hien Thi Planting", "Xem Ngay Truoc");
            }
        });

        chonngayNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyEffect.playClickedEffect(v);
                MyGlobal.selectedDate.tangNgay();
                parseDulieuLenGiaodien();
                parseWeatherDataLenGiaodien();
                MyGlobal.isChangeDate=true;
                AppController.sendAnalytics("Android_Hien Thi Planting", "Xem Ngay Tiep Theo");
            }
        });

        today.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyEffect.playClickedEffect(v);
                // Unlike back and next, which call a method on the existing date object, today
                // puts a new date model built from the current clock into the shared field.
                MyGlobal.selectedDate 	= DateTimeModel.getDateTimeModelFromMillis(System.currentTimeMillis());
                parseDulieuLenGiaodien();
                parseWeatherDataLenGiaodien();
                MyGlobal.isChangeDate=true;
                AppController.sendAnalytics("Android_Hien Thi Planting", "Xem Ngay Hom Nay");
            }
        });
    }

    // dung cho button lich, goi ham set Text
    void setTextChoTxtNgay(){
        // Builds the label as the month text, a space, the day of month, a comma and a space, then
        // the year.
        String chuoiShow=DateTimeModel.getStringMonthFromInteger(MyGlobal.selectedDate.month)+" "+MyGlobal.selectedDate.dayOfMonth+", "+MyGlobal.selectedDate.year;
        txtNgay.setText(chuoiShow);
    }
    // ==============================================//
    // ======================= Xu Ly Weather=======  //
    //==============================================//
    void XulyWeather(){
        weatherProgress =(ProgressBar) findViewById(R.id.weather_progressbar);
        weatherProgress.setVisibility(View.VISIBLE);
        //kiem tra xem co json roi ko, co roi thi ko can tai nua
        if(MyGlobal.arrWeather.length()!=0) {
            parseWeatherDataLenGiaodien();
        }
        else {
            new GetJSONWeatherTheoUserLocation(this).execute();
        }

    }


    public void parseWeatherDataLenGiaodien() {
        // lay weather cho ngay selectedDate
        WeatherParser.HienThiThoiTietTheoSelectedDate(this);
        // Also runs after date changes, where the spinner is usually hidden already, so hiding it
        // again has no visible effect.
        weatherProgress.setVisibility(View.INVISIBLE);
    }


    // ==============================================//
    // ======================= XU LY MAP ============== //
    //==============================================//
    private void mapViews() {
        // The three panels use one item layout, so the same child ids are looked up inside each
        // panel's root view.
        item1 = findViewById(R.id.plating_item1);
        field1TxtDes = (TextView)item1.findViewById(R.id.planting_item_txtdes);
        field1TxtImgDes = (TextView)item1.findViewById(R.id.planting_itemdes_img_txtdes);
        field1Img = (ImageView) item1.findViewById(R.id.planting_itemdes_img);

        item2 = findViewById(R.id.plating_item2);
        field2TxtDes = (TextView)item2.findViewById(R.id.planting_item_txtdes);
        field2TxtImgDes = (TextView)item2.findViewById(R.id.planting_itemdes_img_txtdes);
        field2Img = (ImageView) item2.findViewById(R.id.planting_itemdes_img);

        item3 = findViewById(R.id.plating_item3);
        field3TxtDes = (TextView)item3.findViewById(R.id.planting_item_txtdes);
        field3TxtImgDes = (TextView)item3.findViewById(R.id.planting_itemdes_img_txtdes);
        field3Img = (ImageView) item3.findViewById(R.id.planting_itemdes_img);

        // doi anh co kich thuoc roi moi tinh margin cho text
         field1Img.post(new Runnable() {
            @Override
            public void run() {
                // A posted runnable runs from the view's message queue after layout, so getWidth
                // returns the measured width rather than 0.
                txtFloatMarginPx = field1Img.getWidth();
                parseField1MoonStatus();
            }
        });

        field2Img.post(new Runnable() {
            @Override
            public void run() {
                // Reads the first panel's image width, so all three panels are given the same
                // margin value.
                txtFloatMarginPx = field1Img.getWidth();
                parseField2Zodiac();
            }
        });
        field3Img.post(new Runnable() {
            @Override
            public void run() {
                txtFloatMarginPx = field1Img.getWidth();
                parseField3TuHanh();
            }
        });
    }

    /**
     * Redraws the three panels and the date label from selectedDate; the weather is redrawn
     * separately by parseWeatherDataLenGiaodien.
     */
    public void parseDulieuLenGiaodien() {
        parseField1MoonStatus();
        parseField2Zodiac();
        parseField3TuHanh();

        setTextChoTxtNgay();
    }

    void parseField1MoonStatus() {
        ItemPlanModel plan = CongthucPlanting.getDataModelForMoonStatusField(getApplicationContext());
        // The moon icon is set by a MyGlobal helper for the selected date, while the other two
        // panels load their icon path through Glide.
        MyGlobal.parseIconMoonTheoSelectedDate(field1Img, getApplicationContext());
        field1TxtImgDes.setText(plan.txtIcon);

        SpannableString commentSS = new SpannableString(plan.txtDescription);
        int soRowMargin = getResources().getInteger(R.integer.planting_so_row_margin);
        // One span covers the whole description and takes the row count from resources together
        // with the image width, so the text's leading margin is sized to the image; if
        // txtFloatMarginPx is still 0, the margin is 0.
        commentSS.setSpan(new MyLeadingMarginSpan2(soRowMargin, txtFloatMarginPx), 0, commentSS.length(), 0);
        field1TxtDes.setText(commentSS);
    }

    void parseField2Zodiac() {
        ItemPlanModel plan = CongthucPlanting.getDataModelForZodiacField(getApplicationContext());
        // Clearing the view cancels any load still pending on it, so a slower earlier request
        // cannot replace the icon for the new date.
        Glide.clear(field2Img);
        Glide.with(getApplicationContext()).load(plan.iconPath).into(field2Img);
        field2TxtImgDes.setText(plan.txtIcon);

        SpannableString commentSS = new SpannableString(plan.txtDescription);
        int soRowMargin = getResources().getInteger(R.integer.planting_so_row_margin);
        commentSS.setSpan(new MyLeadingMarginSpan2(soRowMargin, txtFloatMarginPx), 0, commentSS.length(), 0);
        field2TxtDes.setText(commentSS);
    }

    void parseField3TuHanh() {
        ItemPlanModel plan = CongthucPlanting.getDataModelForTuhanhField(getApplicationContext());
        Glide.clear(field3Img);
        Glide.with(getApplicationContext()).load(plan.iconPath).into(field3Img);
        field3TxtImgDes.setText(plan.txtIcon);

        SpannableString commentSS = new SpannableString(plan.txtDescription);
        int soRowMargin = getResources().getInteger(R.integer.planting_so_row_margin);
        commentSS.setSpan(new MyLeadingMarginSpan2(soRowMargin, txtFloatMarginPx), 0, commentSS.length(), 0);
        field3TxtDes.setText(commentSS);
    }

    // ==============================================//
    // ======================= XU LY MENU ============== //
    //==============================================//

    public void XulyMenu(final Activity act) {

        // XulyMenu is also called from onActivityResult, so each call configures the same menu
        // again and replaces the list adapter and listeners.
        menu 			= getSlidingMenu();

        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // The content fades by 0.35 while the menu opens, and the menu width comes from the
        // menu_width dimension.
        menu.setFadeDegree(0.35f);
        menu.setBehindWidthRes(R.dimen.menu_width);

        ListView lv = (ListView) menu.findViewById(R.id.menu_listview);

        // List order fixes the positions used in the click switch: 0 Moon Phases, 1 Hunting &
        // Fishing, 2 Planting, 3 My Favorites, 4 Temprature, 5 App Info, 6 Rate, 7 Share, 8
        // Feedback.
        final ArrayList<MenuItemModel> lstItem = new ArrayList<MenuItemModel>();
        lstItem.add(new MenuItemModel("menu_moonphase.png", 	"Moon Phases"));
        lstItem.add(new MenuItemModel("menu_hunting.png", 	"Hunting & Fishing"));
        lstItem.add(new MenuItemModel("menu_planting.png", 	"Planting"));
        lstItem.add(new MenuItemModel("menu_favorite.png", 	"My Favorites"));

        lstItem.add(new MenuItemModel("menu_nhietdo.png", 	"Temprature"));
        lstItem.add(new MenuItemModel("menu_info.png",		"App Info"));
        lstItem.add(new MenuItemModel("menu_rate.png", 		"Rate this app"));
        lstItem.add(new MenuItemModel("menu_shareapp.png",	"Share this app"));
        lstItem.add(new MenuItemModel("menu_feedback.png",	"Feedback"));

        ArrayAdapterMenu adapter = new ArrayAdapterMenu(this, R.layout.item_lv_menu, 0, lstItem);
        lv.setAdapter(adapter);

        findViewById(R.id.toolbar_menu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyEffect.playClickedEffect(v);
                menu.toggle();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {


                // The caller stores the screen it came from under the "activity" extra; 0 is used
                // when none was given.
                int activityCha = getIntent().getIntExtra("activity", 0);

                switch (position) {

                    case 0:

                        // Returns the back-to-main result to the caller, so the chain of screens
                        // can unwind to the main one.
                        setResult(MyGlobal.RESULT_backtomain, getIntent());
                        finish();

                        break;

                    case 1:

                        // When Hunting opened this screen, finishing goes back to it instead of
                        // stacking a new copy; otherwise Hunting opens through the ad helper with
                        // REQUEST_chuyentrang, and its result comes back to onActivityResult.
                        if (activityCha==(MyGlobal.HUNTING)) {
                            finish();
                        }
                        else {
                            Intent i = new Intent(getApplicationContext(), Hunting.class);
                            i.putExtra("activity", MyGlobal.PLANTING);
                            MainActivity.loadQCFullSaudoMoActivitymoi(Planting.this, i, MyGlobal.REQUEST_chuyentrang);
                        }
                        break;

                    case 3:
                        // Same pattern as position 1, for the favorites map screen.
                        if (activityCha==(MyGlobal.YEUTHICH_map)) {
                            finish();
                        }
                        else {
                            Intent i = new Intent(getApplicationContext(), Yeuthich_Map.class);
                            i.putExtra("activity", MyGlobal.PLANTING);
                            MainActivity.loadQCFullSaudoMoActivitymoi(Planting.this, i, MyGlobal.REQUEST_chuyentrang);
                        }
                        break;

                    case 5:
                        MyGlobal.openFormInfo(act);
                        break;

                    case 6:
                        Info.rateapp(act);
                        break;
                    case 7:
                        MyGlobal.openFormShare(act);
                        break;

                    case 8:
                        Info.sendFeedbackEmail(act);
                        break;
                    // Positions 2 and 4 land here and only close the menu.
                    default:
                        break;
                }

                // The menu is toggled after every item, including items that finish the activity.
                menu.toggle();
            }
        });
    }

    void XulyShareAnhChupMH(){
        rootView =findViewById(R.id.rootview);
        //xu ly su kien share and email
        final Dialog dialog = new Dialog(this);
        dialog.setTitle("Share");
        dialog.setContentView(R.layout.share);
        dialog.show();

        // Click Facebook
        View fbBtn = dialog.findViewById(R.id.share_fb);
        View emailBtn = dialog.findViewById(R.id.share_email);
        View twitterBtn = dialog.findViewById(R.id.share_twitter);
        fbBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While a capture task is pending the flag is false, so repeated taps are ignored
                // until onPostExecute sets it back.
                if (!decodeXongAnh) return;
                MyEffect.playClickedEffect(v);
                // Without a network the dialog stays open and only a toast is shown.
                if (CheckInternet.isNetworkAvailable(getApplicationContext())) {
                    shareAnhMH_Facebook();
                    dialog.cancel();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "No internet connection available", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Click Twitter
        twitterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!decodeXongAnh) return;
                MyEffect.playClickedEffect(v);
                if (CheckInternet.isNetworkAvailable(getApplicationContext())) {
                    shareAnhMH_Twitter();
                    dialog.cancel();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "No internet connection available", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Click Email
        emailBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!decodeXongAnh) return;
                MyEffect.playClickedEffect(v);
                if (CheckInternet.isNetworkAvailable(getApplicationContext())) {
                    shareAnhMH_Email();
                    dialog.cancel();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "No internet connection available", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public void shareAnhMH_Facebook() {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        boolean installed = false;
        // Lists activities that accept an image share, then limits the intent to the first one
        // whose lowercased package name starts with the Facebook app's package.
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(
                shareIntent, 0);
        for (ResolveInfo info : activities) {
            if (info.activityInfo.packageName.toLowerCase().startsWith(
                    "com.facebook.katana")) {
                shareIntent.setPackage(info.activityInfo.packageName);
                installed = true;
                break;
            }
        }
        // Without a match nothing is captured and only a toast is shown.
        if (!installed) {
            Toast.makeText(getApplicationContext(),
                    "No facebook app found ..",
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The task captures the screen, attaches the image to this prepared intent and starts
            // it.
            BitmapLoaderTask loadAnh = new BitmapLoaderTask(shareIntent);
            loadAnh.execute();
        }

    }

    public void shareAnhMH_Twitter() {

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        String shareBody = "";
        // The shared text is the share_twitter string, a blank line, then the store page of this
        // app's own package.
        shareBody =  getString(R.string.share_twitter)+"\n\nhttps://play.google.com/store/apps/details?id="+getPackageName();
        intent.setType("*/*");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        PackageManager pm = this.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that can take an implicit intent; the first
        // Twitter package found is then targeted by its exact class.
        List<ResolveInfo> activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean installed=false;
        for (final ResolveInfo app : activityList)
        {
            if ((app.activityInfo.packageName).startsWith("com.twitter.android"))
            {
                final ActivityInfo activity = app.activityInfo;
                intent.setClassName(activity.packageName, activity.name);
                installed = true;
                break;
            }
        }//end for
        if(installed)
        {
            BitmapLoaderTask loadAnh = new BitmapLoaderTask(intent);
            loadAnh.execute();
        }
        else
        {

            // Fallback without the app: opens the web tweet page with the same text URL-encoded
            // into the query, and no screenshot is attached.
            Intent browserIntent = new Intent();
            browserIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            browserIntent.setAction(Intent.ACTION_VIEW);
            browserIntent.setData(Uri
                    .parse("https://twitter.com/intent/tweet?text=" + Uri.encode(shareBody)));
            startActivity(browserIntent);

            Toast.makeText(getApplicationContext(), "No Twitter app found...",
                    Toast.LENGTH_SHORT).show();
        }


    }

    public void shareAnhMH_Email() {

        // ACTION_SENDTO with a mailto data Uri is answered only by email handlers.
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
        intent.setType("image/*");
        intent.setData(Uri.parse("mailto:")); // to ensure only email apps receive it

        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "App Moon Phase Calendar");
        String shareBody = "";
        shareBody = getString(R.string.share_twitter)+"\n\nhttps://play.google.com/store/apps/details?id="+getPackageName();
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        // Here the capture runs directly on the UI thread, not through BitmapLoaderTask, and its
        // result is attached as the stream.
        intent.putExtra(Intent.EXTRA_STREAM, captureMH());
        // With no email app installed nothing starts and no message is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(intent, "Send email"), 1);
        }
    }

    /**
     * Starts true so the first share tap is accepted; BitmapLoaderTask sets it false in
     * onPreExecute and true again in onPostExecute.
     */
    boolean decodeXongAnh=true;
    /**
     * This captures the screen before the background step, on the UI thread, and then starts the
     * prepared share intent with the image attached.
     */
    private class BitmapLoaderTask extends AsyncTask<Void, Void, Uri> {

        /**
         * Share intent prepared by the caller; the captured image Uri is added to it in
         * onPostExecute.
         */
        Intent in;
        Uri captured;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            decodeXongAnh=false;
            // The views are drawn for the capture on the UI thread, which owns them.
            captured = captureMH();
        }

        public BitmapLoaderTask(Intent in) {
            this.in=in;
        }

        @Override
        protected Uri doInBackground(Void... arg0) {
            return captured;
        }

        @Override
        protected void onPostExecute(Uri imgUri) {
            // captureMH gives null when the file could not be written; nothing is shared then, and
            // the share buttons are re-enabled either way.
            if (imgUri != null) {
                in.putExtra(Intent.EXTRA_STREAM, imgUri);
                startActivity(in);
            }
            decodeXongAnh=true;
        }
    }

    /**
     * This saves the whole window as a full-quality JPEG in the download location and returns a
     * file Uri to it, or null when the file could not be written.
     */
    Uri captureMH(){
        // create bitmap screen capture
        View v1 = getWindow().getDecorView().getRootView();
        // The drawing cache is switched on only long enough to build a bitmap from it, then
        // switched off again.
        v1.setDrawingCacheEnabled(true);
        Bitmap bitmapScreen = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);
        // The file is named by the current time in milliseconds, so captures taken in different
        // milliseconds never overwrite each other.
        String path = XulyFile.getLocationDownloadFile(getApplicationContext())+"/"+System.currentTimeMillis()+".jpg";
        File imageFile = new File(path);
        // try-with-resources closes the stream on both the success and failure paths; either
        // failure returns null.
        try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
            int quality = 100;
            // JPEG at quality 100, the highest setting, so the file is as large as that format
            // allows.
            bitmapScreen.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
       // A file-scheme Uri pointing straight at the written JPEG.
       return Uri.fromFile(imageFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from screens opened with REQUEST_chuyentrang are handled here; other
        // request codes are ignored.
        if (requestCode == MyGlobal.REQUEST_chuyentrang) {
            if (resultCode != MyGlobal.RESULT_backtomain) {

                AppController.sendAnalytics("Android_Hien Thi Planting", "Hien Thi Planting");

                // After a location change the cached weather is emptied, so XulyWeather sees a
                // zero-length array and downloads it again before the panels are redrawn.
                if (MyGlobal.isChangeLocation) {
                    MyGlobal.arrWeather = new JSONArray();
                    XulyWeather();
                    parseDulieuLenGiaodien();
                    if (MyGlobal.isChangeModCF) {// neu doi vi tri va doi CF thi load lai Menu
                        XulyMenu(this);
                    }
                } else {
                    // Without a location change, the panels and the weather are redrawn only when
                    // the date flag is set.
                    if (MyGlobal.isChangeDate) {
                        parseDulieuLenGiaodien();
                        parseWeatherDataLenGiaodien();
                    }

                    // When isChangeModCF is set the menu is rebuilt and the weather redrawn,
                    // whether or not the date changed.
                    if (MyGlobal.isChangeModCF) {
                        XulyMenu(this);// load lai menu
                        parseWeatherDataLenGiaodien();
                    }
                }

            } else {// khi resultCode==MyGlobal.RESULT_backtomain thi tra
                // result ve tiep mainactivity va finish Moon phase
                setResult(MyGlobal.RESULT_backtomain, getIntent());
                // Passes the back-to-main result on to this screen's caller and closes this
                // screen, so each screen in the chain does the same until the main one is reached.
                finish();
            }
        }
    }

}
