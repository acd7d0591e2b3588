package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 * A local file offered in the file chooser: its name and path.
 */
public class FilePathVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String FileName;
	private String FilePath;

	public FilePathVo(String fileName, String filePath) {
		FileName = fileName;
		FilePath = filePath;
	}

	public String getFileName() {
		return FileName;
	}

	public String getFilePath() {
		return FilePath;
	}
}
