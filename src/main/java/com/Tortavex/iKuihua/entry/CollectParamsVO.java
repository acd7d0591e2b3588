/*
 * Groups the fields needed for one collect action: content type, content, description, thumbnail
 * and full URLs, single-source type and content length, plus the ID, owner ID, type and display
 * name of the source. It has only fields with getters and setters, and it uses long for the two
 * source IDs where CollectionListVo uses int for the same names.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class CollectParamsVO implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private int Fa_Type;
	private String Fa_Content;
	private String Fa_Desc;
	private String Fa_MiniURL;
	private String Fa_URL;
	private int Fa_SingleSourceType;
	/**
	 * Content length is kept as text, not a number, so any arithmetic needs parsing first.
	 */
	private String Fa_ContentLength;

	/**
	 * These long IDs default to 0 until set, so an unset source and a source with ID 0 look the
	 * same.
	 */
	private long Fa_Source_ID;
	private long Fa_SourceUserID;
	private int Fa_SourceType;
	private String Fa_SourceTrueName;
	
	public long getFa_SourceUserID() {
		return Fa_SourceUserID;
	}
	public void setFa_SourceUserID(long fa_SourceUserID) {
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

	public long getFa_Source_ID() {
		return Fa_Source_ID;
	}
	public void setFa_Source_ID(long fa_Source_ID) {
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
}
