/*
 * Binds a list of ClassVO objects to grid cells that each show one class name, and highlights the
 * entry whose name equals the default class. The caller supplies the list through the constructor
 * or setClassInfos, and must set the default class before rows are drawn, because getView reads
 * both on every call. Each row view keeps its holder in a tag keyed by position. All styling is
 * reapplied on every bind.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ClassVO;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class ClassPopAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ViewHolderChild holderChild;
	/**
	 * Must be non-null whenever getView runs, because its name is compared against every row.
	 */
	private ClassVO defaultClass;
	private List<ClassVO> classInfos;

	public ClassVO getDefaultClass() {
		return defaultClass;
	}

	public void setDefaultClass(ClassVO defaultClass) {
		this.defaultClass = defaultClass;
	}

	public List<ClassVO> getClassInfos() {
		return classInfos;
	}

	public void setClassInfos(List<ClassVO> classInfos) {
		this.classInfos = classInfos;
	}

	public ClassPopAdapter(List<ClassVO> classInfos, Context mContext) {
		super();
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.classInfos = classInfos;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so no row is requested.
		return classInfos != null && classInfos.size() != 0 ? classInfos.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolderChild {
		TextView class_name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// holder is stored under a per-position tag key
		if (convertView == null || convertView.getTag(2130838327 + position) == null) {
			// A reused view that was tagged for another position has no holder under this key, so
			// a new view is inflated instead.
			convertView = inflater.inflate(R.layout.class_zone_grid_item, null);
			holderChild = new ViewHolderChild();
			holderChild.class_name = (TextView) convertView
					.findViewById(R.id.class_name);
			convertView.setTag(2130838327 + position, holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag(2130838327 + position);
		}
		ClassVO classVO = classInfos.get(position);
		holderChild.class_name.setText(classVO.getName());
		// Rows are matched by name, so every class with the default's name is highlighted. The
		// else branch resets the background and colour to the unselected look.
		if (defaultClass.getName().equals(classVO.getName())) {
			holderChild.class_name
					.setBackgroundResource(R.drawable.text_bg_grid_item);
			holderChild.class_name.setTextColor(Color.parseColor("#3eb37a"));
		} else {
			holderChild.class_name
					.setBackgroundResource(R.drawable.text_bg__grid_item_none);
			holderChild.class_name.setTextColor(mContext.getResources().getColor(R.color.grey));
		}
		return convertView;
	}
}
