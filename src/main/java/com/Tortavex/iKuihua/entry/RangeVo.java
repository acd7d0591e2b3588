/*
 * Holds an ID and a name as strings, a boolean select flag and an int Num, each behind a getter
 * and setter.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class RangeVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String rangeID;
	private String rangeName;
	private boolean rangeSelect;
	private int Num;

	/**
	 * Sets three of the four fields; Num stays 0 until setNum is called.
	 */
	public RangeVo(String rangeID, String rangeName, boolean rangeSelect) {
		this.rangeID = rangeID;
		this.rangeName = rangeName;
		this.rangeSelect = rangeSelect;
	}

	/**
	 * Leaves rangeID and rangeName null, rangeSelect false and Num 0, so callers must fill the
	 * fields through setters.
	 */
	public RangeVo() {
	}

	public String getRangeID() {
		return rangeID;
	}

	public void setRangeID(String rangeID) {
		this.rangeID = rangeID;
	}

	public String getRangeName() {
		return rangeName;
	}

	public void setRangeName(String rangeName) {
		this.rangeName = rangeName;
	}

	public boolean isRangeSelect() {
		return rangeSelect;
	}

	public void setRangeSelect(boolean rangeSelect) {
		this.rangeSelect = rangeSelect;
	}

	public int getNum() {
		return Num;
	}

	public void setNum(int num) {
		Num = num;
	}

}
