/*
 * Holds one record as plain fields with getter and setter pairs and no logic. Several values come
 * in pairs of an int and a text form, MainType with MainName and Status with StatusName. The class
 * never derives one member of a pair from the other, so each pair must be set together.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class SchoolWorkVo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	private int MainID;
	private String SContent;
	private int AddUser;
	private String TrueName;
	private String AddDate;
	private String ApplyType;
	private String ApplyDate;
	private int MainType;
	private String MainName;
	private String URL;
	private int Status;
	private String CreateTimelog;
	/**
	 * Read and UnRead are ints here, but NoticeVO stores fields of the same names as Strings, so
	 * moving counts between the two classes needs parsing or formatting.
	 */
	private int Read;
	private int UnRead;
	private String StatusName;
	/**
	 * Days is a String while Time is an int, so an unset Days reads as null but an unset Time
	 * reads as 0.
	 */
	private String Days;
	private int Time;
	
	public int getMainID() {
		return MainID;
	}
	public void setMainID(int mainID) {
		MainID = mainID;
	}
	public String getSContent() {
		return SContent;
	}
	public void setSContent(String sContent) {
		SContent = sContent;
	}
	public int getAddUser() {
		return AddUser;
	}
	public void setAddUser(int addUser) {
		AddUser = addUser;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public int getRead() {
		return Read;
	}
	public void setRead(int read) {
		Read = read;
	}
	public int getUnRead() {
		return UnRead;
	}
	public void setUnRead(int unRead) {
		UnRead = unRead;
	}
	public String getCreateTimelog() {
		return CreateTimelog;
	}	
	public void setCreateTimelog(String createTimelog) {
		CreateTimelog = createTimelog;
	}
	public int getMainType() {
		return MainType;
	}
	public void setMainType(int mainType) {
		MainType = mainType;
	}
	public String getMainName() {
		return MainName;
	}
	public void setMainName(String mainName) {
		MainName = mainName;
	}
	public String getDays() {
		return Days;
	}
	public void setDays(String days) {
		Days = days;
	}
	
	public String getApplyDate() {
		return ApplyDate;
	}
	public void setApplyDate(String applyDate) {
		ApplyDate = applyDate;
	}
	public String getApplyType() {
		return ApplyType;
	}
	public void setApplyType(String applyType) {
		ApplyType = applyType;
	}
	public int getTime() {
		return Time;
	}
	public void setTime(int time) {
		Time = time;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getStatusName() {
		return StatusName;
	}
	public void setStatusName(String statusName) {
		StatusName = statusName;
	}
	public String getAddDate() {
		return AddDate;
	}
	public void setAddDate(String addDate) {
		AddDate = addDate;
	}
}
