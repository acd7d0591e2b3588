/*
 * Binds leave requests to list rows in one of two layouts, chosen by the fromParent flag given at
 * construction. The parent layout shows the apply date, day count and parent name and hides the
 * time field, while the other shows a bracketed leave type with the day count and a formatted
 * apply time. Row views are looked up once per inflated row and cached in a ViewHolder stored as
 * the view's tag. The first row always shows a time-group header, and a row whose getTime() is 1
 * shows it labelled today, yesterday, this week or earlier from its creation time; an unread badge
 * follows the record's status.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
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
import com.Tortavex.iKuihua.entry.LeaveVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.lidroid.xutils.DbUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class LeaveListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<LeaveVO> leaveList;
	private boolean fromParent = false;
	private Context context;
	private DbUtils db;

	public List<LeaveVO> getleaveList() {
		return leaveList;
	}

	public void setLeaveList(List<LeaveVO> leaveList) {
		this.leaveList = leaveList;
	}

	public LeaveListAdapter(List<LeaveVO> leaveList, Context context) {
		this(leaveList, context, false);
	}

	/**
	 * The avatar database is opened once here and reused for every row's photo lookup.
	 */
	public LeaveListAdapter(List<LeaveVO> leaveList, Context context,
			boolean fromParent) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.leaveList = leaveList;
		this.fromParent = fromParent;
		db = CommonUtils.getAvtarDb(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return leaveList == null ? 0 : leaveList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if (fromParent) {
				convertView = mInflater.inflate(
						R.layout.class_leave_child_list_item, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.class_leave_list_item,
						parent, false);
			}
			holder.repair_status = (TextView) convertView
					.findViewById(R.id.repair_status);
			holder.name = (TextView) convertView
					.findViewById(R.id.recent_item_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.recent_item_time);
			holder.desc = (TextView) convertView
					.findViewById(R.id.recent_item_desc);
			// These three views exist only in the parent layout, so they stay null in the other
			// mode and are only touched when fromParent is true.
			if (fromParent) {
				holder.date = (TextView) convertView
						.findViewById(R.id.recent_item_date);
				holder.day = (TextView) convertView
						.findViewById(R.id.recent_item_day);
				holder.depart = (TextView) convertView
						.findViewById(R.id.recent_item_depart);
			}
			holder.photo = (ImageView) convertView
					.findViewById(R.id.recent_item_icon);
			holder.content = (TextView) convertView
					.findViewById(R.id.recent_item_content);
			holder.msgUnReadNum = (TextView) convertView
					.findViewById(R.id.recent_item_msgUnReadNum);
			holder.pending = (ImageView) convertView
					.findViewById(R.id.recent_item_pending);
			holder.front = (RelativeLayout) convertView
					.findViewById(R.id.front);
			holder.line_vertical = convertView.findViewById(R.id.line_vertical);
			holder.class_notification_time_LL = (LinearLayout) convertView
					.findViewById(R.id.class_notification_time_LL);
			holder.class_notification_time_textview = (TextView) convertView
					.findViewById(R.id.class_notification_time_textview);
			holder.class_notification_time_img = (ImageView) convertView
					.findViewById(R.id.class_notification_time_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LeaveVO leaveVO = leaveList.get(position);
		holder.repair_status.setText(leaveVO.getZhuangTai()); // 状态
		holder.msgUnReadNum.setVisibility(View.GONE); // 新消息未读数量
		holder.name.setText(leaveVO.getTrueName());
		// The header starts hidden on each bind so recycled rows drop it, and then the first
		// position always shows it.
		holder.class_notification_time_LL.setVisibility(View.GONE);
		
		if (position == 0)
			holder.class_notification_time_LL.setVisibility(View.VISIBLE);
		
		CommonUtils.changeAvatarByByUserId(db, leaveVO.getURL(), leaveVO.getAddUser()+"", holder.photo);
		// In parent mode the description is the raw leave type; otherwise it is bracketed and
		// followed by the day count, so type "Sick" with 2 days reads "[Sick]2天".
		if (fromParent) {
			holder.date.setText(leaveVO.getApplyDate()); // 申请日期
			holder.day.setText(leaveVO.getApplyDays() + "天");
			holder.depart.setText(leaveVO.getParentName());
			holder.desc.setText(leaveVO.getSys_Config_Dec());
		} else {
			/* 请假描述 */
			holder.desc.setText("[" + leaveVO.getSys_Config_Dec() + "]"
					+ leaveVO.getApplyDays() + "天");
		}
		// Resets the header icon to the default before the date checks below may replace it.
		holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
		if (!fromParent) {
			holder.time.setText(DateUtil.timestampt2Date4leave(leaveVO
					.getApplyDate())); // 提交请假时间
		} else {
			holder.time.setVisibility(View.GONE);
		}

		// Today's date as "yyyy-MM-dd"; the record's creation timestamp is formatted and its first
		// ten characters are compared with this string.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String mydate1 = sdf1.format(new java.util.Date());

		try {
			if (mydate1.equals(DateUtil
					.timestampt2Date(Long.parseLong("" + leaveVO.getCreateTimelog()))
					.toString().subSequence(0, 10))) {
				// Within each date bucket the header is shown and labelled only when getTime() is
				// 1.
				if (leaveVO.getTime() == 1) {
					holder.class_notification_time_LL.setVisibility(View.VISIBLE);
					holder.class_notification_time_img.setBackgroundResource(R.drawable.time_today);
					holder.class_notification_time_textview.setText("今天");
				}
				
			} else {
				// Not today: today is parsed back into a Date so DateUtil.getWeekOfDay can compare
				// it with the creation timestamp, and "昨天" (yesterday) selects the yesterday
				// label.
				Date date1 = sdf1.parse(mydate1);
				String week = DateUtil.getWeekOfDay(date1,
						Long.parseLong("" + leaveVO.getCreateTimelog()));
				if ("昨天".equals(week)) {
					if (leaveVO.getTime() == 1) {
						holder.class_notification_time_LL.setVisibility(View.VISIBLE);
						holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
						holder.class_notification_time_textview.setText("昨天");
					}
					
				} else {
					// Neither today nor yesterday: when DateUtil.isSameDate accepts today's date
					// and the creation date the label is "本周" (this week), otherwise it is "以前"
					// (earlier).
					if (DateUtil.isSameDate(mydate1, DateUtil.timestampt2Date(Long.parseLong(""
							+ leaveVO.getCreateTimelog())))) {
						if (leaveVO.getTime() == 1) {
							holder.class_notification_time_LL.setVisibility(View.VISIBLE);
							holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
							holder.class_notification_time_textview.setText("本周");
						}
						
					} else {
						if (leaveVO.getTime() == 1) {
							holder.class_notification_time_LL.setVisibility(View.VISIBLE);
							holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
							holder.class_notification_time_textview.setText("以前");
						}
					}
				}
			}
		} catch (Exception e) {
			// A missing or non-numeric creation time makes parseLong throw; the exception is only
			// logged and the header keeps the state set before the try block.
			e.printStackTrace();
		}
		holder.content.setText(leaveVO.getTitle()); // 请假标题
		// Status -1 keeps the unread badge hidden and 0 shows it; any other value leaves it hidden
		// from the reset at the start of the bind.
		if (leaveVO.getStatus() == -1) {
			holder.msgUnReadNum.setVisibility(View.GONE);
		} else if (leaveVO.getStatus() == 0) {
			holder.msgUnReadNum.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches one row's child views so findViewById runs only when a row is first inflated; the
	 * holder travels with the row view as its tag.
	 */
	public final class ViewHolder {
		public RelativeLayout front;
		public View line_vertical;
		public LinearLayout class_notification_time_LL;
		public ImageView class_notification_time_img;
		public TextView class_notification_time_textview;
		public TextView name;

		public TextView desc;
		public TextView repair_status;
		public ImageView photo;
		public TextView msgUnReadNum;
		public TextView time;
		public Button delBtn;
		public Button moreBtn;
		public TextView content;
		public ImageView pending;

		public TextView date;
		public TextView day;
		public TextView depart;

	}
}
