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
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.view.MyTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows class notices in a list, each labelled as today, yesterday, this week or earlier. A
 * divider header is shown on notices flagged as the first of their group.
 */
public class ClassNotificationAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<NoticeVO> noticeList;
    private boolean istoday = true;
    private boolean isyesToday = true;
    private boolean isWeek = true;
    private boolean isAgo = true;

    public ClassNotificationAdapter(List<NoticeVO> noticeList, Context context) {
        super();
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.noticeList = noticeList;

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

    public View getView(int postion, View converView, ViewGroup parent) {
        ViewHolder holder = null;
        if (converView == null) {
            holder = new ViewHolder();
            converView = mInflater.inflate(R.layout.class_notification_list_item, parent, false);
            holder.have_read = (TextView) converView.findViewById(R.id.have_read);
            holder.have_not_read = (TextView) converView.findViewById(R.id.have_not_read);
            holder.name = (TextView) converView.findViewById(R.id.recent_item_name);
            holder.line_view = converView.findViewById(R.id.line_view);
            holder.time = (TextView) converView.findViewById(R.id.recent_item_time);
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

        // Every visibility and icon below is set on each bind, because the row view may be
        // recycled from another notice.
        final NoticeVO noticeVO = noticeList.get(postion);

        holder.have_read.setText("  已读"+" ["+noticeVO.getRead()+"]");   // 设置已读
        holder.have_not_read.setText("  未读"+" ["+noticeVO.getUnRead()+"]");// 设置未读

        // In this list the read and unread counts and their line always stay hidden. Only the text
        // is filled in.
        holder.have_not_read.setVisibility(View.GONE); //先隐藏

        holder.have_read.setVisibility(View.GONE); //先隐藏
        holder.line_view.setVisibility(View.GONE); //先隐藏

        holder.name.setText(noticeVO.getTrueName());
        // The divider is hidden and given the past icon first. Only a notice whose getTime() is 1
        // turns it back on with the right label.
        holder.class_notification_time_LL.setVisibility(View.GONE);
        holder.class_notification_time_img.setBackgroundResource(R.drawable.icon_timershaft_past);

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        // today is built as yyyy-MM-dd. It is compared with the first 10 characters of the
        // converted timestamp, so that string must begin with the same pattern.
        String today = sdf1.format(new Date());
        // A non-numeric create time or a parse failure is logged here. The content and unread mark
        // are still bound after it.
        try {


            if (today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString().subSequence(0, 10))) {
                // substring(11) drops the 10-character date and the space after it, leaving only
                // the time part. For "yyyy-MM-dd HH:mm" this keeps "HH:mm".
                holder.time.setText("今天 " + DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11));
                if (noticeVO.getTime() == 1) {//为1显示时间分割线
                    holder.class_notification_time_LL.setVisibility(View.VISIBLE);
                    holder.class_notification_time_img.setBackgroundResource(R.drawable.icon_timershaft_today);
                    holder.class_notification_time_textview.setText("今天");
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                Date datetoday = sdf1.parse(today);
                // The yesterday check uses midnight of today, parsed back from the formatted
                // string, as its reference point.
                String time = DateUtil.getWeekOfDay(datetoday, Long.parseLong(noticeVO.getCreateTimelog()));

                if ("昨天".equals(time)) {
                    holder.time.setText("昨天 " + DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).substring(11));
                    if (noticeVO.getTime() == 1) {//为1显示时间分割线
                        holder.class_notification_time_LL.setVisibility(View.VISIBLE);
                        holder.class_notification_time_img.setBackgroundResource(R.drawable.icon_timershaft_past);
                        holder.class_notification_time_textview.setText("昨天");
                    }

                } else if (DateUtil.isSameDate(today, DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())))) {//判断是否是同一周
                    holder.time.setText(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString());
                    if (noticeVO.getTime() == 1) {//为1显示时间分割线
                        holder.class_notification_time_LL.setVisibility(View.VISIBLE);
                        holder.class_notification_time_img.setBackgroundResource(R.drawable.icon_timershaft_past);
                        holder.class_notification_time_textview.setText("本周");
                    }

                } else {
                    // Older notices also show the full date and time, under the "earlier" divider.
                    holder.time.setText(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString());

                    if (noticeVO.getTime() == 1) {//为1显示时间分割线
                        holder.class_notification_time_LL.setVisibility(View.VISIBLE);
                        holder.class_notification_time_img.setBackgroundResource(R.drawable.icon_timershaft_past);
                        holder.class_notification_time_textview.setText("以前");
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.content.setSpanText(noticeVO.getSContent());

        //未读标志
        if ("-1".equals(noticeVO.getIsSign())) {
            holder.msgUnReadNum.setVisibility(View.GONE);

        } else if ("0".equals(noticeVO.getIsSign())) {
            holder.msgUnReadNum.setVisibility(View.VISIBLE);
        }

        return converView;
    }

    public final class ViewHolder {
    	private TextView have_read;   // 已读
        private TextView have_not_read;   // 未读
        public TextView name;
        public View line_view;//线
        public TextView time;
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
