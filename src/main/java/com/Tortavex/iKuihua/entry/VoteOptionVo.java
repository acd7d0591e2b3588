/*
 * Holds one vote option: its id, its content text and an Agree value, all stored as strings.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class VoteOptionVo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String OptionID;
	private String Content;
	/**
	 * Agree is a string, so any count or flag it carries must be parsed by the caller.
	 */
	private String Agree;

	public String getOptionID() {
		return OptionID;
	}
	public void setOptionID(String optionID) {
		OptionID = optionID;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getAgree() {
		return Agree;
	}
	public void setAgree(String agree) {
		Agree = agree;
	}
}
