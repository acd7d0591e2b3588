/*
 * One row of a read/unread list, with a person's name, URL and status plus UserID and WorkID.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 * A reader (Status "1") or non-reader of a notice, vote or homework.
 */
public class Read implements Serializable {
	private static final long serialVersionUID = 1L;
	private String TrueName;
	private String URL;
	/**
	 * Kept as a string, so the read value 1 has to be compared as text.
	 */
	private String Status;
	/**
	 * UserID and WorkID can only be set; nothing in this class reads them back.
	 */
	private String UserID;
	private String WorkID;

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

	public void setUserID(String userID) {
		UserID = userID;
	}

	public void setWorkID(String workID) {
		WorkID = workID;
	}
}
