/*
 * Shows a full-screen menu with two entries, chat and leave, both wired to the caller's click
 * listener. The translucent backdrop outside the entries handles closing.
 */
package com.Tortavex.iKuihua.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.Tortavex.iKuihua.R;

public class MessageParentPopupWindow extends PopupWindow {
	private View mMenuView;
	private LinearLayout leave_layout,chat_layout;

	@SuppressLint("InflateParams")
	public MessageParentPopupWindow(Activity context, OnClickListener itemsOnClick,
			int type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.message_parent_popwindow, null);
		leave_layout = (LinearLayout) mMenuView.findViewById(R.id.leave_layout);
		chat_layout = (LinearLayout) mMenuView.findViewById(R.id.chat_layout);
		chat_layout.setOnClickListener(itemsOnClick);
		leave_layout.setOnClickListener(itemsOnClick);
		setContentView(mMenuView);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setFocusable(true);
		// Alpha 0x50 gives about 31% black behind the menu.
		ColorDrawable dw = new ColorDrawable(0x50000000);
		setBackgroundDrawable(dw);
		// A touch not taken by a row closes the popup when it is released below the menu.
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// With a pop_layout bottom of 400, a release at y 401 or lower on screen closes it
				// while y 400 does not, since the test is strictly greater.
				int height = mMenuView.findViewById(R.id.pop_layout)
						.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						dismiss();

					}
				}
				return true;
			}
		});
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}

}
