/*
 * Binds a list of MangeClassVo records to rows of the mange_class_list_item layout for a list
 * view. getCount sizes the list from noticeList, and getView fills a new or recycled row through
 * the ViewHolder kept in the view's tag. setNoticeList swaps the backing list and calls
 * notifyDataSetChanged so the view redraws. Each row shows a name, a prefixed rate value, the
 * school, and teacher, parent and student totals with active and inactive counts.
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

public class MangeClassAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Backing rows, which may be null; getCount then reports zero, so the list view requests no
	 * rows.
	 */
	private List<MangeClassVo> noticeList;
	private Context context;
	
	public List<MangeClassVo> getNoticeList() {
		return noticeList;
	}

	/**
	 * Stores the reference without copying and then notifies. Later edits to the same list object
	 * appear only after another notify.
	 */
	public void setNoticeList(List<MangeClassVo> noticeList) {
		this.noticeList = noticeList;
		notifyDataSetChanged();
	}

	public MangeClassAdapter(List<MangeClassVo> noticeList, Context c) {
		context = c;
		mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
	}

	public MangeClassAdapter(List<MangeClassVo> noticeList, Context c,int type) {
		context = c;
		mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
	}

	@Override
	public int getCount() {
		return noticeList == null ? 0 : noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow list order rather than row content.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means there is no recycled row. The layout is inflated with
		// attachToRoot false so the parent can attach it, each TextView is looked up once, and the
		// holder is stored as the tag; a recycled row reuses that holder.
		if (convertView == null) {
			// 获得ViewHolder对象
			holder = new ViewHolder();
			// 导入布局并赋值给convertview
			convertView = mInflater.inflate(R.layout.mange_class_list_item, parent, false);
			holder.class_name_tv=(TextView) convertView.findViewById(R.id.class_name_tv);
			holder.activation_rate_tv=(TextView) convertView.findViewById(R.id.activation_rate_tv);
			
			holder.school_name_tv=(TextView) convertView.findViewById(R.id.school_name_tv);
			holder.teacher_num_tv=(TextView) convertView.findViewById(R.id.teacher_num_tv);
			holder.teacher_active_num_tv=(TextView) convertView.findViewById(R.id.teacher_active_num_tv);
			holder.teacher_unactive_num_tv=(TextView) convertView.findViewById(R.id.teacher_unactive_num_tv);
			
			holder.parent_num_tv=(TextView) convertView.findViewById(R.id.parent_num_tv);
			holder.parent_active_num_tv=(TextView) convertView.findViewById(R.id.parent_active_num_tv);
			holder.parent_unactive_num_tv=(TextView) convertView.findViewById(R.id.parent_unactive_num_tv);
			
			holder.student_num_tv=(TextView) convertView.findViewById(R.id.student_num_tv);
			holder.student_active_num_tv=(TextView) convertView.findViewById(R.id.student_active_num_tv);
			holder.student_unactive_num_tv=(TextView) convertView.findViewById(R.id.student_unactive_num_tv);
			
			holder.no_school=(TextView) convertView.findViewById(R.id.no_school);
			convertView.setTag(holder);
		} else {

			// 使用ViewHolder对象
			holder = (ViewHolder) convertView.getTag();
		}
		// The position comes from the list view within 0..getCount()-1, so it indexes noticeList
		// directly.
		MangeClassVo mangeClassVo = noticeList.get(position);

		holder.class_name_tv.setText(mangeClassVo.getName());
		holder.activation_rate_tv.setText("激活率"+mangeClassVo.getJhl());
		// Visibility is set on every bind because a recycled row keeps whatever state the previous
		// item left.
		holder.no_school.setVisibility(View.GONE);
		// When StringUtil.empty returns true, the no_school label is shown. Both branches still
		// write the school text, so a recycled row never keeps an earlier item's school name.
		if(StringUtil.empty(mangeClassVo.getSchool_Name())){
			holder.no_school.setVisibility(View.VISIBLE);
			holder.school_name_tv.setText(mangeClassVo.getSchool_Name());
		}else{
			holder.school_name_tv.setText(mangeClassVo.getSchool_Name());
			holder.no_school.setVisibility(View.GONE);
		}
		// Each count is rendered as its string form followed by the unit suffix, e.g. a teacher
		// total of 12 becomes "12人".
		holder.teacher_num_tv.setText(mangeClassVo.getJszs()+"人");
		holder.teacher_active_num_tv.setText(mangeClassVo.getJhjs()+"人");
		holder.teacher_unactive_num_tv.setText(mangeClassVo.getWjhjs()+"人");
		holder.parent_num_tv.setText(mangeClassVo.getJzzs()+"人");
		holder.parent_active_num_tv.setText(mangeClassVo.getJhjz()+"人");
		holder.parent_unactive_num_tv.setText(mangeClassVo.getWjhjz()+"人");
		holder.student_num_tv.setText(mangeClassVo.getXszs()+"人");
		holder.student_active_num_tv.setText(mangeClassVo.getJhxs()+"人");
		holder.student_unactive_num_tv.setText(mangeClassVo.getWjhxs()+"人");

		return convertView;

	}
	/**
	 * Caches the row's TextViews so findViewById runs only when a row is first inflated.
	 */
	public final class ViewHolder {
		TextView class_name_tv;
		TextView activation_rate_tv;
		TextView school_name_tv;
		TextView teacher_num_tv;
		TextView teacher_active_num_tv;
		TextView teacher_unactive_num_tv;
		TextView parent_num_tv;
		TextView parent_active_num_tv;
		TextView parent_unactive_num_tv;
		TextView student_num_tv;
		TextView student_active_num_tv;
		TextView student_unactive_num_tv;
		TextView no_school;
	}
	
}
