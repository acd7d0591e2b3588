/*
 * Serializable bean carrying only the int SF_ID through a single getter and setter pair.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class DelSFVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int SF_ID;

	public int getSF_ID() {
		return SF_ID;
	}

	public void setSF_ID(int sF_ID) {
		SF_ID = sF_ID;
	}

}
