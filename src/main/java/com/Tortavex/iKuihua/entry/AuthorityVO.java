package com.Tortavex.iKuihua.entry;

import java.io.Serializable;
import java.util.List;

/**
 * One app menu with the list of users who administer it.
 */
public class AuthorityVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private int MenuID;
	private String MenuName;
	private String MenuType;
	private List<AuthorityUserVO> UserList;

	public int getMenuID() {
		return MenuID;
	}

	public String getMenuName() {
		return MenuName;
	}

	public String getMenuType() {
		return MenuType;
	}

	public List<AuthorityUserVO> getUserList() {
		return UserList;
	}
}
