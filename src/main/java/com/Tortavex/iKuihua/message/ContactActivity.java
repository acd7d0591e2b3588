package com.Tortavex.iKuihua.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.DepartmentAdapter;
import com.Tortavex.iKuihua.adapter.ExpandContactAdapter;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.DepartVO;
import com.Tortavex.iKuihua.entry.ParentVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师通讯录：部门和班级两页，点联系人发起聊天（适配器里创建群组后进ChatActivity）
 */
public class ContactActivity extends UMBaseActivity implements View.OnClickListener {

	/** 教师的部门和班级成员：Data[0].Depart、Data[0].Class */
	public static final String CONTACT_URL = "http://api.example:8080/Api/Class/ApiTeacherGetUserClassMemberList";

	private ExpandableListView departListView, classListView;
	private DepartmentAdapter departmentAdapter;
	private ExpandContactAdapter expandContactAdapter;
	private TextView department_tv, parent_tv;
	private View department_view, parent_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		RelativeLayout top_view = getView(R.id.top_view);
		((RelativeLayout) getView(R.id.layout_back)).setOnClickListener(this);
		department_tv = getView(R.id.department_tv);
		parent_tv = getView(R.id.parent_tv);
		department_view = getView(R.id.department_view);
		parent_view = getView(R.id.parent_view);
		department_tv.setOnClickListener(this);
		parent_tv.setOnClickListener(this);
		departListView = getView(R.id.expandableListView);
		classListView = getView(R.id.member_list);
		departmentAdapter = new DepartmentAdapter(this, top_view, 0);
		departListView.setAdapter(departmentAdapter);
		expandContactAdapter = new ExpandContactAdapter(this, top_view);
		classListView.setAdapter(expandContactAdapter);
		showPage(true);
		apiGetContacts();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.department_tv:
			showPage(true);
			break;
		case R.id.parent_tv:
			showPage(false);
			break;
		}
	}

	private void showPage(boolean depart) {
		departListView.setVisibility(depart ? View.VISIBLE : View.GONE);
		classListView.setVisibility(depart ? View.GONE : View.VISIBLE);
		department_view.setVisibility(depart ? View.VISIBLE : View.INVISIBLE);
		parent_view.setVisibility(depart ? View.INVISIBLE : View.VISIBLE);
	}

	private void apiGetContacts() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get(CONTACT_URL, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ContactActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
						return;
					}
					List<DepartVO> departs = parseDeparts(jsonObject);
					List<ClassVO> classes = parseClasses(jsonObject);
					departmentAdapter.setClasses(departs);
					departmentAdapter.notifyDataSetChanged();
					expandContactAdapter.setClasses(classes);
					expandContactAdapter.notifyDataSetChanged();
					if (departs.size() == 1) {
						departListView.expandGroup(0);
					}
					if (classes.size() == 1) {
						classListView.expandGroup(0);
					}
					if (departs.isEmpty()) {
						showPage(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static JSONObject data(JSONObject response, String key) throws JSONException {
		JSONArray data = response.optJSONArray("Data");
		if (data == null || data.length() == 0 || !data.getJSONObject(0).has(key)) {
			return null;
		}
		return data.getJSONObject(0);
	}

	/** CONTACT_URL应答里的部门，教师的classid为部门ID */
	public static List<DepartVO> parseDeparts(JSONObject response) throws JSONException {
		List<DepartVO> departs = new ArrayList<DepartVO>();
		JSONObject data = data(response, "Depart");
		if (data == null) {
			return departs;
		}
		JSONArray ja = data.getJSONArray("Depart");
		Gson gson = new Gson();
		for (int i = 0; i < ja.length(); i++) {
			DepartVO departVO = gson.fromJson(ja.getJSONObject(i).toString(), DepartVO.class);
			if (departVO.getDepartUserInfo() == null) {
				departVO.setDepartUserInfo(new ArrayList<TeacherVO>());
			}
			for (TeacherVO teacherVO : departVO.getDepartUserInfo()) {
				teacherVO.setClassid(departVO.getClass_ID());
			}
			departs.add(departVO);
		}
		return departs;
	}

	/** CONTACT_URL应答里的班级：教师和学生（带家长）放进objs */
	public static List<ClassVO> parseClasses(JSONObject response) throws JSONException {
		List<ClassVO> classes = new ArrayList<ClassVO>();
		JSONObject data = data(response, "Class");
		if (data == null) {
			return classes;
		}
		JSONArray ja = data.getJSONArray("Class");
		Gson gson = new Gson();
		for (int i = 0; i < ja.length(); i++) {
			ClassVO classvo = gson.fromJson(ja.getJSONObject(i).toString(), ClassVO.class);
			List<Object> objs = new ArrayList<Object>();
			if (classvo.getClassUser() == null) {
				classvo.setClassUser(new ArrayList<TeacherVO>());
			}
			if (classvo.getClassStudent() == null) {
				classvo.setClassStudent(new ArrayList<StudentVO>());
			}
			for (TeacherVO teacherVO : classvo.getClassUser()) {
				teacherVO.setClassid(classvo.getClass_ID());
			}
			for (StudentVO student : classvo.getClassStudent()) {
				student.setClass_ID(classvo.getClass_ID());
				if (student.getParent() == null) {
					student.setParent(new ArrayList<ParentVO>());
				}
				for (ParentVO parentVO : student.getParent()) {
					parentVO.setSID(student.getSID());
					parentVO.setClassid(classvo.getClass_ID());
					parentVO.setURL(student.getURL());
				}
			}
			objs.addAll(classvo.getClassUser());
			objs.addAll(classvo.getClassStudent());
			classvo.setObjs(objs);
			classes.add(classvo);
		}
		return classes;
	}
}
