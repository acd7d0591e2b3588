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
import com.Tortavex.iKuihua.entry.RepairVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.lidroid.xutils.DbUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Lists RepairVo rows using class_repair_list_item. getItem always returns null, so callers read
 * rows through getNoticeList().
 */
public class RepairAdapter extends BaseAdapter {
	public List<RepairVo> getNoticeList() {
		return noticeList;
	}

	/**
	 * Only replaces the list. The caller must call notifyDataSetChanged() for the list view to
	 * redraw.
	 */
	public void setNoticeList(List<RepairVo> noticeList) {
		this.noticeList = noticeList;
	}

	private List<RepairVo> noticeList;
	private LayoutInflater mInflater;
	private Context context;
	private DbUtils db;

	public RepairAdapter(List<RepairVo> noticeList, Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
		db = CommonUtils.getAvtarDb(context);
	}

	@Override
	public int getCount() {
		// A null list shows zero rows, which keeps getView from indexing it.
		return noticeList == null ? 0 : noticeList.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		// Ids are positions, so they shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int postion, View converView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled, so each view that a branch below may change is reset on every bind
		// before that branch runs.
		if (converView == null) {
			holder = new ViewHolder();
			converView = mInflater.inflate(R.layout.class_repair_list_item,
					parent, false);
			holder.repair_status = (TextView) converView
					.findViewById(R.id.repair_status);

			holder.name = (TextView) converView.findViewById(R.id.recent_item_name);
			holder.time = (TextView) converView.findViewById(R.id.recent_item_time);
			holder.photo = (ImageView) converView.findViewById(R.id.recent_item_icon);
			holder.content = (TextView) converView.findViewById(R.id.recent_item_content);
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
		RepairVo noticeVO = noticeList.get(postion);
		holder.repair_status.setText(noticeVO.getZhuangTai());
		// 8 is View.GONE. The badge stays hidden unless getIsSign() is 0.
		holder.msgUnReadNum.setVisibility(8);
		holder.name.setText(noticeVO.getTrueName());
		// The date header is hidden, then shown for the first row and for rows whose getTime() is
		// 1.
		holder.class_notification_time_LL.setVisibility(View.GONE);
		if (postion == 0) {
			holder.class_notification_time_LL.setVisibility(View.VISIBLE);
		}
		CommonUtils.changeAvatarByByUserId(db, noticeVO.getURL(), noticeVO.getAddUser() + "", holder.photo);
		// Reset here because only the getTime() == 1 branches change the header image.
		holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
		// today is ten characters long and is compared with the first ten characters of the
		// formatted timestamp. substring(11) keeps what follows those ten and one more.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf1.format(new Date());
		// Any exception, such as a non-numeric getCreateTimelog(), is caught below and leaves the
		// time text as the recycled row last had it.
		try {
			if (today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog()+"")).toString().subSequence(0, 10))) {
				holder.time.setText("今天 "+ DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog()+"")).substring(11));
				if (noticeVO.getTime() == 1) {
					holder.class_notification_time_LL.setVisibility(View.VISIBLE);
					holder.class_notification_time_img.setBackgroundResource(R.drawable.time_today);
					holder.class_notification_time_textview.setText("今天");
				}
			} else {
				Calendar cal = Calendar.getInstance();
				// Parsing the date-only string back gives midnight today, the reference passed to
				// getWeekOfDay.
				Date now = sdf1.parse(today);
				String week = DateUtil.getWeekOfDay(now, Long.parseLong(noticeVO.getCreateTimelog()+""));
				if ("昨天".equals(week)) {
					holder.time.setText("昨天 "+ DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog()+"")).substring(11));
					if (noticeVO.getTime() == 1) {
						holder.class_notification_time_LL.setVisibility(View.VISIBLE);
						holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
						holder.class_notification_time_textview.setText("昨天");
					}
				} else if (DateUtil.isSameDate(today, DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog()+"")))) {
					holder.time.setText(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog()+"")).toString());
					if (noticeVO.getTime() == 1) {
						holder.class_notification_time_LL.setVisibility(View.VISIBLE);
						holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
						holder.class_notification_time_textview.setText("本周");
					}
				} else {
					holder.time.setText(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog()+"")).toString());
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
		holder.content.setText(noticeVO.getTitle());
		if(noticeVO.getIsSign() == -1){
			holder.msgUnReadNum.setVisibility(View.GONE);
		}else if(noticeVO.getIsSign() == 0){
			holder.msgUnReadNum.setVisibility(View.VISIBLE);
		}
		return converView;
	}

	public final class ViewHolder {
		public RelativeLayout front;
		public TextView name;
		public TextView content;
		public TextView repair_status;
		public TextView time;
		public ImageView photo;
		public ImageView pending;
		public TextView msgUnReadNum;
		public Button moreBtn;
		public Button delBtn;
		public View line_vertical;
		public LinearLayout class_notification_time_LL;
		public TextView class_notification_time_textview;
		public ImageView class_notification_time_img;
	}

	private boolean istoday = true;
	private boolean isyesToday = true;
	private boolean isWeek = true;
	private boolean isAgo = true;
}
