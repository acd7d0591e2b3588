/*
 * Details one homework item: course, text, publisher, submission counts, the submission list and
 * attachments, plus the viewer's favourite and submit state. Equality and hashing use WorkClassRID
 * alone, not WorkID, so two beans with the same work id but different WorkClassRID values are
 * distinct, and list lookups match on WorkClassRID.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;
import java.util.List;

public class HomewokDetailVO implements Serializable {

	private String Course_ID;
	/**
	 * An int flag, while CanDel is text, so the two are checked in different ways.
	 */
	private int IsSubmit;
	private String WorkClassRID;
	private String Course_Name;
	/**
	 * Delete permission stays as text and is not converted here.
	 */
	private String CanDel;
	private String SRC;
	private String TrueName; // 发布人
	/**
	 * Counts are text; nothing sums them or checks them against the size of WorkSubmitList.
	 */
	private String WorkSubmitNCount; // 未提交作业数量
	private String WorkSubmitYCount; // 已提交作业数量
	/**
	 * These ids are long, unlike the String ids elsewhere in this bean, so converting between them
	 * needs parsing.
	 */
	private long WorkID; // 作业id
	private long AddUser; // 作业发布人id
	/**
	 * An unset value reads as 0, which is neither listed code.
	 */
	private int AmIIsFavor; // 作业详情中收藏状态（2表示已收藏,1表示没有收藏）
	private List<WorkSubmitVo> WorkSubmitList;// 作业提交
	private List<WorkSFVO> WorkSF;

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getWorkSubmitYCount() {
		return WorkSubmitYCount;
	}

	public void setWorkSubmitYCount(String workSubmitYCount) {
		WorkSubmitYCount = workSubmitYCount;
	}

	public String getWorkSubmitNCount() {
		return WorkSubmitNCount;
	}

	public void setWorkSubmitNCount(String workSubmitNCount) {
		WorkSubmitNCount = workSubmitNCount;
	}

	public List<WorkSFVO> getWorkSF() {
		return WorkSF;
	}

	public void setWorkSF(List<WorkSFVO> workSF) {
		WorkSF = workSF;
	}

	public String getCourse_ID() {
		return Course_ID;
	}

	public void setCourse_ID(String course_ID) {
		Course_ID = course_ID;
	}

	public String getCourse_Name() {
		return Course_Name;
	}

	public void setCourse_Name(String course_Name) {
		Course_Name = course_Name;
	}

	public String getWorkClassRID() {
		return WorkClassRID;
	}

	public void setWorkClassRID(String workClassRID) {
		WorkClassRID = workClassRID;
	}

	public String getCanDel() {
		return CanDel;
	}

	public void setCanDel(String canDel) {
		CanDel = canDel;
	}

	public String getSRC() {
		return SRC;
	}

	public void setSRC(String sRC) {
		SRC = sRC;
	}

	/**
	 * Equal for the same object or a matching WorkClassRID; every other field, WorkID included, is
	 * ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean is = false;
		if (obj == null) {
			is = false;
		} else if (obj instanceof HomewokDetailVO) {
			if (this == obj) {
				is = true;
			} else {
				if (WorkClassRID.equals(((HomewokDetailVO) obj).getWorkClassRID())) {
					is = true;
				}
			}
		}
		return is;
	}

	@Override
	public int hashCode() {
		// Hashes WorkClassRID, with 0 for null, so beans equal under equals share a hash.
		return WorkClassRID == null ? 0 : WorkClassRID.hashCode();
	}

	public List<WorkSubmitVo> getWorkSubmitList() {
		return WorkSubmitList;
	}

	public void setWorkSubmitList(List<WorkSubmitVo> workSubmitList) {
		WorkSubmitList = workSubmitList;
	}

	public int getIsSubmit() {
		return IsSubmit;
	}

	public void setIsSubmit(int isSubmit) {
		IsSubmit = isSubmit;
	}

	public long getWorkID() {
		return WorkID;
	}

	public void setWorkID(long workID) {
		WorkID = workID;
	}

	public long getAddUser() {
		return AddUser;
	}

	public void setAddUser(long addUser) {
		AddUser = addUser;
	}

	public int getAmIIsFavor() {
		return AmIIsFavor;
	}

	public void setAmIIsFavor(int amIIsFavor) {
		AmIIsFavor = amIIsFavor;
	}

}
