/*
 * Supplies a single placeholder row that shows a tip message where a list would otherwise be
 * empty. The layout depends on whether the current user's type is "1". The optional boolean hides
 * the icon and greys the text, and an optional Handler enables a refresh link that posts message
 * 100 to it. setTip changes the message, which appears on the next bind.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.utils.MyApplication;

/**
 * 无数据提示
 */
public class NoDataAdapter extends BaseAdapter {
	private Context context;
	String tip_str;
	private boolean onlyStr;
	private Handler handler;

	public NoDataAdapter(Context context, String tip_str) {
		this.context = context;
		this.tip_str = tip_str;
	}
	/**
	 * 当传入布尔值onlyStr=true时，询页面不显示不开心图标
	 * @param context
	 * @param tip_str
	 * @param onlyStr
	 */
	public NoDataAdapter(Context context, String tip_str, boolean onlyStr) {
		this.context = context;
		this.tip_str = tip_str;
		this.onlyStr = onlyStr;
	}
	
	public NoDataAdapter(Context context, String tip_str, Handler handler) {
		this.context = context;
		this.tip_str = tip_str;
		this.handler = handler;
	}
	
	public void setTip(String tip_str) {
		this.tip_str = tip_str;
	}
	
	
	@Override
	public int getCount() {
		// Always exactly one row, whatever the data.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "ViewTag", "ResourceAsColor" }) 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		ViewHolder viewHolder = null;
		// The holder is tagged per position, so only a view built for this position is reused;
		// otherwise the layout is inflated again.
		if(convertView == null || convertView.getTag(2130838327 +position) == null){
			viewHolder = new ViewHolder();
			//判断用户，显示不同的页面
			if ("1".equals(MyApplication.USER_INFO.getUserType())) {
				convertView = LayoutInflater.from(context).inflate(R.layout.no_data_page_teacher, parent, false);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.no_data_page, parent, false);	
			}	
	        viewHolder.no_data_tip = (TextView)convertView.findViewById(R.id.no_data_tip);
	        viewHolder.nodata_refre = (TextView)convertView.findViewById(R.id.nodata_refre);
	        viewHolder.sad = (ImageView) convertView.findViewById(R.id.sad);
			convertView.setTag(2130838327 +position, viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag(2130838327 +position);
		}	
		if (onlyStr) {
            // INVISIBLE hides the icon but keeps its space in the layout.
            viewHolder.sad.setVisibility(View.INVISIBLE);
            viewHolder.no_data_tip.setTextColor(context.getResources().getColor(R.color.grey));
		}
        viewHolder.no_data_tip.setText(tip_str);    
        // With no handler the refresh link is hidden but still takes its space; the listener below
        // checks for null again anyway.
        if (handler == null) {
            viewHolder.nodata_refre.setVisibility(View.INVISIBLE);
		}
        viewHolder.nodata_refre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    if (handler != null) {
				// Only the what value 100 is sent, with no data; the handler's owner decides what
				// a refresh does.
				handler.sendEmptyMessage(100);
			    }
			}
		});
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	class ViewHolder{
        TextView no_data_tip;
        TextView nodata_refre;
        ImageView sad;
	}


}
