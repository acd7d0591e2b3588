/*
 * Builds a full-screen member menu whose entries all report to the caller's click listener, with
 * some entries hidden according to the logged-in user's type fields in MyApplication.USER_INFO.
 * The visibility checks run once in the constructor, so later changes to the user info do not
 * update a popup that already exists.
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
import com.Tortavex.iKuihua.utils.MyApplication;

public class MemberPopupWindow extends PopupWindow {
	private View mMenuView;
	private LinearLayout addclass_layout;
	private LinearLayout addmember_layout,createclass_layout,create_depart;
	private View line_member;

	@SuppressLint("InflateParams")
	public MemberPopupWindow(Activity context, OnClickListener itemsOnClick,
			int type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.member_popwindow, null);
		addclass_layout = (LinearLayout) mMenuView
				.findViewById(R.id.addclass_layout);
		addmember_layout = (LinearLayout) mMenuView
				.findViewById(R.id.addmember_layout);
		createclass_layout = (LinearLayout) mMenuView
				.findViewById(R.id.createclass_layout);
		create_depart = (LinearLayout) mMenuView.findViewById(R.id.create_depart);
		line_member = mMenuView.findViewById(R.id.line_member);
		create_depart.setOnClickListener(itemsOnClick);
		addclass_layout.setOnClickListener(itemsOnClick);
		addmember_layout.setOnClickListener(itemsOnClick);
		createclass_layout.setOnClickListener(itemsOnClick);
		// UserType "2" hides the create-class entry; other values leave it as the layout defines
		// it.
		if ("2".equals(MyApplication.USER_INFO.getUserType())) {
			createclass_layout.setVisibility(View.GONE);
		}
		// The department entry and its divider line appear together only when UType is "2" or "3"
		// and UserType is "1"; e.g. UType "3" with UserType "2" hides both.
		if(("2".equals(MyApplication.USER_INFO.getUType())||"3".equals(MyApplication.USER_INFO.getUType()))&&"1".equals(MyApplication.USER_INFO.getUserType())){
			create_depart.setVisibility(View.VISIBLE);
			line_member.setVisibility(View.VISIBLE);
		}else{
			create_depart.setVisibility(View.GONE);
			line_member.setVisibility(View.GONE);
		}
		setContentView(mMenuView);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setFocusable(true);
		// A lighter dim than the parent list popup: alpha 0x50, about 31% black.
		ColorDrawable dw = new ColorDrawable(0x50000000);
		setBackgroundDrawable(dw);
		// Receives only touches that no row consumed; one released below the menu closes it.
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The bottom edge of pop_layout is read on each event, so it follows the laid-out
				// menu; e.g. with a bottom of 400, a release at y 520 dismisses and one at 300
				// does nothing. Every event is consumed.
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

}
