/*
 * Opens attachments. It first checks that some app can view the MIME type, then opens a local path
 * or an already downloaded copy at once. Otherwise it downloads the link into the download
 * directory on MyApplication.exec and opens the result on the main thread. Its extension helper
 * feeds FileUtils.getMIMEType.
 */
package com.Tortavex.iKuihua.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.Tortavex.iKuihua.comm.Constant;

import java.io.File;

/** 附件工具 */
public class FujianUtil {

	/** 扩展名（带点），如".doc"；没有时为"" */
	public static String getFileType(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// Takes the text from the last dot of the name only, so "a.tar.gz" gives ".gz" and dots in
		// directory names are ignored.
		return dot == -1 ? "" : name.substring(dot);
	}

	public static String getFileName(String path) {
		return new File(path).getName();
	}

	/** 附件的MIME类型 */
	public static String parse(String path) {
		return FileUtils.getInstance().getMIMEType(path);
	}

	/** 打开附件：本地文件直接打开，网络附件先下载到下载目录 */
	public void openAttachmentWebView(final String link, final String user, final String pwd, final Context context) {
		if (!FileUtils.getInstance().existSoftwareForTheFile(context, link)) {
			LogUtil.showTost("您好，请先下载该附件相关的办公软件，WPS， Polaris Office 等等");
			return;
		}
		// Any link that does not start with "http" is treated as a local path.
		if (!link.startsWith("http")) {
			open(context, new File(link), link);
			return;
		}
		// The target name comes from getFileNameFromLink, so an earlier download of a link with
		// the same name is reused.
		final File file = FileUtils.getInstance().getFileFromSDByFileLink(Constant.SD_DOWNLOAD, link);
		if (file.exists()) {
			open(context, file, link);
			return;
		}
		if (!HttpDownloader.isNetAvailable(context)) {
			LogUtil.showTost("当前网络不可用，请检查");
			return;
		}
		CommonUtils.showProgressDialog(context, "正在加载附件...");
		// A main-looper Handler lets the background result close the progress dialog and start the
		// activity on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		MyApplication.exec.execute(new Runnable() {
			@Override
			public void run() {
				final int result = HttpDownloader.downFile(link, Constant.SD_DOWNLOAD, user, pwd, null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						CommonUtils.cancelProgressDialog();
						// Only -1 counts as failure; any other result opens the expected file.
						if (result == -1) {
							LogUtil.showTost("网络连接异常。");
						} else {
							open(context, file, link);
						}
					}
				});
			}
		});
	}

	private static void open(Context context, File file, String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), FileUtils.getInstance().getMIMEType(link));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtil.showTost("您好，请先下载该附件相关的办公软件。");
		}
	}
}
