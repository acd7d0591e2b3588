/*
 * A lazily created singleton that reads device images from MediaStore and caches them grouped by
 * bucket name. init must run before the first getImagesBucketList because the query uses the
 * resolver it stores. Later calls return the same cached map unless refresh is true.
 */
package com.Tortavex.iKuihua.imagesbucket;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从MediaStore读出手机里的图片，按相册（bucket）分组
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	/**
	 * The cursor is sorted by DATE_MODIFIED descending, and a LinkedHashMap keeps first-insertion
	 * order, so each bucket's place is set by its newest image.
	 */
	private Map<String, List<ImageItem>> bucketList = new LinkedHashMap<String, List<ImageItem>>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the application context's resolver is kept, so the singleton holds no activity.
		if (cr == null) {
			cr = context.getApplicationContext().getContentResolver();
		}
	}

	/**
	 * 相册名 -> 这个相册里的图片（新的在前），相册按最新图片的先后排列
	 * @param refresh 重新读取
	 */
	public Map<String, List<ImageItem>> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		return bucketList;
	}

	private void buildImagesBucketList() {
		// The map is cleared and refilled in place, so callers already holding it see the new
		// contents.
		bucketList.clear();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// With a null cursor the map stays empty and the built flag stays false, so the next call
		// tries the query again.
		if (cur == null) {
			return;
		}
		try {
			while (cur.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cur.getString(0);
				item.imagePath = cur.getString(1);
				String bucketName = cur.getString(2);
				// Rows without a file path are skipped. A null bucket name groups its images under
				// the empty string.
				if (item.imagePath == null) {
					continue;
				}
				if (bucketName == null) {
					bucketName = "";
				}
				List<ImageItem> images = bucketList.get(bucketName);
				if (images == null) {
					images = new ArrayList<ImageItem>();
					bucketList.put(bucketName, images);
				}
				images.add(item);
			}
		} finally {
			cur.close();
		}
		hasBuildImagesBucketList = true;
	}
}
