/*
 * Shows a full-screen popup menu of four items over a translucent dark backdrop. All four items
 * report to the single click listener the caller passes in, which must tell them apart by view id.
 * Lifting a finger below the menu panel dismisses the window.
 */
package com.Tortavex.iKuihua.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.Tortavex.iKuihua.R;

public class TeacherCFPopupWindow extends PopupWindow {
	private View mMenuView;
	private LinearLayout dynamic_layout, photo_layout, datum_layout, profile_layout;

	public TeacherCFPopupWindow(Activity context, View.OnClickListener itemsOnClick, int type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.cf_popwindow, null);

		dynamic_layout = (LinearLayout) mMenuView.findViewById(R.id.dynamic_layout);
		photo_layout = (LinearLayout) mMenuView.findViewById(R.id.photo_layout);
		datum_layout = (LinearLayout) mMenuView.findViewById(R.id.datum_layout);
		profile_layout = (LinearLayout) mMenuView.findViewById(R.id.profile_layout);


		// 设置按钮监听
		dynamic_layout.setOnClickListener(itemsOnClick);
		photo_layout.setOnClickListener(itemsOnClick);
		datum_layout.setOnClickListener(itemsOnClick);
		profile_layout.setOnClickListener(itemsOnClick);


		setContentView(mMenuView);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x50000000);
		setBackgroundDrawable(dw);


		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Compares the touch y with the panel's bottom edge. If the panel ends at 400, a
				// release at y 520 dismisses the window and a release at 300 keeps it open.
				// Returning true consumes every touch that reaches the root, including the down
				// event.
				int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP
						&& y > height) {
					dismiss();
				}
				return true;
			}
		});
	}
}
