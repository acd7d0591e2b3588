/*
 * Shows a list of plain objects as text rows: a SessionVO shows its season name, a String shows
 * itself, and any other object leaves the row's text as it was. Clicking a SessionVO row
 * broadcasts that item under the action COURSE_SELECT_SESSION and then finishes the hosting
 * context as an Activity. The list is supplied through setCommInfos after construction and is not
 * notified there. Rows keep their holder under a per-position tag key.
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
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.SessionVO;

import java.util.List;

/**
 * 文字选择适配器
 */
@SuppressLint("ResourceAsColor")
public class SessionCommTextAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Null until setCommInfos is called; getCount treats null as empty.
     */
    private List<Object> commInfos;
    private ViewHolderChild holderChild;
    private String title;
    String fromType;

    public SessionCommTextAdapter(Context context,String title,String fromType) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.title = title;
        this.fromType = fromType;
    }

    public List<Object> getCommInfos() {
        return commInfos;
    }

    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged for rows
     * to change.
     */
    public void setCommInfos(List<Object> commInfos) {
        this.commInfos = commInfos;
    }

    @Override
    public int getCount() {
        return (commInfos == null || commInfos.size() == 0) ? 0
                : commInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position returns null and id 0, so the click listener carries the item itself
        // instead of the host looking it up by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // 每个位置使用各自的 tag key 缓存 ViewHolder
        if (convertView != null && convertView.getTag(2130838327 + position) != null) {
            // Reused only when the offered view was built for this same position; otherwise a new
            // row is inflated.
            holderChild = (ViewHolderChild) convertView.getTag(2130838327+position);
        } else {
            convertView = inflater.inflate(R.layout.comm_list_item, null);
            holderChild = new ViewHolderChild();
            holderChild.textView = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(2130838327+position,holderChild);
        }

        // Final so the click listener below can capture the item.
        final Object obj = commInfos.get(position);
        if(obj instanceof SessionVO){
            SessionVO seasonVO = (SessionVO) obj;
            holderChild.textView.setText(seasonVO.getSeason_Name());
        }
        // The two type checks are independent, and an object of any other type leaves the previous
        // text in place.
        if(obj instanceof String){
            holderChild.textView.setText(obj.toString());

        }

        // A new listener is set on every bind, replacing the old one, so a click always refers to
        // the item bound last.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Only SessionVO rows react; a click on a String row does nothing.
                    if(obj instanceof SessionVO){
                        Intent intent =  new Intent();
                        // This compiles only because SessionVO is Serializable or Parcelable,
                        // which lets the whole object travel in the broadcast.
                        intent.putExtra("sessionvo", (SessionVO) obj);
                        intent.setAction("COURSE_SELECT_SESSION");
                        // The broadcast is sent before the context is cast to Activity and
                        // finished, so a context that is not an Activity throws only after the
                        // broadcast has gone out.
                        mContext.sendBroadcast(intent);
                        ((Activity)mContext).finish();
                    }

            }

        });


        return convertView;
    }



    class ViewHolderChild {
        TextView  textView;
    }
}
