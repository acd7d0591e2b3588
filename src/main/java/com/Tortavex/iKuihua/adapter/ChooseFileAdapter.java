/*
 * Lists ClassVO entries by name, one row per entry, each built from class_pop_child_item. The icon
 * is hidden, and the class image is handed to CommonUtils.setClassImage with the entry's season
 * name. setObjs replaces the list and redraws at once.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class ChooseFileAdapter extends BaseAdapter {
	private List<ClassVO> objs = new ArrayList<ClassVO>();
	private LayoutInflater inflater;
	private Context mContext;
	private ViewHolderChild holderChild;
	private Boolean isSingle;

	public ChooseFileAdapter(Context mContext) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
	}

	public Boolean getIsSingle() {
		return isSingle;
	}

	public void setIsSingle(Boolean isSingle) {
		this.isSingle = isSingle;
	}

	public List<ClassVO> getObjs() {
		return objs;
	}

	public void setObjs(List<ClassVO> objs) {
		this.objs = objs;
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null or empty list gives 0 rows.
		return objs == null || objs.size() == 0 ? 0 : objs.size();
	}

	/**
	 * Items are not exposed: getItem returns null and every id is 0, so callers read the data
	 * through getObjs.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// the holder is kept under a tag key derived from a resource id plus the position
		if (convertView != null && convertView.getTag(2130838327 + position) != null) {
			holderChild = (ViewHolderChild) convertView.getTag(2130838327 + position);
		} else {
			convertView = inflater.inflate(R.layout.class_pop_child_item, null);
			holderChild = new ViewHolderChild();
			holderChild.name = (TextView) convertView.findViewById(R.id.name);
			holderChild.icon = (ImageView) convertView.findViewById(R.id.icon);
			holderChild.classes = (ImageView) convertView.findViewById(R.id.classes);
			convertView.setTag(2130838327 + position, holderChild);
		}
		holderChild.classes.setBackgroundResource(R.drawable.icon_i_class);
		// The class image is hidden before setClassImage receives the season name, so any
		// visibility that helper sets takes effect last.
		holderChild.classes.setVisibility(View.GONE);
		holderChild.icon.setVisibility(View.GONE);
		final ClassVO classvo = objs.get(position);
		String season_name=classvo.getSeason_Name();
		
		CommonUtils.setClassImage(holderChild.classes, season_name);

		holderChild.name.setText(classvo.getName());
		return convertView;
	}

	class ViewHolderChild {
		ImageView icon;
		ImageView classes;
		TextView name;
	}
}
