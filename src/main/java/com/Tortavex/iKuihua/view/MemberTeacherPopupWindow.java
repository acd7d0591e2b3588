/*
 * Shows a full-screen contact sheet for one teacher, titled with the teacher's name and listing
 * two dialable numbers: the user name and the bound phone. Tapping either number opens the dialer
 * with it and closes the popup; the cancel button, or any touch reaching the root view, also
 * closes it.
 */
package com.Tortavex.iKuihua.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.TeacherVO;

public class MemberTeacherPopupWindow extends PopupWindow{

	private View mMenuView;
	private Button cancleBtn;//取消按钮
	private Activity mContext;
	private TeacherVO teacherVO;
	private MyTextView item_phone_call,item_bundphone_call;
	private TextView popTitle;
	public MemberTeacherPopupWindow(Activity context,OnClickListener itemsOnClick,TeacherVO teacherVO) {
		super(context);
		this.mContext=context;
		// teacherVO must be set before initView, which reads it at once to fill the title and
		// numbers.
		this.teacherVO=teacherVO;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.member_teacher_popwindow, null);
		setContentView(mMenuView);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		// initView needs mMenuView already inflated, since every view lookup goes through it.
		initView();
		// Any touch that no child consumes dismisses the popup on its first event.
		mMenuView.setOnTouchListener(new OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}
	private void initView(){
		cancleBtn = (Button) mMenuView.findViewById(R.id.cancel_btn);
		cancleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		popTitle = (TextView) mMenuView.findViewById(R.id.popTitle);
		// String concatenation shows a null value as the text "null" instead of failing.
		popTitle.setText(""+teacherVO.getTrueName());
		item_phone_call = (MyTextView) mMenuView.findViewById(R.id.item_phone_call);
		item_bundphone_call = (MyTextView) mMenuView.findViewById(R.id.item_bundphone_call);
		item_phone_call.setText(""+teacherVO.getUserName());
		item_bundphone_call.setText(""+teacherVO.getBundPhone());
		item_phone_call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_DIAL);
				// The number is read from teacherVO at tap time rather than from the displayed
				// text; ACTION_DIAL only prefills the dialer.
				i.setData(Uri.parse("tel:" + teacherVO.getUserName()));
				mContext.startActivity(i);
				dismiss();
			}
		});
		item_bundphone_call.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_DIAL);
				i.setData(Uri.parse("tel:" + teacherVO.getBundPhone()));
				mContext.startActivity(i);
				dismiss();
			}
		});
	}
}
