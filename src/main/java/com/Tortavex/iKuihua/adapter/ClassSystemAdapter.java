/*
 * Fills a list of notices. Each row shows the sender's name, a relative or absolute time,
 * span-formatted content, a photo loaded through the shared AQuery instance, and an unread marker.
 * Rows use a holder stored in the view's tag, created once per inflated view and reused
 * afterwards. The time text comes from comparing the notice's createTimelog timestamp, converted
 * through DateUtil, with the current date.
 */
package com.Tortavex.iKuihua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.MainActivity;
import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.MyTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ClassSystemAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<NoticeVO> noticeList;

	public List<NoticeVO> getNoticeList() {
		return noticeList;
	}

	public void setNoticeList(List<NoticeVO> noticeList) {
		this.noticeList = noticeList;
	}

	public ClassSystemAdapter(List<NoticeVO> noticeList, Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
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
		// The position serves as the ID while getItem returns nothing, so callers read notices
		// from the list directly.
		return position;
	}

	@Override
	public View getView(final int postion, View converView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (converView == null) {
			holder = new ViewHolder();
			converView = mInflater.inflate(R.layout.recent_list_item, parent, false);
			holder.name = (TextView) converView.findViewById(R.id.recent_item_name);
			holder.time = (TextView) converView.findViewById(R.id.recent_item_time);
			holder.photo = (ImageView) converView.findViewById(R.id.recent_item_icon);
			holder.content = (MyTextView) converView.findViewById(R.id.recent_item_content);
			holder.msgUnReadNum = (TextView) converView.findViewById(R.id.recent_item_msgUnReadNum);
			holder.pending = (ImageView) converView.findViewById(R.id.recent_item_pending);
			holder.front = (RelativeLayout) converView.findViewById(R.id.front);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		
		final NoticeVO noticeVO = noticeList.get(postion);
		holder.name.setText(noticeVO.getTrueName());
		
		// Today's date is formatted as yyyy-MM-dd and compared with the first ten characters of
		// the converted timestamp text. On a match, the row shows 今天 (today) followed by that text
		// from index 11 onward.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf1.format(new Date());
		
		try {
			if(today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString().subSequence(0, 10))){
				holder.time.setText("今天 " + DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11));
			}else{		
				Calendar c1 = Calendar.getInstance();
				// Parsing the formatted date back gives midnight of today, which is passed to
				// DateUtil.getWeekOfDay together with the timestamp. The results 昨天 and 前天
				// (yesterday and the day before) are shown with the time part. Any other result
				// shows the full converted text.
				Date now = sdf1.parse(today);
		        String week= DateUtil.getWeekOfDay(now, Long.parseLong(noticeVO.getCreateTimelog()));
		        if("昨天".equals(week)){
		        	holder.time.setText("昨天 " + DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11));
		        }else{
		        	if("前天".equals(week)){
		        		holder.time.setText("前天 " + DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11));
		        	}else{
		        		holder.time.setText(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString());
		        	}
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		holder.content.setSpanText(noticeVO.getSContent());
		MyApplication.AQUERY.id(holder.photo).image(noticeVO.getURL()+"?timelog="+MainActivity.getDataTime, Constant.MEMCACHE,Constant.FILECACHE, 150, Constant.defPicId);	

		// Only "-1" hides the unread marker and only "0" shows it. Any other value leaves its
		// visibility unchanged.
		if("-1".equals(noticeVO.getIsSign())){//已读
			holder.msgUnReadNum.setVisibility(View.GONE);
		}else{
			if("0".equals(noticeVO.getIsSign())){//未读 
				holder.msgUnReadNum.setVisibility(View.VISIBLE);
			}
		}
		
		return converView;
	}

	public final class ViewHolder {
		public Button delBtn;
		public TextView name;
		public TextView time;
		public MyTextView content;
		public ImageView photo;
		public TextView msgUnReadNum;
		public Button moreBtn;
		public ImageView pending;
		public RelativeLayout front;
		
	}

}
