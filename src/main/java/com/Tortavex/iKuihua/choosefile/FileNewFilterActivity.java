/*
 * Lists files the user can pick, chosen by a type fixed at construction: type 1 lists music from
 * MusicLoader, type 2 queries videos from MediaStore, and type 3 walks a storage folder on a
 * background task, keeping only files of accepted types. All three paths fill the shared list and
 * then install a new FileNewAdapter on the list view. Tapping a row broadcasts "CHOOSE_FILE" with
 * the file path and finishes the host activity. The fragment also listens for that same action and
 * finishes its activity, so every fragment registered this way closes on any pick.
 */
package com.Tortavex.iKuihua.choosefile;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.FilePathVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.FujianUtil;
import com.Tortavex.iKuihua.utils.MusicLoader;
import com.Tortavex.iKuihua.view.xlistview.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileNewFilterActivity extends Fragment{
	/**
	 * Inflated once and kept across onCreateView calls, which is why onDestroyView detaches it
	 * from its old parent.
	 */
	View view;
	private XListView file_listview;
	private FileNewAdapter fileNewAdapter;
	private File path;
	private List<MusicLoader.MusicInfo> musicInfos;
	/**
	 * Shared by every loader and by the click handler, so row positions must map into this list.
	 */
	private List<FilePathVo> list = new ArrayList<FilePathVo>();
	/**
	 * 1 loads music, 2 loads video, 3 scans the folder; any other value loads nothing.
	 */
	private int type;
	private AsyncTask<String, String, String> task;
	
	/**
	 * The system recreates fragments through this constructor; type is then restored from the
	 * arguments bundle in onCreate.
	 */
	@SuppressLint("ValidFragment")
	public FileNewFilterActivity() {
	}

	public FileNewFilterActivity(int type) {
		super();
		this.type = type;
		Bundle args = new Bundle();
		// Stored in arguments rather than only in the field, so a recreated fragment reads the
		// same type back.
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getInt("type");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the fragment instance.
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("CHOOSE_FILE"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first inflation clears the list and loads data; later calls reuse the filled
		// view without reloading.
		if(view==null){
			view = inflater.inflate(R.layout.activity_file_new_filter, container, false);
			list.clear();
			initView();
		}
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view can have only one parent, so the cached view is removed here; otherwise attaching
		// it to the next container would throw.
		if(view!=null){
			((ViewGroup)view.getParent()).removeView(view);
		}
	}
	
	
	private void initView() {
		file_listview = (XListView) view.findViewById(R.id.file_listview);
		file_listview.setPullLoadEnable(false);
		file_listview.setPullRefreshEnable(false);
		file_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//选择文件后进行跳转
				Intent intent = new Intent("CHOOSE_FILE");
				// Subtracts one, so tapped position 1 reads list index 0.
				intent.putExtra("filePath", list.get(position-1).getFilePath());
				getActivity().sendBroadcast(intent);
				// The broadcast also reaches this fragment's own receiver, which calls finish as
				// well.
				getActivity().finish();
			}
		});
		// When storage is not mounted, path stays null and the type 3 scan is skipped below.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = new File(Constant.SD_CARD_IKUIHUA);		
		} else {
			Toast.makeText(getActivity(),"没有SD卡", Toast.LENGTH_LONG).show();
		}
		
		if(type==3 && path!=null){
			getAllFiles(path);
		}
		if(type==1){
			getMusic();
		}
		if(type==2){
			getVideo();
		}
	}

	private void getMusic(){
		ContentResolver contentResolver = getActivity().getContentResolver();
		// Runs synchronously on the calling thread; each entry becomes a row of title and url.
		musicInfos = MusicLoader.instance(contentResolver).getMusicList();
		for (MusicLoader.MusicInfo musicInfo : musicInfos) {
			FilePathVo filePathVo = new FilePathVo(musicInfo.getTitle(), musicInfo.getUrl());
			list.add(filePathVo);
		}
		fileNewAdapter = new FileNewAdapter(list, getActivity());
		file_listview.setAdapter(fileNewAdapter);
		fileNewAdapter.notifyDataSetChanged();
	}

	void getVideo() {
		String[] projection = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DATA };
		String orderBy = MediaStore.Images.Media.DISPLAY_NAME;
		Uri externalContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		getContentProvider(externalContentUri, projection, orderBy);
	}
	
	/**
	 * Reads columns 1 and 2 of the projection as name and path, so callers must put display name
	 * and data at those indexes. A null cursor returns before any adapter is set.
	 */
	public void getContentProvider(Uri externalContentUri,
			String[] projection, String orderBy) {
		ContentResolver cr = getActivity().getContentResolver();
		Cursor cursor = cr.query(externalContentUri, projection, null, null,
				orderBy);
		if (cursor == null)
			return;
		while (cursor.moveToNext()) {
			FilePathVo filePathVo = new FilePathVo(cursor.getString(1),cursor.getString(2));
			list.add(filePathVo);
		}
		cursor.close();
		fileNewAdapter = new FileNewAdapter(list, getActivity());
		file_listview.setAdapter(fileNewAdapter);
		fileNewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 遍历文件夹(没有Android敏感文件的)
	*/
	private void getAllFiles2(File root) {
		// listFiles gives null for unreadable entries or non-directories; those are skipped.
		File files[] = root.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// Depth-first recursion, so matching files at every depth are added.
					getAllFiles2(f);
				} else {
					String type = FujianUtil.getFileType(f.getPath().toString());
					//过滤文件
					boolean file_legal = CommonUtils.legalDocument2(type);
					if (file_legal) {
						FilePathVo filePathVo = new FilePathVo(f.getName(),f.getPath());
						list.add(filePathVo);
					}
				}
			}
		}
	}
	
	/**
	 * 遍历文件夹(没有Android敏感文件的)
	 */
	private void getAllFiles(File root) { 
		// onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so
		// the list is filled off the main thread and shown only after the scan ends.
		task = new AsyncTask<String, String, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				CommonUtils.showProgressDialog(getActivity(), "");
			}

			@Override
			protected String doInBackground(String... params) {
				// Walks the path field, which initView checks for null before starting this task.
				getAllFiles2(path);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				fileNewAdapter = new FileNewAdapter(list, getActivity());
				file_listview.setAdapter(fileNewAdapter);
				fileNewAdapter.notifyDataSetChanged();
			}
		};
		task.execute(null, null, null);
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CHOOSE_FILE".equals(action)) {
				getActivity().finish();
			}
		}
	};
}
