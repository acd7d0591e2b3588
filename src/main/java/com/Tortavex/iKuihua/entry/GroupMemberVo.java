/*
 * Plain bean for one contact-list member, holding id, name and picture address as Strings. Unlike
 * most beans here it does not implement Serializable, so it cannot be passed where Serializable is
 * required.
 */
package com.Tortavex.iKuihua.entry;

/**
 * 通讯录成员列表实体类
 */
public class GroupMemberVo {
	private String groupUserID;// 用户ID
	private String groupUserName;// 用户名称
	private String groupUserURL;// 用户URL

	public String getGroupUserID() {
		return groupUserID;
	}

	public void setGroupUserID(String groupUserID) {
		this.groupUserID = groupUserID;
	}

	public String getGroupUserName() {
		return groupUserName;
	}

	public void setGroupUserName(String groupUserName) {
		this.groupUserName = groupUserName;
	}

	public String getGroupUserURL() {
		return groupUserURL;
	}

	public void setGroupUserURL(String groupUserURL) {
		this.groupUserURL = groupUserURL;
	}

}
