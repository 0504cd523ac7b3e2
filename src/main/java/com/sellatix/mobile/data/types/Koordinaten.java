/*
 * Holds a latitude/longitude pair that is checked on construction and formatted with Android's
 * Location.convert. toString gives a "lat,lon" form with dot decimals; toDisplayString gives
 * hemisphere letters and comma decimals.
 */
package com.sellatix.mobile.data.types;

import android.location.Location;

import com.sellatix.mobile.exceptions.InvalidCoordinate;

public class Koordinaten
{
	private double	latitude;	// Breitengrad
	private double	longtitude;	// Längengrad

	private static void checkValidLocationValue(double degree) throws InvalidCoordinate
	{
		// Both values are checked against the same range of -180 to 180 inclusive. Anything
		// outside it throws InvalidCoordinate before any field is set.
		if (degree > 180 || degree < -180)
		{
			throw new InvalidCoordinate();
		}
	}

	private static String formatLocation(double coordinate)
	{
		return Location.convert(coordinate, Location.FORMAT_DEGREES);
	}
	
	public Koordinaten(final double latitude, final double longtitude) throws InvalidCoordinate
	{
		super();
		checkValidLocationValue(latitude);
		checkValidLocationValue(longtitude);
		this.latitude = latitude;
		this.longtitude = longtitude;
	}
	
	public double getLatitude()
	{
		return this.latitude;
	}
	
	public double getLongtitude() 
	{
		return this.longtitude;
	}
	
	@Override
	public String toString()
	{
		// Commas inside each formatted number become dots, so the single comma left in the result
		// separates the two values.
		return formatLocation(this.getLatitude()).replace(",", ".") + "," + formatLocation(this.getLongtitude()).replace(",", ".");
	}
	
	public String toDisplayString()
	{
		String lati, longi;
		// A negative value loses its leading minus through substring(1) and gets S or W instead,
		// while non-negative values get N or O. The final replace then turns decimal points into
		// commas, so -33.5 would show as "S 33,5°".
		if (this.getLatitude() < 0)
		{
			lati = "S " + formatLocation(this.getLatitude()).substring(1) + "°";
		}
		else
		{
			lati = "N " + formatLocation(this.getLatitude()) + "°";
		}
		
		if (this.getLongtitude() < 0)
		{
			longi = "W " + formatLocation(this.getLongtitude()).substring(1) + "°";
		}
		else
		{
			longi = "O " + formatLocation(this.getLongtitude()) + "°";
		}
		return (lati + " " + longi).replace(".", ",");
	}
}
