/*
 * Holds one class member's attendance flags (late, sick leave, personal leave, card swipe, message
 * sent) with the member's IDs and names. It also has an isSelete flag that exists only on the
 * device. Flags the notes give as bit are still stored as int.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 *  --班级成员考勤
 */
public class AttStuVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int Stu_ID; 			//非空，int，
	private String Stu_Name; 		//非空，nvarchar，
	private int IsLate;				//非空，int，迟到
	private int IsSick;				//非空，bit，病假
	private int IsStuff;			//非空，int，事假
	private int IsCardAtt  ;		//非空，bit，是否刷卡
	private int IsAtt ;				//非空，bit，是否发信息
	private int SID				 ;//非空，int，人员ID
	private String TrueName	 	;	 //非空，nvarchar，名称
	/**
	 * This local selection state starts false and changes only through setSelete. Its getter is
	 * named isSelete, following the boolean bean naming rule.
	 */
	private boolean isSelete = false;//本地用于判断是否被选中
	
	public int getStu_ID() {
		return Stu_ID;
	}
	public void setStu_ID(int stu_ID) {
		Stu_ID = stu_ID;
	}
	public String getStu_Name() {
		return Stu_Name;
	}
	public void setStu_Name(String stu_Name) {
		Stu_Name = stu_Name;
	}
	public int getIsLate() {
		return IsLate;
	}
	public void setIsLate(int isLate) {
		IsLate = isLate;
	}
	public int getIsSick() {
		return IsSick;
	}
	public void setIsSick(int isSick) {
		IsSick = isSick;
	}
	public int getIsStuff() {
		return IsStuff;
	}
	public void setIsStuff(int isStuff) {
		IsStuff = isStuff;
	}
	public int getIsCardAtt() {
		return IsCardAtt;
	}
	public void setIsCardAtt(int isCardAtt) {
		IsCardAtt = isCardAtt;
	}

	public int getIsAtt() {
		return IsAtt;
	}
	public void setIsAtt(int isAtt) {
		IsAtt = isAtt;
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
	public boolean isSelete() {
		return isSelete;
	}
	public void setSelete(boolean isSelete) {
		this.isSelete = isSelete;
	}
	
	
	
}
