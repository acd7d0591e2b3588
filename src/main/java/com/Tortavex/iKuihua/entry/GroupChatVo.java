/*
 * Holds one chat group's metadata as a serializable bean with plain accessors. Field names mirror
 * the keys of the sample response, except imageURL and Timelog, which that sample lacks and which
 * stay 0 and null unless set.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class GroupChatVo implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/*
	 * {"ErrorCode":0,"ErrorTips":"","URL":"_14053000000001_toux.jpg",
	 * "GroupID":7,"GroupName":"班级群",
	 * "GroupType":1,"ClassID":1001,"UserCount":5}
	 */
	private int GroupID; // 群id
	private String GroupName;// 群名称
	/**
	 * Stored as a plain int, so values outside the listed codes are accepted unchanged.
	 */
	private int GroupType;// 群分类;// 1-班级群，0-作业评论群，2-默认通知群，3-校园通知群4000-新增用户
	private int ClassID;// 班级id
	/**
	 * Taken as reported; nothing here recounts members.
	 */
	private int UserCount; // 群成员个数
	private String URL;// 头像
	/**
	 * Despite its name this is an int type code, not an address, and it is independent of URL.
	 */
	private int imageURL; // 对应群头像类型
	private String Timelog;

	public int getGroupID() {
		return GroupID;
	}

	public void setGroupID(int groupID) {
		GroupID = groupID;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}

	public int getGroupType() {
		return GroupType;
	}

	public void setGroupType(int groupType) {
		GroupType = groupType;
	}

	public int getClassID() {
		return ClassID;
	}

	public void setClassID(int classID) {
		ClassID = classID;
	}

	public int getUserCount() {
		return UserCount;
	}

	public void setUserCount(int userCount) {
		UserCount = userCount;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public int getImageURL() {
		return imageURL;
	}

	public void setImageURL(int imageURL) {
		this.imageURL = imageURL;
	}

	public String getTimelog() {
		return Timelog;
	}

	public void setTimelog(String timelog) {
		Timelog = timelog;
	}

}
