/*
 * Holds three ints, Value, IsDefault and Num, plus the string Dec, each behind a getter and
 * setter.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class SendSmsRangeVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int Value;
	/**
	 * IsDefault is an int, not a boolean, so callers must test it by numeric comparison; it reads
	 * as 0 until set.
	 */
	private int IsDefault;
	private int Num;
	private String Dec;
	
	
	public int getValue() {
		return Value;
	}
	public void setValue(int value) {
		Value = value;
	}
	public int getIsDefault() {
		return IsDefault;
	}
	public void setIsDefault(int isDefault) {
		IsDefault = isDefault;
	}
	public int getNum() {
		return Num;
	}
	public void setNum(int num) {
		Num = num;
	}
	public String getDec() {
		return Dec;
	}
	public void setDec(String dec) {
		Dec = dec;
	}
}
