/*
 * Renders a list of OutVo records as rows inflated from out_list_item, reusing recycled rows
 * through a ViewHolder kept in each view's tag. getView fills the name, departure time, title,
 * duration, avatar, status and unread marker for one record. It then resets the date header and
 * hands the row to setTimeFormat, which may label it by comparing the record's creation timestamp
 * with today. The record list and the avatar database handle are shared by every row.
 * setNoticeList swaps the list without notifying, so the caller must call notifyDataSetChanged for
 * the list to redraw.
 */
package com.Tortavex.iKuihua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.OutVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.view.MyTextView;
import com.lidroid.xutils.DbUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UseCarAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<OutVo> outVos;
	/**
	 * Avatar database handle, obtained once from CommonUtils.getAvtarDb and passed into every
	 * avatar lookup in getView.
	 */
	private DbUtils db;

	public List<OutVo> getNoticeList() {
		return outVos;
	}

	/**
	 * Replaces the backing list without notifying; rows change only after the caller invokes
	 * notifyDataSetChanged.
	 */
	public void setNoticeList(List<OutVo> noticeList) {
		this.outVos = noticeList;
	}

	public UseCarAdapter(List<OutVo> noticeList, Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.outVos = noticeList;
		this.db = CommonUtils.getAvtarDb(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before data arrives; getItem
		// and getView still expect a non-null list and a valid position.
		return outVos == null ? 0 : outVos.size();
	}

	@Override
	public Object getItem(int position) {
		return outVos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated and their children looked up only when the list offers no recycled
		// view; a recycled view brings back its ViewHolder through its tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.out_list_item, parent,
					false);
			holder.name = (TextView) convertView
					.findViewById(R.id.recent_item_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.recent_item_time);
			holder.repair_status = (TextView) convertView
					.findViewById(R.id.repair_status);
			holder.photo = (ImageView) convertView
					.findViewById(R.id.recent_item_icon);
			holder.content = (MyTextView) convertView
					.findViewById(R.id.recent_item_content);
			holder.msgUnReadNum = (TextView) convertView
					.findViewById(R.id.recent_item_msgUnReadNum);
			holder.front = (RelativeLayout) convertView
					.findViewById(R.id.front);
			holder.line_vertical = convertView
					.findViewById(R.id.line_vertical);

			holder.class_notification_time_LL = (LinearLayout) convertView
					.findViewById(R.id.class_notification_time_LL);
			holder.class_notification_time_textview = (TextView) convertView
					.findViewById(R.id.class_notification_time_textview);
			holder.class_notification_time_img = (ImageView) convertView
					.findViewById(R.id.class_notification_time_img);
			holder.apply_LL = (LinearLayout) convertView
					.findViewById(R.id.apply_LL);
			holder.recent_leave_date = (TextView) convertView
					.findViewById(R.id.recent_leave_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OutVo schoolWorkVo = outVos.get(position);

		holder.name.setText(schoolWorkVo.getTrueName());
		// Every bind first hides the header, and the first row always shows it. setTimeFormat may
		// show it again for records whose getTime() is 1.
		holder.class_notification_time_LL.setVisibility(View.GONE);
		if (position == 0) {
			holder.class_notification_time_LL.setVisibility(View.VISIBLE);
		}
		holder.time.setText("出发时间 【" + schoolWorkVo.getAddDate() + "】");
		holder.content.setText(schoolWorkVo.getTitle());

		// applyDays is shown as hours: 12 becomes "时长 [半天]", 24 becomes "时长 [一天]", and any other
		// value such as 5 becomes "时长 [5小时]".
		if (schoolWorkVo.getApplyDays() == 12) {
			holder.recent_leave_date.setText("时长 [半天]");
		} else if (schoolWorkVo.getApplyDays() == 24) {
			holder.recent_leave_date.setText("时长 [一天]");
		} else {
			holder.recent_leave_date.setText("时长 [" + schoolWorkVo.getApplyDays()
					+ "小时]");
		}

		// 处理比较acvatar
		CommonUtils.changeAvatarByByUserId(db, schoolWorkVo.getURL(),
				schoolWorkVo.getAddUser() + "", holder.photo);
		// Icon and text are reset before setTimeFormat so a recycled row does not keep the label
		// of its previous record. If no branch below sets a label, a visible header shows this
		// icon with empty text.
		holder.class_notification_time_img
				.setBackgroundResource(R.drawable.time_yestarday);
		holder.class_notification_time_textview.setText("");

		holder.repair_status.setText(schoolWorkVo.getZhuangTai());

		// An isSign of 0 shows the unread marker; any other value hides it.
		if (schoolWorkVo.getIsSign() == 0)
			holder.msgUnReadNum.setVisibility(View.VISIBLE);
		else
			holder.msgUnReadNum.setVisibility(View.GONE);

		// 时间格式转化
		setTimeFormat(holder, schoolWorkVo);

		return convertView;

	}

	/**
	 * Labels the header only for records whose getTime() is 1. The checks run in order: same
	 * calendar day gives 今天, DateUtil's 昨天 result gives 昨天, a DateUtil.isSameDate match gives 本周,
	 * and anything else gives 以前.
	 */
	public void setTimeFormat(ViewHolder holder, OutVo schoolWorkVo) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // 格式化时间
		String time = sdf.format(new Date()).toString();
		try {
			// The creation timestamp is parsed as a long, formatted by DateUtil.timestampt2Date
			// and cut to its first 10 characters. This lets it be compared with today's yyyy-MM-dd
			// string, so a match needs the formatted value to start with that pattern.
			String isToday = DateUtil
					.timestampt2Date(
							Long.parseLong(schoolWorkVo.getCreateTimelog()))
					.toString().subSequence(0, 10).toString();
			if (time.equals(isToday)) {
				if (schoolWorkVo.getTime() == 1) {
					// 显示日期 为"今天"
					holder.class_notification_time_LL
							.setVisibility(View.VISIBLE);
					holder.class_notification_time_img
							.setBackgroundResource(R.drawable.time_today);
					holder.class_notification_time_textview.setText("今天");
				}
			} else {
				Calendar c = Calendar.getInstance();
				// Parsing the date-only string gives today at midnight, which
				// DateUtil.getWeekOfDay takes as its reference day.
				Date DT = sdf.parse(time);
				String week = DateUtil.getWeekOfDay(DT,
						Long.parseLong(schoolWorkVo.getCreateTimelog()));
				// Only the exact result 昨天 selects this branch; any other week string falls
				// through to the isSameDate test between today's string and the formatted
				// timestamp.
				if ("昨天".equals(week)) {
					if (schoolWorkVo.getTime() == 1) {
						// 显示日期 为"昨天"
						holder.class_notification_time_LL
								.setVisibility(View.VISIBLE);
						holder.class_notification_time_img
								.setBackgroundResource(R.drawable.time_yestarday);
						holder.class_notification_time_textview.setText("昨天");
					}
				} else if (DateUtil.isSameDate(time, DateUtil
						.timestampt2Date(Long.parseLong(schoolWorkVo
								.getCreateTimelog())))) {
					if (schoolWorkVo.getTime() == 1) {
						// 显示日期 为"这一周"
						holder.class_notification_time_LL
								.setVisibility(View.VISIBLE);
						holder.class_notification_time_img
								.setBackgroundResource(R.drawable.time_yestarday);
						holder.class_notification_time_textview.setText("本周");
					}
				} else {
					if (schoolWorkVo.getTime() == 1) {
						// 显示日期 为"以前"
						holder.class_notification_time_LL
								.setVisibility(View.VISIBLE);
						holder.class_notification_time_img
								.setBackgroundResource(R.drawable.time_yestarday);
						holder.class_notification_time_textview.setText("以前");
					}
				}
			}
		} catch (Exception e) {
			// A null or non-numeric timestamp, a formatted value shorter than 10 characters, or a
			// parse failure ends here. In each case the row keeps the header state set in getView.
			e.printStackTrace();
		}
	}

	/**
	 * Holds the child views found once per inflated row, so rebinding a recycled row skips the
	 * findViewById lookups.
	 */
	public final class ViewHolder {
		public View line_vertical;
		public RelativeLayout front;
		public ImageView photo;
		public TextView name;
		public TextView time;
		public MyTextView content;
		public TextView msgUnReadNum;
		public TextView repair_status;
		public Button delBtn;
		public Button moreBtn;
		public LinearLayout class_notification_time_LL;

		public TextView class_notification_time_textview;
		public ImageView class_notification_time_img;
		public TextView recent_leave_date;
		public LinearLayout apply_LL;
	}

}
