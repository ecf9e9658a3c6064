/*
 * Holds the app's process-wide state in static fields: the selected date, the coming seven days,
 * the chosen and user locations, the temperature unit, change flags, and plan and weather-status
 * data. khoitao fills it on a fresh start. saveModels and khoitaoLaituSaveModel persist it as Gson
 * JSON through SQLiteSaveModel and rebuild it, and a shared-preference flag records that a save
 * was made. The other helpers read selectedDate and the chosen location to show moon and sun
 * times, the moon image and phase text. They also run the date picker, whose choice redraws the
 * calling screen.
 */
package app.model;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.SQLiteSaveModel;
import app.location.LocationModel;
import app.utils.XulyFile;
import app.utils.datetime.DateTimeModel;
import app.utils.datetime.TimeZoneUtils;

import telvadex.moonphasecalendar.CongthucMoonPhase;
import telvadex.moonphasecalendar.Hunting;
import telvadex.moonphasecalendar.Info;
import telvadex.moonphasecalendar.MainActivity;
import telvadex.moonphasecalendar.Planting;
import telvadex.moonphasecalendar.ShareActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGlobal {

	public static String URL_weather_khuon	= "http://www.worldweatheronline.com/feed/premium-weather-v2.ashx?key=YOUR_API_KEY&feedkey=YOUR_FEED_KEY&format=json&q={id}&includeLocation=yes&num_of_days=7&fx=yes&extra=isDayTime,utcDateTime";
	public static String URL_searchlocation_khuon = "https://maps.googleapis.com/maps/api/place/textsearch/xml?query={query}&key=YOUR_GOOGLE_API_KEY";
	
	/**
	 * Null until khoitao or khoitaoLaituSaveModel runs; isResourceReleased and isChuaKhoitao test
	 * exactly that, and the helpers below that read it dereference it without a check.
	 */
	public static DateTimeModel selectedDate ;
	 
	/**
	 * The current moment followed by the next six days, rebuilt by khoitaoMotsoBienToancuc.
	 */
	public static ArrayList<DateTimeModel> arrKhuonDateTime7Ngay	 	= new ArrayList<DateTimeModel>();
	
	public static JSONObject jsObjectPlan ;
	public static LinkedHashMap<String,String> weatherStatus = new LinkedHashMap<String, String>();

	/**
	 * Unit codes compared with currentModNhietdo; Fahrenheit is the default until a restored save
	 * or the menu switch changes it.
	 */
	public static int MOD_doC =2;
	public static int MOD_doF=1;
	public static int currentModNhietdo = MyGlobal.MOD_doF;
	///menu item
	public static int  MAIN_moonphase = 8,// quan trong
			HUNTING		= 9,//quan trong
			PLANTING	= 10,//quan trong
			YEUTHICH_map = 11;
	
	public static int REQUEST_chuyentrang = 1,
			RESULT_backtomain		= 11;
	
	 public static boolean isChangeLocation 	= false,
			 			   isChangeDate  		= false,
			 			   isChangeModCF	= false;
	
	public static JSONArray   arrWeather = new JSONArray(); 
	
	public static LocationModel userChoosedLocation = new LocationModel();  
	public static LocationModel user_Location		= new LocationModel();
	
	/**
	 * Multiplies an image's colours by pure blue when applied as a colour filter.
	 */
	public  static ColorFilter filterBlue = new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);


	//kiem tra xem resource da bi thu hoi hay chua
	public static boolean isResourceReleased(Context context)//kiem tra 
	{
				 // The static state counts as released only when selectedDate is null, the same
				 // test isChuaKhoitao makes.
				 if(selectedDate == null )
				 {
					 return true;
				 }
				 else
				 {
					 return false;
				 }
	}
	 
	public static boolean isChuaKhoitao ()
	{
		return selectedDate == null;
	}
	
/**
 * Copies the unit, change flags, both locations and the selected date into a new SaveModel, turns
 * it into a JSON string with Gson and hands that to SQLiteSaveModel.
 */
public static void saveModels (Context context)
	{
	 
		 SaveModel saveModel = new SaveModel();
		 
		 saveModel.currentModNhietdo  = MyGlobal.currentModNhietdo;
		 saveModel.isChangeDate		  = MyGlobal.isChangeDate;
		 saveModel.isChangeLocation	  = MyGlobal.isChangeLocation;
		 saveModel.isChangeModCF	  = MyGlobal.isChangeModCF;
		 
		 // Values go through update into models the snapshot already owns, instead of assigning
		 // the global references.
		 saveModel.user_Location.update(MyGlobal.user_Location);
		 saveModel.userChoosedLocation.update(MyGlobal.userChoosedLocation);
		 saveModel.saveSelectedDate.update(MyGlobal.selectedDate);
		 
		 
		 Gson gson= new Gson();
		 String stringSaveModel = gson.toJson(saveModel);
		 
		 SQLiteSaveModel.save(context, stringSaveModel);
	}
	
	/**
	 * Sets the save_model preference to 1; checkDaSaveModel reads it back with a default of 0 when
	 * it was never written, and commit writes it synchronously.
	 */
	public static void luulaDaSaveModel (Context context)
	{
		 SharedPreferences sharedPreferences =  context.getSharedPreferences("save_model", Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = sharedPreferences.edit();
		 editor.putInt("save_model", 1);
		 editor.commit();
	}
	
	public static boolean checkDaSaveModel(Context context)
	{
		SharedPreferences sharedPreferences =  context.getSharedPreferences("save_model", Context.MODE_PRIVATE);
		int savedFlag  = sharedPreferences.getInt("save_model", 0); 
		if(savedFlag==1)
			return true;
		else return false;
	}
	
	/**
	 * Reverses saveModels: reads the stored JSON, rebuilds the globals from it, recomputes the
	 * seven-day list and the plan and weather data, then calls MainActivity.KhoitaoQuangCaoFull.
	 * It expects a saved model to exist, which checkDaSaveModel reports.
	 */
	public static void khoitaoLaituSaveModel(Activity ac)
	{
		 String saveModels = SQLiteSaveModel.getSaveModels(ac);
		 
		 Gson gson = new Gson();
		 SaveModel saveModel = gson.fromJson(saveModels, SaveModel.class);
		 
		 // selectedDate takes the deserialised object itself, while the two locations are updated
		 // in place so references already held to them stay the same objects.
		 MyGlobal.selectedDate = saveModel.saveSelectedDate;
		 MyGlobal.currentModNhietdo = saveModel.currentModNhietdo;
		 
		 MyGlobal.isChangeDate		= saveModel.isChangeDate;
		 MyGlobal.isChangeLocation	= saveModel.isChangeLocation;
		 MyGlobal.isChangeModCF		= saveModel.isChangeModCF;
		 
		MyGlobal.user_Location.update(saveModel.user_Location) ;
		 MyGlobal.userChoosedLocation.update(saveModel.userChoosedLocation);
		  
		 // The seven-day list always starts from the current time, not from the restored date.
		 khoitaoMotsoBienToancuc(ac);
		 MainActivity.KhoitaoQuangCaoFull(ac);
	}
	
public static void khoitao(Context context)
{
	// A fresh start selects the current moment.
	selectedDate = new DateTimeModel();
	selectedDate = DateTimeModel.getDateTimeModelFromMillis(System.currentTimeMillis());
	//khoi tao arr date time khuon 7 ngay tuong lai
	khoitaoMotsoBienToancuc(context);
}//khoitao

/**
 * Clearing first means repeated calls replace the week rather than append to it. Each day comes
 * from getNgayTang1 on the one before and is copied into its own model, giving now and then the
 * six following days in order.
 */
static void khoitaoMotsoBienToancuc(Context context)
{
	MyGlobal.arrKhuonDateTime7Ngay.clear();
	
	DateTimeModel milliConvertDate = DateTimeModel.getDateTimeModelFromMillis( System.currentTimeMillis() );
	
	
	DateTimeModel ngaytang1 = new DateTimeModel();  ngaytang1.update( DateTimeModel.getNgayTang1(milliConvertDate) );
	DateTimeModel ngaytang2 = new DateTimeModel();  ngaytang2.update( DateTimeModel.getNgayTang1(ngaytang1) );
	DateTimeModel ngaytang3 = new DateTimeModel();  ngaytang3.update( DateTimeModel.getNgayTang1(ngaytang2) );
	DateTimeModel ngaytang4 = new DateTimeModel();  ngaytang4.update( DateTimeModel.getNgayTang1(ngaytang3) );
	DateTimeModel ngaytang5 = new DateTimeModel();  ngaytang5.update( DateTimeModel.getNgayTang1(ngaytang4) );
	DateTimeModel ngaytang6 = new DateTimeModel();  ngaytang6.update( DateTimeModel.getNgayTang1(ngaytang5) );
	
	MyGlobal.arrKhuonDateTime7Ngay.add(milliConvertDate);
	
	MyGlobal.arrKhuonDateTime7Ngay.add(ngaytang1);
	MyGlobal.arrKhuonDateTime7Ngay.add(ngaytang2);
	MyGlobal.arrKhuonDateTime7Ngay.add(ngaytang3);
	MyGlobal.arrKhuonDateTime7Ngay.add(ngaytang4);
	MyGlobal.arrKhuonDateTime7Ngay.add(ngaytang5);
	MyGlobal.arrKhuonDateTime7Ngay.add(ngaytang6);
	
	// planting.json is read only while jsObjectPlan is null, and weatherStatus.json only while
	// weatherStatus is empty.
	if(MyGlobal.jsObjectPlan == null)
		XulyFile.storeModelFromFile(context, "planting.json");
	//khoitao cho traloi thoi tiet
	if(weatherStatus.isEmpty())
		XulyFile.storeModelFromFile(context, "weatherStatus.json");
	
	}//khoitaoMotsoBienToancuc

/**
 * Text shown wherever a rise or set time cannot be given.
 */
public static String UN_DEFINED = "--:--";
	//hien thi gio moc
	public static void parseDulieuMoonRiseset(InputModel inputModel, TextView tvMoonRise, TextView tvMoonSet)
	{ 
		// Element 0 is the rise and element 1 the set value; a negative value means no time, e.g.
		// -1 displays --:-- instead of a clock time.
		String arr_MoonRise_set[] =CongthucMoonPhase.GetMoonRise_SetFromInputModel(inputModel);
		
		double moonrise_seconds = Double.parseDouble(arr_MoonRise_set[0]),
			moonset_seconds	 = Double.parseDouble(arr_MoonRise_set[1]);
		
		 
		String moonRise = new String() , moonSet = new String();
		
		if(moonrise_seconds < 0) {
			Log.d("MoonPhase", "Moon Rise: --:--");
			moonRise = UN_DEFINED;
		}
		else {
			Log.d("MoonPhase", "Moon Rise: "+ moonrise_seconds + "s");
			moonRise = DateTimeModel.getTimeString(moonrise_seconds); 
		}
		
		if(moonset_seconds < 0) {
			Log.d("MoonPhase", "Moon Set: --:--");
			moonSet = UN_DEFINED;
		}
		else {
			Log.d("MoonPhase", "Moon Set: "+ moonset_seconds + "s");
			moonSet	= DateTimeModel.getTimeString(moonset_seconds); 
		}
		
		tvMoonRise.setText(moonRise);
		tvMoonSet.setText(moonSet);
		
	}
	
	public static void parseDulieuSunRiseset(InputModel inputModel, TextView tvSunRise, TextView tvSunSet)
	{
		// Same array layout as the moon helper, but these values are shifted by the chosen
		// location's UTC offset before display.
		String arr_SunRise_set[] =CongthucMoonPhase.GetSunRise_SetFromInputModel(inputModel);
		
		double sunrise_seconds = Double.parseDouble(arr_SunRise_set[0]),
			sunset_seconds	 = Double.parseDouble(arr_SunRise_set[1]);
		
		//bo sung them offset tinh toan UTC
		double utcOffest = TimeZoneUtils.getUTC_TimeOffsetFromLatLong
							  (MyGlobal.userChoosedLocation.lattitude,MyGlobal.userChoosedLocation.longitude);
		
		// Local hours wrapped into one day; NaN, where the sun does not rise or set, stays NaN.
		sunrise_seconds = (sunrise_seconds + utcOffest + 48) % 24;
		// Worked example: a UTC sunrise of 22.5 with offset +7 gives (22.5 + 7 + 48) % 24 = 5.5.
		// The added 48 keeps the sum positive for negative offsets, since Java's % keeps the sign
		// of the dividend.
		sunset_seconds = (sunset_seconds + utcOffest + 48) % 24;
		
		// Here a missing rise or set is detected as NaN, not as a negative value as in the moon
		// helper.
		if(Double.isNaN(sunrise_seconds)) {
			Log.d("MoonPhase", "Sun Rise: --:--");
			tvSunRise.setText( UN_DEFINED);
		}
		else {
			Log.d("MoonPhase", "Sun Rise: "+ sunrise_seconds + "s");
			tvSunRise.setText(DateTimeModel.getTimeString(sunrise_seconds)); 
		}
		
		if(Double.isNaN(sunset_seconds)) {
			Log.d("MoonPhase", "Sun Set: --:--");
			tvSunSet.setText(UN_DEFINED);
		}
		else {
			Log.d("MoonPhase", "" + sunset_seconds);
			tvSunSet.setText(DateTimeModel.getTimeString(sunset_seconds)); 
		}
		
	}
	 
	public static void parseIconMoonTheoSelectedDate(ImageView imgMoon, Context context)
	{   
		String phaseName = CongthucMoonPhase.getPhaseName(MyGlobal.selectedDate.getDateTimeAsSeconds());
		double percent = CongthucMoonPhase.getPercentOfIllumination(MyGlobal.selectedDate);
		
		int icon = (int)Math.round(percent/2) +  1; //  [1-51] [101-51]  
		 
		// Waning phases mirror the index so equal brightness gets a different image on each side
		// of the cycle. For example, 60% gives round(30) + 1 = 31 while waxing and 101 - 31 = 70
		// while waning. Index 51, reached at 99% and above, stays 51 in both halves.
		if( (phaseName.equals("Full Moon") 
				|| phaseName.equals("Waning Gibbous") 
				|| phaseName.equals("Last Quarter") 
				|| phaseName.equals("Waning Crescent") ) 
				&& icon != 51)
		{
			icon = 101 - icon;
		}
		
		String moonIconPath  = new String();
		
		// Zero-pads the index to three digits, e.g. 7 becomes 007.moon.png and 70 becomes
		// 070.moon.png.
		if(icon < 10)
		{
			moonIconPath = "00" + String.valueOf(icon) + ".moon.png";
		}
		else if(icon >= 10 && icon <100 )
		{
			moonIconPath = "0" + String.valueOf(icon) + ".moon.png";
		}
		else
		{
			moonIconPath =    String.valueOf(icon) + ".moon.png";
		}
		
		// Cancels any request still bound to this view before loading the new date's image.
		Glide.clear(imgMoon);//clear bo nho dem
		Glide.with(context ).load(Uri.parse("file:///android_asset/moon/"+ moonIconPath)).into(imgMoon);
	
	}
	
	public static void parseTxtPhaseNameDoSangTheoSelectedDate(TextView txtMoonStatus , Context  context )
	{   
		String phaseName = CongthucMoonPhase.getPhaseName(MyGlobal.selectedDate.getDateTimeAsSeconds());
		double percent = CongthucMoonPhase.getPercentOfIllumination(MyGlobal.selectedDate);
		
		// Shows the name and the illumination to one decimal, e.g. Waxing Gibbous 72.4 %;
		// String.format uses the default locale, so the decimal mark may be a comma.
		txtMoonStatus.setText(phaseName + " " + String.format("%.1f", percent) + " %");
	}
	 
	/**
	 * Opens a date picker on selectedDate. On confirmation the new day replaces selectedDate's
	 * date and keeps its earlier hour, minute and second; the calling screen is then redrawn and
	 * isChangeDate is raised.
	 */
	public static void showDatePickerDialog(final Activity activity) 
	{
		  DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() 
		  {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				 
				// Calendar.getInstance carries the current clock time, which is why the previous
				// hour, minute and second are saved before update and written back after it.
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, monthOfYear, dayOfMonth);
				//giu lai gio hien tai
				int hour 	= MyGlobal.selectedDate.hour, 
					minute 	= MyGlobal.selectedDate.minute, 
					second	= MyGlobal.selectedDate.second;
				
				
				MyGlobal.selectedDate.update( DateTimeModel.getDateTimeModelFromCalendar(calendar) );
				
				//giu lai gio hien tai
				MyGlobal.selectedDate.hour = hour; 
				MyGlobal.selectedDate.minute = minute;
				MyGlobal.selectedDate.second =	second;
 
				// MainActivity gets one redraw call, while Hunting and Planting also redraw
				// weather; other activities are not redrawn, but the date and flag still change.
				if(activity instanceof MainActivity)
					 ((MainActivity)activity).parseDulieuLenGiaodien();
				else if(activity instanceof Hunting)
				{
					Hunting ac	= (Hunting)activity;
					ac.parseDulieuLenGiaodien();
					ac.parseWeatherDataLenGiaodien();
				}
				else if(activity instanceof Planting)
				{
					Planting ac	=  (Planting)activity;
					ac.parseDulieuLenGiaodien();
					ac.parseWeatherDataLenGiaodien();
				}
					
				
				isChangeDate = true;
			}
		};
		  
		  // These fields go unchanged into DatePickerDialog, whose month argument is zero-based,
		  // so selectedDate.month is used with that same convention.
		  int date  =   MyGlobal.selectedDate.dayOfMonth,
			  month =	MyGlobal.selectedDate.month,
			  year	=	MyGlobal.selectedDate.year;
			 
		  DatePickerDialog pick =        new DatePickerDialog(activity, listener,
		  					 					    		year, month,  date);
		  
			pick.setTitle("Select a date");
			pick.show();
	}//showDatePickerDialog  
	 
	/**
	 * Starts ShareActivity from the given activity with no extras; openFormInfo does the same for
	 * Info.
	 */
	public static void openFormShare(Activity activity)
	{
 	 
 	    Intent	intent = new Intent(activity, ShareActivity.class);
 	   
 	    activity.startActivity(intent);
	}
	
	public static void openFormInfo(Activity activity)
	{
 	 
 	    Intent	intent = new Intent(activity, Info.class);
 	   
 	    activity.startActivity(intent);
	}
	
	
}
