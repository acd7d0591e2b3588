/*
 * Represents a teacher or classmate in a person list, with IDs, type, names, avatar URLs and
 * status as Strings, plus three pinyin fields that callers fill for sorting and search. Two
 * objects are equal when their User_ID values match, and hashCode uses the same key, so a HashSet
 * or HashMap treats entries with one User_ID as duplicates.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 *  --显示人员类（老师或同学）
 */
public class AuthorityUserVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String User_ID;
	private String UserType;
	private String TrueName;
	private String URL;
	private String Thumb_Url_60;
	private String Status;
	private String School_ID;
	private String UserName;
	/**
	 * 汉字转换成拼音
	 */
	private String allPinyin;
	/**
	 * 汉字转换成拼音首字母
	 */
	private String firstPinyin;
	/**
	 * 拼音第一位
	 */
	private String sortLetters;
	
	/**
	 * No method in this class derives sortLetters or the other pinyin fields from TrueName; they
	 * hold only what the setters receive.
	 */
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	public String getAllPinyin() {
		return allPinyin;
	}
	public void setAllPinyin(String allPinyin) {
		this.allPinyin = allPinyin;
	}
	public String getFirstPinyin() {
		return firstPinyin;
	}
	public void setFirstPinyin(String firstPinyin) {
		this.firstPinyin = firstPinyin;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getThumb_Url_60() {
		return Thumb_Url_60;
	}
	public void setThumb_Url_60(String thumb_Url_60) {
		Thumb_Url_60 = thumb_Url_60;
	}
	public String getUser_ID() {
		return User_ID;
	}
	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}
	public String getUserType() {
		return UserType;
	}
	public void setUserType(String userType) {
		UserType = userType;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}

	public String getSchool_ID() {
		return School_ID;
	}
	public void setSchool_ID(String school_ID) {
		School_ID = school_ID;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) {
            return false;
        }
		if (o instanceof AuthorityUserVO) {
			if (this == o) {
                return true;
            }
			// Only User_ID is compared, so two objects with IDs "12" and "12" are equal even when
			// their names or other fields differ.
			return User_ID.equals(((AuthorityUserVO) o).getUser_ID());
        }
		return false;
	}

	@Override
	public int hashCode() {
		// A null User_ID hashes to 0, which keeps hashCode consistent with equals.
		return User_ID == null ? 0 : User_ID.hashCode();
	}
	
}
