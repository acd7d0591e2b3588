/*
 * Models one chat message as a Serializable bean that the xUtils database layer can store, keyed
 * on CreateTimelog through @Id. Identity follows the same key: equals and hashCode look only at
 * CreateTimelog, so two instances with the same timestamp string count as one message in sets,
 * maps and list lookups even if their content differs. getMType derives a type label from SContent
 * instead of reading the stored mType.
 */
package com.Tortavex.iKuihua.entry;

import com.Tortavex.iKuihua.utils.StringUtil;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class MessageVO implements Serializable{
	@Id
	private String CreateTimelog;// 消息的添加时间戳
	private String SContent;// 消息内容
	private int isSend;//该消息是否正在发送中，0为已发送或者接受的消息，1为正在发送中
	private String AddDate;// 消息的添加时间
	private String AddUser;// 消息发送者id
	private String UserType;// 消息发送者类型：老师or家长
	private String URL;// 消息的图片信息地址
	private String GroupURL;// 如果该消息是群消息系统默认图的地址
	private String GroupICO_Name;// 如果该消息是群消息系统默认图的图片名
	private String GroupThumb_Url_60;// 如果该消息是群消息自定义图60的地址
	private String GroupThumb_Url_100;// 如果该消息是群消息自定义图100的地址
	private int ContentType;// 消息是否是图片：1为图片
	
	private String ContentLength;//图片消息尺寸
	private String mType;//消息类型1文本，2图片
	private String GroupID;//所属群组ID
	private String User_ID;//消息所有者ID
	private String TrueName;//消息所有者名字
	private String SF_ID;
	/**
	 * Starts false and changes only through setDelete.
	 */
	private boolean isDelete = false;
	private int IsMine;//是否是自己的消息 1：是 0：否

	public int getIsMine() {
		return IsMine;
	}
	public void setIsMine(int isMine) {
		IsMine = isMine;
	}
	/**
	 * Returns the stored mType exactly as it was set; it is unrelated to getMType below.
	 */
	public String getmType() {
		return mType;
	}
	public void setmType(String mType) {
		this.mType = mType;
	}
	/**
	 * Ignores both mType and ContentType: returns "TEXT" whenever StringUtil.notEmpty accepts
	 * SContent, otherwise "PIC", so a picture message that also carries text reports TEXT.
	 */
	public String getMType() {
		return StringUtil.notEmpty(SContent)?"TEXT":"PIC";
	}
	public String getSContent() {
		return SContent;
	}
	public void setSContent(String sContent) {
		SContent = sContent;
	}
	
	
	
	public String getAddUser() {
		return AddUser;
	}
	public void setAddUser(String addUser) {
		AddUser = addUser;
	}
	public String getUserType() {
		return UserType;
	}
	public void setUserType(String userType) {
		UserType = userType;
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
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getGroupURL() {
		return GroupURL;
	}
	public void setGroupURL(String groupURL) {
		GroupURL = groupURL;
	}
	public String getGroupThumb_Url_60() {
		return GroupThumb_Url_60;
	}
	public void setGroupThumb_Url_60(String groupThumb_Url_60) {
		GroupThumb_Url_60 = groupThumb_Url_60;
	}
	public String getGroupThumb_Url_100() {
		return GroupThumb_Url_100;
	}
	public void setGroupThumb_Url_100(String groupThumb_Url_100) {
		GroupThumb_Url_100 = groupThumb_Url_100;
	}
	public String getGroupICO_Name() {
		return GroupICO_Name;
	}
	public void setGroupICO_Name(String groupICO_Name) {
		GroupICO_Name = groupICO_Name;
	}
	@Override
	public boolean equals(Object o) {
		// instanceof already rejects null, so the explicit null test only makes the intent plain;
		// any object that is not a MessageVO is never equal.
		if(null == o || !(o instanceof MessageVO)){
			return false;
		}
		if(this==o){
			return true;
		}else{
			MessageVO obj = (MessageVO)o;
			// Compares the timestamp strings by value, so this branch requires CreateTimelog to be
			// set on this instance.
			return CreateTimelog.equals(obj.getCreateTimelog());
		}
	}
	@Override
	public int hashCode() {
		// Uses the same single field as equals and maps an unset timestamp to 0, so messages that
		// compare equal always produce the same hash.
		return CreateTimelog == null ? 0 : CreateTimelog.hashCode();
	}
	public int getContentType() {
		return ContentType;
	}
	public void setContentType(int contentType) {
		ContentType = contentType;
	}
	public String getContentLength() {
		return ContentLength;
	}
	public void setContentLength(String contentLength) {
		ContentLength = contentLength;
	}
	public int getIsSend() {
		return isSend;
	}
	public void setIsSend(int isSend) {
		this.isSend = isSend;
	}
	public String getGroupID() {
		return GroupID;
	}
	public void setGroupID(String groupID) {
		GroupID = groupID;
	}
	public String getUser_ID() {
		return User_ID;
	}
	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}
	public boolean isDelete() {
		return isDelete;
	}
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getSF_ID() {
		return SF_ID;
	}
	public void setSF_ID(String sF_ID) {
		SF_ID = sF_ID;
	}
}
