package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 * A recorded voice clip waiting to be uploaded: its file and its length in seconds.
 */
public class VoiceVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String FilePath;
	private String Time;

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		FilePath = filePath;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}
}
