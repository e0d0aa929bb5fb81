/*
 * A Model record for one place: title, distance, coordinates, city and street, the last two
 * starting as empty strings, not null.
 */
package com.zendenex.star.gps;

import com.external.activeandroid.Model;

public class PoiPlace extends Model {
	
	public String title;
	
	public int distance;
	
	public double longitude;
	
	public double latitude;
	
	public String cityName;
	
	public String street;
	
	public PoiPlace(){
		street ="";
		cityName ="";
	}

}
