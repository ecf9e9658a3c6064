/*
 * Serializable icon path, icon caption and description, each starting as an empty string.
 */
package app.model;

import java.io.Serializable;

public class ItemPlanModel implements Serializable{
	 
	public String iconPath = new String();
	public String txtIcon = new String();
	 public String txtDescription = new String();
	 
}
