/*
 * Lets a user pick one of their classes and a role, then invite someone in one of three ways. The
 * user can choose a contact, whose number comes back through onActivityResult and goes to the
 * invite endpoint. The user can instead pass the class and role to InvitePhoneNumberActivity, or
 * open AddStudentActivity for the class. selectClass and the checked radio button are read when
 * each action runs, so later changes are picked up. A successful contact invite broadcasts
 * ADD_PARENT or ADD_TEACHER.
 */
package com.Tortavex.iKuihua.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.AddStudentActivity;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * 邀请成员：选班级和身份，从通讯录或按手机号邀请老师/家长，或添加学生
 */
public class InviteMemberActivity extends UMBaseActivity implements View.OnClickListener {

	private List<ClassVO> classVOs;
	private ClassVO selectClass;
	private TextView choose_class;
	private RadioGroup role_group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_member);
		// The first class is preselected, so get(0) requires the signed-in user's class list to be
		// non-empty.
		classVOs = MyApplication.USER_INFO.getUserClass();
		selectClass = classVOs.get(0);
		choose_class = (TextView) getView(R.id.choose_class);
		choose_class.setText(selectClass.getName());
		role_group = (RadioGroup) getView(R.id.role_group);
		// For a parent ("2"), the parent role is checked and the add-student button is hidden;
		// other users keep the layout's defaults.
		if ("2".equals(MyApplication.USER_INFO.getUserType())) {
			role_group.check(R.id.role_parent);
			getView(R.id.add_student).setVisibility(View.GONE);
		}
		getView(R.id.layout_back).setOnClickListener(this);
		choose_class.setOnClickListener(this);
		getView(R.id.invite_contact).setOnClickListener(this);
		getView(R.id.invite_phone).setOnClickListener(this);
		getView(R.id.add_student).setOnClickListener(this);
	}

	/**
	 * Any checked id other than role_parent, including none at all, maps to "老师".
	 */
	private String roleStr() {
		return role_group.getCheckedRadioButtonId() == R.id.role_parent ? "家长" : "老师";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.choose_class:
			// The dialog lists names in the same order as classVOs, so `which` indexes the list
			// directly.
			String[] names = new String[classVOs.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = classVOs.get(i).getName();
			}
			new AlertDialog.Builder(this).setTitle("选择班级").setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectClass = classVOs.get(which);
					choose_class.setText(selectClass.getName());
				}
			}).show();
			break;
		case R.id.invite_contact:
			// This dialog is closed by MemberAddFriendsActivity once it has read the contacts, not
			// here.
			CommonUtils.showProgressDialog(this, "读取通讯录");
			startActivityForResult(new Intent(this, MemberAddFriendsActivity.class), 101);
			break;
		case R.id.invite_phone:
			Intent intent = new Intent(this, InvitePhoneNumberActivity.class);
			intent.putExtra("class_vo", selectClass);
			intent.putExtra("role_str", roleStr());
			startActivity(intent);
			break;
		case R.id.add_student:
			Intent student = new Intent(this, AddStudentActivity.class);
			student.putExtra("Class_ID", selectClass.getClass_ID());
			student.putExtra("type", "1");
			startActivity(student);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 matches the request above; a cancelled pick, which is not RESULT_OK, does nothing.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			String number = data.getStringExtra("phoneName");
			if (LogUtil.isMobileNO(number)) {
				apiAddInviteUser(number);
			} else {
				LogUtil.showTost("请检查手机号是否输入正确");
			}
		}
	}

	/**
	 * 班级邀请入会
	 */
	private void apiAddInviteUser(String number) {
		// The role is taken from the label: "家长" sends UserType "2" and anything else sends "1".
		// It is kept final so the callback can choose the broadcast.
		final boolean parent = "家长".equals(roleStr());
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://school.example:8080/Api/Class/ApiAddInviteUser?ClassID=" + selectClass.getClass_ID()
				+ "&UserType=" + (parent ? "2" : "1") + "&Mobile=" + number, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(InviteMemberActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost("邀请成功");
						// Listeners for ADD_PARENT or ADD_TEACHER learn that the matching member
						// list changed.
						sendBroadcast(new Intent(parent ? "ADD_PARENT" : "ADD_TEACHER"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
