/*
 * Serializable pair of a date-time and a location, both created so neither starts null.
 */
package app.model;

import app.location.LocationModel;
import app.utils.datetime.DateTimeModel;

import java.io.Serializable;

public class InputModel implements Serializable
{
	public DateTimeModel datetimeModel = new DateTimeModel();
	public LocationModel locationModel = new LocationModel();
}
