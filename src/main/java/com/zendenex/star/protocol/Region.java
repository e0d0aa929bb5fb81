/*
 * Region record with id, names, coordinates and an appointTypes JSONArray that the constructor
 * starts empty.
 */
package com.zendenex.star.protocol;

import com.alibaba.fastjson.JSONArray;
import com.external.activeandroid.Model;

public class Region extends Model {
	public Long id;
	public String name;
	public String parent_id;
	public String pinyin;
	public JSONArray appointTypes;
	public Float lng;
	public Float lat;
	public String cityCode;
	public Boolean needDispStreet;

	public Region() {
		appointTypes = new JSONArray();
	}
	
	/**
	 * Returns the first character of pinyin upper-cased, so "hangzhou" gives "H". A null or empty
	 * pinyin yields "" instead of throwing.
	 */
	public String getPY()
	{
		if(pinyin != null && pinyin.length() > 0)
		{
			return pinyin.substring(0, 1).toUpperCase();
		}
		else
		{
			return "";
		}
	}
}
