/*
 * Feeds an expandable list whose group titles come from groupList and whose children come from the
 * matching inner list in childList. getChildView picks a layout by the runtime type of each child.
 * ClassVO rows show the name, the class number and a stage tag icon, while StudentVO rows show the
 * class and either the student's name or a grey prompt. Group rows swap an arrow icon by expanded
 * state. childList is expected to hold one inner list per group, in the same order as groupList.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.StudentVO;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class MyChildrenAdapter extends BaseExpandableListAdapter {

    /** 分组集合 */
    private List<String> groupList;

    /** 孩子集合（包括班级和学生的id和name集合） */
    private List<List<ClassVO>> childList;

    private LayoutInflater inflater;
    /**
     * Shared across student rows; it is overwritten on each StudentVO bind and only used inside
     * that call.
     */
    private ViewHolderChild holderChild;
    private SharedPreferences preference = null;
    private Context context;
    private String uTpye;

    /**
     * 构造方法1
     *
     * @param context
     *            上下文
     * @param groupList
     *            组成数据源
     * @param childList
     *            孩子数据源
     */
    public MyChildrenAdapter(Context context, List<String> groupList,
                             List<List<ClassVO>> childList, String uType) {
        inflater = LayoutInflater.from(context);
        this.groupList = groupList;
        this.childList = childList;
        this.context = context;
        this.uTpye = uType;
    }

    @Override
    public int getGroupCount() {
        // groupList must be non-null; its size is the group count.
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // An empty childList gives every group zero children. Otherwise groupPosition indexes
        // childList directly, so a group without a matching inner list would go out of range.
        return childList.size() == 0 ? 0 : childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Returns the element as Object, so getChildView must test its runtime type before
        // casting.
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions: the group id is the group index and the child id is the index
        // within its group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /* 父项的根布局 */
    @SuppressLint("ResourceAsColor")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Reuses a recycled group row when one is given and inflates with a null root otherwise.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_child_group, null);
        }
        TextView textView = (TextView) convertView
                .findViewById(R.id.account_text);
        String group = groupList.get(groupPosition);
        textView.setText(group);

        ImageView group_image = (ImageView) convertView
                .findViewById(R.id.account_image);
        // The icon is set on every bind so a recycled group row reflects its current expanded
        // state, not the one it had before.
        if (isExpanded) {
            group_image.setImageResource(R.drawable.btn_con_foot);
        } else {
            group_image.setImageResource(R.drawable.btn_con_left);
        }

        return convertView;
    }

    /**
     * 子项的布局文件
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Child layout depends on the element type. ClassVO rows may reuse convertView, StudentVO
        // rows always inflate, and any other type returns convertView unchanged.
        if (getChild(groupPosition, childPosition) instanceof ClassVO) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_child_item0, null);
            }
            ClassVO classVO = (ClassVO) getChild(groupPosition, childPosition);
            TextView tv_class = (TextView) convertView
                    .findViewById(R.id.class_name);
            ImageView class_avatar = (ImageView) convertView
                    .findViewById(R.id.class_avatar);
            // Rendered as name plus class number in parentheses, e.g. name "A" and number "101"
            // give "A(101)".
            tv_class.setText(classVO.getName() + "(" + classVO.getClass_NO()
                    + ")");

            // Maps each known stage name to its tag icon; a null or unmatched name clears the
            // background.
            String season_Name = classVO.getSeason_Name();
            if (season_Name != null && !"".equals(season_Name)
                    && "幼儿园".equals(season_Name)) {
                class_avatar.setBackgroundResource(R.drawable.icon_tag_you);
            } else if (season_Name != null && !"".equals(season_Name)
                    && "小学".equals(season_Name)) {
                class_avatar.setBackgroundResource(R.drawable.icon_tag_xiao);
            } else if (season_Name != null && !"".equals(season_Name)
                    && "初中".equals(season_Name)) {
                class_avatar.setBackgroundResource(R.drawable.icon_tag_chu);
            } else if (season_Name != null && !"".equals(season_Name)
                    && "高中".equals(season_Name)) {
                class_avatar.setBackgroundResource(R.drawable.icon_tag_gao);
            } else if (season_Name != null && !"".equals(season_Name)
                    && "职校".equals(season_Name)) {
                class_avatar.setBackgroundResource(R.drawable.icon_tag_zhi);
            } else if (season_Name != null && !"".equals(season_Name)
                    && "院校".equals(season_Name)) {
                class_avatar.setBackgroundResource(R.drawable.icon_tag_yuan);
            } else if (season_Name != null && !"".equals(season_Name)
                    && "培训机构".equals(season_Name)) {
                class_avatar.setBackgroundResource(R.drawable.icon_tag_pei);
            } else if (season_Name != null && !"".equals(season_Name)
                    && "其他".equals(season_Name)) {
                class_avatar.setBackgroundResource(R.drawable.icon_tag_qi_);
            } else {
                // Resource id 0 removes the background, so a recycled row does not keep the
                // previous class's tag icon.
                class_avatar.setBackgroundResource(0);
            }
        } else if (getChild(groupPosition, childPosition) instanceof StudentVO) {
            // A fresh layout is inflated for every student row and the holder is never stored as a
            // tag. Each bind therefore finds its views again.
            convertView = inflater.inflate(R.layout.my_child_item, null);
            holderChild = new ViewHolderChild();
            final StudentVO student = (StudentVO) getChild(groupPosition,
                    childPosition);
            holderChild.tv_name = (TextView) convertView
                    .findViewById(R.id.child_name);
            holderChild.tv_class = (TextView) convertView
                    .findViewById(R.id.child_id);
            holderChild.tv_class.setText(student.getClass_Name() + "("
                    + student.getClass_NO() + ")");
            holderChild.tv_dian = (TextView) convertView
                    .findViewById(R.id.my_child_dian);
            holderChild.right_arrow = (ImageView) convertView
                    .findViewById(R.id.closeed);
            RelativeLayout my_child_item = (RelativeLayout) convertView
                    .findViewById(R.id.my_child_item);

            String tName = student.getTrueName();
            String SID = student.getSID();


            // A student counts as named when the true name is non-null and SID is not "0". Such
            // rows show the name, hide the marker and arrow, and are made non-clickable. Any other
            // student gets the grey placeholder prompt with marker and arrow visible.
            if (tName != null && !"0".equals(SID)) {
                holderChild.tv_name.setText(student.getTrueName());
                holderChild.tv_dian.setVisibility(View.GONE);
                holderChild.right_arrow.setVisibility(View.GONE);
                my_child_item.setClickable(false);
            } else {
                holderChild.tv_name.setText("输入姓名");
                holderChild.tv_name.setTextColor(context.getResources().getColor(R.color.grey));
                holderChild.tv_dian.setVisibility(View.VISIBLE);
                holderChild.right_arrow.setVisibility(View.VISIBLE);

            }

        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Views of one student row, filled during a single getChildView call.
     */
    class ViewHolderChild {
        TextView tv_class, tv_name, tv_dian;
        ImageView right_arrow;
    }

}
