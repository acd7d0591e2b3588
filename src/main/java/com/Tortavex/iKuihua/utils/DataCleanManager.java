/*
 * Deletes everything inside the app's internal cache, files and external cache directories, and
 * reports a directory tree's size as a readable string. Each cleaner passes its directory to
 * deleteFilesByDirectory, which hands every child to the recursive deleteFolderFile with
 * deleteThisPath true, so the top directory itself stays while its contents go. getCacheSize sums
 * file lengths recursively and formats them in steps of 1024.
 */
package com.Tortavex.iKuihua.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/** 缓存清理 */
public class DataCleanManager {

	/** 清除 /data/data/包名/cache 下的文件 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/** 清除 /data/data/包名/files 下的文件 */
	public static void cleanFiles(Context context) {
		deleteFilesByDirectory(context.getFilesDir());
	}

	/** 清除外部cache下的文件 */
	public static void cleanExternalCache(Context context) {
		// The external cache is only cleaned when the storage state is MEDIA_MOUNTED; otherwise
		// the call does nothing.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	/** 删除目录下的文件及子目录；deleteThisPath为true时连同（空的）目录本身删除 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		if (StringUtil.empty(filePath)) {
			return;
		}
		File file = new File(filePath);
		// listFiles returns null for a plain file or an unreadable path, so a file skips the loop
		// and is only deleted when deleteThisPath is true.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFolderFile(f.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath) {
			// The result of delete is ignored, so a directory that still holds an undeletable
			// child stays in place.
			file.delete();
		}
	}

	/** 目录大小，如"1.25MB" */
	public static String getCacheSize(File file) throws Exception {
		return getFormatSize(getFolderSize(file));
	}

	private static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			// A plain file counts as its own length, and a missing path counts as 0.
			return file.length();
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	private static String getFormatSize(double size) {
		String[] units = { "B", "KB", "MB", "GB" };
		int i = 0;
		// Divides while the value is at least 1024 and GB is not yet reached. For example, 1310720
		// becomes 1280 and then 1.25, giving "1.25MB"; anything larger stays in GB.
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		if (i == 0) {
			// Byte counts below 1024 print as whole numbers with no decimals, e.g. "512B".
			return (long) size + units[0];
		}
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
	}

	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				deleteFolderFile(item.getAbsolutePath(), true);
			}
		}
	}
}
