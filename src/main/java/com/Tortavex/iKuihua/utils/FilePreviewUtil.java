/*
 * Builds a VIEW intent for a local path, with the MIME type taken from the extension by FileUtils;
 * NEW_TASK lets it start from a context that is not an activity.
 */
package com.Tortavex.iKuihua.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** 打开本地文件（如下载好的安装包）的Intent，按扩展名交给能处理它的程序 */
public class FilePreviewUtil {

	public static Intent openFile(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), FileUtils.getInstance().getMIMEType(path));
		return intent;
	}
}
