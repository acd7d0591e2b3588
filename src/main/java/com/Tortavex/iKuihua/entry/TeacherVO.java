/*
 * Holds one teacher or department member with account, display and role fields, plus a local check
 * flag.
 */
package com.Tortavex.iKuihua.entry;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * A teacher or department member. DbUtils keys it by User_ID (callers append Class_ID before
 * saving) and finds it by the column classid.
 */
public class TeacherVO implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Because User_ID is the DbUtils key, the stored value is the combined id, not the bare user
	 * id.
	 */
	@Id
	private String User_ID;
	private String classid;
	private String TrueName;
	/**
	 * ShowClassTeacherActivity shows TrueName as a teacher's name and puts UserName in the row's
	 * phone slot.
	 */
	private String UserName;
	private String URL;
	private String IsInitialize;
	private String Role;
	private String Type;
	private String UserType;
	private String BundPhone;
	/**
	 * Local check flag. It starts false for every new object and changes only through setCheck.
	 */
	private boolean isCheck = false;

	public String getUser_ID() {
		return User_ID;
	}

	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getURL() {
		return URL;
	}

	public String getIsInitialize() {
		return IsInitialize;
	}

	public String getRole() {
		return Role;
	}

	public String getType() {
		return Type;
	}

	public String getUserType() {
		return UserType;
	}

	public String getBundPhone() {
		return BundPhone;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
