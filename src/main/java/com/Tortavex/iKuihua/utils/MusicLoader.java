/*
 * Queries the media store for external audio flagged as music and returns title and file-path
 * pairs sorted by title. One loader is cached statically and rebuilt whenever a different
 * ContentResolver is passed in.
 */
package com.Tortavex.iKuihua.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** 从媒体库读取本地音乐 */
public class MusicLoader {

	private static MusicLoader musicLoader;
	private final ContentResolver contentResolver;

	private MusicLoader(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	public static MusicLoader instance(ContentResolver contentResolver) {
		// The comparison is by reference, so the cached loader is reused only when callers pass
		// the same resolver object.
		if (musicLoader == null || musicLoader.contentResolver != contentResolver) {
			musicLoader = new MusicLoader(contentResolver);
		}
		return musicLoader;
	}

	public List<MusicInfo> getMusicList() {
		List<MusicInfo> musicList = new ArrayList<MusicInfo>();
		// The projection order fixes column 0 as the title and column 1 as the DATA path, and the
		// loop reads both by index.
		Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA },
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
		// A null cursor yields an empty list rather than an error.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				musicList.add(new MusicInfo(cursor.getString(0), cursor.getString(1)));
			}
			cursor.close();
		}
		return musicList;
	}

	/**
	 * Immutable pair of a track's title and the file path taken from the DATA column.
	 */
	public static class MusicInfo {
		private final String title;
		private final String url;

		public MusicInfo(String title, String url) {
			this.title = title;
			this.url = url;
		}

		public String getTitle() {
			return title;
		}

		/** 文件路径 */
		public String getUrl() {
			return url;
		}
	}
}
