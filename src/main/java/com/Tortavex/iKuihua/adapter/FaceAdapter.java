package com.Tortavex.iKuihua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the face grid: faces currentPage*NUM up to NUM of them, in the order of the face
 * map, then the delete key. With the 105 faces that is position NUM on pages 0-4 and
 * FACE_NUM % 20 on the last page, where the screens' click handlers expect it.
 */
public class FaceAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Integer> faceIds = new ArrayList<Integer>();

	public FaceAdapter(Context context, int currentPage) {
		inflater = LayoutInflater.from(context);
		MyApplication app = MyApplication.getInstance();
		Integer[] all = app.getmFaceMap().values().toArray(new Integer[0]);
		int start = currentPage * app.NUM;
		int end = Math.min(start + app.NUM, all.length);
		for (int i = start; i < end; i++) {
			faceIds.add(all[i]);
		}
		faceIds.add(R.drawable.emotion_del_normal);
	}

	@Override
	public int getCount() {
		return faceIds.size();
	}

	@Override
	public Object getItem(int position) {
		return faceIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.face, parent, false);
		}
		ImageView face = (ImageView) convertView.findViewById(R.id.face_iv);
		face.setImageResource(faceIds.get(position));
		return convertView;
	}
}
