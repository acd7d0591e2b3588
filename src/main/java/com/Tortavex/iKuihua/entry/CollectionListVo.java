/*
 * Represents one entry in a list of collected items, with the same Fa_ content fields as
 * CollectParamsVO plus its own ID, owner, add time, time log and status, the source's thumbnail
 * and URL, an optional URL list, and a file name and size. It has only fields with getters and
 * setters and no equality rule. The checked flag starts false and changes only through setChecked.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;
import java.util.List;

public class CollectionListVo implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These int fields default to 0 until set, so an unset value cannot be told apart from a real
	 * 0.
	 */
	private int Fa_ID;
	private int Fa_Type;
	private String Fa_Content;
	private String Fa_Desc;
	private int Fa_UserID;
	private int Fa_UserType;
	private String Fa_MiniURL;
	private String Fa_URL;
	private String Fa_AddTime;
	private String Fa_TimeLog;
	private int Fa_Status;
	private int Fa_SingleSourceType;
	private String Fa_ContentLength;

	/**
	 * These IDs are int here but long in CollectParamsVO, so copying a long into them needs a cast
	 * that keeps only the low 32 bits; 3000000000 would become -1294967296.
	 */
	private int Fa_Source_ID;
	private int Fa_SourceUserID;
	private int Fa_SourceType;
	private String Fa_SourceTrueName;

	/**
	 * Thumb_Url_100 and Url are separate from Fa_MiniURL and Fa_URL, and nothing here copies one
	 * pair into the other.
	 */
	private String Thumb_Url_100;
	private String Url;

	/**
	 * Null until set and stored as given, so a caller's later changes to the list show through
	 * getUrls.
	 */
	private List<String> urls;

    /** 文件名和大小 **/
	private String SF_FileName;
	/**
	 * The size is kept as text with no unit fixed by this class.
	 */
	private String SF_Size;
	
	/**
	 * Starts false for every new entry and changes only through setChecked.
	 */
	private boolean checked = false;
	
	public int getFa_ID() {
		return Fa_ID;
	}
	public void setFa_ID(int fa_ID) {
		Fa_ID = fa_ID;
	}
	public int getFa_SourceUserID() {
		return Fa_SourceUserID;
	}
	public void setFa_SourceUserID(int fa_SourceUserID) {
		Fa_SourceUserID = fa_SourceUserID;
	}
	public int getFa_SourceType() {
		return Fa_SourceType;
	}
	public void setFa_SourceType(int fa_SourceType) {
		Fa_SourceType = fa_SourceType;
	}
	public String getFa_SourceTrueName() {
		return Fa_SourceTrueName;
	}
	public void setFa_SourceTrueName(String fa_SourceTrueName) {
		Fa_SourceTrueName = fa_SourceTrueName;
	}
	public String getThumb_Url_100() {
		return Thumb_Url_100;
	}
	public void setThumb_Url_100(String thumb_Url_100) {
		Thumb_Url_100 = thumb_Url_100;
	}
	public int getFa_Source_ID() {
		return Fa_Source_ID;
	}
	public void setFa_Source_ID(int fa_Source_ID) {
		Fa_Source_ID = fa_Source_ID;
	}
	public String getFa_Content() {
		return Fa_Content;
	}
	public void setFa_Content(String fa_Content) {
		Fa_Content = fa_Content;
	}
	public int getFa_Type() {
		return Fa_Type;
	}
	public void setFa_Type(int fa_Type) {
		Fa_Type = fa_Type;
	}
	public String getFa_Desc() {
		return Fa_Desc;
	}
	public void setFa_Desc(String fa_Desc) {
		Fa_Desc = fa_Desc;
	}
	public int getFa_UserID() {
		return Fa_UserID;
	}
	public void setFa_UserID(int fa_UserID) {
		Fa_UserID = fa_UserID;
	}
	public int getFa_UserType() {
		return Fa_UserType;
	}
	public void setFa_UserType(int fa_UserType) {
		Fa_UserType = fa_UserType;
	}
	public String getFa_MiniURL() {
		return Fa_MiniURL;
	}
	public void setFa_MiniURL(String fa_MiniURL) {
		Fa_MiniURL = fa_MiniURL;
	}
	public String getFa_URL() {
		return Fa_URL;
	}
	public void setFa_URL(String fa_URL) {
		Fa_URL = fa_URL;
	}
	public String getFa_AddTime() {
		return Fa_AddTime;
	}
	public void setFa_AddTime(String fa_AddTime) {
		Fa_AddTime = fa_AddTime;
	}
	public String getFa_TimeLog() {
		return Fa_TimeLog;
	}
	public void setFa_TimeLog(String fa_TimeLog) {
		Fa_TimeLog = fa_TimeLog;
	}
	public int getFa_Status() {
		return Fa_Status;
	}
	public void setFa_Status(int fa_Status) {
		Fa_Status = fa_Status;
	}
	public int getFa_SingleSourceType() {
		return Fa_SingleSourceType;
	}
	public void setFa_SingleSourceType(int fa_SingleSourceType) {
		Fa_SingleSourceType = fa_SingleSourceType;
	}
	public String getFa_ContentLength() {
		return Fa_ContentLength;
	}
	public void setFa_ContentLength(String fa_ContentLength) {
		Fa_ContentLength = fa_ContentLength;
	}

	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}
	
	public List<String> getUrls() {
		return urls;
	}
	public void setUrls(List<String> urls) {
		this.urls = urls;
	}
	public String getSF_FileName() {
		return SF_FileName;
	}
	public void setSF_FileName(String sF_FileName) {
		SF_FileName = sF_FileName;
	}
	public String getSF_Size() {
		return SF_Size;
	}
	public void setSF_Size(String sF_Size) {
		SF_Size = sF_Size;
	}
	/**
	 * The is/set pair forms a bean property named "checked".
	 */
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
