/*
 * Binds MangeClassVo records to rows of the mange_department_list_item layout, showing a name, a
 * prefixed rate, the school and teacher counts only. getView inflates a row once, caches its
 * TextViews in a ViewHolder tag, and refills them on each bind. setNoticeList replaces the list
 * and calls notifyDataSetChanged to trigger a redraw.
 */
package com.Tortavex.iKuihua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.MangeClassVo;
import com.Tortavex.iKuihua.utils.StringUtil;

import java.util.List;

public class MangeDepartmentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MangeClassVo> noticeList;
	private Context context;
	
	public List<MangeClassVo> getNoticeList() {
		return noticeList;
	}

	/**
	 * The list is kept by reference, so edits made to it elsewhere show only after a notify.
	 */
	public void setNoticeList(List<MangeClassVo> noticeList) {
		this.noticeList = noticeList;
		notifyDataSetChanged();
	}

	public MangeDepartmentAdapter(List<MangeClassVo> noticeList, Context c) {
		context = c;
		mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
	}

	public MangeDepartmentAdapter(List<MangeClassVo> noticeList, Context c,int type) {
		context = c;
		mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked to index it.
		return noticeList == null ? 0 : noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it follows list order rather than record identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflate and look up views only for a new row; a recycled row brings its holder back
		// through getTag.
		if (convertView == null) {
			// 获得ViewHolder对象
			holder = new ViewHolder();
			// 导入布局并赋值给convertview
			convertView = mInflater.inflate(R.layout.mange_department_list_item, parent, false);
			holder.class_name_tv=(TextView) convertView.findViewById(R.id.class_name_tv);
			holder.activation_rate_tv=(TextView) convertView.findViewById(R.id.activation_rate_tv);
			holder.school_name_tv=(TextView) convertView.findViewById(R.id.school_name_tv);
			holder.teacher_num_tv=(TextView) convertView.findViewById(R.id.teacher_num_tv);
			holder.teacher_active_num_tv=(TextView) convertView.findViewById(R.id.teacher_active_num_tv);
			holder.teacher_unactive_num_tv=(TextView) convertView.findViewById(R.id.teacher_unactive_num_tv);
			holder.no_school=(TextView) convertView.findViewById(R.id.no_school);
			convertView.setTag(holder);
		} else {

			// 使用ViewHolder对象
			holder = (ViewHolder) convertView.getTag();
		}
		MangeClassVo mangeClassVo = noticeList.get(position);

		holder.class_name_tv.setText(mangeClassVo.getName());
		holder.activation_rate_tv.setText("激活率"+mangeClassVo.getJhl());
		// no_school is reset on every bind because recycled rows keep the previous visibility. It
		// is shown only when StringUtil.empty returns true for the school name, and the name text
		// is written in both cases.
		holder.no_school.setVisibility(View.GONE);
		if(StringUtil.empty(mangeClassVo.getSchool_Name())){
			holder.no_school.setVisibility(View.VISIBLE);
			holder.school_name_tv.setText(mangeClassVo.getSchool_Name());
		}else{
			holder.school_name_tv.setText(mangeClassVo.getSchool_Name());
			holder.no_school.setVisibility(View.GONE);
		}
		// Counts get the unit suffix, e.g. 5 active teachers show as "5人".
		holder.teacher_num_tv.setText(mangeClassVo.getJszs()+"人");
		holder.teacher_active_num_tv.setText(mangeClassVo.getJhjs()+"人");
		holder.teacher_unactive_num_tv.setText(mangeClassVo.getWjhjs()+"人");

		return convertView;

	}
	/**
	 * Holds the seven TextViews found once per inflated row.
	 */
	public final class ViewHolder {
		TextView class_name_tv;
		TextView activation_rate_tv;
		TextView school_name_tv;
		TextView teacher_num_tv;
		TextView teacher_active_num_tv;
		TextView teacher_unactive_num_tv;
		TextView no_school;
	}
	
}
