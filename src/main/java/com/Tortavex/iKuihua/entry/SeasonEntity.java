/*
 * Pairs a season id and name with the list of its GradeVo grades.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;
import java.util.List;

/**
 * A school stage with its grades (Data of ApiSeasonAndGrade).
 */
public class SeasonEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * SeasonID is an int here, while CourseVO keeps its SeasonID as a String, so comparing the two
	 * needs a conversion.
	 */
	private int SeasonID;
	private String SeasonName;
	private List<GradeVo> Grade;

	public int getSeasonID() {
		return SeasonID;
	}

	public void setSeasonID(int seasonID) {
		SeasonID = seasonID;
	}

	public String getSeasonName() {
		return SeasonName;
	}

	public void setSeasonName(String seasonName) {
		SeasonName = seasonName;
	}

	public List<GradeVo> getGrade() {
		return Grade;
	}

	public void setGrade(List<GradeVo> grade) {
		Grade = grade;
	}
}
