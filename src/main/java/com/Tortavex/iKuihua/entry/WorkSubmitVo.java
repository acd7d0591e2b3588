/*
 * Holds one submission entry with four string fields: a student id, a name, a status and a work
 * id. Each is stored and returned unchanged through plain accessors.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class WorkSubmitVo implements Serializable{
	private String SID;
	private String TrueName;
	private String Status;
	private String WorkID;

	public String getSID() {
		return SID;
	}
	public void setSID(String sID) {
		SID = sID;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getWorkID() {
		return WorkID;
	}
	public void setWorkID(String workID) {
		WorkID = workID;
	}
}
