/*
 * Holds one season record as six string fields: id, name, in-use flag, order, year and city code,
 * with a plain getter and setter for each. No method checks or converts a value, and the class can
 * be written out through Java serialization.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class SessionVO implements Serializable{
	private String SeasonID;
	private String Season_Name;
	/**
	 * The in-use flag and the order are kept as text, so callers that sort or test them must parse
	 * or compare strings themselves.
	 */
	private String Season_IsUsed;
	private String Season_Order;
	private String Season_Year;
	private String CityCode;
	
	public String getSeasonID() {
		return SeasonID;
	}
	public void setSeasonID(String seasonID) {
		SeasonID = seasonID;
	}
	public String getSeason_Name() {
		return Season_Name;
	}
	public void setSeason_Name(String season_Name) {
		Season_Name = season_Name;
	}
	public String getSeason_IsUsed() {
		return Season_IsUsed;
	}
	public void setSeason_IsUsed(String season_IsUsed) {
		Season_IsUsed = season_IsUsed;
	}
	public String getSeason_Order() {
		return Season_Order;
	}
	public void setSeason_Order(String season_Order) {
		Season_Order = season_Order;
	}
	public String getSeason_Year() {
		return Season_Year;
	}
	public void setSeason_Year(String season_Year) {
		Season_Year = season_Year;
	}
	public String getCityCode() {
		return CityCode;
	}
	public void setCityCode(String cityCode) {
		CityCode = cityCode;
	}
	
}
