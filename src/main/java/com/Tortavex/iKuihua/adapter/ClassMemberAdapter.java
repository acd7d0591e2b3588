/*
 * Renders a list that mixes TeacherVO and StudentVO entries as rows with a name label and a choose
 * button, and lets the user pick a student or narrow the list by name prefix. getView binds each
 * row from classMembers, and the button's click handler hands the chosen student back to the
 * hosting Activity, either by broadcast or by activity result depending on fromType. MyFilter
 * filters against a snapshot of the first list it saw, then swaps its result into classMembers,
 * which getCount and getView read. The Context passed to the constructor must be an Activity,
 * because picking a student casts it and finishes it.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.ParentClassMemberActivity;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class ClassMemberAdapter extends BaseAdapter implements Filterable {

    /**
     * Current rows, replaced wholesale by setClassMembers or by each filter result, so it may hold
     * the full copy or a students-only subset.
     */
    public List<Object> classMembers;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Holder of the row most recently bound; it is shared across getView calls and only meaningful
     * within one call.
     */
    private ViewHolderChild holderChild;
    private String fromType;// 来源：Create、Invitation、Improve
    private String title;//标题
    /**
     * 过滤前的原始数据
     */
    private ArrayList<Object> temp_list;

    /**
     * 锁
     */
    private final Object mLock = new Object();

    /**
     * Created lazily by getFilter so repeated calls return the same filter instance.
     */
    private MyFilter myFilter;

    /**
     * The teacherVO argument is not stored; only the context, inflater, title, member list and
     * source are kept.
     */
    public ClassMemberAdapter(List<Object> classMembers, TeacherVO teacherVO, Context mContext, String title, String fromType) {
        super();
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.title = title;
        this.classMembers = classMembers;
        this.fromType = fromType;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public List<Object> getClassMembers() {
        return classMembers;
    }

    public void setClassMembers(List<Object> classMembers) {
        this.classMembers = classMembers;
    }

    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return classMembers == null ? 0 : classMembers.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // 按位置区分的 tag 键
        if (convertView != null && convertView.getTag(2130838327 + position) != null) {
            // The tag key includes the position, so a recycled view is reused only when it was
            // inflated for this same position; otherwise a fresh row is inflated and tagged under
            // the new key.
            holderChild = (ViewHolderChild) convertView.getTag(2130838327 + position);

        } else {
            convertView = inflater.inflate(R.layout.class_member_item, null);
            holderChild = new ViewHolderChild();
            holderChild.content = (TextView) convertView.findViewById(R.id.member_name);
            holderChild.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holderChild.btnChoose = (Button) convertView.findViewById(R.id.choose);
            convertView.setTag(2130838327 + position, holderChild);
        }

        Object obj = classMembers.get(position);

        // Teachers show only their name and a hidden button, so the click handler below can only
        // fire for student rows, which is what keeps its StudentVO cast valid.
        if (obj instanceof TeacherVO) {
            TeacherVO t = (TeacherVO) obj;

            holderChild.btnChoose.setVisibility(View.GONE);
            holderChild.content.setText(t.getTrueName());

        } else if (obj instanceof StudentVO) {
            StudentVO s = (StudentVO) obj;

            holderChild.btnChoose.setVisibility(View.VISIBLE);

            // Example: name "Li Ming" with parent phone "555" is shown as "Li Ming(555)".
            if (StringUtil.empty(s.getParentPhone())) {
                //无家长电话时只显示姓名
                holderChild.content.setText(new StringBuilder().append(s.getTrueName()).toString());

            } else {
                //有家长电话时显示姓名和家长电话
                holderChild.content.setText(new StringBuilder().append(s.getTrueName()).append("(").append(s.getParentPhone()).append(")").toString());
            }
        }
        // The listener reads classMembers at click time, so if a filter has replaced the list
        // since binding, the lookup uses the new list at that position.
        holderChild.btnChoose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StudentVO student = (StudentVO) classMembers.get(position);

                // "Create" and "Improve" behave the same; any other fromType leaves the button
                // with no effect.
                if ("Create".equals(fromType)) {
                    //广播选中的学生并关闭界面
                    Intent intent = new Intent();
                    intent.putExtra("studentVO", student);
                    intent.setAction("CREATE_MEMBER_SELECT_CHILD");
                    mContext.sendBroadcast(intent);
                    ((Activity) mContext).finish();
                } else if ("Invitation".equals(fromType)) {
                    //将选中的学生作为结果返回
                    Intent intent = new Intent();
                    intent.putExtra("studentVO", student);
                    ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                    ((Activity) mContext).finish();
                } else if ("Improve".equals(fromType)) {
                    //广播选中的学生并关闭界面
                    Intent intent = new Intent();
                    intent.putExtra("studentVO", student);
                    intent.setAction("CREATE_MEMBER_SELECT_CHILD");
                    mContext.sendBroadcast(intent);
                    ((Activity) mContext).finish();

                }
            }
        });

        return convertView;
    }

    class ViewHolderChild {
        TextView content;
        ImageView avatar;
        Button  btnChoose;
    }

    public Filter getFilter() {
        if (myFilter == null) {
            myFilter = new MyFilter();
        }
        return myFilter;
    }

    class MyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            ArrayList<Object> values;
            // The snapshot is taken only on the first filtering and kept afterwards, so each later
            // filter starts from that list and not from a previous filter's result.
            if (temp_list == null) {
                synchronized (mLock) {
                    temp_list = new ArrayList<Object>(classMembers);
                }
            }

            // A null or empty prefix restores a copy of the full snapshot, teachers included.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    values = new ArrayList<Object>(temp_list);
                    results.values = values;
                    results.count = values.size();
                }
            } else {
                // Matching is a case-insensitive prefix test on the true name: prefix "LI" becomes
                // "li" and matches "Li Ming" but not "Ming Li".
                String prefixString = prefix.toString().toLowerCase();

                values = temp_list;
                int count = values.size();

                ArrayList<Object> newValues = new ArrayList<Object>(count);

                for (int i = 0; i < count; i++) {
                    Object obj = values.get(i);
                    StudentVO s = null;

                    // Only students are tested, so any non-empty prefix drops every teacher from
                    // the result.
                    if (obj instanceof StudentVO) {
                        s = (StudentVO) obj;

                        if (s.getTrueName().toLowerCase().startsWith(prefixString)) {
                            newValues.add(s);
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The result list becomes the adapter's data even when it is empty.
            classMembers = (List<Object>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                if (mContext instanceof ParentClassMemberActivity) {
                    ((ParentClassMemberActivity) mContext).showNoChildTip();
                }
                // With no matches, the host screen shows its no-child tip when it is a
                // ParentClassMemberActivity, and then the list is invalidated.
                notifyDataSetInvalidated();
            }
        }
    }
}
