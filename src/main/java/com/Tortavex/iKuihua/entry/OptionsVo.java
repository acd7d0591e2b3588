package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 * A vote option, sent with Gson in the Options parameter of ApiAddVote.
 */
public class OptionsVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Content;

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}
}
