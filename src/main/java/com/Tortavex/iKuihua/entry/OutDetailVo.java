/*
 * Holds one record's detail as plain fields with getter and setter pairs and no logic; each setter
 * stores its argument unchanged.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class OutDetailVo implements Serializable{

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * field changes. Without it, Java derives the value from the class shape, and a mismatch makes
	 * deserialization throw InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int MainID;
	private String Title;
	private String SContent;
	private String AddDate;
	private String CreateTimelog;
	private String ApplyDate;
	/**
	 * Status is kept as an int alongside the separate ZhuangTai string. Nothing here keeps the two
	 * consistent, so callers that set one must set the other themselves.
	 */
	private int Status;
	private String ZhuangTai;
	private int AddUser;
	private int CanDel;
	private int CanBack;
	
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
	public String getSContent() {
		return SContent;
	}
	public void setSContent(String sContent) {
		SContent = sContent;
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
	public int getAddUser() {
		return AddUser;
	}
	public void setAddUser(int addUser) {
		AddUser = addUser;
	}
	public int getCanDel() {
		return CanDel;
	}
	public void setCanDel(int canDel) {
		CanDel = canDel;
	}
	public int getCanBack() {
		return CanBack;
	}
	public void setCanBack(int canBack) {
		CanBack = canBack;
	}
	
}
