/*
 * Holds four strings, Class_ID, Name, SeasonID and Season_Name, each behind a getter and setter.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class SeasonVo implements Serializable {

	private String Class_ID;
	private String Name;
	private String SeasonID;
	private String Season_Name;

	public String getClass_ID() {
		return Class_ID;
	}
	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getSeasonID() {
		return SeasonID;
	}
	public void setSeasonID(String seasonID) {
		SeasonID = seasonID;
	}
	public String getSeason_Name() {
		return Season_Name;
	}
	/**
	 * The parameter season_Nam is stored into Season_Name; like every field here, Season_Name
	 * stays null until set.
	 */
	public void setSeason_Name(String season_Nam) {
		Season_Name = season_Nam;
	}

}
