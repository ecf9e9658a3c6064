/*
 * Renders the slide-out menu rows: each row shows an icon loaded from the app's assets and a
 * caption taken from a MenuItemModel. The row captioned Temprature also shows Celsius and
 * Fahrenheit switches. These switches read and write the shared temperature mode in MyGlobal, then
 * ask the hosting Hunting or Planting screen to redraw its weather data and close the menu.
 */
package app.model;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import telvadex.moonphasecalendar.Hunting;
import telvadex.moonphasecalendar.Planting;
import telvadex.moonphasecalendar.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ArrayAdapterMenu extends ArrayAdapter<MenuItemModel>
{

	ArrayList<MenuItemModel> datas;
	Activity ac;
	int layoutId;
	public ArrayAdapterMenu(Activity ac ,int resource, int textViewResourceId,
			ArrayList<MenuItemModel> objects) {
		super(ac, resource, textViewResourceId, objects);
		 
		// The layout passed as resource is the one getView inflates; textViewResourceId only
		// reaches the superclass. datas is the list handed in, which getView indexes by position.
		layoutId = resource;
		datas = objects;
		this.ac = ac;
		
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflaterLayout = ac.getLayoutInflater();
		View itemView = convertView;
		// A recycled row is reused as is; a fresh one is inflated only when convertView is null,
		// with attachToRoot false because the list attaches the row itself.
		if(itemView == null)
			itemView = inflaterLayout.inflate(layoutId, parent, false);
		final ImageView imgItem = (ImageView) itemView.findViewById(R.id.item_menu_img);
		final TextView txtItem = (TextView) itemView.findViewById(R.id.item_menu_txt);
		 
		MenuItemModel menuItem = datas.get(position);
		
		// iconName is resolved as a file inside the assets menu folder and loaded through Glide
		// from that asset URI.
		String urlimg = "file:///android_asset/menu/"+menuItem.iconName;
		 
				Glide.with(ac.getApplicationContext()) .load(Uri.parse(urlimg)).into(imgItem);
		
		txtItem.setText(menuItem.txtDes);
		
		final TextView doC =  (TextView) itemView.findViewById(R.id.item_menu_do_C); 
		final TextView doF =  (TextView) itemView.findViewById(R.id.item_menu_do_F);
		
		// Only the row whose caption matches Temprature, ignoring case, gets the switches, so the
		// menu data must use this same spelling.
		if(menuItem.txtDes.compareToIgnoreCase("Temprature") ==0)
		{
			doC.setVisibility(View.VISIBLE);doF.setVisibility(View.VISIBLE);
			
			//kiem tra mod C va F
			if( MyGlobal.currentModNhietdo == MyGlobal.MOD_doC)
			{
				 doC.setTextColor(ac.getResources().getColor(R.color.white));
				 doF.setTextColor(ac.getResources().getColor(R.color.txt_inactive));
			}
			else
			{
				doF.setTextColor(ac.getResources().getColor(R.color.white));
				doC.setTextColor(ac.getResources().getColor(R.color.txt_inactive));
			}
			
			
			//event chuyen nhiet do
			doC.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					doC.setTextColor(ac.getResources().getColor(R.color.white));
					doF.setTextColor(ac.getResources().getColor(R.color.txt_inactive));
					
					MyGlobal.isChangeModCF = true; 
					
					MyGlobal.currentModNhietdo = MyGlobal.MOD_doC;
					
					// Only Hunting and Planting hosts are refreshed; under any other activity the
					// mode still changes but nothing is redrawn here.
					if(ac instanceof Hunting)
					{
						Hunting hunting	= (Hunting)ac;
						hunting.parseWeatherDataLenGiaodien();
						hunting.menu.toggle();//nhớ toggle lại để đống menu
					}
					else if(ac instanceof Planting)
					{
						Planting planting	= (Planting)ac;
						planting.parseWeatherDataLenGiaodien();
						planting.menu.toggle();//nhớ toggle lại để đống menu
					}
					 
					
				}
			});
			
			// Mirror of the Celsius handler, storing MOD_doF instead.
			doF.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					doF.setTextColor(ac.getResources().getColor(R.color.white));
					doC.setTextColor(ac.getResources().getColor(R.color.txt_inactive));
					 
					MyGlobal.isChangeModCF = true;
					
					MyGlobal.currentModNhietdo = MyGlobal.MOD_doF;
					
					if(ac instanceof Hunting)
					{
						Hunting hunting	= (Hunting)ac;
						hunting.parseWeatherDataLenGiaodien(); 
						hunting.menu.toggle();
					}
					else if(ac instanceof Planting)
					{
						Planting planting	= (Planting)ac;
						planting.parseWeatherDataLenGiaodien(); 
						planting.menu.toggle();
					}
					 
					
				}
			});
			
		}
		else
		{
			// INVISIBLE keeps the row's layout space. This branch is needed because a recycled
			// view may come from the temperature row with its switches still showing.
			doC.setVisibility(View.INVISIBLE);doF.setVisibility(View.INVISIBLE);
		}
		
		return itemView;
	}
	

	
}
