/*
 * Shows a full-screen popup over a translucent dark backdrop where the user types a group chat
 * name, and hands an accepted name to a ConfirmListener. The caller creates the window, sets the
 * listener with setConfirmListener, and then shows the window. Confirm checks the length, calls
 * the listener and dismisses. Cancel, or a touch on the backdrop, only dismisses.
 */
package com.Tortavex.iKuihua.view;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.utils.LogUtil;

public class SetGroupChatNameWindow extends PopupWindow{

	private ConfirmListener confirmListener;
	private View mMenuView;
	private TextView confirm_text,cancel_text;
	private EditText edit_text;

	public SetGroupChatNameWindow(Activity context) {
		super(context);
		mMenuView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.set_groupname_window, null);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("CIRLE_CLASS_VIEW_REFRESH");

		setContentView(mMenuView);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x50000000);
		setBackgroundDrawable(dw);

		confirm_text = (TextView) mMenuView.findViewById(R.id.confirm_text);
		cancel_text = (TextView) mMenuView.findViewById(R.id.cancel_text);
		edit_text = (EditText) mMenuView.findViewById(R.id.edit_text);

		confirm_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = edit_text.getText().toString();
				// Accepts 2 to 10 characters. An empty field or a 1-character name (length 0 or 1)
				// and an 11-character name fail this check and only show the toast. A 2- or
				// 10-character name passes.
				if(name.length() > 1 && name.length() < 11) {
					// The listener runs before dismiss, while the window is still showing, so it
					// must already be set when the user taps confirm.
					confirmListener.confirm(name);
					dismiss();
				}else{
					LogUtil.showTost("群组名要在2~10个字之间！");
				}


			}
		});

		cancel_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int width = mMenuView.findViewById(R.id.pop_layout).getLeft();
				int x1 = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP && x1 < width) {
					dismiss();
				}
				dismiss();
				return true;
			}
		});
	}

	public ConfirmListener getConfirmListener() {
		return confirmListener;
	}

	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public interface ConfirmListener{
		void confirm(String name);
	}

}
