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
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.MyTextView;
import com.lidroid.xutils.DbUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Lists NoticeVO rows with school_notification_list_item and adds read and unread counts depending
 * on the user type. getItem always returns null.
 */
public class SchoolNoticeAdapter extends BaseAdapter {
	private List<NoticeVO> noticeList;
	private LayoutInflater mInflater;
	private Context context;
	private DbUtils db;
	public SchoolNoticeAdapter(List<NoticeVO> noticeList, Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
		db = CommonUtils.getAvtarDb(context);
	}
	public List<NoticeVO> getNoticeList() {
		return noticeList;
	}
	/**
	 * Swaps the list and redraws at once. A null list shows as empty.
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
		return position;
	}
	@Override
	public View getView(int postion, View converView, ViewGroup parent) {
		ViewHolder holder;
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
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		// Positions index the list directly. getCount keeps them in range.
		NoticeVO noticeVO = noticeList.get(postion);
		CommonUtils.changeAvatarByByUserId(db, noticeVO.getURL(), noticeVO.getAddUser() + "", holder.photo);
		// MyApplication.USER_INFO must be set before the list binds, since this runs outside the
		// try block. User type "1" shows the counters and divider, and "2" hides them. Any other
		// type leaves them as the recycled row or the layout had them.
		if("1".equals(MyApplication.USER_INFO.getUserType())){
			holder.have_read.setVisibility(View.VISIBLE);
			holder.have_not_read.setVisibility(View.VISIBLE);
			holder.line_view.setVisibility(View.VISIBLE);
		}
		if("2".equals(MyApplication.USER_INFO.getUserType())){
			holder.have_read.setVisibility(View.GONE);
			holder.have_not_read.setVisibility(View.GONE);
			holder.line_view.setVisibility(View.GONE);
		}
		// The counts are filled in even when hidden. For example, getRead() returning 3 gives "
		// 已读 [3]".
		holder.have_read.setText("  已读 ["+noticeVO.getRead()+"]");
		holder.have_not_read.setText("  未读 ["+noticeVO.getUnRead()+"]");
		holder.name.setTextAndSize(noticeVO.getTrueName());
		// The first row always shows the date header. Later rows show it only when getTime() is 1.
		holder.class_notification_time_LL.setVisibility(View.GONE);
		if(postion == 0){
			holder.class_notification_time_LL.setVisibility(View.VISIBLE);
		}
		// Reset because only the getTime() == 1 branches change the header image.
		holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf1.format(new Date());
		try {
			// Compares ten characters against "yyyy-MM-dd". substring(11) keeps what follows the
			// date and one more character. A parse exception is caught below and leaves the time
			// text unchanged.
			if (today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString().subSequence(0, 10))) {
				holder.time.setTextAndSize("今天 "+ DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11));
				if (noticeVO.getTime() == 1) {
					holder.class_notification_time_LL.setVisibility(View.VISIBLE);
					holder.class_notification_time_img.setBackgroundResource(R.drawable.time_today);
					holder.class_notification_time_textview.setText("今天");
				}
			} else {
				Calendar cal = Calendar.getInstance();
				// Midnight today, passed as the reference to getWeekOfDay.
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
		holder.content.setSpanText(noticeVO.getSContent());
		// Only "1" hides the unread badge and only "0" shows it. Other values, null included, keep
		// the recycled row's state.
		if("1".equals(noticeVO.getReadStatus())){
			holder.msgUnReadNum.setVisibility(View.GONE);
		}else if("0".equals(noticeVO.getReadStatus())){
			holder.msgUnReadNum.setVisibility(View.VISIBLE);
		}
		return converView;
	}
	/**
	 * Caches the row's views. It is stored in the view's tag when the row is first inflated.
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
	}
}
