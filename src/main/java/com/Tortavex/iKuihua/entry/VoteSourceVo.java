/*
 * Holds one file attached to a vote: a numeric file id, a file name, an icon name, a full URL and
 * two thumbnail URLs. It shares the SF_ID, SF_FileName, URL and both Thumb_Url fields with
 * WorkSFVO, but the two classes are not related by type.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class VoteSourceVo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String SF_FileName;
	private String ICO_Name;
	private String URL;
	/**
	 * The two thumbnail links are separate fields; neither is built from URL here.
	 */
	private String Thumb_Url_60;
	private String Thumb_Url_100;
	/**
	 * SF_ID is a primitive int, so it reads 0 when never set or absent from the input, never null.
	 */
	private int SF_ID;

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

	public int getSF_ID() {
		return SF_ID;
	}
	public void setSF_ID(int sF_ID) {
		SF_ID = sF_ID;
	}

}
