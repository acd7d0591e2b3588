/*
 * A serializable bean for one user's profile. Most fields have only a getter, so they keep the
 * values they were filled with. The fields that can change locally are the names, sex, type,
 * avatar URLs, the three push switches and the class and bind lists, and those changes travel with
 * the object wherever it is passed or written.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in user's profile (Data of the login answer), also passed as extra "userInfo"
 * and written to a file with ObjectOutputStream. Field names are the JSON keys, and also the keys
 * the web pages get from api_getLoginInfo.
 */
public class UserInfo implements Serializable {
	/**
	 * The value is fixed at 1. Changing it makes profiles already written with ObjectOutputStream
	 * fail to read back with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String User_ID;
	private String UserType;
	private String UType;
	private String UserToken;
	private String UserName;
	private String TrueName;
	private String Sex;
	private String URL;
	private String Thumb_Url_60;
	private String Thumb_Url_100;
	private String Themes_URL;
	private String School_ID;
	private String School_Name;
	private String CityCode;
	private String CityName;
	private String IsChangePwd;
	private String IsInitialize;
	/**
	 * The three push settings are the only int fields, and they each have a setter, so a changed
	 * switch can be kept in this object and written out with the rest of the profile.
	 */
	private int PushStatus;
	private int PushSound;
	private int PushShock;
	private String Course;
	private String CourseName;
	private String BirthDay;
	private String Email;
	/**
	 * ClassVO and BindVO elements are written along with the profile, so they must be Serializable
	 * too. Otherwise ObjectOutputStream throws NotSerializableException when the profile is saved.
	 */
	private List<ClassVO> UserClass;
	private List<BindVO> UserBind;

	public String getUser_ID() {
		return User_ID;
	}

	public String getUserType() {
		return UserType;
	}

	public void setUserType(String userType) {
		UserType = userType;
	}

	public String getUType() {
		return UType;
	}

	public String getUserToken() {
		return UserToken;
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

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	/**
	 * The 60 and 100 pixel thumbnail URLs are set separately from URL, so a caller that changes
	 * the avatar must update all three to keep them consistent.
	 */
	public void setThumb_Url_60(String thumb_Url_60) {
		Thumb_Url_60 = thumb_Url_60;
	}

	public String getThumb_Url_100() {
		return Thumb_Url_100;
	}

	public void setThumb_Url_100(String thumb_Url_100) {
		Thumb_Url_100 = thumb_Url_100;
	}

	public String getThemes_URL() {
		return Themes_URL;
	}

	public String getSchool_ID() {
		return School_ID;
	}

	public String getSchool_Name() {
		return School_Name;
	}

	public String getCityCode() {
		return CityCode;
	}

	public String getCityName() {
		return CityName;
	}

	public String getIsChangePwd() {
		return IsChangePwd;
	}

	public String getIsInitialize() {
		return IsInitialize;
	}

	public int getPushStatus() {
		return PushStatus;
	}

	public void setPushStatus(int pushStatus) {
		PushStatus = pushStatus;
	}

	public int getPushSound() {
		return PushSound;
	}

	public void setPushSound(int pushSound) {
		PushSound = pushSound;
	}

	public int getPushShock() {
		return PushShock;
	}

	public void setPushShock(int pushShock) {
		PushShock = pushShock;
	}

	public String getCourse() {
		return Course;
	}

	public String getCourseName() {
		return CourseName;
	}

	public String getBirthDay() {
		return BirthDay;
	}

	public String getEmail() {
		return Email;
	}

	public List<ClassVO> getUserClass() {
		return UserClass;
	}

	public void setUserClass(List<ClassVO> userClass) {
		UserClass = userClass;
	}

	public void setUserBind(List<BindVO> userBind) {
		UserBind = userBind;
	}
}
