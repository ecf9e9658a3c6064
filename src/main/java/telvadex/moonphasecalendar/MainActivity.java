/*
 * Shows moon and sun data for one selected date and location, lets the user step through dates,
 * and opens the other screens through a full-screen ad gate. The date lives in
 * MyGlobal.selectedDate and the place in MyGlobal.userChoosedLocation; each redraw goes through
 * parseDulieuLenGiaodien, which reads both. On start, onCreate either restores a stored save model
 * or runs a first-run flow that reads cached coordinates from SharedPreferences, or else asks for
 * location settings and permission before getting a device fix. The static handler h, flagQC and
 * mInterstitialAd are shared with every caller of the static ad helpers, so an interstitial shows
 * at most once per 300000 ms cooldown. A self-repeating poll on h reloads or hides the banner
 * whenever network availability flips.
 */
package telvadex.moonphasecalendar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.db.SQLiteSaveModel;
import app.gesturedetector.OnSwipeTouchListener;
import app.location.MyLocation;
import app.model.ArrayAdapterMenu;
import app.model.InputModel;
import app.model.MenuItemModel;
import app.model.MyGlobal;
import app.utils.CheckInternet;
import app.utils.MyEffect;
import app.utils.XulyDouble;
import app.utils.datetime.DateTimeModel;
import app.utils.deviceinfo.MyDeviceInfo;
import app.weather.GetJSONWeatherTheoUserLocation;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Timer;

import org.json.JSONArray;

public class MainActivity extends SlidingFragmentActivity
{

	PagerAdapter mDemoCollectionPagerAdapter;
	ViewPager mViewPager;

	/**
	 * Static, so one interstitial serves every caller of the static helpers; it is created in
	 * KhoitaoQuangCaoFull and reloaded after each close.
	 */
	static public InterstitialAd mInterstitialAd;
	
	/**
	 * Request code for the system location settings screen, handled in onActivityResult;
	 * permission results use REQUEST_ACCESS_LOCATION_PERMISSION (147) and arrive in
	 * onRequestPermissionsResult instead.
	 */
	int REQUEST_enable_locationprovider=3;
	
	/**
	 * 1 means the next gated navigation may show an interstitial; showing one sets it to 0, and
	 * rQuangcao or releaseCallbacks set it back to 1.
	 */
	static public int flagQC = 1;
	static public Timer taskQC;
	/**
	 * Static, so the ad cooldown runnable and the banner poll share this one queue across activity
	 * instances.
	 */
	static Handler h = new Handler();

	// re-allows the full-screen ad every 5 minutes
	static Runnable rQuangcao = new Runnable() {
		@Override
		public void run() {
			flagQC = 1;
			// Reposts itself, so once started it keeps resetting the flag until removed; the
			// ad-showing paths remove and repost it so the five minutes count from the last show.
			h.postDelayed(rQuangcao, 300000L);
		}
	};
	
	/**
	 * Last network state the poll saw; onCreate seeds it so the first poll does not reload the
	 * banner that was just loaded.
	 */
	boolean lastNetworkAvailble = false;
	// reloads the banner whenever network availability changes, polled every 5 seconds
	Runnable rNetworkHienthiQcBanner = new Runnable() {
		@Override
		public void run() {
			// Together the two branches fire only on a change: offline to online loads the banner,
			// online to offline hides it, and an unchanged state does nothing.
			if(lastNetworkAvailble == false && CheckInternet.isNetworkAvailable(getApplicationContext()))
			{
				HienThiQCBanner(MainActivity.this);
			}
			else if(lastNetworkAvailble == true && CheckInternet.isNetworkAvailable(getApplicationContext()) == false)
			{
				HienThiQCBanner(MainActivity.this);
			}
			if(CheckInternet.isNetworkAvailable(getApplicationContext()))
				lastNetworkAvailble = true;
			else lastNetworkAvailble = false;
			// Polls every 5000 ms until onDestroy or releaseCallbacks removes it from h.
			h.postDelayed(rNetworkHienthiQcBanner, 5000);
		}
	};

	TextView moonStatus;
	TextView zodiac;
	TextView moonRise ;
	TextView moonSet ;
	TextView sunRise ;
	TextView sunSet ;
	TextView txtFirstQuater ;
	TextView txtFullMoon ;
	ImageView moonStatusImage;
	TextView moonStatusTxt;
	/**
	 * Binds the views and wires their listeners; it must run before parseDulieuLenGiaodien, which
	 * writes into these fields, and onCreate calls it first.
	 */
	void mapViews() {
		moonStatus = (TextView) findViewById(R.id.moonphase_moonstatus_txt);
		moonRise = (TextView) findViewById(R.id.moonphase_txt_moonrise);
		moonSet = (TextView) findViewById(R.id.moonphase_txt_moonset);
		sunRise = (TextView) findViewById(R.id.moonphase_txt_sunrise);
		sunSet = (TextView) findViewById(R.id.moonphase_txt_sunset);
		zodiac = (TextView) findViewById(R.id.moonphase_txt_zodiacsign);
		txtFirstQuater = (TextView) findViewById(R.id.moonphase_txt_firstquater);
		txtFullMoon = (TextView) findViewById(R.id.moonphase_txt_fullmoon);
		// Shown while the first-run location fix is pending and hidden by the location callback.
		progressGetUserLocation = findViewById(R.id.progressbar);
		
		View moon_phase_view = this.findViewById(R.id.toolbar_chonngay);
		moon_phase_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyEffect.playClickedEffect(v);
				MyGlobal.showDatePickerDialog(MainActivity.this);
			}
		});
		View share = findViewById(R.id.toolbar_share);
		share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyEffect.playClickedEffect(v);
				MyGlobal.openFormShare(MainActivity.this);
			}
		});

		TextView hunting = (TextView)findViewById(R.id.moonphase_hunting_fishing);
		hunting.setText("Hunting & Fishing");
		TextView planting = (TextView)findViewById(R.id.moonphase_planting);
		
		hunting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyEffect.playClickedEffect(v);
				Intent intent = new Intent(getApplicationContext(), Hunting.class);
				intent.putExtra("activity", MyGlobal.MAIN_moonphase);
				// Both shortcuts go through the ad gate with REQUEST_chuyentrang, so returning
				// lands in onActivityResult, which redraws when a child screen changed the date or
				// location.
				loadQCFullSaudoMoActivitymoi(MainActivity.this, intent, MyGlobal.REQUEST_chuyentrang);
			}
		});
		planting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyEffect.playClickedEffect(v);
				Intent intent = new Intent(getApplicationContext(), Planting.class);
				intent.putExtra("activity", MyGlobal.MAIN_moonphase);
				loadQCFullSaudoMoActivitymoi(MainActivity.this, intent, MyGlobal.REQUEST_chuyentrang);
			}
		});
		moonStatusImage = (ImageView)findViewById(R.id.moonphase_moonstatus_image);
		moonStatusTxt = (TextView)findViewById(R.id.moonphase_moonstatus_txt);
		
		// Only horizontal swipes on the moon image change the date: right goes back one day, left
		// goes forward; vertical swipes are ignored.
		OnTouchListener swipeTouchListener = new OnSwipeTouchListener(this) {
	        public void onSwipeTop() {
	        }
	        public void onSwipeRight() {
	        	backNgay();
	        }
	        public void onSwipeLeft() {
	        	nextNgay();
	        }
	        public void onSwipeBottom() {
	        }

		};
		moonStatusImage.setOnTouchListener(swipeTouchListener);
	}

	/**
	 * Changes the shared selected date in place and redraws; swipes call this directly and do not
	 * set MyGlobal.isChangeDate, while the date-bar buttons do.
	 */
	void backNgay()
	{
		MyGlobal.selectedDate.giamNgay();
		parseDulieuLenGiaodien();
		
	}
	void nextNgay()
	{
		MyGlobal.selectedDate.tangNgay();
		parseDulieuLenGiaodien();

	}
	View chonngayNext;
	View chonngayBack;
	View today;
	TextView txtNgay;

	private void XulyFieldChonNgay() {
		txtNgay = (TextView) findViewById(R.id.chonngay_txtngay);
		today = findViewById(R.id.chonngay_today);
		chonngayBack = findViewById(R.id.chonngay_back);
		chonngayNext = findViewById(R.id.chonngay_next);

		chonngayBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyEffect.playClickedEffect(v);
				backNgay();
				// Shared through MyGlobal; this activity reads and clears it in onActivityResult,
				// where it triggers a redraw.
				MyGlobal.isChangeDate = true;
				AppController.sendAnalytics("Android_Hien Thi Home View", "Xem Ngay Truoc");
			}
		});

		chonngayNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyEffect.playClickedEffect(v);
				nextNgay();
				MyGlobal.isChangeDate = true;
				AppController.sendAnalytics("Android_Hien Thi Home View", "Xem Ngay Tiep Theo");
			}
		});

		today.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyEffect.playClickedEffect(v);
				// Replaces the selected date with a new model built from the current time instead
				// of stepping the old one.
				MyGlobal.selectedDate = DateTimeModel.getDateTimeModelFromMillis(System.currentTimeMillis());
				parseDulieuLenGiaodien();
				MyGlobal.isChangeDate = true;
				AppController.sendAnalytics("Android_Hien Thi Home View", "Xem Ngay Hom Nay");
			}
		});
	}

	/* DateTime */
	void setTextChoTxtNgay() {
		// Produces "<month name> <day>, <year>" from the fields of the selected date.
		String strngay = DateTimeModel.getStringMonthFromInteger(MyGlobal.selectedDate.month) + " " + MyGlobal.selectedDate.dayOfMonth
				+ ", " + MyGlobal.selectedDate.year;
		txtNgay.setText(strngay);
	}

	@SuppressLint("DefaultLocale")
	public void parseDulieuLenGiaodien() {
		//parse ngay thang
		setTextChoTxtNgay();
		//parse Icon
		MyGlobal.parseIconMoonTheoSelectedDate(moonStatusImage, getApplicationContext());
		
		//parse TenPhase
		MyGlobal.parseTxtPhaseNameDoSangTheoSelectedDate(moonStatus, getApplicationContext());
		
		//tao inputModel
		InputModel inputModel = new InputModel();
		// The InputModel is loaded from the current date and chosen location and then drives the
		// rise/set routines and the moon-age routine.
		inputModel.datetimeModel.update(MyGlobal.selectedDate);
		inputModel.locationModel.update(MyGlobal.userChoosedLocation);
		
		//moon rise
		MyGlobal.parseDulieuMoonRiseset(inputModel, moonRise , moonSet);
		
		//sunrise
		MyGlobal.parseDulieuSunRiseset(inputModel, sunRise, sunSet);
	
		// calculate the Moons Age
		String[] moonAgeAndZodiacSign = CongthucMoonPhase.getZodiacSignAndMoonAgeFromInputModel(inputModel);
		// Element 0 is the moon age in days as text and element 1 the zodiac sign; parseDouble
		// throws NumberFormatException if element 0 is not numeric.
		double moonAgeInDays = Double.parseDouble(moonAgeAndZodiacSign[0]);
		Log.d("MoonPhase", "Moon Age: " + moonAgeInDays + (moonAgeInDays <= 1 ? " day" : " days"));
		Log.d("MoonPhase", "Zodiac Sign: " + moonAgeAndZodiacSign[1]);
		zodiac.setText( moonAgeAndZodiacSign[1]);
		
		
		// calculate the next First Quarter Moon after the seconds
		double seconds = MyGlobal.selectedDate.getDateTimeAsSeconds();
		// The cast truncates toward zero: 0.4 days becomes 0 and shows "Tonight", 1.7 becomes 1
		// and shows "Tomorrow", and 2.9 shows "2 nights".
		int daysUntilNextFirstQuarterMoon = (int) CongthucMoonPhase.getDaysUntilNextFirstQuarterMoon(seconds);
		if(daysUntilNextFirstQuarterMoon==0)
		{
			Log.d("MoonPhase", "First Quarter: Tonight");
			txtFirstQuater.setText("Tonight");
		}
		else if(daysUntilNextFirstQuarterMoon==1)
		{
			Log.d("MoonPhase", "First Quarter: Tomorrow");
			txtFirstQuater.setText("Tomorrow");
		}
		else
		{
			Log.d("MoonPhase", "First Quarter: " + daysUntilNextFirstQuarterMoon + " nights");
			txtFirstQuater.setText(daysUntilNextFirstQuarterMoon + (" nights"));
		}		
		// calculate the next Full Moon after the seconds
		int daysUntilNextFullMoon = (int) CongthucMoonPhase.getDaysUntilNextFullMoon(seconds);
		if(daysUntilNextFullMoon == 0)
		{
			Log.d("MoonPhase", "Full Moon: Tonight");
			txtFullMoon.setText("Tonight");
		}
		else if(daysUntilNextFullMoon==1)
		{
			Log.d("MoonPhase", "Full Moon: Tomorrow");
			txtFullMoon.setText("Tomorrow");
		}
		else
		{
			Log.d("MoonPhase", "Full Moon: " + daysUntilNextFullMoon + " nights");
			txtFullMoon.setText(daysUntilNextFullMoon + (" nights"));
		}	
		
		//user location
		if(MyGlobal.userChoosedLocation.lattitude != 0)
			parseUserLocation();
	}
	void parseUserLocation()
	{
		TextView txt = (TextView)findViewById(R.id.moonphase_txt_latlong);
		// Both values are rounded to two decimal places by roundDouble before display.
		double latt = XulyDouble.roundDouble(MyGlobal.userChoosedLocation.lattitude, 2);
		double longt = XulyDouble.roundDouble(MyGlobal.userChoosedLocation.longitude, 2);
		txt.setText("lat: "+latt+", long: "+longt);
	}

	/**
	 * Configures the sliding menu and fills its list; onActivityResult calls it again when
	 * MyGlobal.isChangeModCF is set, which rebuilds the adapter and the listeners.
	 */
	void XulyMenu(final Activity activity)
	{
		/* slidemenu*/
		final SlidingMenu menu = getSlidingMenu();

		// TOUCHMODE_MARGIN lets the menu be dragged open only from the screen edge, so the swipe
		// listener on the moon image keeps horizontal swipes.
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setFadeDegree(0.35f);
		menu.setBehindWidthRes(R.dimen.menu_width);

		ListView lvMenu = (ListView)menu.findViewById(R.id.menu_listview);

		// List indexes must match the cases in onItemClick: 0 Moon Phases, 1 Hunting, 2 Planting,
		// 3 Favorites, 4 Temprature, 5 Info, 6 Rate, 7 Share, 8 Feedback.
		ArrayList<MenuItemModel> arr = new ArrayList<MenuItemModel>();
		arr.add(new MenuItemModel("menu_moonphase.png", "Moon Phases"));
		arr.add(new MenuItemModel("menu_hunting.png", "Hunting & Fishing"));
		arr.add(new MenuItemModel("menu_planting.png", "Planting"));
		arr.add(new MenuItemModel("menu_favorite.png", "My Favorites"));
		arr.add(new MenuItemModel("menu_nhietdo.png", "Temprature"));
		arr.add(new MenuItemModel("menu_info.png", "App Info"));
		arr.add(new MenuItemModel("menu_rate.png", "Rate this app"));
		arr.add(new MenuItemModel("menu_shareapp.png", "Share this app"));
		arr.add(new MenuItemModel("menu_feedback.png", "Feedback"));
		
		ArrayAdapterMenu adapter = new ArrayAdapterMenu(MainActivity.this, R.layout.item_lv_menu, 0, arr);

		lvMenu.setAdapter(adapter);

		//clickon toolbar
		View donghopmenu = findViewById(R.id.toolbar_menu);
		donghopmenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyEffect.playClickedEffect(v);
				menu.toggle();
			}
		});
		
		//clickon lvmenu
		lvMenu.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 4 have no case, so tapping them only closes the menu.
				switch (position) {
				case 1:
					Intent intent = new Intent(getApplicationContext(), Hunting.class);
					intent.putExtra("activity", MyGlobal.MAIN_moonphase);
					loadQCFullSaudoMoActivitymoi(MainActivity.this, intent, MyGlobal.REQUEST_chuyentrang);
					break;
				case 2:
					Intent intent1 = new Intent(getApplicationContext(), Planting.class);
					intent1.putExtra("activity", MyGlobal.MAIN_moonphase);
					loadQCFullSaudoMoActivitymoi(MainActivity.this, intent1, MyGlobal.REQUEST_chuyentrang);
					break;
				case 3:
					Intent intent2 = new Intent(getApplicationContext(), Yeuthich_Map.class);
					intent2.putExtra("activity", MyGlobal.MAIN_moonphase);
					loadQCFullSaudoMoActivitymoi(MainActivity.this, intent2, MyGlobal.REQUEST_chuyentrang);
					break;
				case 5:
					MyGlobal.openFormInfo(activity);
					break;
				case 6:
					Info.rateapp(activity);
					break;
				case 7:
					MyGlobal.openFormShare(activity);
					break;
				case 8:
					Info.sendFeedbackEmail(activity);
					break;
				}
				// Every tap, handled or not, toggles the menu closed.
				menu.toggle();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(!isBackThoat)
			MyGlobal.saveModels(getApplicationContext());
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The menu layout must be set before XulyMenu looks up menu_listview in it, and the
		// content layout before mapViews finds its views.
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.menu);
		setContentView(R.layout.main_moon_phase);
		
		
		AppController.sendAnalytics("Android_Hien Thi Home View", "Hien Thi Home View");
		
		// set up menu
		XulyMenu(MainActivity.this);

		//map views
		mapViews();

		//khoi tao GDCG
		XulyFieldChonNgay();
		
		//khoi tao saveModel
		boolean isHasSaveModel = SQLiteSaveModel.checkIsHasRecord(getApplicationContext());
		// A stored record means the last session did not end through the double-back exit; the
		// models are reloaded from it only when the static date is gone, as after a process
		// restart, otherwise the live statics are kept.
		if(isHasSaveModel)
		{
			//lay data tu SaveModel & load du lieu
			if(MyGlobal.selectedDate == null)
				MyGlobal.khoitaoLaituSaveModel(MainActivity.this);
			parseGiaodienvaLayWeatherTheoUserChoosedLocation(MyGlobal.userChoosedLocation.lattitude,MyGlobal.userChoosedLocation.longitude);
		}
		else 
		{
			//khoi tao userLocation va giaodien
			MyGlobal.khoitao(getApplicationContext());
			// Only this first-run path creates the interstitial and starts the cooldown loop; on
			// the restore path the first gated navigation creates the ad through
			// KhoitaoQuangCaoFull.
			XulyQCFull(MainActivity.this);
			GetUserLocationvaParseGiaodientheoUserLocation();
		}

		// QC banner bottom
		HienThiQCBanner(MainActivity.this);
		if(CheckInternet.isNetworkAvailable(getApplicationContext()))
			lastNetworkAvailble = true;
		// Starts the banner poll; post runs its first check right away.
		h.post(rNetworkHienthiQcBanner);
	}

	SharedPreferences prefLocation;
	/**
	 * Looks for coordinates saved as "lat|long" under key "latlong" in the "user_location2"
	 * preferences. If none are found it shows the spinner and runs the settings and permission
	 * flow. If found, it draws at once from them and then asks for a fresh fix with
	 * isChayCapnhatLocation true, which only stores the new coordinates without redrawing.
	 */
	void GetUserLocationvaParseGiaodientheoUserLocation()
	{
		//khoi tao location
		//lay ve pref
		prefLocation = getSharedPreferences("user_location2", MODE_PRIVATE);
		StringTokenizer tokens;
		String latLongString ="";
		double lattitude =0, longitude=0;

		latLongString = prefLocation.getString("latlong", "");
		if(latLongString.equals(""))
		{
			//khong co => lay location cua thiet bi
			progressGetUserLocation.setVisibility(View.VISIBLE);
			CheckLocationProviderAndPromptEnable();
		}
		else
		{
			//co roi -> lay location ra
			tokens = new StringTokenizer(latLongString, "|");
			// For a saved "21.03|105.85" this yields 21.03 then 105.85; a string without "|" makes
			// the second nextToken throw NoSuchElementException.
			lattitude = Double.parseDouble(tokens.nextToken()); 
			longitude = Double.parseDouble(tokens.nextToken());
			//location
			MyGlobal.user_Location.updateByNewLatLong(lattitude, longitude, getApplicationContext());
			MyGlobal.userChoosedLocation.update(MyGlobal.user_Location);
			
			//parse dulieu len giaodien + load du lieu tho
			parseGiaodienvaLayWeatherTheoUserChoosedLocation(lattitude, longitude);
			
			//getAndStore
			GetAndStoreUserLocation(true);
		}
	}
	void CheckLocationProviderAndPromptEnable()
	{
		// Devices with GPS hardware need "gps" in the allowed providers plus a network connection;
		// other devices only need location turned on.
		String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		boolean isHasgps = MyDeviceInfo.deviceHasGPSHardware(getApplicationContext());
		if(isHasgps)
		{
			if(provider.contains("gps") && CheckInternet.isNetworkAvailable(getApplicationContext()))
			{
				// When neither fine nor coarse permission is held, the request ends this flow and
				// it resumes in onRequestPermissionsResult with code 147.
				if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(MainActivity.this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_ACCESS_LOCATION_PERMISSION);

					return;
				}
				GetAndStoreUserLocation(false);
			}
			else
			{
				promptEnableLocationProvider("You need to enable Location Services and internet connection for first time to get moon data at your location");
			}
		}
		else
		{
			boolean isLocationEnabled = MyDeviceInfo.isLocationEnabled(getApplicationContext());
			if(isLocationEnabled)
			{
				if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat.requestPermissions(MainActivity.this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_ACCESS_LOCATION_PERMISSION);

					return;
				}
				GetAndStoreUserLocation(false);
			}
			else
			{
				promptEnableLocationProvider("You need to enable Location Services for first time to get moon data at your location");
			}
		}
	}

	/**
	 * The dialog cannot be dismissed by tapping outside it; Ok opens the system location settings,
	 * whose return comes to onActivityResult under code 3, and Cancel still asks for a fix with
	 * whatever is enabled.
	 */
	void promptEnableLocationProvider(String strText)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(strText);
		builder.setCancelable(false);
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				//open location settings
				Intent gpsOptionsIntent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(gpsOptionsIntent, REQUEST_enable_locationprovider);
				dialog.cancel();
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				GetAndStoreUserLocation(false);
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	MyLocation myLocation;
	View progressGetUserLocation;
	/**
	 * With isChayCapnhatLocation false the fix updates the globals and redraws; with true it only
	 * stores the coordinates for the next launch.
	 */
	void GetAndStoreUserLocation(final boolean isChayCapnhatLocation)
	{

		// The callback may run off the main thread, so the spinner and the redraw are posted with
		// runOnUiThread, while the global location models are updated on the callback's thread.
		MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
			@Override
			public void gotLocation(Location location){
				//Got the location!
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progressGetUserLocation.setVisibility(View.INVISIBLE);
					}
				});
				//1. hien thi
				double lattitude =0, longitude =0;
				// A null location hides the spinner but stores and draws nothing, so the
				// preference stays empty and the next first-run start tries again.
				if(location!=null)
				{
					if(!isChayCapnhatLocation)
					{
						lattitude = location.getLatitude();
						longitude = location.getLongitude();
						MyGlobal.user_Location.updateByNewLatLong(lattitude, longitude, getApplicationContext());
						MyGlobal.userChoosedLocation.update(MyGlobal.user_Location);
						
						final double fLattitude = lattitude;
						final double fLongitude = longitude;
						runOnUiThread(new Runnable() {
							public void run() {
								parseGiaodienvaLayWeatherTheoUserChoosedLocation(fLattitude,fLongitude);
							}
						});
					}
					//2. store
					SharedPreferences.Editor edPreference = prefLocation.edit();
					// Written in the same "lat|long" form that the startup path tokenizes.
					edPreference.putString("latlong", ""+location.getLatitude()+"|"+location.getLongitude());
					// commit writes the preference synchronously on the callback thread.
					edPreference.commit();
				}
			}
		};
		myLocation = new MyLocation();
		myLocation.getLocation(MainActivity.this, locationResult);		
	}
	
	/**
	 * Redraws first from the globals, then starts the weather fetch.
	 */
	void parseGiaodienvaLayWeatherTheoUserChoosedLocation(double lattitude, double longitude)
	{
	
		//3. parse group TotalData
		parseDulieuLenGiaodien();
		
		//4. tai weatherData
		getWeatherDataTheoUserLocation();
	}
	void getWeatherDataTheoUserLocation() 
	{
		// Fetches only when no weather is cached; onActivityResult empties the array after a
		// location change to force a new fetch.
		if(MyGlobal.arrWeather.length() == 0)
			new GetJSONWeatherTheoUserLocation(MainActivity.this).execute();
	}

	@Override
	protected void onDestroy() {
		// h is static and outlives this activity, so its poll, which holds the activity, goes.
		h.removeCallbacks(rNetworkHienthiQcBanner);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {
			releaseCallbacks();
			SQLiteSaveModel.deleteSaveModel(getApplicationContext());
			isBackThoat = true;
			super.onBackPressed();
			return;
		}

		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doubleBackToExitPressedOnce=false;
			}
		}, 2000);
	}
	boolean isBackThoat = false;
	boolean doubleBackToExitPressedOnce = false;

	Handler taskGdPlay = new Handler();

	void releaseCallbacks(){
		// Removes every callback on the shared h, both the ad cooldown and the banner poll, and
		// re-arms flagQC so the next session can show an ad at once.
		h.removeCallbacksAndMessages(null);
		flagQC=1;
	}

	/**
	 * Each call replaces the static interstitial with a new one; its close listener requests
	 * another ad so one is loading for the next gate.
	 */
	public static void KhoitaoQuangCaoFull(final Context context)
	{
		// Create an ad.
		mInterstitialAd = new InterstitialAd(context);
		mInterstitialAd.setAdUnitId(AppController.AD_UNIT_ID_PHONE);

		// Set the AdListener.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		// Create ad request.
		requestNewInterstitial();
	}
	/**
	 * Posting rQuangcao runs it at once, setting flagQC to 1 and scheduling the next reset 300000
	 * ms later.
	 */
	public static void XulyQCFull(Activity context){
		KhoitaoQuangCaoFull(context);
		h.post(rQuangcao);
	}

	/**
	 * Offline, or with no loaded ad, or during the cooldown, the target opens at once. Otherwise
	 * the ad is shown and the target opens only when it is closed. The new listener replaces the
	 * one from KhoitaoQuangCaoFull, so it repeats the reload-on-close.
	 */
	public static void loadQCFullSaudoMoActivitymoi(final Activity context, final Intent intent)
	{
		if(!CheckInternet.isNetworkAvailable(context))
		{
			context.startActivity(intent);
		}
		else
		{
			if(mInterstitialAd!=null && mInterstitialAd.isLoaded())
			{
				if(flagQC==1)
				{
					if(mInterstitialAd.isLoaded())
					{
						mInterstitialAd.show();
						mInterstitialAd.setAdListener(new AdListener() {
							@Override
							public void onAdClosed() {
								requestNewInterstitial();
								context.startActivity(intent);
							}
						});
						// Starts a fresh 300000 ms cooldown counted from this show.
						flagQC=0;
						h.removeCallbacks(rQuangcao);
						h.postDelayed(rQuangcao, 300000L);
					}
					else
					{
						KhoitaoQuangCaoFull(context);

						context.startActivity(intent);
					}
				}
				else
				{
					context.startActivity(intent);
				}
			}
			else context.startActivity(intent);
		}
	}
	/**
	 * Opens the target with startActivityForResult so the caller's onActivityResult gets the
	 * request code. When the flag is 1 but no ad is loaded, it recreates the interstitial before
	 * opening, which also covers a null mInterstitialAd.
	 */
	public static void loadQCFullSaudoMoActivitymoi(final Activity context, final Intent intent, final int request)
	{
		if(!CheckInternet.isNetworkAvailable(context))
		{
			context.startActivityForResult(intent, request);
		}
		else
		{
			if(flagQC==1)
			{
				if(mInterstitialAd != null && mInterstitialAd.isLoaded())
				{
					mInterstitialAd.show();
					mInterstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							requestNewInterstitial();
							context.startActivityForResult(intent, request);
						}
					});
					flagQC=0;
					h.removeCallbacks(rQuangcao);
					h.postDelayed(rQuangcao, 300000L);
				}
				else
				{
					KhoitaoQuangCaoFull(context);

					context.startActivityForResult(intent, request);
				}
			}
			else
			{
				context.startActivityForResult(intent, request);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Child screens raise these MyGlobal flags; each is cleared before it is acted on so a
		// later return does not repeat the work.
		if (requestCode == MyGlobal.REQUEST_chuyentrang) {
			AppController.sendAnalytics("Android_Hien Thi Home View", "Hien Thi Home View");
			if(MyGlobal.isChangeModCF)
			{
				MyGlobal.isChangeModCF = false;
				XulyMenu(MainActivity.this);
			}
			if(MyGlobal.isChangeLocation)
			{
				MyGlobal.isChangeLocation = false;
				// An empty array makes getWeatherDataTheoUserLocation pass its length check and
				// fetch for the new location.
				MyGlobal.arrWeather = new JSONArray();
				getWeatherDataTheoUserLocation();
				parseDulieuLenGiaodien();
			}
			if(MyGlobal.isChangeDate)
			{
				MyGlobal.isChangeDate = false;
				parseDulieuLenGiaodien();
			}
		} else if (requestCode == REQUEST_enable_locationprovider) {
			// back from the location settings screen
			if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(MainActivity.this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_ACCESS_LOCATION_PERMISSION);

				return;
			}
			GetAndStoreUserLocation(false);
		}
	}

	/**
	 * The adView banner is always hidden and adViewMenu carries the ad; each online call sends a
	 * new ad request.
	 */
	public static void HienThiQCBanner(Activity context) 
	{
		AdView adViewPhone;
		context.findViewById(R.id.adView).setVisibility(View.INVISIBLE);
		adViewPhone=(AdView)context.findViewById(R.id.adViewMenu);
		if(CheckInternet.isNetworkAvailable(context.getApplicationContext()))
		{
			AdRequest request = new AdRequest.Builder().build();
			adViewPhone.loadAd(request);
			adViewPhone.setVisibility(View.VISIBLE);
		}
		else
		{
			adViewPhone.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Requests a new interstitial ad.
	 */
	private static void requestNewInterstitial() {
		// Uses the static interstitial, so callers must have created it: KhoitaoQuangCaoFull
		// creates it first, and checkAndKhoitaoQuangcaoFull calls this only when it exists.
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Creates the interstitial if absent; otherwise it reloads only when nothing is loaded or
	 * loading and the network is up, so no duplicate request is sent.
	 */
	public static void checkAndKhoitaoQuangcaoFull(Context context) {
		if(mInterstitialAd == null)
			KhoitaoQuangCaoFull(context);
		else if(!mInterstitialAd.isLoaded() && !mInterstitialAd.isLoading() && CheckInternet.isNetworkAvailable(context))
		{
			requestNewInterstitial();
		}
	}
	
	/**
	 * Shows an ad without navigating; when none is loaded it recreates the interstitial and
	 * restarts the cooldown, leaving flagQC at 1 so a later call can still show one.
	 */
	public static void loadQCFull(Activity context){
		if(flagQC==1)
		{
			if(mInterstitialAd.isLoaded())
			{
				mInterstitialAd.show();
				flagQC=0;
			}
			else
			{
				KhoitaoQuangCaoFull(context);
				h.removeCallbacks(rQuangcao);
				h.postDelayed(rQuangcao, 300000L);
			}
		}
	}

	/**
	 * Distinct from the settings request code 3 so each result reaches its own handler.
	 */
	public static final int REQUEST_ACCESS_LOCATION_PERMISSION = 147;
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode) {
		case REQUEST_ACCESS_LOCATION_PERMISSION:
		{
			// If request is cancelled, the result arrays are empty.
			// Either fine or coarse location is enough.
			if (grantResults.length > 0
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED
						|| grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

				GetAndStoreUserLocation(false);
				
			} else {
				// permission denied: fall back to location 0,0
				MyGlobal.user_Location.updateByNewLatLong(0, 0, getApplicationContext());
				MyGlobal.userChoosedLocation.update(MyGlobal.user_Location);
				parseGiaodienvaLayWeatherTheoUserChoosedLocation(0, 0);
			}
			// Other request codes fall through the switch and are ignored.
			return;
		}
		}
	}
}
