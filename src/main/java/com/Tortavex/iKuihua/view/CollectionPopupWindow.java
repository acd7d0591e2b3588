/*
 * A small popup sized to its content with a fully transparent background, offering "copy" and
 * "collect" entries that share the caller's click listener. The type argument picks which entries
 * show: 1 shows collect only, 3 shows copy only, and 2 or any other value shows both. When one
 * entry is hidden, the divider between them is hidden too.
 */
package com.Tortavex.iKuihua.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;

public class CollectionPopupWindow extends PopupWindow {
	private View mMenuView;
	private TextView copy_text,collect_text;
	private View line;
	public CollectionPopupWindow(Activity context, View.OnClickListener itemsOnClick,int type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.collection_popwindow, null);

		copy_text = (TextView) mMenuView.findViewById(R.id.copy_text);
		collect_text = (TextView) mMenuView.findViewById(R.id.collect_text);
		line = mMenuView.findViewById(R.id.line);
		
		copy_text.setOnClickListener(itemsOnClick);
		collect_text.setOnClickListener(itemsOnClick);
		
		// The divider is only meaningful between two entries, so each single-entry case also hides
		// line.
		if(type==1)//仅收藏
		{
			copy_text.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		else if(type==2)//复制和收藏都显示
		{
			
		}
		else if(type==3)//仅复制
		{
			collect_text.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 消费掉弹出框上的触摸事件
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			// Touches on the content are consumed here. Unlike the other popups, no position check
			// dismisses the window from this listener.
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

	}

	@Override
	public void dismiss() {

		super.dismiss();
	}
}
