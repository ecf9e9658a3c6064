/*
 * Serializable menu entry: an asset icon file name plus the caption ArrayAdapterMenu shows beside
 * it.
 */
package app.model;

import java.io.Serializable;

public class MenuItemModel implements Serializable
{
	 public String iconName		= new String();
	 public String txtDes	= new String();
	 public MenuItemModel(String iconName, String txt)
	 {
		 this.iconName = iconName;
		 this.txtDes  = txt;
			
	 }

}
