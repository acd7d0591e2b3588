/*
 * Describes one child's class membership as a Serializable bean of six String fields with plain
 * accessors and no checks.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class MyChildVO implements Serializable{
	/**
	 * An explicit serialVersionUID pins the version of the serialized form; changing it makes
	 * previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 8353834041038432702L;
	private String Class_ID;
	private String Class_NO;
	private String Name;
	private String Class_NickName;
	/**
	 * SID is a String here, as in LeaveVO, and nothing converts it.
	 */
	private String SID;
	private String TrueName;
	
	public String getClass_ID() {
		return Class_ID;
	}
	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}
	public String getClass_NO() {
		return Class_NO;
	}
	public void setClass_NO(String class_NO) {
		Class_NO = class_NO;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getClass_NickName() {
		return Class_NickName;
	}
	public void setClass_NickName(String class_NickName) {
		Class_NickName = class_NickName;
	}
	public String getSID() {
		return SID;
	}
	public void setSID(String sID) {
		SID = sID;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	
	
}
