/*
 * Shows parent_cf_popwindow as a full-screen, dimmed popup whose four entry layouts all report
 * clicks to the single listener passed in. The content view's touch listener handles dismissal for
 * touches released below the menu panel.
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

/** 首页家长模块说明菜单 **/
public class ParentCFPopupWindow extends PopupWindow {
	private View mMenuView;
	private LinearLayout photo_layout,dynamic_layout,datum_layout,profile_layout;

	public ParentCFPopupWindow(Activity context, View.OnClickListener itemsOnClick, int type) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.parent_cf_popwindow, null);
		dynamic_layout = (LinearLayout) mMenuView.findViewById(R.id.dynamic_layout);
		photo_layout = (LinearLayout) mMenuView.findViewById(R.id.photo_layout);
		datum_layout = (LinearLayout) mMenuView.findViewById(R.id.datum_layout);
		profile_layout = (LinearLayout) mMenuView.findViewById(R.id.profile_layout);
		dynamic_layout.setOnClickListener(itemsOnClick);
		photo_layout.setOnClickListener(itemsOnClick);
		datum_layout.setOnClickListener(itemsOnClick);
		profile_layout.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);

		this.setWidth(LayoutParams.FILL_PARENT);

		this.setHeight(LayoutParams.FILL_PARENT);

		// Focusable so the popup takes key input, which lets the back key close it.
		this.setFocusable(true);

		// Semi-transparent black drawn across the full-screen window behind the panel.
		ColorDrawable dw = new ColorDrawable(0x50000000);

		this.setBackgroundDrawable(dw);

		// Any touch event that reaches the content view is consumed; one released below pop_layout
		// dismisses the popup. Taps on the four clickable entries go to their
		// own click listeners instead.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// getBottom is in the coordinates of pop_layout's parent and getY in the content
				// view's, so the check lines up when pop_layout is a direct child of the inflated
				// root.
				int height = mMenuView.findViewById(R.id.pop_layout).getBottom();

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
