/*
 * Holds a course id and name plus the id and name of its season, all as strings.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 * A subject (course), with the school stage it belongs to.
 */
public class CourseVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Course_ID;
	private String Course_Name;
	private String SeasonID;
	private String Season_Name;

	public String getCourse_ID() {
		return Course_ID;
	}

	public void setCourse_ID(String course_ID) {
		Course_ID = course_ID;
	}

	public String getCourse_Name() {
		return Course_Name;
	}

	public void setCourse_Name(String course_Name) {
		Course_Name = course_Name;
	}

	public String getSeasonID() {
		return SeasonID;
	}

	public void setSeasonID(String seasonID) {
		SeasonID = seasonID;
	}

	/**
	 * Season_Name has a getter but no setter, unlike the other three fields.
	 */
	public String getSeason_Name() {
		return Season_Name;
	}
}
