/*
 * Holds one record's full detail as plain fields with getter and setter pairs and no logic. It
 * carries more than RepairVo, including SContent, intro, Star, ApplyDays, a Sys_Config_Dec and
 * Sys_Config_Value pair, num, ShouLiName and Class_ID.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class RepairDetailVo implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across compatible changes to
	 * these fields.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * MainID is an int here while Class_ID is a String, so code that copies identifiers between
	 * this class and NoticeVO, where MainID is a String, must convert them.
	 */
	private int MainID;
	private String Title;
	private String SContent;
	private String AddDate;
	private String CreateTimelog;
	private int Status;
	private String ZhuangTai;
	private int AddUser;
	private String TrueName;
	private String intro;
	private int Star;
	private int ApplyDays;
	/**
	 * Sys_Config_Dec is a string and Sys_Config_Value an int. The class stores them independently
	 * and never checks that they belong together.
	 */
	private String Sys_Config_Dec;
	private int Sys_Config_Value;
	/**
	 * Star, ApplyDays, num and Sys_Config_Value read as 0 until set, while the String fields read
	 * as null.
	 */
	private int num;
	private String ShouLiName;
	private String Class_ID;
	
	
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
	public int getAddUser() {
		return AddUser;
	}
	public void setAddUser(int addUser) {
		AddUser = addUser;
	}
	public String getAddDate() {
		return AddDate;
	}
	public void setAddDate(String addDate) {
		AddDate = addDate;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getSContent() {
		return SContent;
	}
	public void setSContent(String sContent) {
		SContent = sContent;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getCreateTimelog() {
		return CreateTimelog;
	}
	public void setCreateTimelog(String createTimelog) {
		CreateTimelog = createTimelog;
	}
	public int getStar() {
		return Star;
	}
	public void setStar(int star) {
		Star = star;
	}
	public int getApplyDays() {
		return ApplyDays;
	}
	public void setApplyDays(int applyDays) {
		ApplyDays = applyDays;
	}
	public String getSys_Config_Dec() {
		return Sys_Config_Dec;
	}
	public void setSys_Config_Dec(String sys_Config_Dec) {
		Sys_Config_Dec = sys_Config_Dec;
	}
	public int getSys_Config_Value() {
		return Sys_Config_Value;
	}
	public void setSys_Config_Value(int sys_Config_Value) {
		Sys_Config_Value = sys_Config_Value;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getShouLiName() {
		return ShouLiName;
	}
	public void setShouLiName(String shouLiName) {
		ShouLiName = shouLiName;
	}
	public String getClass_ID() {
		return Class_ID;
	}
	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}
}
