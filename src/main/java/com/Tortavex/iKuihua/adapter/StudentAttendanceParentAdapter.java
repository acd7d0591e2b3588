/*
 * Binds a list of parent-facing attendance records to list rows. getView inflates one row layout
 * on first use, keeps its child views in a ViewHolder stored as the view's tag, and on reuse
 * refills them from the record at that position. Each row shows the student name, an entry or exit
 * label taken from the card type, and the record's timestamp turned into a day-relative label. A
 * section header above the row is opened for the first row and for records whose getTime() is 1,
 * with a label picked by the same day comparison.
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
import com.Tortavex.iKuihua.entry.AttParentVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.lidroid.xutils.DbUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StudentAttendanceParentAdapter extends BaseAdapter {

	private Context context;
	private DbUtils db;

	private boolean istoday = true; // 是否是今天
	private boolean isyesToday = true; // 是否是昨天
	private boolean isWeek = true; // 是否是本周
	private boolean isAgo = true; // 是否是以前

	private LayoutInflater mInflater;

	private List<AttParentVo> noticeList;

	public StudentAttendanceParentAdapter(List<AttParentVo> noticeList, Context c) {
		super();
		this.context = c;
		this.mInflater = LayoutInflater.from(c);
		this.noticeList = noticeList;
		db = CommonUtils.getAvtarDb(c);
	}

	public List<AttParentVo> getNoticeList() {
		return noticeList;
	}

	/**
	 * Only swaps the reference; a ListView redraws its rows from the new list after the caller
	 * invokes notifyDataSetChanged.
	 */
	public void setNoticeList(List<AttParentVo> noticeList) {
		this.noticeList = noticeList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view asks for no rows and getView never reads it.
		return noticeList == null ? 0 : noticeList.size();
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
	public View getView(final int postion, View converView, ViewGroup arg2) {
		ViewHolder holder = null;

		// A null converView means no row is available for reuse, so the layout is inflated once
		// and its lookups cached; later calls only read the tag, which is why every view filled
		// below must be set or reset on each call.
		if (converView == null) {
			holder = new ViewHolder();
			converView = mInflater.inflate(R.layout.class_repair_list_item2, arg2, false);
			holder.repair_status = (TextView) converView.findViewById(R.id.repair_status);
			holder.name = (TextView) converView.findViewById(R.id.recent_item_name);
			holder.time = (TextView) converView.findViewById(R.id.recent_item_time);
			holder.photo = (ImageView) converView.findViewById(R.id.recent_item_icon);
			holder.content = (TextView) converView.findViewById(R.id.recent_item_content);
			holder.msgUnReadNum = (TextView) converView.findViewById(R.id.recent_item_msgUnReadNum);
			holder.pending = (ImageView) converView.findViewById(R.id.recent_item_pending);
			holder.front = (RelativeLayout) converView.findViewById(R.id.front);
			// 时间分隔线
			holder.line_vertical = converView.findViewById(R.id.line_vertical);
			holder.class_notification_time_LL = (LinearLayout) converView.findViewById(R.id.class_notification_time_LL);
			holder.class_notification_time_textview = (TextView) converView
					.findViewById(R.id.class_notification_time_textview);
			holder.class_notification_time_img = (ImageView) converView.findViewById(R.id.class_notification_time_img);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}

		AttParentVo noticeVO = noticeList.get(postion);
		
		// Card types other than 0 and 1 leave repair_status untouched, so a recycled row keeps the
		// label it last showed.
		if (noticeVO.getAtt_CardType() == 0) {
			holder.repair_status.setText("进校");
		}
		if (noticeVO.getAtt_CardType() == 1) {
			holder.repair_status.setText("出校");
		}
		
		holder.msgUnReadNum.setVisibility(View.GONE);
		holder.name.setText(noticeVO.getTrueName());
		
		// Hidden first because a recycled row may still show the header from its previous record;
		// position 0 then always reopens it.
		holder.class_notification_time_LL.setVisibility(View.GONE);
		if (postion == 0) {
			holder.class_notification_time_LL.setVisibility(View.VISIBLE);
		}

		// Resets the header image to the default so a row reused from a 今天 record does not keep
		// time_today.
		holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
		// 时间取值的优先级,日期格式的更改
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf1.format(new Date());
		try {
			// subSequence(0, 10) takes the first ten characters of the converted timestamp to
			// compare with today's yyyy-MM-dd text, and substring(11) below keeps only what
			// follows the eleventh character, so just the part after the date is appended to 今天.
			if (today.equals(DateUtil.timestampt2Date(Long.parseLong(String.valueOf(noticeVO.getAtt_TimeLog())))
					.toString().subSequence(0, 10))) {
				holder.time.setText("今天 "
						+ DateUtil.timestampt2Date(Long.parseLong(String.valueOf(noticeVO.getAtt_TimeLog())))
								.substring(11));
				// getTime() equal to 1 marks the first record of a day group, and only those rows
				// and the first row open the header with a label.
				if (postion == 0 || noticeVO.getTime() == 1) {
					holder.class_notification_time_LL.setVisibility(View.VISIBLE);
					holder.class_notification_time_img.setBackgroundResource(R.drawable.time_today);
					holder.class_notification_time_textview.setText("今天");
				}
			} else { // 是week 中或是以前
				Calendar.getInstance();
				// Formatting and then parsing today's date yields the start of the current day,
				// which getWeekOfDay takes as its reference point together with the record's
				// timestamp.
				Date now = sdf1.parse(today);
				String week = DateUtil.getWeekOfDay(now, Long.parseLong(String.valueOf(noticeVO.getAtt_TimeLog())));
				if ("昨天".equals(week)) {
					holder.time.setText("昨天 "
							+ DateUtil.timestampt2Date(
									Long.parseLong(String.valueOf(noticeVO.getAtt_TimeLog()))).substring(11));
					if (postion == 0 || noticeVO.getTime() == 1) {
						holder.class_notification_time_LL.setVisibility(View.VISIBLE);
						holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
						holder.class_notification_time_textview.setText("昨天");
					}
				} else {
					// 本周
					boolean isSameDate = DateUtil.isSameDate(today,
							DateUtil.timestampt2Date(Long.parseLong(String.valueOf(noticeVO.getAtt_TimeLog()))));
					// True labels the header 本周 and false 以前; both branches show the full
					// converted timestamp rather than a time-only suffix.
					if (isSameDate == true) {
						// 执行本周的操作
						holder.time.setText(DateUtil
								.timestampt2Date(Long.parseLong(String.valueOf(noticeVO.getAtt_TimeLog())))
								.toString());
						if (postion == 0 || noticeVO.getTime() == 1) {
							holder.class_notification_time_LL.setVisibility(View.VISIBLE);
							holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
							holder.class_notification_time_textview.setText("本周");
						}
					} else {
						// 以前
						holder.time.setText(DateUtil
								.timestampt2Date(Long.parseLong(String.valueOf(noticeVO.getAtt_TimeLog())))
								.toString());
						if (postion == 0 || noticeVO.getTime() == 1) {
							holder.class_notification_time_LL.setVisibility(View.VISIBLE);
							holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
							holder.class_notification_time_textview.setText("以前");
						}
					}
				}
			}
		} catch (Exception e) {
			// A parse failure inside the try leaves the time text and the header as the recycled
			// row had them; at position 0 the header is then visible with its old label.
			e.printStackTrace();
		}
		// Runs outside the try, so a timestamp that Long.parseLong rejects throws out of getView
		// here even though the same failure was caught above.
		holder.content.setText(DateUtil
				.timestampt2Date(Long.parseLong(String.valueOf(noticeVO.getAtt_TimeLog()))).toString());
		return converView;
	}

	/**
	 * Holds the child views found once per inflated row so getView can refill them without
	 * repeating findViewById.
	 */
	public final class ViewHolder {
		public TextView repair_status;
		public TextView name;
		public TextView time;
		public ImageView photo;
		public TextView content;
		public TextView msgUnReadNum;
		public ImageView pending;
		public Button moreBtn;
		public Button delBtn;

		public View line_vertical;
		public LinearLayout class_notification_time_LL;
		public TextView class_notification_time_textview;
		public ImageView class_notification_time_img;

		public RelativeLayout front;
	}

}
