/*
 * Serializable holder for one attendance record: class ID and name, late, sick, stuff and
 * attendance counts, a duty name, a date, a user ID, a time log, totals and a time value. Each
 * field is read and written through a plain getter/setter pair, with no checks or derived values.
 */
package com.Tortavex.iKuihua.classes;

import java.io.Serializable;

public class AttendanceVo implements Serializable {
	/**
	 * Fixed at 1, so serialized copies stay readable while fields change in compatible ways.
	 * Changing this value makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Numeric fields stay 0 and text fields stay null until their setter runs.
	 */
	private int Att_ID;
	private int Class_ID;
	private String ClassName;
	private int LateCount;
	private int SickCount;
	private int StuffCount;
	private int AttCount;
	private String DutyTrueName;
	/**
	 * The date and the time log are kept as raw strings; nothing here parses or checks their
	 * format.
	 */
	private String Att_Date;

	private int Att_UserID;
	private String Att_TimeLog;

	private int TotalCount;
	private int AttdanceCount;
	private int Time;

	public int getAtt_ID() {
		return Att_ID;
	}

	public void setAtt_ID(int att_ID) {
		Att_ID = att_ID;
	}

	public int getClass_ID() {
		return Class_ID;
	}

	public void setClass_ID(int class_ID) {
		Class_ID = class_ID;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}

	public int getLateCount() {
		return LateCount;
	}

	public void setLateCount(int lateCount) {
		LateCount = lateCount;
	}

	public int getSickCount() {
		return SickCount;
	}

	public void setSickCount(int sickCount) {
		SickCount = sickCount;
	}

	public int getStuffCount() {
		return StuffCount;
	}

	public void setStuffCount(int stuffCount) {
		StuffCount = stuffCount;
	}

	public int getAttCount() {
		return AttCount;
	}

	public void setAttCount(int attCount) {
		AttCount = attCount;
	}

	public String getDutyTrueName() {
		return DutyTrueName;
	}

	public void setDutyTrueName(String dutyTrueName) {
		DutyTrueName = dutyTrueName;
	}

	public String getAtt_Date() {
		return Att_Date;
	}

	public void setAtt_Date(String att_Date) {
		Att_Date = att_Date;
	}

	public int getAtt_UserID() {
		return Att_UserID;
	}

	public void setAtt_UserID(int att_UserID) {
		Att_UserID = att_UserID;
	}

	public String getAtt_TimeLog() {
		return Att_TimeLog;
	}

	public void setAtt_TimeLog(String att_TimeLog) {
		Att_TimeLog = att_TimeLog;
	}

	public int getTotalCount() {
		return TotalCount;
	}

	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}

	public int getAttdanceCount() {
		return AttdanceCount;
	}

	public void setAttdanceCount(int attdanceCount) {
		AttdanceCount = attdanceCount;
	}

	public int getTime() {
		return Time;
	}

	public void setTime(int time) {
		Time = time;
	}

}
