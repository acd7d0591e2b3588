/*
 * Holds one leave-style record as a Serializable bean: private fields, each with a plain getter
 * and setter, and no validation or logic linking one field to another. Callers fill it through
 * setters and read it through getters. Three NoticeSourceVO lists hang off it, and the setters
 * keep the caller's list instances rather than copies, so later changes to those lists show
 * through the getters.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;
import java.util.List;

public class LeaveVO implements Serializable{
	/**
	 * A fixed serialVersionUID stops Java serialization from deriving one from the class shape, so
	 * serialized instances can still be read back after fields change; changing this value makes
	 * older serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Primitive long, so an unset MainID reads as 0, never null; the int fields below likewise
	 * default to 0.
	 */
	private long MainID;
	private String ApplyDays;
	private String Title;
	/**
	 * Boxed Long, unlike MainID, so AddUser and CreateTimelog stay null until set, and unboxing
	 * them into a long while unset throws NullPointerException.
	 */
	private Long AddUser;
	private String ApplyTime;
	private String ApplyDate;
	private int Sys_Config_Value;
	private String Sys_Config_Dec;
	private String ZhuangTai;
	private Long CreateTimelog;
	private int time;
	private String ParentName;
	private int Status;
	/**
	 * Separate from ApplyDate above: getApplydate and getApplyDate each return only their own
	 * field, so setting one leaves the other unchanged.
	 */
	private String Applydate;
	private String SContent;
	private String SID;
	/**
	 * NSF, SSF and TSF are independent lists with no default values; each getter returns null
	 * until its setter is called.
	 */
	private List<NoticeSourceVO> NSF;
	private List<NoticeSourceVO> SSF;
	private List<NoticeSourceVO> TSF;
	private String OneName;
	private String TwoName;
	private String IsSign;
	private String TrueName;
	private String URL;
	private int IsApprove;
	private int IsDel;
	private String Flow_intro;
	
	/**
	 * Held as a single String; nothing in this class splits or parses it.
	 */
	private String Substitute_Users;
	private String Name;
	private String intro;
	private String Class_ID;
	
	
	public List<NoticeSourceVO> getNSF() {
		return NSF;
	}
	/**
	 * Stores the passed list reference as is, and accepts null.
	 */
	public void setNSF(List<NoticeSourceVO> nSF) {
		NSF = nSF;
	}
	public List<NoticeSourceVO> getSSF() {
		return SSF;
	}
	public void setSSF(List<NoticeSourceVO> sSF) {
		SSF = sSF;
	}
	public List<NoticeSourceVO> getTSF() {
		return TSF;
	}
	public void setTSF(List<NoticeSourceVO> tSF) {
		TSF = tSF;
	}
	public int getIsDel() {
		return IsDel;
	}
	public void setIsDel(int isDel) {
		IsDel = isDel;
	}
	public int getIsApprove() {
		return IsApprove;
	}
	public void setIsApprove(int isApprove) {
		IsApprove = isApprove;
	}
	public String getFlow_intro() {
		return Flow_intro;
	}
	public void setFlow_intro(String flow_intro) {
		Flow_intro = flow_intro;
	}
	public String getOneName() {
		return OneName;
	}
	public void setOneName(String oneName) {
		OneName = oneName;
	}
	public String getTwoName() {
		return TwoName;
	}
	public void setTwoName(String twoName) {
		TwoName = twoName;
	}
	
	public String getSubstitute_Users() {
		return Substitute_Users;
	}
	public void setSubstitute_Users(String substitute_Users) {
		Substitute_Users = substitute_Users;
	}
	public long getMainID() {
		return MainID;
	}
	public void setMainID(long mainID) {
		MainID = mainID;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getApplyDays() {
		return ApplyDays;
	}
	public void setApplyDays(String applyDays) {
		ApplyDays = applyDays;
	}
	public String getApplyDate() {
		return ApplyDate;
	}
	public void setApplyDate(String applyDate) {
		ApplyDate = applyDate;
	}
	public int getSys_Config_Value() {
		return Sys_Config_Value;
	}
	public void setSys_Config_Value(int sys_Config_Value) {
		Sys_Config_Value = sys_Config_Value;
	}
	public String getSys_Config_Dec() {
		return Sys_Config_Dec;
	}
	public void setSys_Config_Dec(String sys_Config_Dec) {
		Sys_Config_Dec = sys_Config_Dec;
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
	public Long getAddUser() {
		return AddUser;
	}
	public void setAddUser(Long addUser) {
		AddUser = addUser;
	}
	public String getIsSign() {
		return IsSign;
	}
	public void setIsSign(String isSign) {
		IsSign = isSign;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public Long getCreateTimelog() {
		return CreateTimelog;
	}
	public void setCreateTimelog(Long createTimelog) {
		CreateTimelog = createTimelog;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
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
	public String getSID() {
		return SID;
	}
	public void setSID(String sID) {
		SID = sID;
	}
	public String getParentName() {
		return ParentName;
	}
	public void setParentName(String parentName) {
		ParentName = parentName;
	}
	public String getApplydate() {
		return Applydate;
	}
	public void setApplydate(String applydate) {
		Applydate = applydate;
	}
	public String getApplyTime() {
		return ApplyTime;
	}
	public void setApplyTime(String applyTime) {
		ApplyTime = applyTime;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getClass_ID() {
		return Class_ID;
	}
	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}
	
	
}
