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
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.view.MyTextView;
import com.lidroid.xutils.DbUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows notices sent to a person, with the sender's avatar and a relative time label. Read and
 * unread counts are shown only to user type 1.
 */
public class ClassNotificationToPersonAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<NoticeVO> noticeList;
    private boolean istoday = true;
    private boolean isyesToday = true;
    private boolean isWeek = true;
    private boolean isAgo = true;

	/**
	 * The avatar database is fetched once and shared by every row's avatar lookup.
	 */
	private DbUtils db;// 构造时获取一次，各项共用

	public ClassNotificationToPersonAdapter(List<NoticeVO> noticeList,Context context) {
		super();		
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
		db = CommonUtils.getAvtarDb(context);
	}

    public List<NoticeVO> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<NoticeVO> noticeList) {
        this.noticeList = noticeList;
    }

    public int getCount() {
        return noticeList == null ? 0 : noticeList.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

	@SuppressWarnings("null")
	public View getView(int postion, View converView, ViewGroup parent) {
		ViewHolder holder = null;
		if (converView == null) {
			holder = new ViewHolder();
			converView = mInflater.inflate(R.layout.class_notification_list_item, parent, false);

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
		
		final NoticeVO noticeVO = noticeList.get(postion);

		// User type 1 sees the read and unread counts. Type 2 does not. Any other type keeps
		// whatever visibility the recycled row already had.
		if ("1".equals(MyApplication.USER_INFO.getUserType()))
		{
			holder.have_read.setVisibility(View.VISIBLE);
			holder.have_not_read.setVisibility(View.VISIBLE);
			holder.line_view.setVisibility(View.VISIBLE);
		}

		if ("2".equals(MyApplication.USER_INFO.getUserType()))
		{
			holder.have_read.setVisibility(View.GONE);
			holder.have_not_read.setVisibility(View.GONE);
			holder.line_view.setVisibility(View.GONE);
		}

		holder.have_read.setText("  已读"+" ["+noticeVO.getRead()+"]");   // 设置已读
		holder.have_not_read.setText("  未读"+" ["+noticeVO.getUnRead()+"]");// 设置未读

		holder.name.setTextAndSize(noticeVO.getTrueName());

		// The divider starts hidden on every bind. The first row always shows it, even when
		// getTime() is not 1, using the icon and text set below.
		holder.class_notification_time_LL.setVisibility(View.GONE);

		if(postion==0)
		{
			holder.class_notification_time_LL.setVisibility(View.VISIBLE);

		}

		holder.class_notification_time_img.setBackgroundResource(R.drawable.icon_timershaft_past);


		// today is built as yyyy-MM-dd. It is compared with the first 10 characters of the
		// converted timestamp, so that string must begin with the same pattern.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf1.format(new Date());
		// A non-numeric create time or a parse failure is only logged. The content, avatar and
		// unread mark are still bound after this block.
		try {

			if(today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString().subSequence(0,10)))
			 {

				 // substring(11) removes the date and the space after it, so only the time is
				 // shown after the "today" label.
				 holder.time.setTextAndSize("今天 "+ DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11) );

				 if(noticeVO.getTime()==1 )
				 {

					 holder.class_notification_time_LL.setVisibility(View.VISIBLE);
					 holder.class_notification_time_img.setBackgroundResource(R.drawable.icon_timershaft_today);
					 holder.class_notification_time_textview.setText("今天");
				 }



			 }
			 else
			 {
				 Calendar calendar = Calendar.getInstance();
				 // Midnight of today, parsed back from the formatted string, is the reference day
				 // for the yesterday check.
				 Date datetoday = sdf1.parse(today);
				 String time = DateUtil.getWeekOfDay(datetoday, Long.parseLong(noticeVO.getCreateTimelog()));

				if("昨天".equals(time))
				{
					 holder.time.setTextAndSize("昨天 "+ DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11));
					if(noticeVO.getTime()==1 )
					{

						holder.class_notification_time_LL.setVisibility(View.VISIBLE);
						holder.class_notification_time_img.setBackgroundResource(R.drawable.icon_timershaft_past);
						holder.class_notification_time_textview.setText("昨天");
					}
				}

				else if(DateUtil.isSameDate(today,DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog()))))
				{//判断是否是同一周
					holder.time.setTextAndSize(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString());
					if(noticeVO.getTime()==1  )
					{

						holder.class_notification_time_LL.setVisibility(View.VISIBLE);
						holder.class_notification_time_img.setBackgroundResource(R.drawable.icon_timershaft_past);
						holder.class_notification_time_textview.setText("本周");
					}

				}
				else
				{
					// Older notices show the full date and time, with the "earlier" divider when
					// getTime() is 1.
					holder.time.setTextAndSize(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString());


					if(noticeVO.getTime()==1 )
					{

						holder.class_notification_time_LL.setVisibility(View.VISIBLE);
						holder.class_notification_time_img.setBackgroundResource(R.drawable.icon_timershaft_past);
						holder.class_notification_time_textview.setText("以前");
					}

				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		  holder.content.setSpanText(noticeVO.getSContent());

		// The avatar is looked up by the sender id in the shared database, using the notice URL
		// along with it.
		CommonUtils.changeAvatarByByUserId(db, noticeVO.getURL(), noticeVO.getAddUser(), holder.photo);

		//未读标志
		if(StringUtil.notEmpty(noticeVO.getReadStatus())){
			if ("1".equals(noticeVO.getReadStatus())) {
				holder.msgUnReadNum.setVisibility(View.GONE);

			} else if ("0".equals(noticeVO.getReadStatus())) {
				holder.msgUnReadNum.setVisibility(View.VISIBLE);
			}
		}

		return converView;
	}

	public final class ViewHolder {
		private TextView have_read;   // 已读
		private TextView have_not_read;   // 未读
		public MyTextView name;
		public View line_view ;//线
		public MyTextView time;
		public ImageView photo;
		public MyTextView content;
		public TextView msgUnReadNum;
		public ImageView pending;
		public RelativeLayout front;
		public View line_vertical;//竖线
		public LinearLayout class_notification_time_LL;//时间分割线
		public TextView class_notification_time_textview;//时间分割线文字
		public ImageView class_notification_time_img;//时间分割线图标
		public Button moreBtn;
        public Button delBtn;
	}
}
