/*
 * Binds a list of SchoolWorkVo items to school_work_list_item rows, one row per item, and reuses
 * rows through a ViewHolder kept as the row's tag. getView first puts every element that a type
 * branch may change back to a default, then picks a branch by getMainType (6, 100, 101, 13, 14 or
 * 15). Each of those six branches calls setTimeFormat. setTimeFormat turns the item's creation
 * timestamp into a today, yesterday or full-date label and, when getTime() is 1, shows a group
 * header for that period. Avatars are loaded through CommonUtils, using the local database opened
 * in the constructor.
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
import com.Tortavex.iKuihua.entry.SchoolWorkVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.view.MyTextView;
import com.lidroid.xutils.DbUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 消息事件
 */
public class SchoolWorkAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private DbUtils db;//本地数据库
    /**
     * The adapter reads this list directly in getCount, getItem and getView.
     */
    private List<SchoolWorkVo> schoolWorkVos;
    private boolean istoday=true;
    private boolean isyesToday=true;
    private boolean isWeek=true;
    private boolean isAgo=true;
    public List<SchoolWorkVo> getNoticeList() {
        return schoolWorkVos;
    }

    /**
     * Swaps the list without calling notifyDataSetChanged, so the caller has to notify before rows
     * show the new data.
     */
    public void setNoticeList(List<SchoolWorkVo> noticeList) {
        this.schoolWorkVos = noticeList;
    }

    public SchoolWorkAdapter(List<SchoolWorkVo> noticeList, Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.schoolWorkVos = noticeList;
        // Opened once here and passed to CommonUtils for the avatar of every row bound in getView.
        this.db  = CommonUtils.getAvtarDb(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives; getItem
        // and getView still index the list directly.
        return schoolWorkVos == null ? 0 : schoolWorkVos.size();
    }

    @Override
    public Object getItem(int position) {
        return schoolWorkVos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int postion, View converView, ViewGroup parent) {
        ViewHolder holder;
        // A null view means nothing can be recycled, so a row is inflated and its child views are
        // looked up once.
        if (converView == null) {
            holder = new ViewHolder();
            converView = mInflater.inflate(R.layout.school_work_list_item, parent, false);
            holder.name = (TextView) converView.findViewById(R.id.recent_item_name);
            holder.time = (TextView) converView.findViewById(R.id.recent_item_time);
            holder.title = (TextView) converView.findViewById(R.id.title);
            holder.repair_status = (TextView) converView.findViewById(R.id.repair_status);
            holder.photo = (ImageView) converView.findViewById(R.id.recent_item_icon);
            holder.content = (MyTextView) converView.findViewById(R.id.recent_item_content);
            holder.msgUnReadNum = (TextView) converView.findViewById(R.id.recent_item_msgUnReadNum);
            holder.pending =(ImageView)converView.findViewById(R.id.recent_item_pending);
            holder.front =(RelativeLayout)converView.findViewById(R.id.front);
            holder.line_vertical = converView.findViewById(R.id.line_vertical);
            holder.class_notification_time_LL =(LinearLayout)converView.findViewById(R.id.class_notification_time_LL);
            holder.class_notification_time_textview =(TextView)converView.findViewById(R.id.class_notification_time_textview);
            holder.class_notification_time_img =(ImageView)converView.findViewById(R.id.class_notification_time_img);
            holder.read_LL= (LinearLayout)converView.findViewById(R.id.read_LL);
            holder.apply_LL= (LinearLayout)converView.findViewById(R.id.apply_LL);
            holder.recent_leave_date = (TextView)converView.findViewById(R.id.recent_leave_date);
            holder.have_not_read = (TextView)converView.findViewById(R.id.have_not_read_tv);
            holder.have_read = (TextView)converView.findViewById(R.id.have_read_tv);
            // Storing the holder as the tag lets later calls with a recycled row skip every
            // findViewById lookup.
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }
         final SchoolWorkVo schoolWorkVo = schoolWorkVos.get(postion);
            holder.title.setText(schoolWorkVo.getMainName());
            // The counts are shown in brackets, so an unread count of 3 reads 未读[3].
            holder.have_not_read.setText("未读["+schoolWorkVo.getUnRead()+"]");
            holder.have_read.setText("已读["+schoolWorkVo.getRead()+"]");
        holder.name.setText(schoolWorkVo.getTrueName());
        // A recycled row may still show the header from the item it showed before, so the header
        // is hidden first. Position 0 always shows it; later rows show it only when setTimeFormat
        // finds getTime() equal to 1.
        holder.class_notification_time_LL.setVisibility(View.GONE); //默认不显示
        if (postion==0){
            holder.class_notification_time_LL.setVisibility(View.VISIBLE);
        }
        // The adding user's id is turned into a string by concatenating it with an empty string.
        CommonUtils.changeAvatarByByUserId(db, schoolWorkVo.getURL(), schoolWorkVo.getAddUser()+"", holder.photo);
        // A recycled row keeps whatever an earlier item set, so every element a branch may change
        // is reset here. An item whose main type matches no branch keeps exactly this default
        // look.
        holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
        holder.read_LL.setVisibility(View.GONE);
        holder.apply_LL.setVisibility(View.GONE);
        holder.recent_leave_date.setVisibility(View.GONE);
        holder.repair_status.setTextColor(Color.parseColor("#AEAEAE"));
        holder.repair_status.setText("");
        holder.time.setText("");
        holder.title.setBackgroundColor(Color.TRANSPARENT);
        // Type 6 keeps the time label that setTimeFormat writes into repair_status and shows the
        // read/unread panel instead of the apply panel.
        if (schoolWorkVo.getMainType()==6){//通知通告
            holder.title.setBackgroundColor(Color.parseColor("#679ffe"));
            setTimeFormat(holder,schoolWorkVo);
            holder.read_LL.setVisibility(View.VISIBLE);
        }else if (schoolWorkVo.getMainType()==100){//请假模块
            // setTimeFormat runs before the status name is set, so in this branch and the ones
            // below the status name replaces the time label it wrote into repair_status.
            setTimeFormat(holder,schoolWorkVo);
            holder.recent_leave_date.setVisibility(View.VISIBLE);
            holder.recent_leave_date.setText("["+schoolWorkVo.getApplyType()+"] "+schoolWorkVo.getDays());
            holder.repair_status.setText(schoolWorkVo.getStatusName());
            // Status 0 draws the status in orange; any other status draws it in grey.
            if(schoolWorkVo.getStatus()==0) {
                holder.repair_status.setTextColor(Color.parseColor("#ffb661"));
            }else {
                holder.repair_status.setTextColor(Color.parseColor("#AEAEAE"));
            }
            holder.title.setBackgroundColor(Color.parseColor("#66cc9a"));
            holder.apply_LL.setVisibility(View.VISIBLE);
        }else if (schoolWorkVo.getMainType()==101){ //报修模块
            setTimeFormat(holder,schoolWorkVo);
            holder.repair_status.setText(schoolWorkVo.getStatusName());
            if(schoolWorkVo.getStatus()==0) {
                holder.repair_status.setTextColor(Color.parseColor("#ffb661"));
            }else {
                holder.repair_status.setTextColor(Color.parseColor("#AEAEAE"));
            }
            holder.title.setBackgroundColor(Color.parseColor("#6dcdf7"));
            holder.apply_LL.setVisibility(View.VISIBLE);
        } else if(schoolWorkVo.getMainType()==13){//外出模块
            setTimeFormat(holder,schoolWorkVo);
            holder.repair_status.setText(schoolWorkVo.getStatusName());
            holder.recent_leave_date.setVisibility(View.VISIBLE);
            // Unlike the parses in setTimeFormat, this parse of getAddDate is outside any try
            // block, so a non-numeric value propagates out of getView.
            holder.recent_leave_date.setText("预定外出 "+DateUtil.timestampt2Date2(Long.parseLong(schoolWorkVo.getAddDate())).toString());
            holder.title.setBackgroundColor(Color.parseColor("#fd9e50"));
            // Only status 1 shows the apply panel and a return time from getApplyDate, which
            // replaces the time label set by setTimeFormat.
            if(schoolWorkVo.getStatus() == 1) {
                holder.apply_LL.setVisibility(View.VISIBLE);
                holder.time.setText("返校时间【" + DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getApplyDate())).toString()+"】");
            }else {
                holder.apply_LL.setVisibility(View.GONE);
            }
        } else if(schoolWorkVo.getMainType()==14){
            setTimeFormat(holder,schoolWorkVo);
            holder.repair_status.setText(schoolWorkVo.getStatusName());
            holder.title.setBackgroundColor(Color.parseColor("#6ace81"));
            holder.recent_leave_date.setVisibility(View.VISIBLE);
            // Days arrive as text. 12.0 shows as half a day and 24.0 as one day. Any other value
            // has .0 removed and is shown as hours, so 3.0 becomes 时长[3小时] and 2.5 stays 2.5.
            if("12.0".equals(schoolWorkVo.getDays())){
                holder.recent_leave_date.setText("时长[半天]");
            }else if("24.0".equals(schoolWorkVo.getDays())){
                holder.recent_leave_date.setText("时长[一天]");
            }else {
                holder.recent_leave_date.setText("时长["+schoolWorkVo.getDays().replace(".0","")+"小时]");
            }
            holder.apply_LL.setVisibility(View.VISIBLE);
            // Replaces the time label from setTimeFormat with the departure time parsed from
            // getAddDate.
            holder.time.setText("出发时间【" + DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getAddDate())).toString()+"】");
        } else if(schoolWorkVo.getMainType()==15){//批办公文
            setTimeFormat(holder,schoolWorkVo);
            // Type 15 replaces the main name set earlier with a fixed title.
            holder.title.setText("批办公文");
            holder.repair_status.setText(schoolWorkVo.getStatusName());
            holder.title.setBackgroundColor(Color.parseColor("#6dcdf7"));
            holder.apply_LL.setVisibility(View.VISIBLE);
        }
        holder.content.setSpanText(schoolWorkVo.getSContent());
        // This runs for every type, so the unread marker depends only on whether the status is 0.
        if (schoolWorkVo.getStatus() == 0) {
            holder.msgUnReadNum.setVisibility(View.VISIBLE);
        } else {
            holder.msgUnReadNum.setVisibility(View.GONE);
        }
        return converView;
    }
    /**
     * 设置时间样式
     */
    public void setTimeFormat(ViewHolder holder,SchoolWorkVo schoolWorkVo){
        // The creation day is compared with today by matching the first ten characters of
        // timestampt2Date's text against today's yyyy-MM-dd string. The text from index 11 onward
        // is shown as the time of day.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf1.format(new Date());
        // Any exception, such as a non-numeric getCreateTimelog, is caught and printed, and the
        // row keeps the defaults getView set before the call.
        try {
            if (today.equals(DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())).toString().subSequence(0, 10))) {
                holder.repair_status.setText("今天 " +DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())).substring(11));
                holder.time.setText("今天 " +DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())).substring(11));
                // getTime() equal to 1 marks an item that carries the group header, which is
                // labelled and drawn with the today image.
                if (schoolWorkVo.getTime()==1){
                    holder.class_notification_time_LL.setVisibility(View.VISIBLE);
                    holder.class_notification_time_img.setBackgroundResource(R.drawable.time_today);
                    holder.class_notification_time_textview.setText("今天");
                }
            } else {
                Calendar cal = Calendar.getInstance();
                // Formatting and then parsing today's date gives midnight of the current day, and
                // getWeekOfDay compares the timestamp against that. Only its 昨天 result is handled
                // separately.
                Date now = sdf1.parse(today);
                String week= DateUtil.getWeekOfDay(now,Long.parseLong(schoolWorkVo.getCreateTimelog()));
                if ("昨天".equals(week)) {
                    //昨天
                    holder.repair_status.setText("昨天 " +DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())).substring(11));
                    holder.time.setText("昨天 " +DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())).substring(11));
                    if (schoolWorkVo.getTime()==1){
                        holder.class_notification_time_LL.setVisibility(View.VISIBLE);
                        holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
                        holder.class_notification_time_textview.setText("昨天");
                    }

                } else {
                    // Both remaining branches show the full date and time. They differ only in the
                    // header label: 本周 when DateUtil.isSameDate accepts the pair, 以前 otherwise.
                    // Both use the yesterday image.
                    if (DateUtil.isSameDate(today, DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())))) {
                        holder.repair_status.setText(DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())).toString());
                        holder.time.setText(DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())).toString());
                        if (schoolWorkVo.getTime()==1){
                            holder.class_notification_time_LL.setVisibility(View.VISIBLE);
                            holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
                            holder.class_notification_time_textview.setText("本周");
                        }
                    } else {
                        holder.repair_status.setText(DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())).toString());
                        holder.time.setText(DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())).toString());
                        if (schoolWorkVo.getTime()==1){
                            holder.class_notification_time_LL.setVisibility(View.VISIBLE);
                            holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
                            holder.class_notification_time_textview.setText("以前");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the child views looked up once per inflated row. It is a public non-static inner
     * class, so each instance is tied to an adapter instance.
     */
    public final class ViewHolder {
        public TextView name;
        public TextView time;
        public TextView title;
        public TextView repair_status;
        public ImageView photo;
        public MyTextView content;
        public TextView msgUnReadNum;
        public ImageView pending;
        public RelativeLayout front;
        public View line_vertical;
        public LinearLayout class_notification_time_LL;
        public TextView class_notification_time_textview;
        public ImageView class_notification_time_img;
        public Button moreBtn;
        public Button delBtn;
        public LinearLayout read_LL;
        public TextView recent_leave_date;
        public TextView have_not_read;
        public TextView have_read;

        public LinearLayout apply_LL;
    }
}
