package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 * An attachment or picture of a circle or blog post (an element of SourceFile).
 */
public class SourceVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private int SF_ID;
	private String URL;
	private String Thumb_Url_100;

	public int getSF_ID() {
		return SF_ID;
	}

	public void setSF_ID(int sF_ID) {
		SF_ID = sF_ID;
	}

	public String getURL() {
		return URL;
	}

	public String getThumb_Url_100() {
		return Thumb_Url_100;
	}
}
