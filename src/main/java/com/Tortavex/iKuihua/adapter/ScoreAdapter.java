/*
 * Shows a score table in which row 0 is a header and every later row shows one ScoreVO's name,
 * course and score. uType chooses between two layouts: with 2, the header becomes a student-name
 * line and data rows hide the name column. Each row keeps its ViewHolder under a tag key formed
 * from a fixed base plus its position, so an offered view is reused only if it was built for that
 * same position.
 */
package com.Tortavex.iKuihua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ScoreVO;

import java.util.List;

/**
 * 成绩适配器
 */
public class ScoreAdapter extends BaseAdapter {

    /**
     * Must be non-null, since getCount reads its size without a check.
     */
    List<ScoreVO> scoreVOList;
    Context context;
    /**
     * Only the value 2 changes the layout; it is compared with equals, so null selects the default
     * column titles.
     */
    String uType;
    private LayoutInflater inflater;

    // 构造
    public ScoreAdapter(Context context, List<ScoreVO> scoreVOList,String uType) {
        // 获取布局填充器
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.scoreVOList = scoreVOList;
        this.uType = uType;
    }

    public List<ScoreVO> getScoreVOList() {
        return scoreVOList;
    }

    /**
     * Swaps the list without notifying. Rows already built keep their old content until the adapter is notified; see getView.
     */
    public void setScoreVOList(List<ScoreVO> scoreVOList) {
        this.scoreVOList = scoreVOList;
    }

    @Override
    public int getCount() {
        // Throws if the list is null.
        return scoreVOList.size();
    }

    @Override
    public Object getItem(int position) {
        return scoreVOList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row is inflated only when no view is tagged for this position. A view already tagged
     * for this position is reused and rebound with the current data.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // 每个位置使用各自的 tag key 缓存 ViewHolder
        if (convertView != null && convertView.getTag(2130838327+position)!=null) {
            viewHolder = (ViewHolder)convertView.getTag(2130838327+position);
        } else {
            viewHolder = new ViewHolder();

            //这是一行的ListView
            convertView = inflater.inflate(R.layout.score_table_item, null, false);

            viewHolder.topView = (LinearLayout) convertView.findViewById(R.id.top_view);
            viewHolder.itemView = (LinearLayout) convertView.findViewById(R.id.item_view);
            viewHolder.t1 = (TextView) convertView.findViewById(R.id.t_tv1);
            viewHolder.t2 = (TextView) convertView.findViewById(R.id.t_tv2);
            viewHolder.t3 = (TextView) convertView.findViewById(R.id.t_tv3);
            viewHolder.t4 = (TextView) convertView.findViewById(R.id.t_tv4);
            viewHolder.t5 = (TextView) convertView.findViewById(R.id.t_tv5);
            viewHolder.t6 = (TextView) convertView.findViewById(R.id.t_tv6);
            // The holder is stored only under this position's key, which is what the lookup above
            // relies on.
            convertView.setTag(2130838327 + position, viewHolder);
        }
            // Row 0 still reads item 0, and with uType 2 its true name fills the header. The list
            // therefore needs at least one element before the first row is drawn.
            final ScoreVO scoreVO = scoreVOList.get(position);
            // For uType "2" row 0 shows the student name header. Any other uType, null included,
            // shows the column titles.
            if (position == 0) {
                    viewHolder.topView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setVisibility(View.GONE);
                    if("2".equals(uType)){
                        viewHolder.t1.setVisibility(View.GONE);
                        viewHolder.t2.setText("学生姓名");
                        viewHolder.t3.setText(scoreVO.getTrueName());
                        viewHolder.topView.setVisibility(View.VISIBLE);
                    }else {
                        viewHolder.t1.setText("姓名");
                        viewHolder.t2.setText("学科");
                        viewHolder.t3.setText("分数");
                    }
            } else {
                    // Both panels are set explicitly in each branch, so the row shows exactly one
                    // of the header and the data line.
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.topView.setVisibility(View.GONE);
                    if("2".equals(uType)){
                        // The name column is hidden for uType 2 and its text is still filled, so
                        // the column stays hidden until another call makes it visible.
                        viewHolder.t4.setVisibility(View.GONE);
                    }
                    viewHolder.t4.setText(scoreVO.getTrueName());
                    viewHolder.t5.setText(scoreVO.getCourseName());
                    viewHolder.t6.setText(scoreVO.getScore());
            }

        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    public static  class ViewHolder {
        TextView t1;
        TextView t2;
        TextView t3;
        TextView t4;
        TextView t5;
        TextView t6;
        LinearLayout topView;
        LinearLayout itemView;
    }
}
