/*
 * Holds the content of one attendance card shown to a parent: the person's ID and name, the
 * student's photo URL, a time marker, the date string and the card type. It is a Serializable bean
 * whose fields are stored and read as given, with no parsing of the date or time.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 *  --家长考勤 卡片上内容
 */
public class AttParentVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int SID;				//非空，int				人员ID	
	private String TrueName;		//非空，nvarchar		名称
	private String Att_StuHeadUrl;  //非空，nvarchar		学生头像URL
	private String Att_TimeLog;     //非空，String			时间标记
	/**
	 * The date is kept as text in the form shown beside it, so date comparisons need parsing
	 * first.
	 */
	private String Att_Date;        //非空，String			日期     2014-11-10
	private int Time;               //非空，int
	private int Att_CardType;       //非空，int      	出勤类型0/2龙母卡、1/3金属卡
	/**
	 * 获取日期
	 */
	public String getAtt_Date() {
		return Att_Date;
	}
	public void setAtt_Date(String att_Date) {
		Att_Date = att_Date;
	}
	public int getSID() {
		return SID;
	}
	public void setSID(int sID) {
		SID = sID;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	
	public String getAtt_TimeLog() {
		return Att_TimeLog;
	}
	public void setAtt_TimeLog(String att_TimeLog) {
		Att_TimeLog = att_TimeLog;
	}
	public int getTime() {
		return Time;
	}
	public void setTime(int time) {
		Time = time;
	}
	public int getAtt_CardType() {
		return Att_CardType;
	}
	public void setAtt_CardType(int att_CardType) {
		Att_CardType = att_CardType;
	}
	public String getAtt_StuHeadUrl() {
		return Att_StuHeadUrl;
	}
	public void setAtt_StuHeadUrl(String att_StuHeadUrl) {
		Att_StuHeadUrl = att_StuHeadUrl;
	}
	
	
	
}
