/*
 * Holds one entry of the user's message list: who sent it, the article it concerns, the comment
 * text and a link, all kept as plain String fields behind getters and setters. Even fields the
 * inline notes give as int or datetime are stored as Strings, so any numeric or date use needs
 * parsing by the caller. The class is Serializable so an instance can be passed whole, and
 * CreateTimelog carries the xUtils @Id annotation, which makes it the key when these objects are
 * stored through the xUtils database layer.
 */
package com.Tortavex.iKuihua.entry;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 *  --我的消息
 */
public class AboutMeVO implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * This is the key column for xUtils storage, and its value is filled only through
	 * setCreateTimelog.
	 */
	@Id
	private String CreateTimelog;
	private String CF_ID; 			//非空，int，发送消息ID
	/**
	 * This can be absent when the message is an @-mention, so any code that jumps using this value
	 * must handle the missing case.
	 */
	private String Class_ID; 		//允许空，int，被@时不存在此参数，用于跳转
	private String Title; 			//非空，nvarchar，文章标题
	private String User_ID_Type; 	//非空，int，发送者用户类型
	private String User_ID; 		//非空，int，发送者UserID
	private String TrueName; 		//非空，nvarchar，发送者姓名
	private String Thumb_Url_100; 	//非空，nvarchar，发送者头像地址
	private String AddTime; 		//非空，datetime，发表时间
    private String CommentContent; //非空，nvarchar，评论内容
    private String URL; //非空，nvarchar

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getAddTime() {
		return AddTime;
	}
	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
	public String getCommentContent() {
		return CommentContent;
	}
	public void setCommentContent(String commentContent) {
		CommentContent = commentContent;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getCF_ID() {
		return CF_ID;
	}
	public void setCF_ID(String cF_ID) {
		CF_ID = cF_ID;
	}
	public String getClass_ID() {
		return Class_ID;
	}
	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getThumb_Url_100() {
		return Thumb_Url_100;
	}
	public void setThumb_Url_100(String thumb_Url_100) {
		Thumb_Url_100 = thumb_Url_100;
	}
	public String getCreateTimelog() {
		return CreateTimelog;
	}
	public void setCreateTimelog(String createTimelog) {
		CreateTimelog = createTimelog;
	}

	public String getUser_ID_Type() {
		return User_ID_Type;
	}
	public void setUser_ID_Type(String user_ID_Type) {
		User_ID_Type = user_ID_Type;
	}
	public String getUser_ID() {
		return User_ID;
	}
	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}
	
	
}
