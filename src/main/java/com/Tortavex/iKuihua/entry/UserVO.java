package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 * A recipient or a chat-group member. Sent with Gson as the Users parameter, so the field names
 * are the keys the server receives.
 */
public class UserVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String UserID;
	private String ClassID;
	private String UserType;
	private String SID;
	private String IsInitialize;
	private String UserName;
	private String TrueName;
	private String URL;

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public void setClassID(String classID) {
		ClassID = classID;
	}

	public void setUserType(String userType) {
		UserType = userType;
	}

	public void setSID(String sID) {
		SID = sID;
	}

	public void setIsInitialize(String isInitialize) {
		IsInitialize = isInitialize;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getTrueName() {
		return TrueName;
	}

	public String getURL() {
		return URL;
	}
}
