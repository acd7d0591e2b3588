package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 * A person who can be chosen as host, undertaker or reader of a document. Equal when the Id is
 * the same, so a person listed under two groups is chosen once.
 */
public class PiWenUserVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Id;
	private String Name;
	private boolean checked;

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PiWenUserVo) || Id == null)
			return false;
		return Id.equals(((PiWenUserVo) obj).Id);
	}

	public int hashCode() {
		return Id == null ? 0 : Id.hashCode();
	}

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
