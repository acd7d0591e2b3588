/*
 * A full-screen, focusable popup over a half-transparent dark backdrop. It offers two entries, a
 * chat and a group chat, and both go to the caller's single click listener. A touch released below
 * the bottom of the inner pop_layout closes the popup.
 */
package com.Tortavex.iKuihua.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.Tortavex.iKuihua.R;

public class ChatPopupWindow extends PopupWindow {
	private View mMenuView;
	private LinearLayout groupchat_layout, chat_layout;

	public ChatPopupWindow(Activity context, View.OnClickListener itemsOnClick, int type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.chat_popwindow, null);

		groupchat_layout = (LinearLayout) mMenuView.findViewById(R.id.groupchat_layout);
		chat_layout = (LinearLayout) mMenuView.findViewById(R.id.chat_layout);
		
		// Both entries share one listener, so the caller must tell them apart by view id
		// (R.id.chat_layout or R.id.groupchat_layout).
		chat_layout.setOnClickListener(itemsOnClick);
		groupchat_layout.setOnClickListener(itemsOnClick);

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

			public boolean onTouch(View v, MotionEvent event) {

				// The bottom edge of pop_layout and event.getY() are both in mMenuView's
				// coordinates, since the listener sits on mMenuView. For example, with bottom=300,
				// releasing at y=450 dismisses and releasing at y=250 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						dismiss();
					}
				}
				// Consumes every touch that reaches the content root, including the
				// ACTION_DOWN/MOVE that come before the checked ACTION_UP.
				return true;
			}
		});

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
