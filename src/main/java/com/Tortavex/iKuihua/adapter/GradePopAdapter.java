/*
 * Shows GradeVo grades as grid cells. The cell whose description matches defaultClass gets a
 * selected background and green text, and the rest are drawn grey. setGradeVos refreshes the grid
 * at once, while setClassInfos and setDefaultClass only store the value, so their effect appears
 * on the next bind. defaultClass must be set before any cell is drawn, since every getView call
 * compares against it.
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
import com.Tortavex.iKuihua.entry.GradeVo;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class GradePopAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	private List<GradeVo> gradeVos;
	private GradeVo defaultClass;
	private ViewHolderChild holderChild;

	public GradePopAdapter(List<GradeVo> classInfos, Context mContext) {
		
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.gradeVos = classInfos;

	}

	public void setGradeVos(List<GradeVo> gradeVos) {
		this.gradeVos = gradeVos;
		notifyDataSetChanged();
	}

	public GradeVo getDefaultClass() {
		return defaultClass;
	}

	public void setDefaultClass(GradeVo defaultClass) {
		// Does not notify the view, so the highlight moves only when cells are next bound.
		this.defaultClass = defaultClass;
	}

	public List<GradeVo> getClassInfos() {
		return gradeVos;
	}

	public void setClassInfos(List<GradeVo> classInfos) {
		this.gradeVos = classInfos;
	}

	@Override
	public int getCount() {
		// A null or empty list gives a count of 0, so no cell is bound and defaultClass is not
		// read.
		if (null != gradeVos && gradeVos.size() != 0)
			return gradeVos.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 标签键须为资源ID
		if (convertView != null && convertView.getTag(2130838327 + position) != null) {
			holderChild = (ViewHolderChild) convertView.getTag(2130838327 + position);
		} else {
			convertView = inflater.inflate(R.layout.class_zone_grid_item, null);
			holderChild = new ViewHolderChild();
			holderChild.class_name = (TextView) convertView.findViewById(R.id.class_name);
			convertView.setTag(2130838327 + position, holderChild);
		}

		GradeVo classVO = gradeVos.get(position);
		holderChild.class_name.setText(classVO.getGradeDes());
		// Matching is by GradeDes text, so every grade with the same description as defaultClass
		// is highlighted.
		if (defaultClass.getGradeDes().equals(classVO.getGradeDes())) {
			holderChild.class_name.setBackgroundResource(R.drawable.text_bg_grid_item);
			holderChild.class_name.setTextColor(Color.parseColor("#3eb37a"));
		} else {
			holderChild.class_name.setBackgroundResource(R.drawable.text_bg__grid_item_none);
			holderChild.class_name.setTextColor(mContext.getResources().getColor(R.color.grey));
		}
		return convertView;
	}

	class ViewHolderChild {
		TextView class_name;
	}


}
