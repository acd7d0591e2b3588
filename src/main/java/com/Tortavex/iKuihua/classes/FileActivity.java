/*
 * Lists the device's audio files by name. Each song returned by AudioUtils is wrapped in a ClassVO
 * that carries only its file name, and the resulting list is handed to a ChooseFileAdapter bound
 * to the list view.
 */
package com.Tortavex.iKuihua.classes;

import android.os.Bundle;
import android.widget.ListView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ChooseFileAdapter;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.Song;
import com.Tortavex.iKuihua.utils.AudioUtils;
import com.Tortavex.iKuihua.utils.UMBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class FileActivity extends UMBaseActivity {
	ListView listView;
	List<Song> songs = new ArrayList<Song>();
	public List<ClassVO> TEMP_CLASS = new ArrayList<ClassVO>();
	ChooseFileAdapter chooseClassAdapter;
	boolean isSingle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_class);
		songs = AudioUtils.getAllSongs(this);
		// Creates one ClassVO per song, in the order AudioUtils returned them; no other song
		// fields are carried over.
		for (Song song : songs) {
			ClassVO classVO = new ClassVO();
			classVO.setName(song.getFileName());
			TEMP_CLASS.add(classVO);
		}
		listView = (ListView) findViewById(R.id.listview);
		chooseClassAdapter = new ChooseFileAdapter(this);
		chooseClassAdapter.setIsSingle(isSingle);
		listView.setAdapter(chooseClassAdapter);
		chooseClassAdapter.setObjs(TEMP_CLASS);
	}
}
