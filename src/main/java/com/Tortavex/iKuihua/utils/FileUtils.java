/*
 * Manages the app's files on external storage and maps attachment links to file names, MIME types
 * and viewer apps. A lazily created singleton makes the picture and download directories on first
 * use. getFileNameFromLink ties a remote link to the local name it is saved and looked up under,
 * and getMIMEType serves FilePreviewUtil and FujianUtil. getFile and copy turn content picked
 * through createGetContentIntent into a real File in the cache directory.
 */
package com.Tortavex.iKuihua.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.Tortavex.iKuihua.comm.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	private static FileUtils instance;

	/** 建好应用在SD卡上的图片和下载目录 */
	public FileUtils() {
		new File(Constant.SD_DATA_PIC).mkdirs();
		new File(Constant.SD_DOWNLOAD).mkdirs();
	}

	public static FileUtils getInstance() {
		// The directories are created when the first caller builds the instance.
		if (instance == null) {
			instance = new FileUtils();
		}
		return instance;
	}

	/** 附件地址中的文件名（去掉参数），下载保存和打开都用这个名字 */
	public static String getFileNameFromLink(String link) {
		String name = link;
		// The query string is dropped first, so "/a/report.doc?id=3" yields "report.doc"; a link
		// with no '/' is returned whole.
		int q = name.indexOf('?');
		if (q != -1) {
			name = name.substring(0, q);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/** 按扩展名取MIME类型，如image/jpeg、application/msword */
	public String getMIMEType(String path) {
		String ext = FujianUtil.getFileType(getFileNameFromLink(path));
		String type = null;
		// ext keeps its leading dot, so a length over 1 means there is a non-empty extension after
		// the dot.
		if (ext.length() > 1) {
			ext = ext.substring(1).toLowerCase();
			type = "jpg".equals(ext) ? "image/jpeg" : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if (type == null) {
				type = FALLBACK.get(ext);
			}
		}
		return type == null ? "*/*" : type;
	}

	private static final java.util.Map<String, String> FALLBACK = new java.util.HashMap<String, String>();
	static {
		String[][] types = { { "jpeg", "image/jpeg" }, { "png", "image/png" }, { "gif", "image/gif" },
				{ "doc", "application/msword" }, { "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
				{ "xls", "application/vnd.ms-excel" }, { "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
				{ "ppt", "application/vnd.ms-powerpoint" }, { "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
				{ "pdf", "application/pdf" }, { "txt", "text/plain" }, { "zip", "application/zip" }, { "rar", "application/x-rar-compressed" },
				{ "apk", "application/vnd.android.package-archive" }, { "mp3", "audio/mpeg" }, { "amr", "audio/amr" },
				{ "wav", "audio/x-wav" }, { "mp4", "video/mp4" }, { "3gp", "video/3gpp" } };
		for (String[] t : types) {
			FALLBACK.put(t[0], t[1]);
		}
	}

	/** 下载目录里该附件的文件 */
	public File getFileFromSDByFileLink(String dir, String link) {
		return new File(dir, getFileNameFromLink(link));
	}

	/** 是否有能打开该附件的软件 */
	public boolean existSoftwareForTheFile(Context context, String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Only the file name forms the Uri; the query asks whether any activity accepts VIEW for
		// that MIME type.
		intent.setDataAndType(Uri.fromFile(new File(getFileNameFromLink(link))), getMIMEType(link));
		return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
	}

	public boolean copyFile(String src, String dst) {
		File dstFile = new File(dst);
		// The destination's parent directories are created first so that FileOutputStream can open
		// the file.
		if (dstFile.getParentFile() != null) {
			dstFile.getParentFile().mkdirs();
		}
		try {
			// A source that cannot be opened lands in the catch and returns false.
			return copy(new FileInputStream(src), dstFile);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 把in的内容写进dst，两个流最后都关闭 */
	private static boolean copy(InputStream in, File dst) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Closing inside the try lets a failed close return false; the finally closes again
			// quietly, which has no effect on a stream that is already closed.
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/** 文件选择器返回的Uri对应的文件；content Uri没有文件路径，其内容复制到缓存目录里的同名文件 */
	public static File getFile(Uri uri) {
		if (uri != null && "content".equals(uri.getScheme())) {
			Context context = MyApplication.getInstance();
			// The last path segment is the fallback name when the provider gives no display name.
			String name = uri.getLastPathSegment();
			Cursor cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					name = cursor.getString(0);
				}
				cursor.close();
			}
			// Only the final name component is kept, so the copy sits directly in the cache
			// directory and replaces any earlier file with the same name.
			File file = new File(context.getCacheDir(), new File(name).getName());
			try {
				// A failed copy is only logged; the File is still returned and may be missing or
				// partial.
				copy(context.getContentResolver().openInputStream(uri), file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return file;
		}
		if (uri != null && uri.getPath() != null) {
			// Other schemes, such as file, use the Uri path directly.
			return new File(uri.getPath());
		}
		return null;
	}

	/** 选择任意文件 */
	public static Intent createGetContentIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}
}
