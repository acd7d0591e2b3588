/*
 * Describes one file attached to a review or to-do item: its name, extension, numeric ID and the
 * URLs for the file, its thumbnail and its icon. It is a plain Serializable bean, and both
 * ApprovalVO and ApprovlaPeson hold lists of it.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 * 评阅、待办附件
 *
 */
public class ApprovalAttachment implements Serializable {

	private String FileName;//String	FileName	附件名称
	/**
	 * This is the only numeric field, and it stays 0 until it is set.
	 */
	private int SFID;//int	SFID	附件ID
	private String FileExtName;//String	FileExtName	文件扩展名
	private String URL;//String	URL	文件地址
	private String Thumb_Url_100;//String	Thumb_Url_100	缩略图地址
	private String IconURL;//String	IconURL	文件LOGO
	public String getFileName() {
		return FileName;
	}
	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public int getSFID() {
		return SFID;
	}
	public void setSFID(int sFID) {
		SFID = sFID;
	}
	public String getFileExtName() {
		return FileExtName;
	}
	public void setFileExtName(String fileExtName) {
		FileExtName = fileExtName;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getThumb_Url_100() {
		return Thumb_Url_100;
	}
	public void setThumb_Url_100(String thumb_Url_100) {
		Thumb_Url_100 = thumb_Url_100;
	}
	public String getIconURL() {
		return IconURL;
	}
	public void setIconURL(String iconURL) {
		IconURL = iconURL;
	}
	
	
}
