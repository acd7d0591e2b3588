/*
 * Downloads a URL synchronously into a local file and shares one routine between two ways of
 * naming that file. The routine skips files that already exist and streams the body into a ".tmp"
 * sibling. It renames that file to the final name only after the whole body is read, so an
 * interrupted download never sits under the final name. When a user name is given, NTLM
 * credentials are registered on the fresh client for that single request. Once the client is
 * created, its connections are shut down on both success and failure.
 */
package com.Tortavex.iKuihua.utils;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** 附件、语音下载（同步，须在子线程调用）；有用户名时用NTLM认证 */
public class HttpDownloader {

	/**
	 * Error code passed to the listener's onError when a download fails.
	 */
	public static final int ERROR_DOWNLOAD = 2;

	/**
	 * 下载附件到dir，文件名取自地址
	 * @return -1 失败，0 成功，1 文件已存在
	 */
	public static int downFile(String url, String dir, String user, String pwd, UpdataBarListerner listener) {
		return download(url, new File(dir, FileUtils.getFileNameFromLink(url)), user, pwd, listener);
	}

	/**
	 * 下载语音到dir，保存为"."加地址末尾21个字符（聊天按此名查找本地语音）
	 * @return -1 失败，0 成功，1 文件已存在
	 */
	public static int downVoice(String url, String dir, String user, String pwd, UpdataBarListerner listener) {
		// Example: for a 30-character URL the last 21 characters become the name. URLs of 21
		// characters or fewer fall back to the link's file name.
		String name = url.length() > 21 ? url.substring(url.length() - 21) : FileUtils.getFileNameFromLink(url);
		return download(url, new File(dir, "." + name), user, pwd, listener);
	}

	/**
	 * Returns 1 without any network call when the target already exists, 0 after a completed
	 * download, and -1 on any exception, including a non-200 status.
	 */
	private static int download(String url, File file, String user, String pwd, UpdataBarListerner listener) {
		if (file.exists()) {
			return 1;
		}
		File temp = new File(file.getPath() + ".tmp");
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			if (StringUtil.notEmpty(user)) {
				client.getAuthSchemes().register("ntlm", new NTLMSchemeFactory());
				client.getCredentialsProvider().setCredentials(AuthScope.ANY, new NTCredentials(user, pwd, "", ""));
			}
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
			}
			HttpEntity entity = response.getEntity();
			// An unknown length makes total non-positive, and the progress callbacks below are
			// then skipped.
			int total = (int) entity.getContentLength();
			file.getParentFile().mkdirs();
			InputStream in = entity.getContent();
			FileOutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[4096];
				int len, done = 0, lastStep = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					// 每10%通知一次进度
					if (listener != null && total > 0 && done * 10L / total > lastStep) {
						// Progress goes out in whole tens of percent: with total 1000 and done
						// reaching 350, done*10/total is 3, so onUpdate receives 30 once. The long
						// multiplication keeps done*10 from overflowing int.
						lastStep = (int) (done * 10L / total);
						listener.onUpdate(lastStep * 10, total);
					}
				}
			} finally {
				out.close();
			}
			in.close();
			temp.renameTo(file);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the partial temp file so nothing from the failed attempt stays next to the
			// target.
			temp.delete();
			if (listener != null) {
				listener.onError(ERROR_DOWNLOAD, 0);
			}
			return -1;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public static boolean isNetAvailable(Context context) {
		return CommonUtils.isNetworkAvailable(context);
	}
}
