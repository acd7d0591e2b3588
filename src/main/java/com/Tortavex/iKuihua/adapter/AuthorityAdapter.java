/*
 * Shows permission menu entries grouped by menu type, each with a section title, menu name, icon
 * and administrator count. A row shows its section title only when it starts a group, which is
 * position 0 or a row whose menuType differs from the row before it. This grouping relies on the
 * list being ordered so that entries of the same type sit next to each other. Rows are recycled
 * through a ViewHolder tag, so title visibility is reset on every bind.
 */
package com.Tortavex.iKuihua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.AuthorityVO;
import com.Tortavex.iKuihua.utils.CommonUtils;

import java.util.List;

public class AuthorityAdapter extends BaseAdapter {
    private Context context;//运行上下文
    private List<AuthorityVO> authList; //权限对象集合
    private LayoutInflater mInflater;

    public List<AuthorityVO> getAuthList() {
        return authList;
    }

    public void setAuthList(List<AuthorityVO> authList) {
        this.authList = authList;
    }

    //构造函数
    public AuthorityAdapter(List<AuthorityVO> authList, Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.authList = authList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return authList == null ? 0 : authList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.authority_list_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.authority_item_title); //title部分
            holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);//图标
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);//菜单名称
            holder.content = (TextView) convertView.findViewById(R.id.tv_contact);//管理员人数
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AuthorityVO authorityVO = authList.get(position);

        //如果是第一个，或者前一个与当前menuType不相同，则显示title部分
        if (authorityVO.getMenuType().equals("1")) {
            holder.title.setText("学校办公");
        } else if (authorityVO.getMenuType().equals("2")) {
            holder.title.setText("班级工作");                        //- 1 表示校级（学校办公）；2 表示班级（班级工作）
        }
        // Visibility is reset to visible first so that a recycled row whose title was hidden shows
        // it again when it starts a group. Trace with menu types [1, 1, 2]: position 0 shows the
        // title, position 1 matches its predecessor and hides it, and position 2 differs and shows
        // it.
        holder.title.setVisibility(View.VISIBLE);
        if (position == 0) {
            holder.title.setVisibility(View.VISIBLE);
        }else if((position > 0) && (authorityVO.getMenuType().equals(authList.get(position-1).getMenuType()))){
            holder.title.setVisibility(View.GONE);
        }

        // 设置菜单名称
        holder.name.setText(authorityVO.getMenuName());

        // 设置图标
        CommonUtils.OAsetIcon(holder.icon, "", authorityVO.getMenuID());

        // 设置管理员人数
        holder.content.setText("管理员"+authorityVO.getUserList().size()+"人");
        return convertView;
    }

    //缓存对象，减少findViewById执行次数
    public final class ViewHolder {
        public TextView title;      //分类标题
        public TextView name;      //菜单名称
        public ImageView icon;    //图标
        public TextView content;    //管理员人数
    }
}
