/*
 * Lists the audio files on external storage that the media store marks as music, in display-name
 * order, as Song objects that hold only the file name.
 */
package com.Tortavex.iKuihua.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.Tortavex.iKuihua.entry.Song;

import java.util.ArrayList;
import java.util.List;

/** 本地音频 */
public class AudioUtils {

	public static List<Song> getAllSongs(Context context) {
		List<Song> songs = new ArrayList<Song>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.DISPLAY_NAME }, MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
				MediaStore.Audio.Media.DISPLAY_NAME);
		// A null cursor gives an empty list instead of an error.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Song song = new Song();
				song.setFileName(cursor.getString(0));
				songs.add(song);
			}
			cursor.close();
		}
		return songs;
	}
}
