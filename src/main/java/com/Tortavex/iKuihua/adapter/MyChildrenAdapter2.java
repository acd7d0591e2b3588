/*
 * Lists a parent's children inside a MyChildrenActivity. Each row shows the class name and number,
 * a status tag, the parent count and a stage icon. A click opens either the child's detail screen
 * for a result or the info-completion screen. getView keeps one holder per row position under a
 * keyed tag, and setChildrenList copies the incoming list into a new ArrayList.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.CreateClassParentBaseInfoStepActivity;
import com.Tortavex.iKuihua.classes.MyChildInfoActivity;
import com.Tortavex.iKuihua.classes.MyChildrenActivity;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ResourceAsColor", "ViewHolder"})
public class MyChildrenAdapter2 extends BaseAdapter {


    private List<StudentVO> childrenList;
    // Typed as MyChildrenActivity rather than Context because the click handler calls
    // startActivityForResult on it.
    private MyChildrenActivity context;

    public List<StudentVO> getChildrenList() {
        return childrenList;
    }

    // Copies into a new ArrayList, so later edits to the caller's list do not reach the adapter.
    // It does not call notifyDataSetChanged, so the caller decides when the view refreshes; a null
    // argument makes addAll throw NullPointerException.
    public void setChildrenList(List<StudentVO> childrenList) {
        this.childrenList = new ArrayList<>();
        this.childrenList.clear();
        this.childrenList.addAll(childrenList);
    }

    private LayoutInflater inflater;
    private ViewHolderChild holderChild;

    /**
     * 构造方法1
     *
     * @param context        上下文
     */
    public MyChildrenAdapter2(MyChildrenActivity context, List<StudentVO> childList) {
        inflater = LayoutInflater.from(context);
        // Unlike setChildrenList, the constructor keeps the caller's list by reference.
        this.childrenList= childList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return childrenList == null ? 0 : childrenList.size();
    }

    @Override
    public Object getItem(int position) {
        return childrenList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 以资源id加位置作为tag的key，每个位置单独保存ViewHolder
        if (convertView !=  null && convertView.getTag(2130838327+position) != null) {
            // A recycled view is reused only if it carries a holder under this same position's
            // key. Each inflated view gets exactly one holder, keyed to the position it was
            // created for.
            holderChild= (ViewHolderChild) convertView.getTag(2130838327+position);
        }else {
            convertView = inflater.inflate(R.layout.my_child_item2, null);
            holderChild = new ViewHolderChild();

            holderChild.child_name = (TextView) convertView.findViewById(R.id.child_name);
            holderChild.class_name = (TextView) convertView.findViewById(R.id.class_name);
            holderChild.class_id = (TextView) convertView.findViewById(R.id.class_id);
            holderChild.child_tag = (TextView) convertView.findViewById(R.id.child_tag);
            holderChild.child_parent = (TextView) convertView.findViewById(R.id.child_parent);
            holderChild.child_avatar = (ImageView) convertView.findViewById(R.id.child_avatar);
            holderChild.season_icon = (ImageView) convertView.findViewById(R.id.season_class_leave);
            convertView.setTag(2130838327+position, holderChild);
        }
        final StudentVO student = childrenList.get(position);

        RelativeLayout my_child_item = (RelativeLayout) convertView.findViewById(R.id.my_child_item);
        holderChild.class_name.setText(student.getClass_Name());
        holderChild.class_id.setText(student.getClass_NO());
        String status = student.getStatus();
        String status_str = "";
        // The enabled state and tag visibility are reset before the status check, because a reused
        // view may still carry the previous bind's state.
        my_child_item.setEnabled(true);
        holderChild.child_tag.setVisibility(View.VISIBLE);
        // Status "2" shows a tag and disables the row, and "3" shows a tag with the uncomplete
        // background. Any other value, including null, hides the tag and leaves the text empty.
        if("2".equals(status)){
            status_str = "审核中";
            my_child_item.setEnabled(false);
        } else if("3".equals(status)){
            status_str = "待完善";
            holderChild.child_tag.setBackgroundResource(R.drawable.icon_tag_uncomplete);
        }else{
            holderChild.child_tag.setVisibility(View.GONE);
        }

        holderChild.child_tag.setText(status_str);
        // getParent() must return a non-null list; two entries, for example, render as "2个家长".
        holderChild.child_parent.setText(student.getParent().size() + "个家长");

        //班级学段小图标
        String season_class = student.getSeason_Name();
        // The stage icon view and the student's season name are handed to
        // CommonUtils.setClassImage.
        CommonUtils.setClassImage(holderChild.season_icon,student.getSeason_Name());


        String tName = student.getTrueName();
        String SID = student.getSID();


                // Same named-student test as the expandable adapter: a non-null true name and an
                // SID other than "0". Named students open MyChildInfoActivity with request code
                // 101, so the activity receives the result in onActivityResult. Others open
                // CreateClassParentBaseInfoStepActivity with the fromMy flag and no result.
                if (tName != null && !"0".equals(SID)) {
                    holderChild.child_name.setText(student.getTrueName());

                    //点击进入 孩子详细信息
                    my_child_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            Intent intent = new Intent(context,MyChildInfoActivity.class);
                            intent.putExtra("studentVO",student);
                            context.startActivityForResult(intent,101);
                        }
                    });
                } else {
                    holderChild.child_name.setText("请完善信息");

                    //点击进入 完善孩子信息界面
                    my_child_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            Intent intent = new Intent(context,CreateClassParentBaseInfoStepActivity.class);
                            intent.putExtra("studentVO",student);
                            intent.putExtra("fromMy",true);
                            context.startActivity(intent);
                        }
                    });
                }


        return convertView;
    }

        // Views of one my_child_item2 row, stored under that row's position key.
        class ViewHolderChild {
            TextView class_name,class_id,child_name,child_tag,child_parent;
            ImageView child_avatar,season_icon;
        }
}
