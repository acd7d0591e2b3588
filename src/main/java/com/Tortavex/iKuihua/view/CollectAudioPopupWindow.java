/*
 * A full-screen, focusable popup over a half-transparent dark backdrop that shows the
 * collect_audio_pop_window layout without wiring any caller listener. It closes only when a touch
 * is released to the left of the view top_2, which is the dimmed strip beside the panel.
 */
package com.Tortavex.iKuihua.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.Tortavex.iKuihua.R;

public class CollectAudioPopupWindow extends PopupWindow {
	private View mMenuView;

	@SuppressLint("InflateParams")
	public CollectAudioPopupWindow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.collect_audio_pop_window, null);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x50000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {

				// The left edge of top_2 is the dismissal threshold. With left=200, an ACTION_UP
				// at x=150 dismisses and one at x=250 leaves the popup open.
				int left = mMenuView.findViewById(R.id.top_2).getLeft();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (x < left) {
						dismiss();
					}
				}
				// Returns true for every event so the ACTION_UP check above is reached for the
				// whole gesture.
				return true;
			}
		});

	}

}
