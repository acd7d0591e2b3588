package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.view.MyTextView;
import com.lidroid.xutils.DbUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 消息对象
 */
public class RecentChatAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Avatar cache database, used to resolve each notice's avatar URL.
	 */
	private DbUtils db;
	private List<NoticeVO> noticeList;

	public List<NoticeVO> getNoticeList() {
		return noticeList;
	}

	/**
	 * Copies the given entries, so later changes to the caller's list do not reach the adapter. A
	 * null argument throws from addAll.
	 */
	public void setNoticeList(List<NoticeVO> noticeList) {
		this.noticeList = new ArrayList<NoticeVO>();
		this.noticeList.clear();
		this.noticeList.addAll(noticeList);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int postion, View converView, ViewGroup parent) {
		final ViewHolder holder;
		// the holder is tagged under a resource-based key offset by the position
		if (converView == null || converView.getTag(2130838327 + postion) == null) {
			// A new holder is built whenever this position's key has no holder, even on a recycled
			// view.
			holder = new ViewHolder();
			converView = mInflater.inflate(R.layout.recent_list_item, parent, false);
			holder.name = (MyTextView) converView.findViewById(R.id.recent_item_name);
			holder.time = (MyTextView) converView.findViewById(R.id.recent_item_time);
			holder.photo = (ImageView) converView.findViewById(R.id.recent_item_icon);
			holder.content = (MyTextView) converView.findViewById(R.id.recent_item_content);
			holder.type = (MyTextView) converView.findViewById(R.id.recent_item_oa_type);
			holder.msgUnReadNum = (TextView) converView.findViewById(R.id.recent_item_msgUnReadNum);
			holder.pending = (ImageView) converView.findViewById(R.id.recent_item_pending);
			holder.front = (RelativeLayout) converView.findViewById(R.id.front);
			holder.recent_item_next = (ImageView) converView.findViewById(R.id.recent_item_next);
			converView.setTag(2130838327 + postion, holder);
		} else {
			holder = (ViewHolder) converView.getTag(2130838327 + postion);
		}
		final NoticeVO noticeVO = noticeList.get(postion);
		holder.name.setTextAndSize(noticeVO.getGroupName());
		// From types "1" and "2" hide the arrow.
		if ("1".equals(noticeVO.getFromType()) || "2".equals(noticeVO.getFromType())) {
			holder.recent_item_next.setVisibility(View.GONE);
		} else {
			holder.recent_item_next.setVisibility(View.VISIBLE);
		}
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf1.format(new Date());
		// createTimelog must parse as a long. The formatted value must hold the date in its first
		// ten characters, matching yyyy-MM-dd, and the time from index 11 on.
		String temp_time = DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog()));
		try {
			String text_time_str = "";
			if (today.equals(temp_time.toString().subSequence(0, 10))) {
				text_time_str = "今天 " + temp_time.substring(11);
			} else if (temp_time.startsWith("1970")) {
				text_time_str = "";
			} else {
				Calendar c = Calendar.getInstance();
				Date now = sdf1.parse(today);
				// Labels are computed against today's midnight. 昨天 and 前天 keep only the time;
				// older dates show the full string.
				String week = DateUtil.getWeekOfDay(now, Long.parseLong(noticeVO.getCreateTimelog()));
				if("昨天".equals(week)){
					text_time_str = "昨天" + " " + temp_time.substring(11);
				}else if("前天".equals(week)){
					text_time_str = "前天" + " " + temp_time.substring(11);
				}else{
					text_time_str = temp_time;
				}
			}
			// A midnight time is dropped up to the first space, e.g. "昨天 00:00" becomes "昨天 ".
			if(text_time_str.endsWith("00:00")){
				text_time_str = text_time_str.substring(0, text_time_str.indexOf(" ") + 1);
			}
			holder.time.setText(text_time_str);
			// From type "10000" never shows a time.
			if ("10000".equals(noticeVO.getFromType())) {
				holder.time.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
			holder.time.setText("");
		}
		// Only from type "0" with a non-empty name shows a bracketed label. Other types hide it.
		if ("0".equals(noticeVO.getFromType())) {
			if (!"".equals(noticeVO.getName())) {
				holder.type.setText("[" + noticeVO.getName() + "]");
			}
		} else {
			holder.type.setVisibility(View.GONE);
		}
		holder.content.setSpanText(noticeVO.getSContent());
		CommonUtils.changeAvatarByByUserUrl(db, noticeVO.getURL(), holder.photo);
		// The unread badge is hidden by default and is shown only when isSign is "0".
		holder.msgUnReadNum.setVisibility(View.GONE);
		if ("-1".equals(noticeVO.getIsSign())) {
			holder.msgUnReadNum.setVisibility(View.GONE);
		} else {
			if ("0".equals(noticeVO.getIsSign())) {
				holder.msgUnReadNum.setVisibility(View.VISIBLE);
			}
		}
		// 是否置顶
		if ("1".equals(noticeVO.getIsTop())) {
			holder.front.setBackgroundResource(R.drawable.list_item_top);
		} else {
			holder.front.setBackgroundResource(R.drawable.list_item_selector);
		}
		return converView;
	}

	public final class ViewHolder {
		public MyTextView name;
		public MyTextView time;
		public MyTextView type;
		public ImageView photo;
		public MyTextView content;
		public TextView msgUnReadNum;// 未读消息数
		public Button moreBtn;
		public Button delBtn;
		public ImageView recent_item_next;
		public ImageView pending;
		public RelativeLayout front;
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
		return noticeList == null ? 0 : noticeList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	public RecentChatAdapter(List<NoticeVO> noticeList, Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		// Keeps the caller's list reference, unlike setNoticeList, which copies.
		this.noticeList = noticeList;
		db = CommonUtils.getAvtarDb(context);
	}
}
