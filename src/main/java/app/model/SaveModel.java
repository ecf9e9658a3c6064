/*
 * Plain snapshot of the persisted MyGlobal state, turned to JSON with Gson on save and back on
 * restore; nested models start non-null.
 */
package app.model;

import app.location.LocationModel;
import app.utils.datetime.DateTimeModel;

public class SaveModel
{
	  public int currentModNhietdo;
	  
	  public DateTimeModel saveSelectedDate 		= new DateTimeModel();
	  public LocationModel userChoosedLocation 		= new LocationModel();
	  public LocationModel user_Location			= new LocationModel();
	  
	  public boolean isChangeLocation, isChangeDate, isChangeModCF;
}
