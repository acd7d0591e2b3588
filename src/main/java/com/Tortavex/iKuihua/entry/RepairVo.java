/*
 * Holds one record's summary as plain fields with getter and setter pairs. Every field also exists
 * in OutVo with the same name and type, so values can be copied between the two field by field
 * without conversion.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class RepairVo implements Serializable {


	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields change
	 * compatibly.
	 */
	private static final long serialVersionUID = 1L;
	private int MainID;
	/**
	 * Status and IsSign are ints that default to 0, while ZhuangTai holds separate text. The class
	 * does not derive one from the other, so both must be set.
	 */
	private int Status;
	private String CreateTimelog;
	private int IsSign;
	private String AddDate;
	private String Title;
	private int AddUser;
	private String TrueName;
	private int Time;
	private String URL;
	private String ZhuangTai;
	
	
	public int getMainID() {
		return MainID;
	}
	public void setMainID(int mainID) {
		MainID = mainID;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public int getIsSign() {
		return IsSign;
	}
	public void setIsSign(int isSign) {
		IsSign = isSign;
	}
	public int getAddUser() {
		return AddUser;
	}
	public void setAddUser(int addUser) {
		AddUser = addUser;
	}
	public String getCreateTimelog() {
		return CreateTimelog;
	}	
	public void setCreateTimelog(String createTimelog) {
		CreateTimelog = createTimelog;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getAddDate() {
		return AddDate;
	}
	public void setAddDate(String addDate) {
		AddDate = addDate;
	}
	public String getZhuangTai() {
		return ZhuangTai;
	}
	public void setZhuangTai(String zhuangTai) {
		ZhuangTai = zhuangTai;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public int getTime() {
		return Time;
	}
	public void setTime(int time) {
		Time = time;
	}
}
