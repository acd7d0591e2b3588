/*
 * Binds each NoticeVO to a row of school_notification_list_item, filling in the avatar, name,
 * content, publish line, sign badge and a time label. The time label comes from comparing the
 * notice's converted timestamp with today's date. A group header strip is shown on the first row
 * and on any row whose getTime() is 1, with its text chosen by the same date test. One DbUtils
 * handle, opened at construction, is shared by every avatar lookup, and setNoticeList swaps the
 * data and triggers a redraw.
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
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.view.MyTextView;
import com.lidroid.xutils.DbUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Lists NoticeVO rows with school_notification_list_item. Mode IsMine is fixed at construction, so a
 * recycled row never switches between the 101 layout and the default one. For that reason the
 * default branch need not restore what mode 101 hides.
 */
public class SchoolBullentinAdapter extends BaseAdapter {
	/**
	 * Backing rows, held by reference rather than copied; getCount treats null as empty, while
	 * getView indexes it directly.
	 */
	private List<NoticeVO> noticeList;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Avatar database from CommonUtils.getAvtarDb, handed to every changeAvatarByByUserId call in
	 * getView.
	 */
	private DbUtils db;
	/**
	 * A value of 101 selects the publish-time and food-icon layout; any other value, including the
	 * default 0, takes the main-type layout.
	 */
	private int IsMine = 0;
	public SchoolBullentinAdapter(List<NoticeVO> noticeList, Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
		db = CommonUtils.getAvtarDb(context);
	}
	public SchoolBullentinAdapter(List<NoticeVO> noticeList, Context context,int IsMine) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
		this.IsMine = IsMine;
		db = CommonUtils.getAvtarDb(context);
		
	}

	public List<NoticeVO> getNoticeList() {
		return noticeList;
	}

	/**
	 * Replaces the reference and notifies, so the list view asks getCount and getView again for
	 * the new data.
	 */
	public void setNoticeList(List<NoticeVO> noticeList) {
		this.noticeList = noticeList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return noticeList==null? 0 :noticeList.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		// The id is just the position, so ids shift whenever rows are inserted or removed.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int postion, View converView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh inflate does the findViewById work; the holder is stored as the tag so
		// recycled views skip these lookups.
		if (converView == null) {
			holder = new ViewHolder();
			converView = mInflater.inflate(R.layout.school_notification_list_item, parent, false);
			holder.have_read = (TextView) converView.findViewById(R.id.have_read);
			holder.have_not_read = (TextView) converView.findViewById(R.id.have_not_read);
			holder.line_view = converView.findViewById(R.id.line_view);
			holder.name = (MyTextView) converView.findViewById(R.id.recent_item_name);
			holder.time = (MyTextView) converView.findViewById(R.id.recent_item_time);
			holder.photo = (ImageView) converView.findViewById(R.id.recent_item_icon);
			holder.content = (MyTextView) converView.findViewById(R.id.recent_item_content);
			holder.msgUnReadNum = (TextView) converView.findViewById(R.id.recent_item_msgUnReadNum);
			holder.pending = (ImageView) converView.findViewById(R.id.recent_item_pending);
			holder.front = (RelativeLayout) converView.findViewById(R.id.front);
			holder.line_vertical = converView.findViewById(R.id.line_vertical);
			holder.class_notification_time_LL = (LinearLayout) converView.findViewById(R.id.class_notification_time_LL);
			holder.class_notification_time_textview = (TextView) converView.findViewById(R.id.class_notification_time_textview);
			holder.class_notification_time_img = (ImageView) converView.findViewById(R.id.class_notification_time_img);
			holder.have_to_read = (MyTextView) converView.findViewById(R.id.have_to_read);
			holder.pub_time = (MyTextView) converView.findViewById(R.id.pub_time);
			holder.cook_book_week = (ImageView) converView.findViewById(R.id.cook_book_week);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		NoticeVO noticeVO = noticeList.get(postion);
		CommonUtils.changeAvatarByByUserId(db, noticeVO.getURL(), noticeVO.getAddUser() + "", holder.photo);
		// Reset on every bind because a recycled view keeps whatever visibility its last row left
		// behind.
		holder.have_read.setVisibility(View.GONE);
		holder.have_not_read.setVisibility(View.GONE);
		holder.line_view.setVisibility(View.GONE);
		holder.name.setTextAndSize(noticeVO.getTrueName());
		// Hidden by default; the first row and, below, rows with getTime() == 1 turn it back on.
		holder.class_notification_time_LL.setVisibility(View.GONE);
		if(postion == 0){
			holder.class_notification_time_LL.setVisibility(View.VISIBLE);
		}
		if(IsMine == 101){
			holder.time.setVisibility(View.GONE);
			holder.have_to_read.setVisibility(View.GONE);
			holder.pub_time.setVisibility(View.VISIBLE);
			holder.pub_time.setText("发布时间："+noticeVO.getAddDate());
			holder.cook_book_week.setVisibility(View.VISIBLE);
			// The old icon is set first, and the branch below repeats it or swaps in the new icon
			// for position 0, so only the top row shows the new one.
			holder.cook_book_week.setBackgroundResource(R.drawable.icon_foodold);
			if (postion ==0) {
				holder.cook_book_week.setBackgroundResource(R.drawable.icon_foodnew);
			}else{
				holder.cook_book_week.setBackgroundResource(R.drawable.icon_foodold);
			}
		}else{
			// Shows the main type in brackets in grey, for example a main type of X renders as
			// 【X】.
			holder.pub_time.setVisibility(View.VISIBLE);
			holder.pub_time.setText("【"+noticeVO.getMainTypeCN()+"】");
			holder.pub_time.setTextColor(context.getResources().getColor(R.color.grey));
		}
		// Default header icon; only the today branch replaces it, so the week and earlier headers
		// reuse this drawable.
		holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
		// Today as a yyyy-MM-dd string, which is 10 characters long, matching the subSequence(0,
		// 10) prefix taken from the converted timestamp.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf1.format(new Date());
		// A non-numeric getCreateTimelog makes parseLong throw, the catch only logs it, and the
		// time text keeps the value from the view's previous row.
		try {
			if (today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString().subSequence(0, 10))) {
				// substring(11) drops the 10-character date and the one separator after it, so
				// only the time-of-day part follows the today label.
				holder.time.setTextAndSize("今天 "+ DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11));
				if (noticeVO.getTime() == 1) {
					holder.class_notification_time_LL.setVisibility(View.VISIBLE);
					holder.class_notification_time_img.setBackgroundResource(R.drawable.time_today);
					holder.class_notification_time_textview.setText("今天");
				}
			} else {
				Calendar cal = Calendar.getInstance();
				// Parsing the date-only string gives the start of today, which is what
				// getWeekOfDay compares the timestamp against.
				Date now = sdf1.parse(today);
				String week = DateUtil.getWeekOfDay(now, Long.parseLong(noticeVO.getCreateTimelog()));
				if ("昨天".equals(week)) {
					holder.time.setTextAndSize("昨天 "+ DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11));
					if (noticeVO.getTime() == 1) {
						holder.class_notification_time_LL.setVisibility(View.VISIBLE);
						holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
						holder.class_notification_time_textview.setText("昨天");
					}
				} else if (DateUtil.isSameDate(today, DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())))) {
					holder.time.setTextAndSize(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString());
					if (noticeVO.getTime() == 1) {
						holder.class_notification_time_LL.setVisibility(View.VISIBLE);
						holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
						holder.class_notification_time_textview.setText("本周");
					}
				} else {
					holder.time.setTextAndSize(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString());
					if (noticeVO.getTime() == 1) {
						holder.class_notification_time_LL.setVisibility(View.VISIBLE);
						holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
						holder.class_notification_time_textview.setText("以前");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// setSpanText on the custom MyTextView renders the notice body.
		holder.content.setSpanText(noticeVO.getSContent());
		// "-1" hides the badge and "0" shows it; any other value leaves the badge as the recycled
		// view last had it.
		if("-1".equals(noticeVO.getIsSign())){
			holder.msgUnReadNum.setVisibility(View.GONE);
		}else if("0".equals(noticeVO.getIsSign())){
			holder.msgUnReadNum.setVisibility(View.VISIBLE);
		}
		return converView;
	}
	/**
	 * Caches the row's child views so getView can rebind a recycled row without searching the
	 * layout again.
	 */
	public final class ViewHolder {
		public RelativeLayout front;
		public MyTextView name;
		public MyTextView content;
		public MyTextView time;
		public ImageView photo;
		public ImageView pending;
		public TextView msgUnReadNum;
		public Button moreBtn;
		public Button delBtn;
		public View line_vertical;
		public LinearLayout class_notification_time_LL;
		public TextView class_notification_time_textview;
		public ImageView class_notification_time_img;
		private TextView have_read;
		private TextView have_not_read;
		public View line_view;
		private MyTextView have_to_read;
		private MyTextView pub_time;
		private ImageView cook_book_week;
	}
}
