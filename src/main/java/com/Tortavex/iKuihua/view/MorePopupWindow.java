/*
 * Shows a full-screen popup over a translucent black background with a short list of text actions
 * whose clicks all go to the listener passed in. The type argument decides whether the first
 * action and its divider appear, and any touch that reaches the root view closes the popup.
 */
package com.Tortavex.iKuihua.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.ViewHeightBasedOnChildren;

/***
 * 
 * 自定义ActionSheet的Menu类型
 * 
 */
public class MorePopupWindow extends PopupWindow {
	private View mMenuView;
	private TextView shanchu;
	private TextView jubao;
	private TextView quxiao;
	private View shanchu_line;
	private LinearLayout cancleLL;

	public MorePopupWindow(final Activity context, View.OnClickListener itemsOnClick, int type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.more_popwindow, null);
		
		//考虑大屏nexus手机的适配
		cancleLL = (LinearLayout) mMenuView.findViewById(R.id.cancleLL);

        // Matches any device model containing "nexus" in any letter case; on those devices the
        // cancel row gets a 10 dp top margin and a 60 dp bottom margin, converted to pixels for
        // the current display.
        if (Build.MODEL.toLowerCase().contains("nexus")){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ViewHeightBasedOnChildren dp2px = new ViewHeightBasedOnChildren(context);
            params.setMargins(0, dp2px.dip2px(context, 10f), 0, dp2px.dip2px(context, 60f));
            cancleLL.setLayoutParams(params);
        }
        
		shanchu = (TextView) mMenuView.findViewById(R.id.shanchu);
		jubao = (TextView) mMenuView.findViewById(R.id.jubao);
		quxiao = (TextView) mMenuView.findViewById(R.id.quxiao);
		shanchu_line = mMenuView.findViewById(R.id.shanchu_line);

		shanchu.setOnClickListener(itemsOnClick);
		quxiao.setOnClickListener(itemsOnClick);
		jubao.setOnClickListener(itemsOnClick);
		// Only type 0 shows shanchu and its divider; any other value sets both to GONE, so they
		// take no space in the layout.
		if(type == 0){
			shanchu.setVisibility(View.VISIBLE);
			shanchu_line.setVisibility(View.VISIBLE);
		}else {
			shanchu.setVisibility(View.GONE);
			shanchu_line.setVisibility(View.GONE);
		}

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// Closes on the first event of any kind that reaches the root, including ACTION_DOWN, and
		// consumes that event.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});

	}

}
