/*
 * Collects one homework submission together with its evaluation: submitted text and attachments,
 * evaluation text and attachments, and the related ids and times. Both attachment lists share the
 * WorkSFVO element type and are told apart only by the field that holds them. Field names follow
 * the keys of the sample payload; CommentUserID and the two name fields are not in that sample and
 * remain null unless set.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;
import java.util.List;

public class HomeWorkTotalVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/*
	 * "WorkEvaluateSource":[{"SF_ID":89,"SF_User_ID":345,"Source_ID":85,
	 * "Source":"_1503070128259.jpg","Type":4,"Status":0}],
	 * "WorkSubmitSource":[{"SF_ID":78,"SF_User_ID":10000001
	 * ,"Source_ID":78,"Source"
	 * :"_15034018298485_src.jpg","Type":1,"Status":0
	 * }],"SID":"10000001","Submit_ID"
	 * :"10000005","Work_ID":"78","Status":"0","AddTime"
	 * :"20140228145007","AddTimeCN":"11月4日，8:40",
	 * "SubmitSRC":"这是作业1的内容","EvaluateSRC":"老师给的点评"
	 */
	private String Work_ID;
	/**
	 * In the sample SubmitSRC carries the submitted text and EvaluateSRC the comment on it;
	 * attachments for each sit in the matching list fields.
	 */
	private String SubmitSRC;
	private String EvaluateSRC;
	/**
	 * The text "0" in the sample, while the nested attachment records carry Status as a number.
	 */
	private String Status;
	/**
	 * AddTime is a compact digits-only timestamp in the sample and AddTimeCN a ready display
	 * string; neither is derived from the other here.
	 */
	private String AddTime;
	private String AddTimeCN;
	private String CommentUserID;
	/**
	 * Ids are Strings here, although the nested attachment records in the sample carry numeric
	 * ids.
	 */
	private String SID;
	private String Submit_ID;
	private String TeaTrueName; // 老师姓名
	private String StuTrueName; // 学生姓名

	/**
	 * Both lists are stored and returned by reference and stay null when the payload omits them.
	 */
	private List<WorkSFVO> WorkEvaluateSource;
	private List<WorkSFVO> WorkSubmitSource;

	public String getSID() {
		return SID;
	}

	public void setSID(String sID) {
		SID = sID;
	}

	public String getCommentUserID() {
		return CommentUserID;
	}

	public void setCommentUserID(String commentUserID) {
		CommentUserID = commentUserID;
	}

	public String getStuTrueName() {
		return StuTrueName;
	}

	public void setStuTrueName(String stuTrueName) {
		StuTrueName = stuTrueName;
	}

	public String getTeaTrueName() {
		return TeaTrueName;
	}

	public void setTeaTrueName(String teaTrueName) {
		TeaTrueName = teaTrueName;
	}

	public String getWork_ID() {
		return Work_ID;
	}

	public void setWork_ID(String work_ID) {
		Work_ID = work_ID;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getAddTimeCN() {
		return AddTimeCN;
	}

	public void setAddTimeCN(String addTimeCN) {
		AddTimeCN = addTimeCN;
	}

	public String getSubmitSRC() {
		return SubmitSRC;
	}

	public void setSubmitSRC(String submitSRC) {
		SubmitSRC = submitSRC;
	}

	public String getEvaluateSRC() {
		return EvaluateSRC;
	}

	public void setEvaluateSRC(String evaluateSRC) {
		EvaluateSRC = evaluateSRC;
	}

	public List<WorkSFVO> getWorkSubmitSource() {
		return WorkSubmitSource;
	}

	public void setWorkSubmitSource(List<WorkSFVO> workSubmitSource) {
		WorkSubmitSource = workSubmitSource;
	}

	public List<WorkSFVO> getWorkEvaluateSource() {
		return WorkEvaluateSource;
	}

	public void setWorkEvaluateSource(List<WorkSFVO> workEvaluateSource) {
		WorkEvaluateSource = workEvaluateSource;
	}

	public String getSubmit_ID() {
		return Submit_ID;
	}

	public void setSubmit_ID(String submit_ID) {
		Submit_ID = submit_ID;
	}

}
