/*
 * Holds the values of one entry in LeaveVO's NSF, SSF and TSF lists as a Serializable bean with
 * plain getters and setters and no checks.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class NoticeSourceVO implements Serializable{
	private String URL;
	private String Thumb_Url_60;
	private String Thumb_Url_100;
	private String ICO_Name;
	private String SF_FileName;
	/**
	 * Type defaults to 0 when it is never set.
	 */
	private int Type;
	/**
	 * SF_ID is an int here, whereas MessageVO keeps its SF_ID as a String, so moving the value
	 * between the two needs a conversion.
	 */
	private int SF_ID;
	private String ContentLength;
	public String getSF_FileName() {
		return SF_FileName;
	}
	public void setSF_FileName(String sF_FileName) {
		SF_FileName = sF_FileName;
	}
	public String getICO_Name() {
		return ICO_Name;
	}
	public void setICO_Name(String iCO_Name) {
		ICO_Name = iCO_Name;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getThumb_Url_60() {
		return Thumb_Url_60;
	}
	public void setThumb_Url_60(String thumb_Url_60) {
		Thumb_Url_60 = thumb_Url_60;
	}
	public String getThumb_Url_100() {
		return Thumb_Url_100;
	}
	public void setThumb_Url_100(String thumb_Url_100) {
		Thumb_Url_100 = thumb_Url_100;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public String getContentLength() {
		return ContentLength;
	}
	public void setContentLength(String contentLength) {
		ContentLength = contentLength;
	}
	public int getSF_ID() {
		return SF_ID;
	}
	public void setSF_ID(int sF_ID) {
		SF_ID = sF_ID;
	}
}
