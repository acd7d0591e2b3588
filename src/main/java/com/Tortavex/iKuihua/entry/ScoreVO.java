/*
 * One row of a score notice, pairing a person's name, a course name and a score. All three are
 * strings with getters only.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 * One score row of a score notice (ScoreList).
 */
public class ScoreVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String TrueName;
	private String CourseName;
	private String Score;

	public String getTrueName() {
		return TrueName;
	}

	public String getCourseName() {
		return CourseName;
	}

	public String getScore() {
		return Score;
	}
}
