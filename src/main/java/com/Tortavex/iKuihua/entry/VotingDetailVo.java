/*
 * Holds the full record of one vote: its id, title, type, end and add times, the adding user, a
 * URL, None and Done values, an ended flag and a status. It also holds a list of VoteOptionVo
 * choices and a list of VoteSourceVo attached files. Every accessor is a plain getter or setter,
 * so the lists are stored and returned as given.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;
import java.util.List;

public class VotingDetailVo implements Serializable{
	private static final long serialVersionUID = 1L;

	private String VoteID;
	private String Title;
	private String Type;
	private String EndTime;
	private String AddTime;
	private String AddUser;
	private String TrueName;
	private String URL;
	/**
	 * None and Done are strings, not numbers, so any arithmetic on them needs parsing first.
	 */
	private String None;
	private String Done;
	/**
	 * IsOver is an int while the other flags here are strings; it defaults to 0 when never set.
	 */
	private int IsOver;
	private String Status;

	/**
	 * The options list is stored as passed in and returned as the same list; it stays null when
	 * not set.
	 */
	private List<VoteOptionVo> Options;

	public String getVoteID() {
		return VoteID;
	}
	public void setVoteID(String voteID) {
		VoteID = voteID;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public String getAddTime() {
		return AddTime;
	}
	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
	public String getAddUser() {
		return AddUser;
	}
	public void setAddUser(String addUser) {
		AddUser = addUser;
	}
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
	public String getNone() {
		return None;
	}
	public void setNone(String none) {
		None = none;
	}
	public String getDone() {
		return Done;
	}
	public void setDone(String done) {
		Done = done;
	}
	public List<VoteOptionVo> getOptions() {
		return Options;
	}
	public void setOptions(List<VoteOptionVo> options) {
		Options = options;
	}

	/**
	 * Attached files, declared beside their accessors, are kept the same way as the options: the
	 * list is stored as given.
	 */
	private List<VoteSourceVo> Sourcefile;
	public List<VoteSourceVo> getSourcefile() {
		return Sourcefile;
	}
	public void setSourcefile(List<VoteSourceVo> sourcefile) {
		Sourcefile = sourcefile;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public int getIsOver() {
		return IsOver;
	}
	public void setIsOver(int isOver) {
		IsOver = isOver;
	}

}
