/*
 * Bundles three strings, Class_ID, Rela and SID, into one serializable value.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class ParamsVO implements Serializable {
	private String Class_ID;
	private String Rela;
	private String SID;
	
	/**
	 * The only constructor takes all three values in field order, so an instance cannot be built
	 * without arguments.
	 */
	public ParamsVO(String class_ID, String rela, String sID) {
		Class_ID = class_ID;
		Rela = rela;
		SID = sID;
	}
	public String getClass_ID() {
		return Class_ID;
	}
	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}
	public String getRela() {
		return Rela;
	}
	public void setRela(String rela) {
		Rela = rela;
	}
	public String getSID() {
		return SID;
	}
	public void setSID(String sID) {
		SID = sID;
	}

}
