/*
 * Binds a list of ApprovalVO documents to list rows showing handling status, title, handler names,
 * reader count and a date-group header. getView inflates each row once and keeps its child views
 * in a ViewHolder stored as the row's tag, so recycled rows come back with their lookups done.
 * Because rows are recycled, every visibility, icon and text value is set again on each call
 * instead of only at inflation. The list is held by reference and can be swapped with
 * setNoticeList; as with any BaseAdapter, the list view shows the new data only after the adapter
 * is notified.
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
import com.Tortavex.iKuihua.entry.ApprovalVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.lidroid.xutils.DbUtils;

import java.util.List;

public class ApprovalAdapter extends BaseAdapter {
    private Context context;                        //运行上下文
    private List<ApprovalVO> noticeList;             //公文对象集合
    private LayoutInflater mInflater;
    private DbUtils db ;

    public List<ApprovalVO> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<ApprovalVO> noticeList) {
        this.noticeList = noticeList;
    }

    private boolean istoday = true;
    private boolean isyesToday = true;
    private boolean isWeek = true;
    private boolean isAgo = true;

    //构造函数
    public ApprovalAdapter(List<ApprovalVO> noticeList, Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.noticeList = noticeList;
        db = CommonUtils.getAvtarDb(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view shows nothing instead of failing.
        return noticeList == null ? 0 : noticeList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids change whenever items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing the parent with attachToRoot false lets the row use the parent's layout
            // params while the list view does the attaching itself.
            convertView = mInflater.inflate(R.layout.class_approval_list_item, parent, false);
            holder.repair_status = (TextView) convertView.findViewById(R.id.repair_status);
            holder.name = (TextView) convertView.findViewById(R.id.recent_item_name);
            holder.time = (TextView) convertView.findViewById(R.id.recent_item_time);
            holder.photo = (ImageView) convertView.findViewById(R.id.recent_item_icon);
            holder.content = (TextView) convertView.findViewById(R.id.recent_item_content);
            holder.msgUnReadNum = (TextView) convertView.findViewById(R.id.recent_item_msgUnReadNum);
            holder.pending = (ImageView) convertView.findViewById(R.id.recent_item_pending);
            holder.front = (RelativeLayout) convertView.findViewById(R.id.front);
            holder.line_vertical = convertView.findViewById(R.id.line_vertical);
            holder.class_notification_time_LL = (LinearLayout) convertView.findViewById(R.id.class_notification_time_LL);
            holder.class_notification_time_textview = (TextView) convertView.findViewById(R.id.class_notification_time_textview);
            holder.class_notification_time_img = (ImageView) convertView.findViewById(R.id.class_notification_time_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The list view only asks for positions from 0 to getCount() - 1, so this lookup stays in
        // range while the list is not changed between the count and the bind.
        ApprovalVO noticeVO = noticeList.get(position);

        // 设置状态
        holder.repair_status.setText(noticeVO.getArchivesStatus() == 0 ? "处理中" : "已办结" );
        // Status 0 is the only in-progress value and shows the red dot; any other number counts as
        // finished and hides the dot. Both branches are needed so that a recycled row does not
        // keep the dot from an earlier item.
        if (noticeVO.getArchivesStatus() == 0){
            holder.msgUnReadNum.setVisibility(View.VISIBLE);
        }else{
            holder.msgUnReadNum.setVisibility(View.GONE);
        }


        // 设置标题
        holder.name.setText(noticeVO.getQianfaName());

        //第一条显示时间类条目
        holder.class_notification_time_LL.setVisibility(View.GONE);
        // The header is hidden first and then shown only for position 0, so a recycled row never
        // keeps a header it showed at another position.
        if(position == 0){
            holder.class_notification_time_LL.setVisibility(View.VISIBLE);
        }

        // 隐藏图标
        holder.photo.setVisibility(View.GONE);

        // 设置办理人信息
        holder.time.setText("主办人[" + noticeVO.getZhubanName() + "] 承办人[" + noticeVO.getChengbanName() + "] 阅读人数["+noticeVO.getYueduNum()+"]");
        // The icon and text are reset to the earlier header before the branches, so a recycled row
        // does not keep the today icon or stale text.
        holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
        holder.class_notification_time_textview.setText("以前");
        try {
            // Trace: timeType 1 with time 1 shows the header with the today icon and text. Any
            // other timeType with time 1 shows it with the earlier icon and text. When time is not
            // 1, the header keeps the earlier defaults set above and is visible only at position
            // 0, so position 0 with timeType 1 and time 0 shows the earlier header.
            if (noticeVO.getTimeType() == 1) {//判断是否是时间类型的条目
                if(noticeVO.getTime() == 1) {
                    holder.class_notification_time_LL.setVisibility(View.VISIBLE);
                    holder.class_notification_time_img.setBackgroundResource(R.drawable.time_today);
                    holder.class_notification_time_textview.setText("今天");
                }
            }else{
                if(noticeVO.getTime() == 1 ) {
                    holder.class_notification_time_LL.setVisibility(View.VISIBLE);
                    holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
                    holder.class_notification_time_textview.setText("以前");
                }
            }
        } catch (Exception e) {
            // If a getter throws, the row keeps the default header state set before the try block,
            // and binding goes on with the document name.
            e.printStackTrace();
        }

        // 设置公文名称
        holder.content.setText(noticeVO.getArchivesName());
        return convertView;
    }

    //缓存对象(减少findViewById执行的次数)
    public final class ViewHolder {
        public TextView repair_status;      //办理状态
        public TextView name;      //标题对象
        public ImageView photo;    //图标
        public TextView time;     //办理人信息
        public TextView content;      //公文内容
        public ImageView pending;    //图钉图标
        public TextView msgUnReadNum;    //小红点
        public RelativeLayout front;
        public Button moreBtn;
        public Button delBtn;
        public View line_vertical;
        public LinearLayout class_notification_time_LL;  //标识时间类条目
        public TextView class_notification_time_textview;  //时间类条目文字
        public ImageView class_notification_time_img;   //时间类条目的小图标
    }
}
