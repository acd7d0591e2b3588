/*
 * Empty-state screen for a user with no class yet, offering to create a class or apply to join
 * one. onCreate connects the back area and both buttons to this activity's onClick, and hides the
 * create button for user type "2". Each button starts the next screen and then finishes this one,
 * so going back from there skips this page.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;

/**
 * 还没有班级的空页面
 * 
 * 
 */
public class NoClassPageActivity extends UMBaseActivity  implements View.OnClickListener{

	RelativeLayout layout_back;

	Button btn_create_class, btn_add_class;
	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_class_page);
		ctx = this;
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		btn_create_class = (Button) findViewById(R.id.btn_create_class);
		// Putting the literal first means a null user type just leaves the create button visible.
		if ("2".equals(MyApplication.USER_INFO.getUserType())) {
			btn_create_class.setVisibility(View.GONE);
		}
		btn_create_class.setOnClickListener(this);
		btn_add_class = (Button) findViewById(R.id.btn_add_class);
		btn_add_class.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.btn_create_class:
			Intent intent = new Intent();
			// Picks the creation screen by user type; any other type, null included, goes to
			// CreateClassActivity.
			if ("2".equals(MyApplication.USER_INFO.getUserType())) {
				intent.setClass(ctx, CreateClassByParentActivity.class);
			} else {
				intent.setClass(ctx, CreateClassActivity.class);
			}
			ctx.startActivity(intent);
			finish();
			break;
		case R.id.btn_add_class:
			Intent intentApply = new Intent();
			intentApply.setClass(ctx, ApplyClassActivity.class);
			ctx.startActivity(intentApply);
			finish();
			break;
		default:
			break;
		}
	}
}
