/*
 * Holds one collection record as a serializable bean: the collected item's author and source, its
 * content and images, the owning user, and times and status. Each getter and setter returns or
 * stores its own field unchanged. No method validates, converts or derives anything, so any rule
 * about codes or ranges lives in the code that fills the bean. Field names mirror the keys in the
 * sample payloads of the block comment, underscores included, and only the last two fields are
 * absent from those samples.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class CollectionVo implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/*
	 * {"Fa_ID":226,"Fa_SourceUserID":10000005,"Fa_SourceType":6,
	 * "Fa_SourceTrueName"
	 * :"横行霸道家长","Fa_SourceHeadUrl":"","Fa_Source_ID":42,
	 * "Fa_Content":"家长说一个老师照顾自己的孩子。",
	 * "Fa_Type":2,"Fa_Desc":"家长说一个老师照顾自己的孩子。",
	 * "Fa_UserID":10000011,"Fa_UserType":1
	 * ,"Fa_MiniURL":"_15035702311130_mini.jpg"
	 * ,"Fa_URL":"_15035702311130_src.jpg"
	 * ,"Fa_AddTime":"2015-10-01","Fa_TimeLog"
	 * :"2015-10-01 10:09:54","Fa_Status":0}
	 * 
	 * [{"Fa_ID":102,"Fa_SourceUserID":10000001,"Fa_SourceType":1,
	 * "Fa_SourceTrueName"
	 * :"系统管理员","Fa_SourceHeadUrl":"","Fa_Source_ID":89,"Fa_Content"
	 * :"下午去洗澡",
	 * "Fa_Type":2,"Fa_Desc":"下午去洗澡","Fa_UserID":10000019,"Fa_UserType"
	 * :2,"Fa_MiniURL":"_1503052305953_mini."
	 * ,"Fa_URL":"_1503052305953_src.jpg","Fa_AddTime"
	 * :"2015-08-19","Fa_TimeLog"
	 * :"2015-10-09 13:41:00","Fa_Status":0},{"Fa_ID"
	 * :99,"Fa_SourceUserID":10000001,
	 * "Fa_SourceType":1,"Fa_SourceTrueName":"系统管理员"
	 * ,"Fa_SourceHeadUrl":"","Fa_Source_ID"
	 * :89,"Fa_Content":"下午去洗澡","Fa_Type":2,"Fa_Desc"
	 * :"下午去洗澡","Fa_UserID":10000019,"Fa_UserType"
	 * :2,"Fa_MiniURL":"_150305230513_mini."
	 * ,"Fa_URL":"_150305230513_src.jpg","Fa_AddTime"
	 * :"2015-08-19","Fa_TimeLog"
	 * :"2015-10-09 13:40:42","Fa_Status":0},{"Fa_ID"
	 * :98,"Fa_SourceUserID":10000001
	 * ,"Fa_SourceType":1,"Fa_SourceTrueName":"系统管理员"
	 * ,"Fa_SourceHeadUrl":"","Fa_Source_ID"
	 * :89,"Fa_Content":"下午去洗澡","Fa_Type":2
	 * ,"Fa_Desc":"下午去洗澡","Fa_UserID":10000019
	 * ,"Fa_UserType":2,"Fa_MiniURL":"_15030522599749_mini."
	 * ,"Fa_URL":"_15030522599749_src.jpg","Fa_AddTime"
	 * :"2015-08-19","Fa_TimeLog"
	 * :"2015-10-09 13:40:27","Fa_Status":0}]
	 */
	private int Fa_ID; // 收藏ID
	/**
	 * Kept apart from Fa_UserID: in the second sample this holds 10000001 while Fa_UserID holds
	 * 10000019.
	 */
	private int Fa_SourceUserID;// 原作者ID
	private int Fa_SourceType; // 原作者类型
	private String Fa_SourceTrueName;// 原作者昵称
	private String Fa_SourceHeadUrl;// 原作者头像
	/**
	 * Several records may share one value here; the three list samples all carry 89 under Fa_ID
	 * values 102, 99 and 98.
	 */
	private int Fa_Source_ID;// 源数据的ID
	private String Fa_Content; // 收藏内容
	/**
	 * Stored as a raw int with no check, so codes other than those named pass through unchanged;
	 * every sample carries 2.
	 */
	private int Fa_Type; // 收藏内容类型1-我的评论 2-我的收藏 第三方
	/**
	 * In every sample Fa_Desc equals Fa_Content, but nothing keeps them in step, since each setter
	 * writes only its own field.
	 */
	private String Fa_Desc;
	private int Fa_UserID;
	private int Fa_UserType;// 用户类型
	/**
	 * In the samples both image fields hold bare file names rather than full addresses, and
	 * nothing here adds a prefix.
	 */
	private String Fa_MiniURL;
	private String Fa_URL;
	/**
	 * AddTime is date-only and TimeLog is date plus time in the samples; both stay Strings, so
	 * parsing or ordering is left to callers.
	 */
	private String Fa_AddTime;
	private String Fa_TimeLog;
	/**
	 * Every sample carries 0; no other value is given a meaning here.
	 */
	private int Fa_Status;
	private int Fa_SingleSourceType;// 源数据类型
	/**
	 * Held as a String although it names a length, so numeric use needs parsing first.
	 */
	private String Fa_ContentLength;// 富文本html长度

	public int getFa_ID() {
		return Fa_ID;
	}

	public void setFa_ID(int fa_ID) {
		Fa_ID = fa_ID;
	}

	public int getFa_SourceUserID() {
		return Fa_SourceUserID;
	}

	public void setFa_SourceUserID(int fa_SourceUserID) {
		Fa_SourceUserID = fa_SourceUserID;
	}

	public int getFa_SourceType() {
		return Fa_SourceType;
	}

	public void setFa_SourceType(int fa_SourceType) {
		Fa_SourceType = fa_SourceType;
	}

	public String getFa_SourceTrueName() {
		return Fa_SourceTrueName;
	}

	public void setFa_SourceTrueName(String fa_SourceTrueName) {
		Fa_SourceTrueName = fa_SourceTrueName;
	}

	public String getFa_SourceHeadUrl() {
		return Fa_SourceHeadUrl;
	}

	public void setFa_SourceHeadUrl(String fa_SourceHeadUrl) {
		Fa_SourceHeadUrl = fa_SourceHeadUrl;
	}

	public int getFa_Source_ID() {
		return Fa_Source_ID;
	}

	public void setFa_Source_ID(int fa_Source_ID) {
		Fa_Source_ID = fa_Source_ID;
	}

	public String getFa_Content() {
		return Fa_Content;
	}

	public void setFa_Content(String fa_Content) {
		Fa_Content = fa_Content;
	}

	public int getFa_Type() {
		return Fa_Type;
	}

	public void setFa_Type(int fa_Type) {
		Fa_Type = fa_Type;
	}

	public String getFa_Desc() {
		return Fa_Desc;
	}

	public void setFa_Desc(String fa_Desc) {
		Fa_Desc = fa_Desc;
	}

	public int getFa_UserID() {
		return Fa_UserID;
	}

	public void setFa_UserID(int fa_UserID) {
		Fa_UserID = fa_UserID;
	}

	public int getFa_UserType() {
		return Fa_UserType;
	}

	public void setFa_UserType(int fa_UserType) {
		Fa_UserType = fa_UserType;
	}

	public String getFa_MiniURL() {
		return Fa_MiniURL;
	}

	public void setFa_MiniURL(String fa_MiniURL) {
		Fa_MiniURL = fa_MiniURL;
	}

	public String getFa_URL() {
		return Fa_URL;
	}

	public void setFa_URL(String fa_URL) {
		Fa_URL = fa_URL;
	}

	public String getFa_AddTime() {
		return Fa_AddTime;
	}

	public void setFa_AddTime(String fa_AddTime) {
		Fa_AddTime = fa_AddTime;
	}

	public String getFa_TimeLog() {
		return Fa_TimeLog;
	}

	public void setFa_TimeLog(String fa_TimeLog) {
		Fa_TimeLog = fa_TimeLog;
	}

	public int getFa_Status() {
		return Fa_Status;
	}

	public void setFa_Status(int fa_Status) {
		Fa_Status = fa_Status;
	}

	public int getFa_SingleSourceType() {
		return Fa_SingleSourceType;
	}

	public void setFa_SingleSourceType(int fa_SingleSourceType) {
		Fa_SingleSourceType = fa_SingleSourceType;
	}

	public String getFa_ContentLength() {
		return Fa_ContentLength;
	}

	public void setFa_ContentLength(String fa_ContentLength) {
		Fa_ContentLength = fa_ContentLength;
	}

}
