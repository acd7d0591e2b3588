/*
 * Lists the current user's classes for picking and marks chosen ones with a check icon. The chosen
 * classes live in static lists on other activities. In single mode, a tap replaces
 * ZonePublishActivity.selectObjs with the one tapped class. In multi mode, a tap toggles the class
 * in or out of ChooseClassActivity.TEMP_CLASS. After each tap the adapter redraws so the check
 * marks follow the selection. isSingle must be set before the first row is bound, since getView
 * unboxes it.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.ChooseClassActivity;
import com.Tortavex.iKuihua.classes.ZonePublishActivity;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class ChooseClassAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ViewHolderChild holderChild;
    private List<ClassVO> objs = new ArrayList<ClassVO>();
    private Boolean isSingle;

    public Boolean getIsSingle() {
        return isSingle;
    }

    public void setIsSingle(Boolean isSingle) {
        this.isSingle = isSingle;
    }

    public List<ClassVO> getObjs() {
        return objs;
    }

    public void setObjs(List<ClassVO> objs) {
        this.objs = objs;
    }

    public ChooseClassAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        // Copies the user's classes into this adapter's own list at construction. setObjs can
        // replace the list later.
        objs.addAll(MyApplication.USER_INFO.getUserClass());
    }

    @Override
    public int getCount() { //返回子列表长度
        // A null list and an empty list both give zero rows.
        return (objs != null && objs.size() != 0) ? objs.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 按位置区分的缓存标签键（基于资源id）
        if (convertView != null && convertView.getTag(2130838327 + position) != null) {
            holderChild = (ViewHolderChild) convertView.getTag(2130838327 + position);
        } else {
            convertView = inflater.inflate(R.layout.class_pop_child_item, null);
            holderChild = new ViewHolderChild();
            holderChild.name = (TextView) convertView.findViewById(R.id.name);
            holderChild.icon = (ImageView) convertView.findViewById(R.id.icon);
            holderChild.classes = (ImageView) convertView.findViewById(R.id.classes);
            convertView.setTag(2130838327 + position, holderChild);
        }

        // The icon and background are reset on every bind, so a check mark is never carried over
        // from earlier state.
        holderChild.classes.setBackgroundResource(R.drawable.icon_i_class);
        holderChild.icon.setVisibility(View.GONE);

        final ClassVO classvo = objs.get(position);
        classvo.getSeason_Name();
        CommonUtils.setClassImage(holderChild.classes, classvo.getSeason_Name());
        holderChild.name.setText(classvo.getName());
        if(isSingle){
            // Membership is decided with contains, which relies on ClassVO's equals to match the
            // selected objects.
            if(ZonePublishActivity.selectObjs.contains(classvo)){
                holderChild.icon.setVisibility(View.VISIBLE);
            }
        }else{
            if(ChooseClassActivity.TEMP_CLASS.contains(classvo)){
                holderChild.icon.setVisibility(View.VISIBLE);
            }
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(isSingle){
                    ZonePublishActivity.selectObjs.clear();
                    ZonePublishActivity.selectObjs.add(classvo);
                }else{
                    if (ChooseClassActivity.TEMP_CLASS.contains(classvo)) {
                        ChooseClassActivity.TEMP_CLASS.remove(classvo);
                    }else{
                        ChooseClassActivity.TEMP_CLASS.add(classvo);
                    }
                }
                // Redraws every row, so in single mode the previously chosen row loses its check
                // mark and the tapped row gains one.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolderChild {
        ImageView icon, classes;
        TextView name;
    }

}
