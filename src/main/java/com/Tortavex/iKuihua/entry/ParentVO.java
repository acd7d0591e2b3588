/*
 * Holds one parent of a student, with identifiers, display fields and the class it belongs to.
 */
package com.Tortavex.iKuihua.entry;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * A parent linked to a student. DbUtils keys it by User_ID (callers append SID before saving)
 * and finds it by the column SID.
 */
public class ParentVO implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	private String User_ID;
	private String SID;
	private String classid;
	private String URL;
	/**
	 * ShowClassTeacherActivity shows Rela as the name of a parent row and puts UserName in that
	 * row's phone slot.
	 */
	private String Rela;
	private String UserName;
	private String TrueName;
	/**
	 * IsInitialize, Role, Phone and Type have getters only, so nothing sets them through this
	 * class.
	 */
	private String IsInitialize;
	private String Role;
	private String Phone;
	private String Type;

	public String getUser_ID() {
		return User_ID;
	}

	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}

	public String getSID() {
		return SID;
	}

	public void setSID(String sID) {
		SID = sID;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public String getRela() {
		return Rela;
	}

	public void setRela(String rela) {
		Rela = rela;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getIsInitialize() {
		return IsInitialize;
	}

	public String getRole() {
		return Role;
	}

	public String getPhone() {
		return Phone;
	}

	public String getType() {
		return Type;
	}
}
