/*
 * Shows one row per AttendanceVo in a list: the class name, the total head count, and five
 * per-class counts. Four of those counts are coloured green when above zero and gray otherwise.
 * The record's Att_TimeLog timestamp becomes a relative time label, such as today, yesterday or a
 * full date. A date-group header sits above the first row and above any row whose getTime() equals
 * 1. Child views are looked up once per inflated row and cached in a ViewHolder kept as the row's
 * tag, so recycled rows skip those lookups and are rebound in place.
 */
package com.Tortavex.iKuihua.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.Tortavex.iKuihua.classes.AttendanceVo;
import com.Tortavex.iKuihua.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StudentAttendanceAdapter extends BaseAdapter {

	/**
	 * Rows come straight from this list. It may be null, which getCount reports as zero rows.
	 */
	private List<AttendanceVo> noticeList;
	private Context context;
	private LayoutInflater mInflater;
	private boolean istoday = true;
	private boolean isyesToday = true;
	private boolean isWeek = true;
	private boolean isAgo = true;

	/**
	 * Keeps the caller's list reference as it is. The inflater is built once here and reused by
	 * getView for every new row.
	 */
	public StudentAttendanceAdapter(List<AttendanceVo> noticeList,
			Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
	}

	public List<AttendanceVo> getNoticeList() {
		return noticeList;
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so the caller must do that
	 * for the list to redraw.
	 */
	public void setNoticeList(List<AttendanceVo> noticeList) {
		this.noticeList = noticeList;
	}

	@Override
	public int getCount() {
		return (noticeList == null) ? 0 : noticeList.size();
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
		ViewHolder holder;
		// A new row is inflated and its child views are looked up once. The holder is then stored
		// as the row's tag, so a recycled row gets it back from getTag instead of searching again.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.student_attendance_item,
					parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.recent_item_name);
			holder.time = (TextView) convertView.findViewById(R.id.recent_item_time);
			holder.photo = (ImageView) convertView.findViewById(R.id.recent_item_icon);
			holder.content = (TextView) convertView.findViewById(R.id.recent_item_content);
			holder.msgUnReadNum = (TextView) convertView.findViewById(R.id.recent_item_msgUnReadNum);
			holder.pending = (ImageView) convertView.findViewById(R.id.recent_item_pending);
			holder.front = (RelativeLayout) convertView.findViewById(R.id.front);
			holder.line_vertical=convertView.findViewById(R.id.line_vertical);
			holder.class_notification_time_LL=(LinearLayout) convertView.findViewById(R.id.class_notification_time_LL);
			holder.class_notification_time_textview=(TextView) convertView.findViewById(R.id.class_notification_time_textview);
			holder.class_notification_time_img=(ImageView) convertView.findViewById(R.id.class_notification_time_img);

			holder.attendance_tv=(TextView) convertView.findViewById(R.id.attendance_tv);
			holder.late_tv=(TextView) convertView.findViewById(R.id.late_tv);
			holder.late_tv_tab=(TextView) convertView.findViewById(R.id.late_tv_tab);
			holder.leave_tv=(TextView) convertView.findViewById(R.id.leave_tv);
			holder.leave_tv_tab=(TextView) convertView.findViewById(R.id.leave_tv_tab);
			holder.sick_leave_tv=(TextView) convertView.findViewById(R.id.sick_leave_tv);
			holder.sick_leave_tv_tab=(TextView) convertView.findViewById(R.id.sick_leave_tv_tab);
			holder.swiping_card_tv=(TextView) convertView.findViewById(R.id.swiping_card_tv);
			holder.swiping_card_tv_tab=(TextView) convertView.findViewById(R.id.swiping_card_tv_tab);

			holder.late_im=(ImageView) convertView.findViewById(R.id.late_im);
			holder.leave_im=(ImageView) convertView.findViewById(R.id.leave_im);
			holder.sick_leave_im=(ImageView) convertView.findViewById(R.id.sick_leave_im);
			holder.swiping_card_im=(ImageView) convertView.findViewById(R.id.swiping_card_im);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows keep whatever colours, icons and visibility the previous item set. That is
		// why each count block below writes both branches rather than only the non-zero case.
		AttendanceVo noticeVO = noticeList.get(position);

		holder.attendance_tv.setText(noticeVO.getAttdanceCount()+"人");
		holder.late_tv.setText(noticeVO.getLateCount()+"人");
		// A count above zero turns the number, its caption and its icon green, while zero or a
		// negative value takes the gray branch. For example, a late count of 3 shows "3人" in
		// green, and 0 shows "0人" in gray.
		if(noticeVO.getLateCount()>0){
			holder.late_tv.setTextColor(Color.parseColor("#3eb37a"));
			holder.late_tv_tab.setTextColor(Color.parseColor("#3eb37a"));
			holder.late_im.setBackgroundResource(R.drawable.icon_ongreeen);
		}else{
			holder.late_tv.setTextColor(Color.parseColor("#AEAEAE"));
			holder.late_tv_tab.setTextColor(Color.parseColor("#AEAEAE"));
			holder.late_im.setBackgroundResource(R.drawable.icon_ongray);
		}
		holder.sick_leave_tv.setText(noticeVO.getSickCount()+"人");
		if(noticeVO.getSickCount()>0){
			holder.sick_leave_tv.setTextColor(Color.parseColor("#3eb37a"));
			holder.sick_leave_tv_tab.setTextColor(Color.parseColor("#3eb37a"));
			holder.sick_leave_im.setBackgroundResource(R.drawable.icon_ongreeen);
		}else{
			holder.sick_leave_tv.setTextColor(Color.parseColor("#AEAEAE"));
			holder.sick_leave_tv_tab.setTextColor(Color.parseColor("#AEAEAE"));
			holder.sick_leave_im.setBackgroundResource(R.drawable.icon_ongray);
		}
		// The leave column is filled from getStuffCount and the card-swipe column from
		// getAttCount. Both are separate from getAttdanceCount, which feeds attendance_tv with no
		// colour change.
		holder.leave_tv.setText(noticeVO.getStuffCount()+"人");
		if(noticeVO.getStuffCount()>0){
			holder.leave_tv.setTextColor(Color.parseColor("#3eb37a"));
			holder.leave_tv_tab.setTextColor(Color.parseColor("#3eb37a"));
			holder.leave_im.setBackgroundResource(R.drawable.icon_ongreeen);
		}else{
			holder.leave_tv.setTextColor(Color.parseColor("#AEAEAE"));
			holder.leave_tv_tab.setTextColor(Color.parseColor("#AEAEAE"));
			holder.leave_im.setBackgroundResource(R.drawable.icon_ongray);
		}
		holder.swiping_card_tv.setText(noticeVO.getAttCount()+"人");
		if(noticeVO.getAttCount()>0){
			holder.swiping_card_tv.setTextColor(Color.parseColor("#3eb37a"));
			holder.swiping_card_tv_tab.setTextColor(Color.parseColor("#3eb37a"));
			holder.swiping_card_im.setBackgroundResource(R.drawable.icon_ongreeen);
		}else{
			holder.swiping_card_tv.setTextColor(Color.parseColor("#AEAEAE"));
			holder.swiping_card_tv_tab.setTextColor(Color.parseColor("#AEAEAE"));
			holder.swiping_card_im.setBackgroundResource(R.drawable.icon_ongray);
		}

		holder.msgUnReadNum.setVisibility(View.GONE);
		holder.name.setText(noticeVO.getClassName());

		// The header is hidden first and then shown for the top row, so a recycled view never
		// carries a header into a middle position. The date branches below can still show it for
		// any row whose getTime() equals 1.
		holder.class_notification_time_LL.setVisibility(View.GONE);
		if(position==0){
			holder.class_notification_time_LL.setVisibility(View.VISIBLE);
		}
		// Default header image, which only the today branch replaces.
		holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);

		// today holds only the calendar date as yyyy-MM-dd, so the checks below match on the day,
		// not the time of day.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

		String today = sdf1.format(new Date());

		try {
			// Att_TimeLog is turned into a string and parsed as a long. Non-numeric values throw
			// here and land in the catch below, which clears the time label and header text.
			if(today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getAtt_TimeLog()+"")).toString().subSequence(0, 10))){//今天
				// The day test compares the first ten characters of the converted timestamp with
				// today, so it only matches if DateUtil.timestampt2Date returns text that begins
				// with a yyyy-MM-dd date. substring(11) then drops that date and one separator;
				// for a value shaped "yyyy-MM-dd HH:mm" it leaves "HH:mm".
				holder.time.setText("今天 "+DateUtil.timestampt2Date(Long.parseLong(noticeVO.getAtt_TimeLog()+"")).substring(11));
				if (noticeVO.getTime()==1) {
					holder.class_notification_time_LL.setVisibility(View.VISIBLE);
					holder.class_notification_time_img.setBackgroundResource(R.drawable.time_today);
					holder.class_notification_time_textview.setText("今天");
				}
			}else{
				Calendar calendar = Calendar.getInstance();
				// Parsing the formatted today string back gives midnight of the current day.
				// getWeekOfDay uses that as its reference point against the log timestamp.
				Date now = sdf1.parse(today);

				String week = DateUtil.getWeekOfDay(now, Long.parseLong(noticeVO.getAtt_TimeLog()+""));

				// Only the yesterday label from getWeekOfDay is matched here. Any other label
				// falls through to the same-week test.
				if("昨天".equals(week)){
					holder.time.setText("昨天 "+DateUtil.timestampt2Date(Long.parseLong(noticeVO.getAtt_TimeLog()+"")).substring(11));
					if (noticeVO.getTime()==1) {
						holder.class_notification_time_LL.setVisibility(View.VISIBLE);
						holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
						holder.class_notification_time_textview.setText("昨天");
					}
				}else{

					// 同周内
					if(DateUtil.isSameDate(today, DateUtil.timestampt2Date(Long.parseLong(noticeVO.getAtt_TimeLog()+"")))){
						// Outside today and yesterday the full converted timestamp is shown. The
						// same-week and older branches differ only in the header caption, and both
						// keep the default header image.
						holder.time.setText(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getAtt_TimeLog()+"")).toString());
						if (noticeVO.getTime()==1) {
							holder.class_notification_time_LL.setVisibility(View.VISIBLE);
							holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
							holder.class_notification_time_textview.setText("本周");
						}
					}else{
						holder.time.setText(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getAtt_TimeLog()+"")).toString());
						if (noticeVO.getTime()==1) {
							holder.class_notification_time_LL.setVisibility(View.VISIBLE);
							holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
							holder.class_notification_time_textview.setText("以前");
						}
					}

				}
			}

		} catch (Exception e) {
			holder.time.setText("");
			holder.class_notification_time_textview.setText("");
			e.printStackTrace();
		}
		// Runs after the try block, so the total head count is set even when the time parsing
		// failed.
		holder.content.setText("总人数 "+noticeVO.getTotalCount()+"人");
		return convertView;
	}

	/**
	 * Holds the child views of one row, so getView reaches them through the row's tag instead of
	 * calling findViewById on every bind.
	 */
	final public class ViewHolder {
		public TextView attendance_tv;//出勤人数
		public TextView late_tv;//迟到
		public TextView late_tv_tab;//迟到
		public TextView leave_tv;//请假
		public TextView leave_tv_tab;//请假
		public TextView sick_leave_tv;//病假
		public TextView sick_leave_tv_tab;//病假
		public TextView swiping_card_tv;//刷卡
		public TextView swiping_card_tv_tab;//刷卡
		public TextView time;
		public TextView name;
		public TextView content;
		public TextView msgUnReadNum; // 消息数量
		public ImageView photo;
		public ImageView pending;
		public ImageView late_im;
		public ImageView leave_im;
		public ImageView sick_leave_im;
		public ImageView swiping_card_im;
		public Button delBtn;
		public Button moreBtn;
		public RelativeLayout front;
		public View line_vertical;
		public LinearLayout class_notification_time_LL;
		public TextView class_notification_time_textview;
		public ImageView class_notification_time_img;
	}
}
