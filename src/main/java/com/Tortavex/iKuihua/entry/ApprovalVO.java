/*
 * Carries one review or to-do record: the archived document's ID and name, the people who sign,
 * lead and handle it, timing and status codes, the current user's role, and the reply and delete
 * permissions. Nested lists hold the handlers as ApprovlaPeson entries, each with its own
 * attachment list, and the item's files as ApprovalAttachment entries, so the whole record forms a
 * tree that serializes together. Every member is a field with a plain getter and setter, and none
 * of them computes or checks a value, so codes such as ArchivesStatus or UserRole are stored
 * exactly as given.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;
import java.util.List;

/**
 * 评阅/待办
 *
 */
public class ApprovalVO implements Serializable{

	/**
	 * This is only an ordering value, since nothing in this class sorts by it; whatever code lists
	 * the records has to apply it.
	 */
	private int Pos;//int Pos 位置，排序用；
	/**
	 * This field is a long, as is ZhubanID, while the other numeric codes are ints.
	 */
	private long ArchivesID;//归档文件ID
	private String ArchivesName;//归档文件名称
	private String QianfaName;//签发人
	private String ZhubanName;//主办人
	private String ChengbanName;//承办人
	private int YueduNum;//阅读人数
	private String Shijian;//时间
	/**
	 * TimeType is separate from Time below: this one holds a time difference, while Time holds a
	 * 0/1 overdue flag.
	 */
	private int TimeType;//时间差
	private int ArchivesStatus;//归档状态 0 初始 1提交 2审核 3承办 4办理 5退文 6归档 7委托
	private long ZhubanID;//主办人ID
	private int UserRole;//0 操作员 1 签收人 2 主办人
	private String QianfaUrl;//签发人头像
	private String AddSuggestion;//添加意见回复
	private String LongTime;//办理期限
	private String ActHanleSuggestion;//办理意见回复
	
	/**
	 * All list fields stay null until their setters run, so readers must handle a null list as
	 * well as an empty one.
	 */
	private List<ApprovlaPeson> ListChengban;//承办人动态列表
	private List<ApprovlaPeson> ListWeidu;//未读或者主办人列表
	private List<ApprovlaPeson> ListYidu;//已读或者主办人意见
	private List<ApprovalAttachment> ListURL;//主办人文件附件
	private List<ApprovalAttachment> ListZhubanURL;//主办人文件附件（主办人显示）
	private int Time;//int Time 是否超时 0未超时 1超时
	
	/**
	 * Both permission flags are ints checked against 0/1 rather than booleans, and they default to
	 * 0, meaning no, until set.
	 */
	private int IsAbleDel;//int 是否可删除 0否 1是
	private int IsAbleReply;//int 是否可编辑回复 0否 1是
	

	public int getPos() {
		return Pos;
	}
	public void setPos(int pos) {
		Pos = pos;
	}
	public long getArchivesID() {
		return ArchivesID;
	}
	public void setArchivesID(long archivesID) {
		ArchivesID = archivesID;
	}
	public String getArchivesName() {
		return ArchivesName;
	}
	public void setArchivesName(String archivesName) {
		ArchivesName = archivesName;
	}
	public String getQianfaName() {
		return QianfaName;
	}
	public void setQianfaName(String qianfaName) {
		QianfaName = qianfaName;
	}
	public String getZhubanName() {
		return ZhubanName;
	}
	public void setZhubanName(String zhubanName) {
		ZhubanName = zhubanName;
	}
	public String getChengbanName() {
		return ChengbanName;
	}
	public void setChengbanName(String chengbanName) {
		ChengbanName = chengbanName;
	}
	public int getYueduNum() {
		return YueduNum;
	}
	public void setYueduNum(int yueduNum) {
		YueduNum = yueduNum;
	}
	public String getShijian() {
		return Shijian;
	}
	public void setShijian(String shijian) {
		Shijian = shijian;
	}
	public int getTimeType() {
		return TimeType;
	}
	public void setTimeType(int timeType) {
		TimeType = timeType;
	}
	public int getArchivesStatus() {
		return ArchivesStatus;
	}
	public void setArchivesStatus(int archivesStatus) {
		ArchivesStatus = archivesStatus;
	}
	public long getZhubanID() {
		return ZhubanID;
	}
	public void setZhubanID(long zhubanID) {
		ZhubanID = zhubanID;
	}
	public int getUserRole() {
		return UserRole;
	}
	public void setUserRole(int userRole) {
		UserRole = userRole;
	}
	public String getQianfaUrl() {
		return QianfaUrl;
	}
	public void setQianfaUrl(String qianfaUrl) {
		QianfaUrl = qianfaUrl;
	}
	public String getAddSuggestion() {
		return AddSuggestion;
	}
	public void setAddSuggestion(String addSuggestion) {
		AddSuggestion = addSuggestion;
	}
	public String getLongTime() {
		return LongTime;
	}
	public void setLongTime(String longTime) {
		LongTime = longTime;
	}
	public String getActHanleSuggestion() {
		return ActHanleSuggestion;
	}
	public void setActHanleSuggestion(String actHanleSuggestion) {
		ActHanleSuggestion = actHanleSuggestion;
	}
	public int getIsAbleDel() {
		return IsAbleDel;
	}
	public void setIsAbleDel(int isAbleDel) {
		IsAbleDel = isAbleDel;
	}
	public int getIsAbleReply() {
		return IsAbleReply;
	}
	public void setIsAbleReply(int isAbleReply) {
		IsAbleReply = isAbleReply;
	}
	public List<ApprovlaPeson> getListChengban() {
		return ListChengban;
	}
	public void setListChengban(List<ApprovlaPeson> listChengban) {
		ListChengban = listChengban;
	}
	public List<ApprovlaPeson> getListWeidu() {
		return ListWeidu;
	}
	public void setListWeidu(List<ApprovlaPeson> listWeidu) {
		ListWeidu = listWeidu;
	}
	public List<ApprovlaPeson> getListYidu() {
		return ListYidu;
	}
	public void setListYidu(List<ApprovlaPeson> listYidu) {
		ListYidu = listYidu;
	}
	public List<ApprovalAttachment> getListURL() {
		return ListURL;
	}
	public void setListURL(List<ApprovalAttachment> listURL) {
		ListURL = listURL;
	}
	
	public List<ApprovalAttachment> getListZhubanURL() {
		return ListZhubanURL;
	}
	public void setListZhubanURL(List<ApprovalAttachment> listZhubanURL) {
		ListZhubanURL = listZhubanURL;
	}
	public int getTime() {
		return Time;
	}
	public void setTime(int time) {
		Time = time;
	}
	
	
	
}
