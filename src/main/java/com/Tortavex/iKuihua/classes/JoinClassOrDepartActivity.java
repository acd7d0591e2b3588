/*
 * A menu screen whose entries each open another screen: creating or joining a class, creating or
 * joining a department, inviting members, and a relation entry. initView binds every entry to the
 * single onClick switch and decides whether the department section is shown from the current
 * user's type fields. Inviting is refused until the user belongs to at least one class.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.DepartVO;
import com.Tortavex.iKuihua.member.InviteMemberActivity;
import com.Tortavex.iKuihua.member.InvitePhoneNumberActivity;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;

/*
 * 加入班级或部门
 * */
public class JoinClassOrDepartActivity extends UMBaseActivity implements
		View.OnClickListener {

	private RelativeLayout layout_back, creat_depart, creat_class, join_class,
			join_depart, invate_parent, my_relation_item;
	private LinearLayout depart_LL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_class_depart);
		initView();
	}

	private void initView() {
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(this);

		join_class = (RelativeLayout) getView(R.id.join_class);
		join_class.setOnClickListener(this);
		
		invate_parent = (RelativeLayout) getView(R.id.invate_parent);
		invate_parent.setOnClickListener(this);

		creat_class = (RelativeLayout) getView(R.id.creat_class);
		creat_class.setOnClickListener(this);

		creat_depart = (RelativeLayout) getView(R.id.creat_depart);
		creat_depart.setOnClickListener(this);
		
		my_relation_item = (RelativeLayout) getView(R.id.my_relation_item);
		my_relation_item.setOnClickListener(this);
		
		join_depart = (RelativeLayout) getView(R.id.join_depart);
		join_depart.setOnClickListener(this);

		depart_LL = (LinearLayout) getView(R.id.depart_LL);

		// The department section is shown when UType is "2", or when UserType is "1" and School_ID
		// is neither null nor the text "null"; e.g. UType "1", UserType "1", School_ID "null"
		// hides it.
		if (!"2".equals(MyApplication.USER_INFO.getUType())
				&& !(MyApplication.USER_INFO.getUserType() != null
						&& MyApplication.USER_INFO.getUserType()
								.equals("1")
						&& MyApplication.USER_INFO.getSchool_ID() != null && !"null"
						.equals(MyApplication.USER_INFO.getSchool_ID()))) {
			depart_LL.setVisibility(View.GONE);
		} else {
			depart_LL.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();

			break;
		
		case R.id.join_depart:
			Intent join_intent = new Intent(JoinClassOrDepartActivity.this,
					JoinDepartActivity.class);
			startActivity(join_intent);
			break;
		case R.id.creat_class: {
			Intent i2 = new Intent();
			i2.setClass(this, CreateClassActivity.class);
			startActivity(i2);
		}

			break;
		case R.id.join_class: {
			Intent intent = new Intent();
			intent.setClass(this, ApplyClassActivity.class);
			startActivity(intent);
		}

			break;
		case R.id.invate_parent: {

			// Inviting needs a class to invite into, so an empty class list shows a toast and
			// breaks before launching.
			if(MyApplication.USER_INFO.getUserClass().size() <= 0 ){
				LogUtil.showTost("请先加入班级或创建班级");
				break;
			}
			Intent i = new Intent();
			i.setClass(this, InviteMemberActivity.class);
			startActivity(i);
		}

			break;
		case R.id.creat_depart: {
			Intent intent = new Intent(JoinClassOrDepartActivity.this,
					ChangeDepartmentNameActivity.class);
			// Creating a department reuses the rename screen, given Class_ID "0" and a DepartVO
			// whose name is empty.
			intent.putExtra("Class_ID", "0");
			DepartVO departVO = new DepartVO();
			departVO.setName("");
			intent.putExtra("depart", departVO);
			startActivity(intent);
		}
			break;
		case R.id.my_relation_item:{
			Intent i = new Intent();
			i.setClass(this, InvitePhoneNumberActivity.class);
			// Sends a ClassVO with empty ID and name, depart set to 1 and the role "教师" (teacher).
			ClassVO classVO = new ClassVO();
			classVO.setClass_ID("");
			classVO.setName("");
			i.putExtra("depart", 1);
			i.putExtra("class_vo", classVO);
			i.putExtra("role_str", "教师");
			startActivity(i);
		}
			
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
