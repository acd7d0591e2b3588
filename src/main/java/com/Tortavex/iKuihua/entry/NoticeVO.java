/*
 * Holds one notice record as plain fields with getter and setter pairs, plus nested lists of other
 * value objects for sources, comments, scores, read and unread students and WorkSFVO entries. No
 * method checks or converts values: each setter stores its argument as given, and each getter
 * returns the stored value or reference. Identity rests on MainID alone, because equals and
 * hashCode both read only that field, and the xUtils @Id annotation marks the same field as the
 * stored identifier.
 */
package com.Tortavex.iKuihua.entry;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

public class NoticeVO implements Serializable {
	/**
	 * Static strings spelled like fields of this class, for example MainID_STR holds "MainID".
	 * They are static and not final, so every instance shares them and any assignment changes them
	 * for all callers.
	 */
	public static String User_ID_STR = "User_ID";
	public static String UserType_STR = "UserType";
	public static String GroupID_STR = "GroupID";
	public static String IsSign_STR = "IsSign";
	public static String URL_STR = "URL";
	public static String GroupName_STR = "GroupName";
	public static String FromType_STR = "FromType";
	public static String OrderNo_STR = "OrderNo";
	public static String MainID_STR = "MainID";
	public static String Name_STR = "Name";
	public static String SContent_STR = "SContent";
	public static String CreateTimelog_STR = "CreateTimelog";
	public static String IsTop_STR = "IsTop";
	public static String IsDelete_STR = "IsDelete";

	private String imgurl;
	private String Title;
	private String intro;
	private String num;
	private String UserType;
	private String User_ID;
	/**
	 * The xUtils db annotation marks MainID as the identifier column when this class is saved
	 * through that library, which is the same field that equals and hashCode rely on.
	 */
	@Id
	private String MainID;
	private String Name;
	private String SContent;
	private String TrueName;
	private String AddDate;
	private String CanDel;
	private String FromType;
	private String MainType;
	private String IsTop;
	private String IsDelete;
	private String GroupID;
	private String GroupName;
	private String NewDate;
	private String URL;
	private String WebURL;
	// 是否回复
	private String IsReply;
	private String CreateTimelog;
	private String OrderNO;
	private String IsSign;
	/**
	 * time and AmIIsFavor are the only int fields here, so they read as 0 until set, while every
	 * String and List field reads as null until set.
	 */
	private int time;
	private String AddUser;
	private String Class_ID;
	private String Read;
	private String UnRead;
	private String ReadCount;
	private String UnReadCount;
	private int AmIIsFavor;
	private String MainTypeCN;

	private String ReadStatus;
	private String Thumb_Url_60;

	//通知内容来源
	private List<NoticeSourceVO> ClassNoticeSF;
	//评论Vo
	private List<CommentVO> Comment;
	//成绩VO
	private List<ScoreVO> ScoreList;
	private List<StudentVO> ReadStudentList;
	private List<StudentVO> UnreadStudentList;
	private List<WorkSFVO> WorkSFVO;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getImgurl() {
		return imgurl;
	}


	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getUserType() {
		return UserType;
	}
	public void setUserType(String userType) {
		UserType = userType;
	}
	public String getUser_ID() {
		return User_ID;
	}
	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}
	public String getCanDel() {
		return CanDel;
	}
	public void setCanDel(String canDel) {
		CanDel = canDel;
	}
	/**
	 * The list getters in this class return the stored references and do not copy them, so a
	 * caller that adds to or clears a returned list changes this notice's contents.
	 */
	public List<StudentVO> getReadStudentList() {
		return ReadStudentList;
	}
	public void setReadStudentList(List<StudentVO> readStudentList) {
		ReadStudentList = readStudentList;
	}
	public List<StudentVO> getUnreadStudentList() {
		return UnreadStudentList;
	}
	public void setUnreadStudentList(List<StudentVO> unreadStudentList) {
		UnreadStudentList = unreadStudentList;
	}
	public List<NoticeSourceVO> getClassNoticeSF() {
		return ClassNoticeSF;
	}
	public void setClassNoticeSF(List<NoticeSourceVO> classNoticeSF) {
		ClassNoticeSF = classNoticeSF;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getAddDate() {
		return AddDate;
	}
	public void setAddDate(String addDate) {
		AddDate = addDate;
	}
	public String getGroupID() {
		return GroupID;
	}
	public void setGroupID(String groupID) {
		GroupID = groupID;
	}
	public String getGroupName() {
		return GroupName;
	}
	public void setGroupName(String groupName) {
		GroupName = groupName;
	}
	public String getFromType() {
		return FromType;
	}
	public void setFromType(String fromType) {
		FromType = fromType;
	}
	public String getMainID() {
		return MainID;
	}
	public void setMainID(String mainID) {
		MainID = mainID;
	}
	public String getSContent() {
		return SContent;
	}
	public void setSContent(String sContent) {
		SContent = sContent;
	}
	public String getNewDate() {
		return NewDate;
	}
	public void setNewDate(String newDate) {
		NewDate = newDate;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getCreateTimelog() {
		return CreateTimelog;
	}
	public void setCreateTimelog(String createTimelog) {
		CreateTimelog = createTimelog;
	}
	public String getOrderNO() {
		return OrderNO;
	}
	public void setOrderNO(String orderNO) {
		OrderNO = orderNO;
	}
	public String getIsSign() {
		return IsSign;
	}
	public void setIsSign(String isSign) {
		IsSign = isSign;
	}
	public String getMainType() {
		return MainType;
	}
	public void setMainType(String mainType) {
		MainType = mainType;
	}
	public List<ScoreVO> getScoreList() {
		return ScoreList;
	}
	public void setScoreList(List<ScoreVO> scoreList) {
		ScoreList = scoreList;
	}
	/**
	 * Two notices are equal when their MainID strings are equal, whatever their other fields hold.
	 * For example, two instances with MainID "7" but different Title values compare equal.
	 */
	@Override  
    public boolean equals(Object obj) {
         
        // A null argument is never equal, and this check runs before any field is read.
        if(obj == null)
            return false;
         
        // instanceof also rejects null, but it accepts subclasses of NoticeVO, which are then
        // compared by MainID as well.
        if( ! (obj instanceof NoticeVO) )
            return false;
         
        // The same reference is equal without any field comparison.
        if(this == obj){
            return true;
        }
         
        // 以MainID判断是否为同一条记录
        if(this.MainID.equals(((NoticeVO) obj).getMainID())){
            // Reached only when this MainID matches the other's MainID under String.equals, which
            // is case-sensitive, so "a1" and "A1" differ.
            return true;
        }
         
        return false;
    }
	@Override
	public int hashCode() {
		// Hashes only MainID, so equal notices share a hash as equals requires. A null MainID
		// hashes to 0, and MainID "7" hashes to 55, the char code of '7'.
		return MainID == null ? 0 : MainID.hashCode();
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public String getAddUser() {
		return AddUser;
	}
	public void setAddUser(String addUser) {
		this.AddUser = addUser;
	}
	public String getRead() {
		return Read;
	}
	public void setRead(String read) {
		Read = read;
	}
	public String getUnRead() {
		return UnRead;
	}
	public void setUnRead(String unRead) {
		UnRead = unRead;
	}
	public String getReadStatus() {
		return ReadStatus;
	}
	public void setReadStatus(String readStatus) {
		ReadStatus = readStatus;
	}
	public String getIsReply() {
		return IsReply;
	}
	public void setIsReply(String isReply) {
		IsReply = isReply;
	}
	public String getThumb_Url_60() {
		return Thumb_Url_60;
	}
	public void setThumb_Url_60(String thumb_Url_60) {
		Thumb_Url_60 = thumb_Url_60;
	}

	public String getClass_ID() {
		return Class_ID;
	}

	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}

	public String getUnReadCount() {
		return UnReadCount;
	}

	public void setUnReadCount(String unReadCount) {
		UnReadCount = unReadCount;
	}

	public String getReadCount() {
		return ReadCount;
	}

	public void setReadCount(String readCount) {
		ReadCount = readCount;
	}

	public List<CommentVO> getComment() {
		return Comment;
	}

	public void setComment(List<CommentVO> comment) {
		Comment = comment;
	}

	public String getIsTop() {
		return IsTop;
	}

	public void setIsTop(String isTop) {
		IsTop = isTop;
	}

	public String getIsDelete() {
		return IsDelete;
	}

	public void setIsDelete(String isDelete) {
		IsDelete = isDelete;
	}

	public List<WorkSFVO> getWorkSFVO() {
		return WorkSFVO;
	}

	public void setWorkSFVO(List<WorkSFVO> workSFVO) {
		WorkSFVO = workSFVO;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getAmIIsFavor() {
		return AmIIsFavor;
	}

	public void setAmIIsFavor(int amIIsFavor) {
		AmIIsFavor = amIIsFavor;
	}

	public String getMainTypeCN() {
		return MainTypeCN;
	}

	public void setMainTypeCN(String mainTypeCN) {
		MainTypeCN = mainTypeCN;
	}

	public String getWebURL() {
		return WebURL;
	}

	public void setWebURL(String webURL) {
		WebURL = webURL;
	}
}
