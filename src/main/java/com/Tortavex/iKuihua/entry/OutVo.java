/*
 * Holds one record's summary as plain fields with getter and setter pairs. Its fields are a
 * superset of RepairVo's, adding ApplyDate, CanBack and ApplyDays, and it shares MainID, Title,
 * the date fields, AddUser, Status and ZhuangTai with OutDetailVo.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class OutVo implements Serializable{

	/**
	 * Fixed at 1L, like the other Vo classes here that declare one, so the serialized form stays
	 * readable only while field changes remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int MainID;
	private String Title;
	private String AddDate;
	private String CreateTimelog;
	private String ApplyDate;
	private String TrueName;
	private int AddUser;
	private String URL;
	private String ZhuangTai;
	/**
	 * IsSign, Status, Time, CanBack and ApplyDays are ints and read as 0 until set, so a 0 cannot
	 * be told apart from a value that was never supplied.
	 */
	private int IsSign;
	private int Status;
	private int Time;
	private int CanBack;
	private int ApplyDays;
	
	public int getMainID() {
		return MainID;
	}
	public void setMainID(int mainID) {
		MainID = mainID;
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
	public String getCreateTimelog() {
		return CreateTimelog;
	}
	public void setCreateTimelog(String createTimelog) {
		CreateTimelog = createTimelog;
	}
	public String getApplyDate() {
		return ApplyDate;
	}
	public void setApplyDate(String applyDate) {
		ApplyDate = applyDate;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public int getAddUser() {
		return AddUser;
	}
	public void setAddUser(int addUser) {
		AddUser = addUser;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getZhuangTai() {
		return ZhuangTai;
	}
	public void setZhuangTai(String zhuangTai) {
		ZhuangTai = zhuangTai;
	}
	public int getIsSign() {
		return IsSign;
	}
	public void setIsSign(int isSign) {
		IsSign = isSign;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public int getTime() {
		return Time;
	}
	public void setTime(int time) {
		Time = time;
	}
	public int getCanBack() {
		return CanBack;
	}
	public void setCanBack(int canBack) {
		CanBack = canBack;
	}
	public int getApplyDays() {
		return ApplyDays;
	}
	public void setApplyDays(int applyDays) {
		ApplyDays = applyDays;
	}
}
