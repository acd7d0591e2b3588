/*
 * One named group of PiWenUserVo people, with its own checked flag.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;
import java.util.List;

/**
 * A group (department) of people in the document person chooser.
 */
public class PiWenDepartVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Name;
	private List<PiWenUserVo> Users;
	/**
	 * Selection state for the group; setting it does not change the checked flags of the users in
	 * Users.
	 */
	private boolean checked;

	public String getName() {
		return Name;
	}

	public List<PiWenUserVo> getUsers() {
		return Users;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
