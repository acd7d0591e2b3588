/*
 * Serializable summary row for one published homework: class, publish date and time, main work id
 * and sign-in flag, with field names matching the sample payload.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class HomewokVO implements Serializable {
	/*
	 * {"ClassName":"测试一班","Class_ID":"10000011","PublicDate":"09-17",
	 * "PublishTimeLog":"09-17 14:15:00","WorkMain_ID":"74","IsSign":""}
	 */
	private String ClassName;
	private String Class_ID;
	/**
	 * In the sample PublicDate holds month and day only and PublishTimeLog adds the time of day;
	 * both stay Strings.
	 */
	private String PublicDate;
	private String PublishTimeLog;
	private String WorkMain_ID;
	/**
	 * Kept as a String, so the check compares against the text "1", not a number; the sample
	 * carries an empty value.
	 */
	private String IsSign; //1可以签到，否则不能签到

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}

	public String getClass_ID() {
		return Class_ID;
	}

	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}

	public String getPublicDate() {
		return PublicDate;
	}

	public void setPublicDate(String publicDate) {
		PublicDate = publicDate;
	}

	public String getPublishTimeLog() {
		return PublishTimeLog;
	}

	public void setPublishTimeLog(String publishTimeLog) {
		PublishTimeLog = publishTimeLog;
	}

	public String getWorkMain_ID() {
		return WorkMain_ID;
	}

	public void setWorkMain_ID(String workMain_ID) {
		WorkMain_ID = workMain_ID;
	}

	public String getIsSign() {
		return IsSign;
	}

	public void setIsSign(String isSign) {
		IsSign = isSign;
	}

}
