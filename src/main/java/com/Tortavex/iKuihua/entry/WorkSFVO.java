/*
 * Holds one file attached to a piece of work: a numeric file id, a file name, a full URL, two
 * thumbnail URLs, a source type and a content length. Its first five fields match VoteSourceVo,
 * but it adds the type and length and has no icon name.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class WorkSFVO implements Serializable{
	/**
	 * A primitive int, so an unset id reads 0 rather than null.
	 */
	private int SF_ID;
	private String SF_FileName;
	private String URL;
	private String Thumb_Url_60;
	private String Thumb_Url_100;
	private String SourceType;
	/**
	 * The content length is a string, so size checks must parse it first.
	 */
	private String ContentLength;
	
	public int getSF_ID() {
		return SF_ID;
	}
	public void setSF_ID(int sF_ID) {
		SF_ID = sF_ID;
	}
	public String getSF_FileName() {
		return SF_FileName;
	}
	public void setSF_FileName(String sF_FileName) {
		SF_FileName = sF_FileName;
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
	public String getSourceType() {
		return SourceType;
	}
	public void setSourceType(String sourceType) {
		SourceType = sourceType;
	}
	public String getContentLength() {
		return ContentLength;
	}
	public void setContentLength(String contentLength) {
		ContentLength = contentLength;
	}
}
