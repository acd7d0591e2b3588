/*
 * Shows phone_popwindow as a full-screen popup with a darker translucent background and exposes
 * its list so callers can fill it. The handler passed in is only stored.
 */
package com.Tortavex.iKuihua.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.Tortavex.iKuihua.R;

public class PhonePopupWindow extends PopupWindow{


	private View mMenuView;
	/**
	 * Static, so each new popup replaces the list that every caller sees; callers must use it
	 * after constructing the popup they show.
	 */
	public static ListView phone_listview;
	private Handler handler;
	
	
	public PhonePopupWindow(Activity context,Handler handler) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.phone_popwindow, null);
		phone_listview = (ListView) mMenuView.findViewById(R.id.phone_listview);
		this.handler=handler;
		
		this.setContentView(mMenuView);

		this.setWidth(LayoutParams.FILL_PARENT);

		this.setHeight(LayoutParams.FILL_PARENT);

		ColorDrawable dw = new ColorDrawable(0xB0000000);

		this.setBackgroundDrawable(dw);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touches unconsumed, so no touch here dismisses the popup.
				return false;
			}

		});

	}

}
