/*
 * Serializable bean pairing a description with an int config value, one option of a configured
 * list.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class LeaveTypeVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The description and its int value are set independently, and nothing here checks that they
	 * belong together.
	 */
	private String Sys_Config_Dec;
	private int Sys_Config_Value;

	public int getSys_Config_Value() {
		return Sys_Config_Value;
	}

	public void setSys_Config_Value(int sys_Config_Value) {
		Sys_Config_Value = sys_Config_Value;
	}

	public String getSys_Config_Dec() {
		return Sys_Config_Dec;
	}

	public void setSys_Config_Dec(String sys_Config_Dec) {
		Sys_Config_Dec = sys_Config_Dec;
	}

}
