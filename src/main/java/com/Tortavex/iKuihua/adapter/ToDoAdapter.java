/*
 * Binds to-do items of several kinds to list rows, choosing per item which sections of a shared
 * row layout to show and how to fill them. getView inflates the row once, caches its views in a
 * ViewHolder kept as the view's tag, resets the recycled fields, then branches on getMainType().
 * Most branches first call setTimeFormat, which writes a day-relative time into both the status
 * and time views and may open a section header. They then overwrite the status with
 * getStatusName() and, for some types, the time with a departure or return time. The avatar is
 * loaded through CommonUtils using the database handle opened in the constructor.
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

public class ToDoAdapter extends BaseAdapter {

    private Context context;
    private DbUtils db;

    private boolean istoday = true; // 是否是今天
    private boolean isyesToday = true; // 是否是昨天
    private boolean isWeek = true; // 是否是本周
    private boolean isAgo = true; // 是否是以前

    private LayoutInflater mInflater;

    private List<SchoolWorkVo> schoolWorkVos;

    public ToDoAdapter(List<SchoolWorkVo> noticeList, Context c) {
        super();
        this.context = c;
        this.mInflater = LayoutInflater.from(c);
        this.schoolWorkVos = noticeList;
        // The handle is kept for the avatar lookup done in every getView call.
        db = CommonUtils.getAvtarDb(c);
    }

    public List<SchoolWorkVo> getNoticeList() {
        return schoolWorkVos;
    }

    /**
     * Only swaps the reference; rows are redrawn from the new list after the caller invokes
     * notifyDataSetChanged.
     */
    public void setNoticeList(List<SchoolWorkVo> noticeList) {
        this.schoolWorkVos = noticeList;
    }

    @Override
    public int getCount() {
        return schoolWorkVos == null ? 0 : schoolWorkVos.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads the list directly, so it needs a non-null list and a position below getCount().
        return schoolWorkVos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int postion, View converView, ViewGroup arg2) {
        ViewHolder holder = null;

        // On first use the layout is inflated and every child view looked up once; reused rows
        // only read the tag, so everything shown below has to be set or reset on each call.
        if (converView == null) {
            holder = new ViewHolder();
            converView = mInflater.inflate(R.layout.school_work_list_item, arg2, false);
            holder.name = (TextView) converView.findViewById(R.id.recent_item_name);
            holder.time = (TextView) converView.findViewById(R.id.recent_item_time);
            holder.title = (TextView) converView.findViewById(R.id.title);
            holder.repair_status = (TextView) converView.findViewById(R.id.repair_status);
            holder.photo = (ImageView) converView.findViewById(R.id.recent_item_icon);
            holder.content = (MyTextView) converView.findViewById(R.id.recent_item_content);
            holder.msgUnReadNum = (TextView) converView.findViewById(R.id.recent_item_msgUnReadNum);
            holder.pending = (ImageView) converView.findViewById(R.id.recent_item_pending);
            holder.front = (RelativeLayout) converView.findViewById(R.id.front);
            // 时间分隔线
            holder.line_vertical = converView.findViewById(R.id.line_vertical);
            holder.class_notification_time_LL = (LinearLayout) converView.findViewById(R.id.class_notification_time_LL);
            holder.class_notification_time_textview = (TextView) converView
                    .findViewById(R.id.class_notification_time_textview);
            holder.class_notification_time_img = (ImageView) converView.findViewById(R.id.class_notification_time_img);
            holder.read_LL = (LinearLayout) converView.findViewById(R.id.read_LL);
            holder.apply_LL = (LinearLayout) converView.findViewById(R.id.apply_LL);
            holder.recent_leave_date = (TextView) converView.findViewById(R.id.recent_leave_date);
            holder.have_not_read = (TextView) converView.findViewById(R.id.have_not_read_tv);
            holder.have_read = (TextView) converView.findViewById(R.id.have_read_tv);
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }

        SchoolWorkVo schoolWorkVo = schoolWorkVos.get(postion);
        holder.title.setText(schoolWorkVo.getMainName());
        // Renders the counts in brackets, e.g. an unread count of 3 and a read count of 7 give
        // 未读[3] and 已读[7].
        holder.have_not_read.setText("未读[" + schoolWorkVo.getUnRead() + "]");
        holder.have_read.setText("已读[" + schoolWorkVo.getRead() + "]");

        holder.name.setText(schoolWorkVo.getTrueName());
        holder.class_notification_time_LL.setVisibility(View.GONE);
        // The header is closed for every row, then opened for position 0; its label is written
        // only by setTimeFormat and only when getTime() is 1, so otherwise row 0 shows whatever
        // label the view already held.
        if (postion == 0) {
            holder.class_notification_time_LL.setVisibility(View.VISIBLE);
        }

        // Passes the adder's id as text along with the URL and the database handle, leaving
        // CommonUtils to fill the photo view.
        CommonUtils.changeAvatarByByUserId(db, schoolWorkVo.getURL(), String.valueOf(schoolWorkVo.getAddUser()),
                holder.photo);
        holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
        // Sections hidden here are reopened only by the type branches that use them, so a row
        // reused across types does not show another type's sections.
        holder.read_LL.setVisibility(View.GONE);
        holder.apply_LL.setVisibility(View.GONE);
        holder.recent_leave_date.setVisibility(View.GONE);
        // Type 6 keeps this colour for the time text setTimeFormat writes into repair_status.
        holder.repair_status.setTextColor(Color.parseColor("#ffb661"));
        holder.time.setText("");
        holder.repair_status.setText("");
        holder.title.setBackgroundColor(Color.TRANSPARENT);
        // Types other than 6, 100, 101, 13, 14, 15, 20 and 200 set no time, status text or title
        // colour. Those show them blank as reset above.
        if (schoolWorkVo.getMainType() == 6) {
            holder.title.setBackgroundColor(Color.parseColor("#679ffe"));
            // Type 6 is the only branch that keeps setTimeFormat's time in repair_status, since no
            // status name is written afterwards; it also opens read_LL for the read and unread
            // counts.
            setTimeFormat(holder, schoolWorkVo);
            holder.read_LL.setVisibility(View.VISIBLE);
        } else if (schoolWorkVo.getMainType() == 100) {
            // The status name written below replaces the time setTimeFormat put in repair_status,
            // while the time view keeps it; for example an item created today ends with 今天 and its
            // time in the time view and its status name in repair_status.
            setTimeFormat(holder, schoolWorkVo);
            holder.recent_leave_date.setVisibility(View.VISIBLE);
            // Shows the apply type in brackets followed by the raw getDays() text.
            holder.recent_leave_date.setText("[" + schoolWorkVo.getApplyType() + "] " + schoolWorkVo.getDays());
            holder.repair_status.setText(schoolWorkVo.getStatusName());
            if (schoolWorkVo.getStatus() == 0) {
                holder.repair_status.setTextColor(Color.parseColor("#ffb661"));
            } else {
                holder.repair_status.setTextColor(Color.parseColor("#ffb661"));
            }
            holder.title.setBackgroundColor(Color.parseColor("#66cc9a"));
            holder.apply_LL.setVisibility(View.VISIBLE);
        } else if (schoolWorkVo.getMainType() == 101) {
            setTimeFormat(holder, schoolWorkVo);
            holder.repair_status.setText(schoolWorkVo.getStatusName());
            if (schoolWorkVo.getStatus() == 0) {
                holder.repair_status.setTextColor(Color.parseColor("#ffb661"));
            } else {
                holder.repair_status.setTextColor(Color.parseColor("#ffb661"));
            }
            holder.title.setBackgroundColor(Color.parseColor("#6dcdf7"));
            holder.apply_LL.setVisibility(View.VISIBLE);

        } else if (schoolWorkVo.getMainType() == 13) {
            setTimeFormat(holder, schoolWorkVo);
            holder.repair_status.setText(schoolWorkVo.getStatusName());
            holder.repair_status.setTextColor(Color.parseColor("#ffb661"));
            holder.recent_leave_date.setVisibility(View.VISIBLE);
            // AddDate is parsed outside any try, so a non-numeric value throws from getView;
            // timestampt2Date2 is used here instead of the timestampt2Date used for the other
            // times.
            holder.recent_leave_date
                    .setText("预定外出 "
                            + DateUtil.timestampt2Date2(Long.parseLong(schoolWorkVo.getAddDate())).toString());
            holder.title.setBackgroundColor(Color.parseColor("#fd9e50"));
            // Only status 1 opens apply_LL and replaces the relative time with the return time
            // from ApplyDate; any other status keeps setTimeFormat's time and hides apply_LL.
            if (schoolWorkVo.getStatus() == 1) {
                holder.apply_LL.setVisibility(View.VISIBLE);
                holder.time.setText("返校时间【" + DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getApplyDate()))
                        .toString() + "】");
            } else {
                holder.apply_LL.setVisibility(View.GONE);
            }
        } else if (schoolWorkVo.getMainType() == 14) {
            setTimeFormat(holder, schoolWorkVo);
            holder.repair_status.setText(schoolWorkVo.getStatusName());
            holder.title.setBackgroundColor(Color.parseColor("#6ace81"));
            holder.repair_status.setTextColor(Color.parseColor("#ffb661"));
            holder.recent_leave_date.setVisibility(View.VISIBLE);

            // Days arrives as text: 12.0 maps to 半天 and 24.0 to 一天, and any other value has .0
            // removed and 小时 appended, so 3.0 shows 时长[3小时] and 1.5 shows 时长[1.5小时].
            if ("12.0".equals(schoolWorkVo.getDays())) {
                holder.recent_leave_date.setText("时长[半天]");
            } else if ("24.0".equals(schoolWorkVo.getDays())) {
                holder.recent_leave_date.setText("时长[一天]");
            } else {
                holder.recent_leave_date.setText("时长[" + schoolWorkVo.getDays().replace(".0", "") + "小时]");
            }

            holder.apply_LL.setVisibility(View.VISIBLE);
            // Replaces the relative time from setTimeFormat with the departure time taken from
            // AddDate, again parsed outside any try.
            holder.time
                    .setText("出发时间【"
                            + DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getAddDate())).toString() + "】");
        } else if (schoolWorkVo.getMainType() == 15) {
            setTimeFormat(holder, schoolWorkVo);
            // Types 15, 20 and 200 replace the getMainName() title with a fixed label; otherwise
            // they fill the row as type 101 does.
            holder.title.setText("批办公文");
            holder.repair_status.setText(schoolWorkVo.getStatusName());
            holder.repair_status.setTextColor(Color.parseColor("#ffb661"));

            holder.title.setBackgroundColor(Color.parseColor("#6dcdf7"));
            holder.apply_LL.setVisibility(View.VISIBLE);
        }else if (schoolWorkVo.getMainType() == 20) {
             setTimeFormat(holder, schoolWorkVo);
             holder.title.setText("全校公告");
             holder.repair_status.setText(schoolWorkVo.getStatusName());
             holder.repair_status.setTextColor(Color.parseColor("#ffb661"));

             holder.title.setBackgroundColor(Color.parseColor("#6dcdf7"));
             holder.apply_LL.setVisibility(View.VISIBLE);
        }

        else if (schoolWorkVo.getMainType() == 200) {
            setTimeFormat(holder, schoolWorkVo);
            holder.title.setText("学生请假");
            holder.repair_status.setText(schoolWorkVo.getStatusName());
            holder.repair_status.setTextColor(Color.parseColor("#ffb661"));

            holder.title.setBackgroundColor(Color.parseColor("#6dcdf7"));
            holder.apply_LL.setVisibility(View.VISIBLE);
        }

        // The content text is set through MyTextView's setSpanText for every type, after the
        // branches.
        holder.content.setSpanText(schoolWorkVo.getSContent());

        holder.msgUnReadNum.setVisibility(View.GONE);

        return converView;
    }

    /**
     * Caches the child views of one inflated row; getView fills them and setTimeFormat writes the
     * time, status and header views.
     */
    public final class ViewHolder {
        public TextView name;
        public TextView time;
        public ImageView photo;
        public MyTextView content;
        public TextView msgUnReadNum;
        public ImageView pending;
        public Button moreBtn;
        public Button delBtn;
        public View line_vertical;
        public LinearLayout class_notification_time_LL;
        public TextView class_notification_time_textview;
        public ImageView class_notification_time_img;
        public RelativeLayout front;
        public LinearLayout read_LL;
        public LinearLayout apply_LL;
        public TextView title;
        public TextView repair_status;
        public TextView recent_leave_date;

        // 未读，已读
        public TextView have_not_read;
        public TextView have_read;
    }

    /**
     * Called by the type branches before they set their own status and time, so any later setText
     * in the caller wins. Picks a label by comparing the creation timestamp with the current date:
     * the same date gives 今天 plus a time suffix, a getWeekOfDay result of 昨天 gives 昨天 plus the
     * suffix, and otherwise isSameDate decides between 本周 and 以前, both showing the full converted
     * timestamp. The header is opened only for items whose getTime() is 1.
     */
    public void setTimeFormat(ViewHolder holder, SchoolWorkVo schoolWorkVo) {
        // 时间取值的优先级,日期格式的更改
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf1.format(new Date());

        try {
            // The first ten characters of the converted timestamp are compared with today's
            // yyyy-MM-dd text; substring(11) below keeps only what follows the eleventh character
            // as the time suffix.
            if (today.equals(DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())).toString()
                    .subSequence(0, 10))) {

                holder.repair_status.setText("今天 "
                        + DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())).substring(11));

                holder.time.setText("今天 "
                        + DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())).substring(11));
                if (schoolWorkVo.getTime() == 1) {
                    holder.class_notification_time_LL.setVisibility(View.VISIBLE);
                    holder.class_notification_time_img.setBackgroundResource(R.drawable.time_today);
                    holder.class_notification_time_textview.setText("今天");
                }

            } else { // 是week 中或是以前
                Calendar.getInstance();
                // Formatting then parsing today's date gives the start of the current day as
                // getWeekOfDay's reference point.
                Date now = sdf1.parse(today);

                String week = DateUtil.getWeekOfDay(now, Long.parseLong(schoolWorkVo.getCreateTimelog()));
                if ("昨天".equals(week)) {

                    holder.repair_status.setText("昨天 "
                            + DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())).substring(11));

                    holder.time.setText("昨天 "
                            + DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())).substring(11));
                    if (schoolWorkVo.getTime() == 1) {
                        holder.class_notification_time_LL.setVisibility(View.VISIBLE);
                        holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
                        holder.class_notification_time_textview.setText("昨天");
                    }
                } else {
                    // 本周
                    boolean isSameDate = DateUtil.isSameDate(today,
                            DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())));
                    // Both outcomes write the full converted timestamp; only the header label
                    // differs, 本周 for true and 以前 for false.
                    if (isSameDate == true) {
                        // 执行本周的操作
                        holder.repair_status.setText(DateUtil
                                .timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())).toString());
                        holder.time.setText(DateUtil
                                .timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())).toString());
                        if (schoolWorkVo.getTime() == 1) {
                            holder.class_notification_time_LL.setVisibility(View.VISIBLE);
                            holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
                            holder.class_notification_time_textview.setText("本周");
                        }
                    } else {
                        // 以前
                        holder.repair_status.setText(DateUtil
                                .timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())).toString());
                        holder.time.setText(DateUtil
                                .timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())).toString());
                        if (schoolWorkVo.getTime() == 1) {
                            holder.class_notification_time_LL.setVisibility(View.VISIBLE);
                            holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
                            holder.class_notification_time_textview.setText("以前");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A non-numeric CreateTimelog ends here, leaving repair_status and time as they were
            // before this call.
            e.printStackTrace();
        }
    }
}
