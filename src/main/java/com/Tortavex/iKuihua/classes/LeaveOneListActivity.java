/*
 * Host screen for the leave list. It reads fromParent from the launching intent, titles the screen
 * for students or teachers, and decides from user type and menu statuses whether to show the add
 * button. The button opens OAPublishActivity with leave extras. The list itself is a
 * LeaveListActivity fragment with type 0, placed in the leave_fragment container.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.utils.MyApplication;

public class LeaveOneListActivity extends FragmentActivity{
	private TextView tv_title;
	private ImageView add_notification_image;
	private boolean fromParent=false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_layout);
		//fromParent区分是否是家长端  false表示不是家长端即是班级端 
		fromParent=getIntent().getBooleanExtra("fromParent", false);
		initView();
	}
	
	private void initView(){
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {          

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		//是否显示添加菜单按钮
		add_notification_image = (ImageView) findViewById(R.id.add_notification_image);
		// Parent side: the button appears only for user type "2", and a menu 1006 entry with
		// status 0 hides it. Teacher side: shown by default, with the last menu 1009 entry
		// deciding, status 0 hiding it and 1 showing it.
		if(fromParent){
			if ("2".equals(MyApplication.USER_INFO.getUserType())) {
				add_notification_image.setVisibility(View.VISIBLE);
				for (MenuVO menu : MyApplication.menuVOs) {
					if(menu.getMenuID()==1006 && menu.getMenuStatus()==0 ){
						add_notification_image.setVisibility(View.INVISIBLE);
					}
				}
			}else {
				add_notification_image.setVisibility(View.INVISIBLE);
			}
		}else {
			add_notification_image.setVisibility(View.VISIBLE);
			for(MenuVO menuVO : MyApplication.menuVOs){
				if(menuVO.getMenuID() == 1009 && menuVO.getMenuStatus() == 0){
					add_notification_image.setVisibility(View.INVISIBLE);
				}
				if(menuVO.getMenuID() == 1009 && menuVO.getMenuStatus() == 1){
					add_notification_image.setVisibility(View.VISIBLE);
				}
			}
		}
		add_notification_image.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				Intent class_leave_intent = new Intent();
				class_leave_intent.setClass(LeaveOneListActivity.this, OAPublishActivity.class);
				// These extras tell the publish screen which kind of form this is and which side
				// opened it.
				class_leave_intent.putExtra("TYPE", "LEAVE");
				class_leave_intent.putExtra("repairType", 1);
				class_leave_intent.putExtra("fromParent", fromParent);
				startActivity(class_leave_intent);
			}
		});
		
		tv_title=(TextView) findViewById(R.id.tv_title);
		if(fromParent){
			tv_title.setText("学生请假");
		}else {
			tv_title.setText("教师请假");
		}
		
		
		// Type 0 means that a parent-side list always uses the own-students endpoint.
		LeaveListActivity fragment = new LeaveListActivity(fromParent,0);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace leaves this single fragment in the container.
		ft.replace(R.id.leave_fragment, fragment);
		ft.commit();

	}

}
