/*
 * Value object for one row of the sorted contact lists, carrying display data, identity fields and
 * pinyin sort keys. Only UserID and User_type take part in equals and hashCode.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 * A row of the sorted contact lists, built by hand from phone contacts or members. Two rows are
 * equal when they have the same UserID and User_type, so a person who is in several classes is
 * listed once.
 */
public class ContactVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Name;
	/**
	 * This is not always a phone number. ShowClassTeacherActivity stores a teacher's or parent's
	 * UserName here, and for a student the number of parents as text.
	 */
	private String PhoneNumber;
	/**
	 * Index of the row in the list it was built for. ShowClassTeacherActivity sets it to the
	 * number of rows added before, so the first row has 0.
	 */
	private int Position;
	private String Url;
	private String IsInitialize;
	private String Type;
	private long Class_ID;
	/**
	 * UserID and User_type default to 0, so rows built without setting them, such as those from
	 * ShowClassTeacherActivity, all compare equal to one another.
	 */
	private long UserID;
	private int User_type;
	private int SID;
	private String AllPinyin;
	private String FirstPinyin;
	private String SortLetters;

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ContactVO))
			return false;
		ContactVO other = (ContactVO) obj;
		return UserID == other.UserID && User_type == other.User_type;
	}

	public int hashCode() {
		// Folds the 64-bit UserID into 32 bits the way Long.hashCode does, then mixes in
		// User_type, so equal rows hash alike. For example, UserID 5 with User_type 2 gives 5*31+2
		// = 157.
		return (int) (UserID ^ (UserID >>> 32)) * 31 + User_type;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}

	public int getPosition() {
		return Position;
	}

	public void setPosition(int position) {
		Position = position;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getIsInitialize() {
		return IsInitialize;
	}

	public void setIsInitialize(String isInitialize) {
		IsInitialize = isInitialize;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public long getClass_ID() {
		return Class_ID;
	}

	public void setClass_ID(long class_ID) {
		Class_ID = class_ID;
	}

	public long getUserID() {
		return UserID;
	}

	public void setUserID(long userID) {
		UserID = userID;
	}

	public int getUser_type() {
		return User_type;
	}

	public void setUser_type(int user_type) {
		User_type = user_type;
	}

	public int getSID() {
		return SID;
	}

	public void setSID(int sID) {
		SID = sID;
	}

	public String getAllPinyin() {
		return AllPinyin;
	}

	public void setAllPinyin(String allPinyin) {
		AllPinyin = allPinyin;
	}

	public String getFirstPinyin() {
		return FirstPinyin;
	}

	public void setFirstPinyin(String firstPinyin) {
		FirstPinyin = firstPinyin;
	}

	public String getSortLetters() {
		return SortLetters;
	}

	public void setSortLetters(String sortLetters) {
		SortLetters = sortLetters;
	}
}
