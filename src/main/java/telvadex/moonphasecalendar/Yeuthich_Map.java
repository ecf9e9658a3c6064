/*
 * Shows a two-tab screen behind a left sliding menu: one tab lists saved favourite locations from
 * SQLite, the other shows a Google map. onCreate loads the favourites, binds views and listeners,
 * and starts the map; once the map is ready and a location permission is held, it centres the
 * camera and fills the current-location row. It also attaches the favourites adapter and the tab,
 * long-press and save handlers. A long press geocodes the point and opens a save prompt, and
 * saving checks the database before inserting into it and into arrYeuthichs, the list the adapter
 * shares. Choosing a location writes it into MyGlobal.userChoosedLocation and finishes the
 * activity, while a text search fetches a response on a background queue and fills the results
 * list on the main queue.
 */
package telvadex.moonphasecalendar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.db.MySQLiteYeuthich;
import app.location.LocationModel;
import app.model.ArrayAdapterMenu;
import app.model.MenuItemModel;
import app.model.MyGlobal;
import app.utils.CheckInternet;
import app.utils.MyEffect;
import app.utils.XulyDouble;

import bolts.Task;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.hl.gcd.DispatchQueue;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SlidingFragmentActivity, so the layout given to setBehindContentView sits behind the
 * content and XulyMenu can configure it through getSlidingMenu.
 */
public class Yeuthich_Map extends SlidingFragmentActivity {

	/**
	 * Views of the save prompt shown after a long press; hienthiViewHoiSave fills and shows them,
	 * and anViewHoiSave hides the layout again.
	 */
	View mapHoisaveLayout;
	TextView hoisaveLat;
	TextView hoisaveLon;
	TextView hoisaveThanhpho;
	TextView hoisaveSave;
	/**
	 * Bottom tab icons and labels are bound only when mapViews passes its permission check, which
	 * is why activeTabYeuthich tests each of them for null.
	 */
	ImageView bottomImg1;
	ImageView bottomImg2;
	TextView bottomTxt1;
	TextView bottomTxt2;
	/**
	 * Tab headers and the layouts they switch between; the tab handlers read the visibility of
	 * layoutListYeuthich as the record of which tab is active.
	 */
	View tab1;
	View layoutListYeuthich;
	ListView lvYeuthich;
	View tab2;
	View layoutMap;
	View layoutSearchLocation;

	/**
	 * Four toolbars share one area; each mode shows one of them and hides the others by visibility
	 * alone.
	 */
	View toolbarMap;
	View toolbarYeuthich;
	View toolbarHoisave;
	View toolbarSearchLocation;

	// ====================== toolbar hoi save
	View toolbarHoisaveBack;
	// toolbarhoisavehome
	View toolbarHoisaveHome;

	// ====================== toolbar yeu thich
	View toolbarYeuthichMenu;
	View toolbarYeuthichDeleteAll;

	// ====================== toolbar Map
	View toolbarMapMenu;
	View toolbarMapDirect;
	View toolbarMapSearch;

	// ====================== toolbar Search Location
	View toolbarSearchBack;

	// ====================== Progress search location
	ProgressBar progressSearchLocation;
	/**
	 * Result list of the text search, backed by modelKqSearchLocations through
	 * adapterSearchLocation.
	 */
	ListView lvResultSearchLocation;

	/**
	 * Saves the shared MyGlobal models through MyGlobal.saveModels each time the activity stops,
	 * including after the finish() calls that follow a location choice.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		MyGlobal.saveModels(getApplicationContext());
	}

	/**
	 * Null until onMapReady assigns it.
	 */
	GoogleMap map;
	AdapterLvYeuthich adapterYeuthich;
	AdapterLvSearchLocation adapterSearchLocation;

	/**
	 * Network state seen by the previous poll; the banner runnable compares against it to detect a
	 * change.
	 */
	boolean lastNetworkAvailble = false;

	/**
	 * Shows the banner again only when connectivity flips, for example from false to available or
	 * from true to lost. An unchanged state only records the current value.
	 */
	Runnable rNetworkHienthiQcBanner = new Runnable() {

		@Override
		public void run() {

			if (lastNetworkAvailble == false) {
				if (CheckInternet.isNetworkAvailable(getApplicationContext()))
					MainActivity.HienThiQCBanner(Yeuthich_Map.this);
			} else {
				if (!CheckInternet.isNetworkAvailable(getApplicationContext()))
					MainActivity.HienThiQCBanner(Yeuthich_Map.this);
			}

			// Records the current state so the next poll, five seconds later, compares against it.
			if (CheckInternet.isNetworkAvailable(getApplicationContext()))
				lastNetworkAvailble = true;
			else
				lastNetworkAvailble = false;

			// Reschedules itself every 5 seconds. It keeps running until onBackPressed or onDestroy
			// removes it from h.
			h.postDelayed(rNetworkHienthiQcBanner, 5000);
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted to it
	 * run on the UI thread.
	 */
	Handler h = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// MyGlobal.khoitaoLaituSaveModel runs when MyGlobal.selectedDate is null, before any view
		// code below reads MyGlobal fields.
		if (MyGlobal.selectedDate == null)
			MyGlobal.khoitaoLaituSaveModel(this);

		// The behind view must be set before XulyMenu looks up menu_listview inside the sliding
		// menu.
		setBehindContentView(R.layout.menu);
		setContentView(R.layout.yeuthich_map);

		AppController.sendAnalytics("Android_Hien Thi Map", "Hien Thi Map");

		// Order matters: favourites are loaded before the map callback builds the adapter on
		// arrYeuthichs, and views are bound before activeTabYeuthich and XulyMenu use them.
		getDulieus();
		mapViews();
		activeTabYeuthich();
		XulyMenu(this);

		MainActivity.HienThiQCBanner(this);

		// Seeds the polling state so the first run of the runnable, posted right away, sees no
		// change and does not show the banner a second time.
		if (CheckInternet.isNetworkAvailable(getApplicationContext()))
			lastNetworkAvailble = true;
		h.post(rNetworkHienthiQcBanner);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending poll so it no longer runs after the activity is destroyed.
		h.removeCallbacks(rNetworkHienthiQcBanner);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Clears every pending callback and message on h, not just the poll, before the
		// full-screen ad loads and the activity closes.
		h.removeCallbacksAndMessages(null);
		MainActivity.loadQCFull(this);
		super.onBackPressed();
	}

	/**
	 * Backing list of AdapterLvYeuthich. The delete and save handlers change it and then notify
	 * the adapter, so it must remain the same instance once the adapter holds it.
	 */
	ArrayList<LocationModel> arrYeuthichs = new ArrayList<LocationModel>();

	void getDulieus() {
		arrYeuthichs = MySQLiteYeuthich.queryYeuThich(getApplicationContext());
	}

	void mapViews() {

		toolbarMap = findViewById(R.id.toolbar_map);
		toolbarYeuthich = findViewById(R.id.toolbar_favorite);
		toolbarHoisave = findViewById(R.id.toolbar_hoisave);
		toolbarSearchLocation = findViewById(R.id.toolbar_searchlocation);

		toolbarHoisaveBack = findViewById(R.id.toolbarhoisave_back);
		toolbarHoisaveHome = findViewById(R.id.toolbarhoisave_home);

		toolbarYeuthichMenu = findViewById(R.id.toolbaryeuthich_menu);
		toolbarYeuthichDeleteAll = findViewById(R.id.toolbaryeuthich_deleteall);

		toolbarMapMenu = findViewById(R.id.toolbarmap_menu);
		toolbarMapDirect = findViewById(R.id.toolbarmap_direction);
		toolbarMapSearch = findViewById(R.id.toolbarmap_search);

		toolbarSearchBack = findViewById(R.id.toolbarsearchlocation_back);

		tab1 = findViewById(R.id.yeuthich_tabyeuthich);
		tab2 = findViewById(R.id.yeuthich_tabmap);
		lvYeuthich = (ListView) findViewById(R.id.yeuthich_lv_item);

		layoutMap = findViewById(R.id.root_mapview);
		layoutListYeuthich = findViewById(R.id.yeuthich_map_listyeuthich);
		layoutSearchLocation = findViewById(R.id.yeuthich_map_searchlocation);

		mapHoisaveLayout = findViewById(R.id.root_yeuthich_hoisave);
		hoisaveThanhpho = (TextView) findViewById(R.id.yeuthich_hoisave_thanhpho);
		hoisaveLat = (TextView) findViewById(R.id.yeuthich_hoisave_latitude);
		hoisaveLon = (TextView) findViewById(R.id.yeuthich_hoisave_longitude);
		hoisaveSave = (TextView) findViewById(R.id.yeuthich_hoisave_button);

		// getMapAsync returns at once; the callback does the map-dependent setup later, so map
		// stays null until it fires.
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview_fragment);
		mapFragment.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(GoogleMap googleMap) {

				map = googleMap;

				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				map.getUiSettings().setZoomControlsEnabled(true);

				// Without either location permission the callback returns early, which leaves the
				// current-location row, the favourites adapter and the tab and long-press handlers
				// unset.
				if (ActivityCompat.checkSelfPermission(Yeuthich_Map.this,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(Yeuthich_Map.this,
								Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return;
				}

				map.setMyLocationEnabled(true);

				parseDulieuLenGiaodien();
				XulyTuongtac();
			}
		});

		// The same check here skips binding the bottom tab views and all toolbar and search
		// listeners when neither permission is granted.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		bottomImg1 = (ImageView) findViewById(R.id.tabbottom1_img);
		bottomImg2 = (ImageView) findViewById(R.id.tabbottom2_img);
		bottomTxt1 = (TextView) findViewById(R.id.tabbottom1_txt);
		bottomTxt2 = (TextView) findViewById(R.id.tabbottom2_txt);

		toolbarYeuthichDeleteAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyEffect.playClickedEffect(v);
				// A blank LocationModel is passed because the delete-all branch of HoiDeXoa never
				// reads the model.
				HoiDeXoa(MOD_xoatoanbo, new LocationModel());
			}
		});

		toolbarHoisaveHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyEffect.playClickedEffect(v);
				// A screen started from here that returns RESULT_backtomain makes onActivityResult
				// pass the same code up and finish, so this code unwinds a whole chain of screens.
				setResult(MyGlobal.RESULT_backtomain);
				finish();
			}
		});

		toolbarMapDirect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyEffect.playClickedEffect(v);
				// Recentres the map on the currently chosen location at city zoom.
				pointToNewPosition(MyGlobal.userChoosedLocation.lattitude, MyGlobal.userChoosedLocation.longitude);
			}
		});

		toolbarMapSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyEffect.playClickedEffect(v);
				// The search overlay is shown and hidden only through visibility, so its text and
				// results remain when it is hidden.
				toolbarSearchLocation.setVisibility(View.VISIBLE);
				layoutSearchLocation.setVisibility(View.VISIBLE);
			}
		});

		toolbarSearchBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyEffect.playClickedEffect(v);
				toolbarSearchLocation.setVisibility(View.INVISIBLE);
				layoutSearchLocation.setVisibility(View.INVISIBLE);
			}
		});

		xulyTuongtacSearchLocation();

	}

	/**
	 * The keyboard search action and the Go button run the same search and then close the
	 * keyboard. Tapping a result offers it for saving through the same duplicate checks as a
	 * long-press save.
	 */
	void xulyTuongtacSearchLocation() {

		final EditText edt_search = (EditText) findViewById(R.id.edt_search);

		edt_search.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes only the search action; any other action falls through
				// to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearchLocation(edt_search.getText().toString());
					closeKeyboard();
					return true;
				}
				return false;
			}
		});

		Button btnGo = (Button) findViewById(R.id.search_go);
		btnGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyEffect.playClickedEffect(v);
				doSearchLocation(edt_search.getText().toString());
				closeKeyboard();
			}
		});

		progressSearchLocation = (ProgressBar) findViewById(R.id.timkiem_progress);
		lvResultSearchLocation = (ListView) findViewById(R.id.timkiem_lv);
		// The adapter holds modelKqSearchLocations itself, so the search callbacks must clear and
		// refill that list in place rather than replace it.
		adapterSearchLocation = new AdapterLvSearchLocation(R.layout.item_searchlocation, modelKqSearchLocations);
		lvResultSearchLocation.setAdapter(adapterSearchLocation);

		lvResultSearchLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				xulySaveLocation(modelKqSearchLocations.get(position));
			}
		});

	}

	/**
	 * Text containing any listed character is rejected with a toast and no request is sent; for
	 * example "Paris, Fr." fails on the dot.
	 */
	void doSearchLocation(String searchText) {

		List<String> illegalChars = Arrays.asList("\"", "'", ";", ":", ".", "/", "[", "]", "{", "}", "|", ">", "<");

		for (int i = 0; i < illegalChars.size(); i++) {
			if (searchText.contains(illegalChars.get(i))) {

				Toast.makeText(getApplicationContext(), "String search must not contain " + illegalChars.toString(),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		String query = "";

		// URL encoding turns spaces into '+' and non-ASCII characters into percent escapes, so "Ha
		// Noi" becomes "Ha+Noi". If encoding throws, the raw text is used instead.
		try {
			query = URLEncoder.encode(searchText, "utf-8");
		} catch (Exception e) {
			query = searchText;
		}

		// The progress bar is hidden again only in the main-queue step that handles the response.
		progressSearchLocation.setVisibility(View.VISIBLE);

		final String f_query = query;

		// The request runs on the global queue and the parsing on the main queue, because views
		// may only be touched on the UI thread.
		DispatchQueue.global().async(new Callable<Task<Void>>() {

			@Override
			public Task<Void> call() throws Exception {

				// The {query} token in MyGlobal.URL_searchlocation_khuon is replaced by the
				// encoded text.
				String strUrl = MyGlobal.URL_searchlocation_khuon.replace("{query}", f_query);

				String responseText = "";

				URL url = new URL(strUrl);

				// Lines are joined without separators, and the whole body is read before any
				// parsing starts.
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {

					String line = "";

					while ((line = reader.readLine()) != null) {
						responseText = responseText + line;
					}
				}

				final String content = responseText;

				DispatchQueue.main().async(new Callable<Task<Void>>() {

					@Override
					public Task<Void> call() throws Exception {
						progressSearchLocation.setVisibility(View.INVISIBLE);

						// Each parse call's output is split on ";;;;" and only its first piece is
						// used, so the list ends up holding one LocationModel built from those
						// first pieces.
						XmlPullParserHandler handler = new XmlPullParserHandler();

						String formatted_address = handler
								.parse(new ByteArrayInputStream(content.getBytes("UTF-8")), "formatted_address")
								.split(";;;;")[0];

						String s_lat = handler.parse(new ByteArrayInputStream(content.getBytes("UTF-8")), "lat")
								.split(";;;;")[0];
						String s_lng = handler.parse(new ByteArrayInputStream(content.getBytes("UTF-8")), "lng")
								.split(";;;;")[0];

						LocationModel lm = new LocationModel();

						// The first lat and lng pieces are parsed as decimal numbers; for example
						// "21.03" becomes 21.03.
						lm.lattitude = Double.parseDouble(s_lat);
						lm.longitude = Double.parseDouble(s_lng);
						lm.address = formatted_address;

						ArrayList<LocationModel> arr = new ArrayList<LocationModel>();
						arr.add(lm);

						// clear and addAll keep the same list instance that the adapter holds.
						modelKqSearchLocations.clear();
						modelKqSearchLocations.addAll(arr);

						adapterSearchLocation.notifyDataSetChanged();

						return null;
					}
				});

				return null;

			}
		});

	}

	/**
	 * Hides the soft keyboard using the focused view's window token; when nothing has focus it
	 * does nothing.
	 */
	void closeKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * On finger up while a view has focus, the event is dispatched first and focus is checked
	 * again. If focus stayed on the same view and the touch fell outside its screen bounds, the
	 * keyboard is hidden and focus cleared. If focus moved to another EditText the keyboard stays,
	 * and if it moved to any other view the keyboard is hidden. Other events, and touches with
	 * nothing focused, pass through unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			View v = getCurrentFocus();

			if (v != null) {
				boolean value = super.dispatchTouchEvent(ev);

				View w = getCurrentFocus();

				// If dispatch cleared focus, the original view stands in for the current one so
				// the bounds test still runs.
				if (w == null)
					w = v;

				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (w.equals(v)) {
                    Rect outRect = new Rect();
                    int[] location = new int[2];

					v.getLocationOnScreen(location);
					// Builds the view's screen rectangle from its position and size; a view at
					// (40, 300) sized 600x120 spans x 40 to 640 and y 300 to 420. Raw touch
					// coordinates are screen-based as well, so the two compare directly.
					outRect.set(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
					if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
						inputMethodManager.hideSoftInputFromWindow(w.getWindowToken(), 0);
						w.clearFocus();
					}

				} else {
					if (w instanceof EditText)
						return value;

					inputMethodManager.hideSoftInputFromWindow(w.getWindowToken(), 0);
					w.clearFocus();
				}

				return value;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Modes for HoiDeXoa: delete one favourite, or clear the whole table.
	 */
	int MOD_xoaitem = 1;
	int MOD_xoatoanbo = 2;

	/**
	 * Asks for confirmation and deletes only on Yes; Cancel or dismissing the dialog leaves both
	 * the database and the list untouched.
	 */
	void HoiDeXoa(final int Mod, final LocationModel m) {

		AlertDialog.Builder builder = new AlertDialog.Builder(Yeuthich_Map.this);

		final String s;
		if (Mod == MOD_xoatoanbo)
			s = "Delete all?";
		else
			s = "Do you want to delete this location?";

		builder.setTitle("Delete");
		builder.setMessage(s);
		builder.setCancelable(true);

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (Mod == MOD_xoatoanbo) {
					MySQLiteYeuthich.XoaToanBo(getApplicationContext());
					arrYeuthichs.clear();
					adapterYeuthich.notifyDataSetChanged();
				} else {
					// The database row is removed by matching the address title.
					// arrYeuthichs.remove(m) removes the first element equal to m, and m is the
					// object captured by the row's delete button.
					MySQLiteYeuthich.removeFromYeuthichTheoTieude(getApplicationContext(), m.address);
					arrYeuthichs.remove(m);
					adapterYeuthich.notifyDataSetChanged();
				}
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Called from onMapReady after map is set, because the zoom step needs the map.
	 */
	void parseDulieuLenGiaodien() {
		zoomCameraToUserPosition();
		parseDulieuVitriHientai();
		parseDanhsachYeuthichs();
	}

	void parseDulieuVitriHientai() {

		// Fills the fixed current-location row, which shares its ids with the list item layout;
		// findViewById on the activity returns the first view in the hierarchy with each id.
		final TextView des = (TextView) findViewById(R.id.item_yeuthich_thanhpho);
		final TextView lat = (TextView) findViewById(R.id.item_yeuthich_latitude);
		final TextView lon = (TextView) findViewById(R.id.item_yeuthich_longitude);

		des.setText(MyGlobal.user_Location.address);
		lat.setText(MyGlobal.user_Location.lattitude + "");
		lon.setText(MyGlobal.user_Location.longitude + "");

		// 0xffffff00 is opaque yellow in ARGB; it sets this row's text apart from the list rows.
		des.setTextColor(0xffffff00);
		lat.setTextColor(0xffffff00);
		lon.setTextColor(0xffffff00);

		TextView label1 = (TextView) findViewById(R.id.item_yeuthich_label1);
		TextView label2 = (TextView) findViewById(R.id.item_yeuthich_label2);

		label1.setTextColor(0xffffff00);
		label2.setTextColor(0xffffff00);

		findViewById(R.id.root_item_lv_yeuthich).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MyEffect.playClickedEffect(v);

				// Values are read back from the TextViews, so the chosen coordinates are
				// user_Location's doubles turned into text and parsed again.
				MyGlobal.userChoosedLocation.address = des.getText().toString();
				MyGlobal.userChoosedLocation.lattitude = Double.parseDouble(lat.getText().toString());
				MyGlobal.userChoosedLocation.longitude = Double.parseDouble(lon.getText().toString());

				// The shared flag is set to true before finish(), so the screen that resumes can
				// read it.
				MyGlobal.isChangeLocation = true;

				finish();

			}
		});
	}

	/**
	 * Zoom level 9 is used for every camera move in this class.
	 */
	int MUC_ZOOM_city = 9;

	/**
	 * Targets userChoosedLocation rather than user_Location, so the camera opens on the last
	 * chosen place.
	 */
	void zoomCameraToUserPosition() {
		CameraPosition cp = new CameraPosition.Builder()
				.target(new LatLng(MyGlobal.userChoosedLocation.lattitude, MyGlobal.userChoosedLocation.longitude))
				.zoom(MUC_ZOOM_city).build();

		map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
	}

	void pointToNewPosition(double lat, double lng) {
		CameraPosition cp = new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(MUC_ZOOM_city).build();

		map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
	}

	/**
	 * Because the adapter is attached here, the favourites list stays empty until the map is ready
	 * and a location permission is held.
	 */
	void parseDanhsachYeuthichs() {
		adapterYeuthich = new AdapterLvYeuthich(this, R.layout.item_lv_yeuthich, 0, arrYeuthichs);
		lvYeuthich.setAdapter(adapterYeuthich);

		lvYeuthich.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View vv, int position, long id) {

				// Calls update on the existing userChoosedLocation with the tapped favourite
				// instead of assigning a new object to MyGlobal.
				MyGlobal.userChoosedLocation.update(arrYeuthichs.get(position));

				MyGlobal.isChangeLocation = true;

				finish();

			}
		});
	}

	/**
	 * Binds each favourite to a recycled or newly inflated row, showing its address and
	 * coordinates and adding a delete button that opens HoiDeXoa for that row's model.
	 */
	class AdapterLvYeuthich extends ArrayAdapter<LocationModel> {

		Activity ac;
		int layoutId;
		ArrayList<LocationModel> datas;

		public AdapterLvYeuthich(Activity context, int resource, int textViewResourceId, ArrayList<LocationModel> objects) {
			super(context, resource, textViewResourceId, objects);
			this.layoutId = resource;
			this.datas = objects;
			this.ac = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater l = ac.getLayoutInflater();

			if (convertView == null)
				convertView = l.inflate(layoutId, parent, false);

			final LocationModel m = datas.get(position);

			TextView des = (TextView) convertView.findViewById(R.id.item_yeuthich_thanhpho);
			TextView lat = (TextView) convertView.findViewById(R.id.item_yeuthich_latitude);
			TextView lon = (TextView) convertView.findViewById(R.id.item_yeuthich_longitude);

			des.setText(m.address);
			lat.setText(m.lattitude + "");
			lon.setText(m.longitude + "");

			// The listener is set again on every bind, so a recycled row's button always refers to
			// the model it now shows.
			convertView.findViewById(R.id.item_yeuthich_xoa).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyEffect.playClickedEffect(v);
					HoiDeXoa(MOD_xoaitem, m);
				}
			});

			return convertView;

		}
	}

	/**
	 * Wires the handlers that need the map. Tab handlers use layoutListYeuthich visibility as the
	 * active-tab flag: tab1 acts only when the list is INVISIBLE and tab2 only when it is VISIBLE,
	 * so tapping the active tab again does nothing.
	 */
	void XulyTuongtac() {

		// tab yeuthich
		tab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (layoutListYeuthich.getVisibility() != View.INVISIBLE)
					return;

				activeTabYeuthich();
			}
		});

		// tab map
		tab2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (layoutListYeuthich.getVisibility() != View.VISIBLE)
					return;

				activeTabMap();
			}
		});

		map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng point) {
				try {
					getAddressVaHoiSave(point.latitude, point.longitude);
				} catch (IndexOutOfBoundsException ex) {
					Toast.makeText(getApplicationContext(), "No database names for this location ..",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		hoisaveSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyEffect.playClickedEffect(v);
				// saveLocation is the model that hienthiViewHoiSave last updated from the prompted
				// place.
				xulySaveLocation(saveLocation);
			}
		});

		toolbarHoisaveBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				anViewHoiSave();
			}
		});

	}

	/**
	 * Builds two candidate titles, the getStringAddress text and the address field. Saving is
	 * refused with a dialog if either title is already stored, or if either equals the current
	 * user address. Otherwise the prompt is hidden, the row is inserted, the favourites tab is
	 * shown and a new model is appended to the adapter's list.
	 */
	void xulySaveLocation(LocationModel m) {

		ArrayList<String> arrTieu_de = new ArrayList<String>();
		arrTieu_de.add(m.getStringAddress(getApplicationContext()));
		arrTieu_de.add(m.address);

		if (MySQLiteYeuthich.KiemTraDathichTheoTieuDe(this, arrTieu_de.get(0))) {
			thongbaoLocationExists();
		} else if (MySQLiteYeuthich.KiemTraDathichTheoTieuDe(this, arrTieu_de.get(1))) {
			thongbaoLocationExists();
		} else if (arrTieu_de.contains(MyGlobal.user_Location.address))
			thongbaoLocationExists();
		else {
			anViewHoiSave();
			MySQLiteYeuthich.insertYeuthich(getApplicationContext(), m);
			activeTabYeuthich();

			// The list receives a new LocationModel updated from m, not m itself.
			LocationModel md = new LocationModel();
			md.update(m);
			arrYeuthichs.add(md);
			adapterYeuthich.notifyDataSetChanged();
		}
	}

	void thongbaoLocationExists() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Yeuthich_Map.this);

		String s = "Location has existed in Favorites";

		builder.setTitle("My Favorites");
		builder.setMessage(s);
		builder.setCancelable(true);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog al = builder.create();
		al.show();
	}

	/**
	 * Returns the toolbars to map mode: the map toolbar is shown and the prompt, save and
	 * favourites toolbars are hidden.
	 */
	void anViewHoiSave() {
		mapHoisaveLayout.setVisibility(View.INVISIBLE);
		toolbarHoisave.setVisibility(View.INVISIBLE);
		toolbarYeuthich.setVisibility(View.INVISIBLE);
		toolbarMap.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the favourites list and its toolbar over the map and highlights tab 1 in yellow and
	 * tab 2 in white. The bottom views are null if mapViews returned before binding them, hence
	 * the null checks.
	 */
	void activeTabYeuthich() {
		layoutMap.setVisibility(View.INVISIBLE);
		layoutListYeuthich.setVisibility(View.VISIBLE);
		toolbarYeuthich.setVisibility(View.VISIBLE);

		if (bottomImg1 != null)
			bottomImg1.setColorFilter(0xffffff00, PorterDuff.Mode.MULTIPLY);
		if (bottomImg2 != null)
			bottomImg2.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
		if (bottomTxt1 != null)
			bottomTxt1.setTextColor(0xffffff00);
		if (bottomTxt2 != null)
			bottomTxt2.setTextColor(0xffffffff);

	}

	/**
	 * Only reached from the tab2 handler, which is set after the permission check, so the bottom
	 * views are bound by the time this runs.
	 */
	void activeTabMap() {
		layoutListYeuthich.setVisibility(View.INVISIBLE);
		layoutMap.setVisibility(View.VISIBLE);
		toolbarYeuthich.setVisibility(View.INVISIBLE);
		bottomImg2.setColorFilter(0xffffff00, PorterDuff.Mode.MULTIPLY);
		bottomImg1.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
		bottomTxt2.setTextColor(0xffffff00);
		bottomTxt1.setTextColor(0xffffffff);
	}

	/**
	 * One model reused by the save prompt; each prompt overwrites it through update.
	 */
	LocationModel saveLocation = new LocationModel();

	/**
	 * Coordinates are rounded to 2 decimals by XulyDouble.roundDouble before the lookup, and the
	 * saved model keeps the rounded values. An empty or null geocoder result makes get(0) throw
	 * IndexOutOfBoundsException, which the long-press handler turns into a toast. An IOException
	 * is only logged, and no prompt appears.
	 */
	public void getAddressVaHoiSave(double vido, double kinhdo) {

		Geocoder geocoder = new Geocoder(this.getApplicationContext(), Locale.getDefault());
		List<Address> addresses;
		try {

			vido = XulyDouble.roundDouble(vido, 2);
			kinhdo = XulyDouble.roundDouble(kinhdo, 2);

			// At most one address is requested, and only its presence is checked; the model's own
			// address is then looked up again through m.getAddress.
			addresses = geocoder.getFromLocation(vido, kinhdo, 1);
			// A geocoder with no service answers null: no address, as for an empty list.
			if (addresses == null)
				addresses = new ArrayList<Address>();
			Address returnAddress = addresses.get(0);
			if (returnAddress != null) {

				LocationModel m = new LocationModel();
				m.lattitude = vido;
				m.longitude = kinhdo;

				m.getAddress(getApplicationContext());
				m.getAddressCode(getApplicationContext());

				hienthiViewHoiSave(m);

			}
		} catch (IOException e) {

			e.printStackTrace();

		}

	}

	/**
	 * Fills the prompt with coordinates formatted to two decimals in the default locale, so
	 * 105.8342 shows as 105.83. It stores the place in saveLocation for the save button, centres
	 * the map there and switches to the prompt toolbar.
	 */
	void hienthiViewHoiSave(LocationModel m) {

		mapHoisaveLayout.setVisibility(View.VISIBLE);
		hoisaveThanhpho.setText(m.address);
		hoisaveLat.setText(String.format("%.2f", m.lattitude));
		hoisaveLon.setText(String.format("%.2f", m.longitude));

		saveLocation.update(m);

		pointToNewPosition(m.lattitude, m.longitude);
		toolbarHoisave.setVisibility(View.VISIBLE);
		toolbarMap.setVisibility(View.INVISIBLE);
		toolbarYeuthich.setVisibility(View.INVISIBLE);

	}

	/**
	 * Handles screens started with REQUEST_chuyentrang. Any result other than RESULT_backtomain
	 * reports analytics again and rebuilds the menu when MyGlobal.isChangeModCF is set.
	 * RESULT_backtomain is passed up with this activity's intent, and the activity finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MyGlobal.REQUEST_chuyentrang) {
			if (resultCode != MyGlobal.RESULT_backtomain) {

				AppController.sendAnalytics("Android_Hien Thi Map", "Hien Thi Map");

				if (MyGlobal.isChangeModCF == true)
					XulyMenu(this);

			} else {
				setResult(MyGlobal.RESULT_backtomain, getIntent());
				finish();
			}
		}
	}

	/**
	 * Configures the left sliding menu, fills its list with nine fixed items and makes both
	 * toolbar menu buttons toggle it. Positions 3 and 4 have no case, so tapping them only toggles
	 * the menu.
	 */
	void XulyMenu(final Activity ac) {

		final SlidingMenu menu = getSlidingMenu();

		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setFadeDegree(0.35f);
		menu.setBehindWidthRes(R.dimen.menu_width);

		ListView lv = (ListView) menu.findViewById(R.id.menu_listview);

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

		ArrayAdapterMenu adapterMenu = new ArrayAdapterMenu(this, R.layout.item_lv_menu, 0, arr);
		lv.setAdapter(adapterMenu);

		toolbarMapMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				MyEffect.playClickedEffect(view);

				menu.toggle();
			}
		});

		toolbarYeuthichMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				MyEffect.playClickedEffect(view);

				menu.toggle();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View vi, int position, long id) {

				// The "activity" extra says which screen opened this one; when that is the target
				// screen, finishing returns to it instead of stacking a new copy.
				int modActivityTruoc = getIntent().getIntExtra("activity", 0);

				Intent intent = null;

				switch (position) {

				case 0:

					setResult(MyGlobal.RESULT_backtomain);
					finish();

					break;
				case 1:

					if (modActivityTruoc == MyGlobal.HUNTING) // neu truoc day
																// da o hunting
					{
						finish();
					} else {
						intent = new Intent(getApplicationContext(), Hunting.class);
						intent.putExtra("activity", MyGlobal.YEUTHICH_map);
						// The new screen is started with REQUEST_chuyentrang so its result reaches
						// onActivityResult.
						MainActivity.loadQCFullSaudoMoActivitymoi(Yeuthich_Map.this, intent,
								MyGlobal.REQUEST_chuyentrang);
					}

					break;
				case 2:

					if (modActivityTruoc == MyGlobal.PLANTING) // neu truoc day
																// da o planting
					{
						finish();
					} else {
						intent = new Intent(getApplicationContext(), Planting.class);
						intent.putExtra("activity", MyGlobal.YEUTHICH_map);
						MainActivity.loadQCFullSaudoMoActivitymoi(Yeuthich_Map.this, intent,
								MyGlobal.REQUEST_chuyentrang);
					}

					break;
				case 5:
					MyGlobal.openFormInfo(ac);
					break;
				case 6:

					Info.rateapp(ac);
					break;
				case 7:
					MyGlobal.openFormShare(ac);

					break;
				case 8:

					Info.sendFeedbackEmail(ac);

					break;

				}
				// Toggled after every item, including items that have already finished the
				// activity.
				menu.toggle();

			}
		});

	}

	/**
	 * AsyncTask that sends a GET for url with the Apache client and reads the body into result on
	 * the worker thread. It then parses the JSON and refills the search results on the UI thread.
	 */
	private class GetJSONResultSearchLocation extends AsyncTask<String, String, Void> {

		String url;
		InputStream is = null;
		String result = "";

		public GetJSONResultSearchLocation(String url) {
			this.url = url;
		}

		@Override
		protected Void doInBackground(String... params) {

			HttpClient httpclient = new DefaultHttpClient();

			HttpGet httpget = new HttpGet(url);

			try {

				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();

				is = entity.getContent();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				Log.e("ClientProtocolException", e.toString());
				e.printStackTrace();
			} catch (IllegalStateException e) {
				Log.e("IllegalStateException", e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("IOException", e.toString());
				e.printStackTrace();
			}

			// If the request failed, is stays null and creating the reader throws. The empty catch
			// leaves result as an empty string, which parseJSONData turns into an empty list.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8)) {
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				result = sb.toString();

			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			progressSearchLocation.setVisibility(View.INVISIBLE);

			// The list is cleared before parsing, so a failed parse leaves it empty.
			modelKqSearchLocations.clear();
			ArrayList<LocationModel> arr = parseJSONData(this.result);

			modelKqSearchLocations.addAll(arr);
			adapterSearchLocation.notifyDataSetChanged();
		}

		/**
		 * Expects search_api.result to be an array. Each entry's address is built from the first
		 * areaName and country values, such as "Hanoi ( Vietnam ) ", and latitude and longitude
		 * are parsed from text. A JSONException stops the loop and returns the entries built so
		 * far.
		 */
		private ArrayList<LocationModel> parseJSONData(String result) {

			ArrayList<LocationModel> arr = new ArrayList<LocationModel>();

			try {

				JSONObject object_all = new JSONObject(result);

				JSONObject object_searchapi = object_all.getJSONObject("search_api");
				JSONArray arrResults = object_searchapi.getJSONArray("result");

				for (int i = 0; i < arrResults.length(); i++) {

					JSONObject jsonResult = arrResults.getJSONObject(i);

					JSONArray arrTenvung = jsonResult.getJSONArray("areaName");
					JSONObject objTenvung = arrTenvung.getJSONObject(0);
					String s_tenvung = objTenvung.getString("value");

					JSONArray arrTenquocgia = jsonResult.getJSONArray("country");
					JSONObject objTenquocgia = arrTenquocgia.getJSONObject(0);
					String s_tenquocgia = objTenquocgia.getString("value");

					String tenvung = s_tenvung + " ( " + s_tenquocgia + " ) ";
					String s_vido = jsonResult.getString("latitude");
					String s_kinhdo = jsonResult.getString("longitude");

					LocationModel md = new LocationModel();
					md.lattitude = Double.parseDouble(s_vido);
					md.longitude = Double.parseDouble(s_kinhdo);
					md.address = tenvung;

					arr.add(md);

				}

			} catch (JSONException e) {

				e.printStackTrace();
			}

			return arr;

		}
	}

	/**
	 * Shared list behind AdapterLvSearchLocation; both search paths refill it in place.
	 */
	ArrayList<LocationModel> modelKqSearchLocations = new ArrayList<LocationModel>();
	int flagStart = 1;
	int countStartSearch = 0;
	int countEndSearch = 0;
	String urlSearchLocation = "http://api.worldweatheronline.com/premium/v1/search.ashx?q={id}&format=json&num_of_results=10"
			+ "&key=YOUR_WWO_API_KEY";

	/**
	 * Shows one address per row and reuses rows through convertView.
	 */
	private class AdapterLvSearchLocation extends ArrayAdapter<LocationModel> {

		List<LocationModel> l;
		int idLayout;

		public AdapterLvSearchLocation(int resource, List<LocationModel> objects) {
			// Built with the application context, while rows are inflated with the activity's
			// getLayoutInflater.
			super(Yeuthich_Map.this.getApplicationContext(), resource, objects);
			this.idLayout = resource;
			this.l = objects;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final LocationModel model = l.get(position);
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(idLayout, parent, false);
			}

			TextView tv = (TextView) v.findViewById(R.id.item_searchlocation_txt);
			tv.setText(model.address);

			return v;
		}
	}

}
