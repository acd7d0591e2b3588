/*
 * Lists the users who hold a permission for one menu, each with an avatar, a name and a delete
 * icon shown only while delete mode is on. Tapping delete opens a confirm dialog in tipDelete.
 * Confirming calls apiDelAuth, which sends a GET request with the user id, user type and the
 * adapter's menu_id. When the JSON reply has no error, the user is removed through
 * AuthorityManagerActivity.removeAuthUser. setMenu_id must be called before any delete, and
 * changes to showDel reach rows already on screen only after the adapter is notified.
 */
package com.Tortavex.iKuihua.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.AuthorityManagerActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.AuthorityUserVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class AuthorityUserAdapter extends BaseAdapter {
    private AuthorityManagerActivity mContext;//运行上下文
    private List<AuthorityUserVO> authList; //权限用户集合
    private LayoutInflater mInflater;
    /**
     * A boxed Boolean that getView unboxes, so passing null to setShowDel would throw when the
     * next row is bound.
     */
    private Boolean showDel = false;
    /**
     * Sent as MenuID with every delete request, and defaults to 0 until setMenu_id is called.
     */
    private int menu_id;

    public int getMenu_id() {
        return menu_id;
    }

    public void setMenu_id(int menu_id) {
        this.menu_id = menu_id;
    }

    public Boolean getShowDel() {
        return showDel;
    }

    public void setShowDel(Boolean showDel) {
        this.showDel = showDel;
    }

    public List<AuthorityUserVO> getAuthList() {
        return authList;
    }

    public void setAuthList(List<AuthorityUserVO> authList) {
        this.authList = authList;
    }

    //构造函数
    public AuthorityUserAdapter(List<AuthorityUserVO> authList, AuthorityManagerActivity context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.authList = authList;
    }

    @Override
    public int getCount() {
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
            convertView = mInflater.inflate(R.layout.authority_user_list_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);//图标
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);//名字
            holder.del = (ImageView) convertView.findViewById(R.id.img_del);//删除按钮
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AuthorityUserVO authorityVO = authList.get(position);

        //设置名字
        holder.name.setText(authorityVO.getTrueName());

        // 设置图标
        MyApplication.AQUERY.id(holder.icon).image(authorityVO.getURL(),Constant.MEMCACHE,Constant.FILECACHE,150,Constant.defPicId);
        if(showDel){
            holder.del.setVisibility(View.VISIBLE);
        }else{
            holder.del.setVisibility(View.GONE);
        }

        // The listener is set again on every bind, so a recycled row deletes the user bound to it
        // now, not the one it showed before.
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDelete(authorityVO);
            }
        });
        return convertView;
    }

    private void tipDelete(final AuthorityUserVO authorityVO) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("是否确定移除此人权限？");
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                apiDelAuth(authorityVO);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void apiDelAuth(final AuthorityUserVO authorityVO) {
        // The progress dialog opened here is closed in both callbacks, so it does not stay on
        // screen after a network failure.
        CommonUtils.showProgressDialog(mContext, "");
        // IDs and menu id are joined into the query string as they are, without encoding.
        String url = "http://api.example:8080/Api/AppMenu/ApiDelMenuUser?User_ID=" + authorityVO.getUser_ID() + "&UserType=" + authorityVO.getUserType()+ "&MenuID=" + menu_id;

        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure only closes the dialog. No message is shown and the list stays
                // unchanged.
                super.onFailure(error, content);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                CommonUtils.cancelProgressDialog();
                super.onSuccess(statusCode, content);
                try {
                    // The reply must be JSON with a HasError flag. If it is true, the message and
                    // error code are shown. Otherwise the message is shown and the user is removed
                    // from the activity's list. A parse error is only printed, and the dialog is
                    // already closed by then.
                    JSONObject jsonObject = new JSONObject(content);
                    boolean HasError = jsonObject.getBoolean("HasError");
                    if (HasError) {
                        LogUtil.showToast(mContext, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        LogUtil.showTost(jsonObject.getString("Message"));
                        mContext.removeAuthUser(authorityVO);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    //缓存对象，减少findViewById执行次数
    public final class ViewHolder {
        public ImageView icon;    //图标
        public TextView name;    //名字
        public ImageView del;    //删除
    }
}
