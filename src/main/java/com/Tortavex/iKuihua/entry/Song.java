package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 * A local audio file found through the media store.
 */
public class Song implements Serializable {
	private static final long serialVersionUID = 1L;
	private String FileName;

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}
}
