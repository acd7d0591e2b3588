/*
 * Form for adding or editing a family member's relation to a student, with the mode taken from the
 * "TYPE" extra ("ADD" or "EDIT"). The role and the child are picked in other screens that report
 * back through broadcasts caught by receiver. Saving checks the fields in order, then sends a GET
 * to the add or edit endpoint. On success the screen sets result -1 and finishes so the calling
 * list can refresh.
 */
package com.Tortavex.iKuihua.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ParentVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

/**
 *     类说明:   家属角色添加  修改 
 */

public class AddOrEditRelationActivity extends UMBaseActivity implements View.OnClickListener {
	private RelativeLayout layout_back;
	private TextView tv_right;
	private TextView tv_title;

	private EditText phone_num;
	private TextView role_tv;
	private TextView student_name_tv;
	
	/**
	 * "ADD" or "EDIT" from the launching intent; submit logic and URL choice both branch on it.
	 */
	private String type;

	// 选择的角色
	private String rolestr;
	// 选择的孩子信息
	private String student_id;
	private String class_id;
	private String student_name;
	/**
	 * Set only in EDIT mode, from the relation being edited.
	 */
	private String u_id;
	
	private ParentVO relation;
	
	/**
	 * Receives the choices made in RoleChooesActivity and ChildrenChooesActivity, which this
	 * screen starts without waiting for a result.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			// 选择角色时广播进行的操作
			if ("INVITE_PARENT_SELECT_ROLE".equalsIgnoreCase(action)) {
				// 选择角色后返回
				rolestr = arg1.getStringExtra("rolestr");
				role_tv.setText(rolestr);
			}
			// 选择学生时广播的操作
			if ("RELATION_SELECT_CHILD".equalsIgnoreCase(action)) {
				// Replaces the child's ID, class and name each time a child is chosen.
				StudentVO studentVO = (StudentVO) arg1.getSerializableExtra("studentvo");
				student_id = studentVO.getSID();
				class_id = studentVO.getClass_ID();
				student_name = studentVO.getTrueName();
				student_name_tv.setText(student_name);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_or_edit_relation);
		type = getIntent().getStringExtra("TYPE");
		IntentFilter filter = new IntentFilter();
		filter.addAction("INVITE_PARENT_SELECT_ROLE");
		filter.addAction("RELATION_SELECT_CHILD");
		// Registered before initView and unregistered in onDestroy, so choices made in the picker
		// screens are caught while this screen is alive.
		registerReceiver(receiver, filter);
		initView();
		OnClick();
	}

	private void OnClick() {
		layout_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	private void initView() {
		student_name_tv = (TextView) getView(R.id.student_name_tv);
		phone_num = (EditText) getView(R.id.phone_num);
		role_tv = (TextView) getView(R.id.choose_role);
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		tv_right = (TextView) getView(R.id.tv_right);
		tv_title = (TextView) getView(R.id.tv_title);
		
		// ADD lets the child be chosen; EDIT fills the form from the passed relation and locks the
		// phone field.
		if ("ADD".equals(type)) {
			tv_title.setText("添加家属");
			student_name_tv.setOnClickListener(this);
		} else if ("EDIT".equals(type)) {
			tv_title.setText("修改家属");
			relation = (ParentVO) getIntent().getSerializableExtra("Relation");
			student_id = relation.getSID();
			class_id = relation.getClassid();
			rolestr = relation.getRela();
			String name = relation.getTrueName();
			u_id = relation.getUser_ID();
			// Drops the last three characters of the stored name, so "ABCDE" is shown as "AB".
			student_name_tv.setText(name.substring(0, name.length()-3));
			phone_num.setText(relation.getPhone());
			phone_num.setEnabled(false);
			role_tv.setText(relation.getRela());
		}
		// The role can be changed in both modes.
		role_tv.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.tv_right: {
			String number = phone_num.getText().toString();
			String name = student_name_tv.getText().toString();
			// Checks child, then phone, then phone format, then role; the first failing check
			// shows a toast and nothing is sent.
			if (name == null || "".equals(name)) {
				LogUtil.showTost("请先选择孩子！");
			} else if (number == null || "".equals(number)) {
				LogUtil.showTost("手机号不能为空！");
			} else if (!LogUtil.isMobileNO(number)) {
				LogUtil.showTost("手机格式不正确！");
			} else if (rolestr == null || "".equals(rolestr)) {
				LogUtil.showTost("请先选择角色！");
			} else {
				if ("ADD".equals(type)) {
					// ADD sends the class ID with a blank user ID; EDIT sends a blank class ID
					// with the edited member's user ID.
					inviteParent(class_id, "", number, student_id, rolestr);
				} else {
					inviteParent("", u_id, number, student_id, rolestr);
				}
			}
		}
			break;
		case R.id.student_name_tv:
			Intent i2 = new Intent();
			i2.setClass(this, ChildrenChooesActivity.class);
			i2.putExtra("fromType", "InviteParent");
			startActivity(i2);
			break;
		case R.id.choose_role:
			Intent i1 = new Intent();
			i1.setClass(this, RoleChooesActivity.class);
			i1.putExtra("fromType", "InviteParent");
			startActivity(i1);
			break;
		default:
			break;
		}
	}
	
	/**邀请家长
	 * @param class_id 班级id
	 * @param u_id 家属用户ID
	 * @param mobile 手机号
	 * @param s_id 学生ID
	 * @param rela 邀请角色
	 */
	private void inviteParent(String class_id, String u_id, String mobile, String s_id, String rela) {
		CommonUtils.showProgressDialog(this, "");
		// Adds the request headers to the shared client before the call.
		MyApplication.getInstance().addHearder();
		String url;
		// The add URL sends class, mobile, student and role; the edit URL sends user, student and
		// role. Only the role is URI-encoded.
		if ("ADD".equals(type)) {
			url = "http://api.example:8080/Api/Class/ApiAddStudentParent?Class_ID=" + class_id + "&Mobile=" + mobile + "&SID=" + s_id + "&Rela=" + android.net.Uri.encode(rela);
		} else {
			url = "http://api.example:8080/Api/User/ApiEditStuParent?User_ID=" + u_id + "&SID=" + s_id + "&Rela=" + android.net.Uri.encode(rela);
		}
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						// On network failure the dialog closes without any message and the form
						// stays open.
						CommonUtils.cancelProgressDialog();
					}
					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							// When HasError is true, the server's message and error code are shown
							// and the screen stays open.
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(AddOrEditRelationActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
							} else {
								LogUtil.showTost(jsonObject.getString("Message"));
								//跳转回家属关系列表
								AddOrEditRelationActivity.this.setResult(-1);
								AddOrEditRelationActivity.this.finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
