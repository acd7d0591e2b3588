/*
 * Lists the people who read or handled an approval, each with a name and an optional block holding
 * their handling text and attached images. getView looks up its child views through the shared
 * ViewHolder.get helper on each call. When a person has attachments, setVoiceListView collects the
 * full and 100-size thumbnail URLs, and setGridView sizes a MyGridView from the width given to the
 * constructor and sets a ZoneItemGridAdapter on it. The AQuery instance passed on to that grid
 * adapter is built only by the three-argument constructor.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.ViewHeightBasedOnChildren;
import com.Tortavex.iKuihua.entry.ApprovalAttachment;
import com.Tortavex.iKuihua.entry.ApprovlaPeson;
import com.Tortavex.iKuihua.utils.ViewHolder;
import com.Tortavex.iKuihua.view.MyGridView;
import com.Tortavex.iKuihua.view.MyListView;
import com.Tortavex.iKuihua.view.MyTextView;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class ApprovalReadListAdapter extends BaseAdapter {

    private Context context;
    private float width;
    /**
     * Starts as an empty list, so getCount returns 0 rather than failing when the one-argument
     * constructor is used.
     */
    private List<ApprovlaPeson> readList = new ArrayList<ApprovlaPeson>();
    public ApprovalReadListAdapter(Context context) {
        this.context = context;

    }
    private AQuery aq;
    /**
     * The context is cast to Activity for AQuery, so passing any other kind of Context throws
     * ClassCastException here.
     */
    public ApprovalReadListAdapter(Context context, List<ApprovlaPeson> readList, float width) {
        this.context = context;
        this.readList = readList;
        this.width = width;
        aq = new AQuery((Activity)context);
    }

    public List<ApprovlaPeson> getReadList() {
        return readList;
    }

    public void setReadList(List<ApprovlaPeson> readList) {
        this.readList = readList;
    }

    @Override
    public int getCount() {
        return readList.size();
    }

    @Override
    public Object getItem(int position) {
        return readList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.approval_read_list_item, null);
        }
        //找控件
        final TextView name = (TextView) ViewHolder.get(convertView, R.id.read_name);
        final LinearLayout content_LL = (LinearLayout) ViewHolder.get(convertView, R.id.content_LL);
        final MyTextView content_text = (MyTextView) ViewHolder.get(convertView, R.id.content_text);
        final MyListView content_voice_list = (MyListView) ViewHolder.get(convertView, R.id.content_voice_list);
        final MyGridView content_gridlist = (MyGridView) ViewHolder.get(convertView, R.id.content_gridlist);
        //初始化语音列表
        VoiceAdapter contentVoiceAdapter = null;


        //初始化
        ApprovlaPeson approlapeson = readList.get(position);
        //内容
        if(approlapeson.getHandleSuggestion().equals("") && (approlapeson.getListURL()==null || approlapeson.getListURL().size() ==0)){
            content_LL.setVisibility(View.GONE);
        }else{
            content_LL.setVisibility(View.VISIBLE);
            content_text.setText(approlapeson.getHandleSuggestion());
            // With no attachments the grid is hidden here, because setGridView, which would hide
            // it, is not called on this path.
            if(approlapeson.getListURL()!=null && approlapeson.getListURL().size() >0){
                setVoiceListView(approlapeson.getListURL(),contentVoiceAdapter,content_voice_list,content_gridlist);
            }else{
                content_gridlist.setVisibility(View.GONE);
            }
        }
        //名字
        name.setText(approlapeson.getTrueName());

        return convertView;
    }

    /**
     * Builds two parallel lists in attachment order, so index i in images and in images100 refers
     * to the same attachment. The voice list is always hidden, and the grid alone shows the
     * attachments.
     */
    public void setVoiceListView(List<ApprovalAttachment> all_list,VoiceAdapter voiceAdapter,MyListView voice_list,MyGridView gridlist){
        ArrayList<String> images = new ArrayList<String>();
        ArrayList<String> images100 = new ArrayList<String>();
        for (ApprovalAttachment sourceVO : all_list) {
            images.add(sourceVO.getURL());
            images100.add(sourceVO.getThumb_Url_100());
        }
        voice_list.setVisibility(View.GONE);
        setGridView(gridlist, images, images100);
    }

    public void setGridView(MyGridView course_item_list,ArrayList<String> images,ArrayList<String> images100){
        if (images.size() == 0) {
            course_item_list.setVisibility(View.GONE);  //隐藏图片路径长度为0的行
        } else {
            course_item_list.setVisibility(View.VISIBLE);
            ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(context);
            int w = 0;
            // The cast applies to width / 4 before the multiplication, so the cell size is
            // truncated first. Worked example with width 400 px: four images give 2 columns and w
            // = 100 * 2 + dip2px(3). Any other count gives 3 columns and w = 100 * 3 + dip2px(3) *
            // 2, one 3 dp gap between each pair of columns.
            if (images.size() == 4) {
                course_item_list.setNumColumns(2);
                w = (int) (width / 4) * 2 + basedOnChildren.dip2px(context, 3);
            } else {
                course_item_list.setNumColumns(3);
                w = (int) (width / 4) * 3 + basedOnChildren.dip2px(context, 3) * 2;
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 5 dp top margin is converted to pixels so that it keeps the same physical size
            // across screen densities.
            params.setMargins(0, basedOnChildren.dip2px(context, 5), 0, 0);
            course_item_list.setLayoutParams(params);

            // Thumbnail and full-size URL lists are passed twice, in the same order, so the grid
            // adapter can pair each thumbnail with its full image by index.
            course_item_list.setAdapter(new ZoneItemGridAdapter(images100,images, context,aq,images100,images));
        }
    }
}
