package com.Tortavex.iKuihua.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ChooseDepartmentContactAdapter;
import com.Tortavex.iKuihua.adapter.ChooseVotingClassAdapter;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.DepartVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择通知接收人（isTipSay时为代课教师）。fromType "6"只有部门教师，"5"只有班级成员。
 * 结果码111带回class、depart、obj（选中的TeacherVO/StudentVO）
 */
public class ChooseContactPersonActivity extends UMBaseActivity implements View.OnClickListener {

	private ExpandableListView departListView, classListView;
	private ChooseDepartmentContactAdapter departmentAdapter;
	private ChooseVotingClassAdapter classAdapter;
	private TextView tv_right;
	private View department_view, parent_view;
	private List<ClassVO> classes;
	private List<DepartVO> departes;
	private String fromType;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_voting_person);
		fromType = getIntent().getStringExtra("fromType");
		classes = (List<ClassVO>) getIntent().getSerializableExtra("classes");
		departes = (List<DepartVO>) getIntent().getSerializableExtra("departes");
		getView(R.id.layout_back).setOnClickListener(this);
		((TextView) getView(R.id.tv_title)).setText(getIntent().getBooleanExtra("isTipSay", false) ? "选择代课教师" : "选择接收人");
		tv_right = getView(R.id.tv_right);
		tv_right.setOnClickListener(this);
		getView(R.id.department_tv).setOnClickListener(this);
		getView(R.id.parent_tv).setOnClickListener(this);
		department_view = getView(R.id.department_view);
		parent_view = getView(R.id.parent_view);
		departListView = getView(R.id.expandableListView);
		classListView = getView(R.id.member_list);
		departmentAdapter = new ChooseDepartmentContactAdapter(this, getView(R.id.top_view));
		departmentAdapter.setCheckListener(new ChooseDepartmentContactAdapter.DepartCheckListener() {
			@Override
			public void isCheck() {
				showCount();
			}
		});
		departListView.setAdapter(departmentAdapter);
		classAdapter = new ChooseVotingClassAdapter(this);
		classAdapter.setCheckListener(new ChooseVotingClassAdapter.CheckListener() {
			@Override
			public void isCheck() {
				showCount();
			}
		});
		classListView.setAdapter(classAdapter);
		if ("6".equals(fromType) || "5".equals(fromType)) {
			getView(R.id.depart_Tab).setVisibility(View.GONE);
		}
		showLists(classes, departes);
		if (classes.isEmpty() && departes.isEmpty()) {
			apiGetContacts();
		}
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
		case R.id.tv_right:
			Intent intent = new Intent();
			intent.putExtra("class", (Serializable) classes);
			intent.putExtra("depart", (Serializable) departes);
			intent.putExtra("obj", (Serializable) chosen());
			setResult(111, intent);
			finish();
			break;
		}
	}

	private void showPage(boolean depart) {
		departListView.setVisibility(depart ? View.VISIBLE : View.GONE);
		classListView.setVisibility(depart ? View.GONE : View.VISIBLE);
		department_view.setVisibility(depart ? View.VISIBLE : View.INVISIBLE);
		parent_view.setVisibility(depart ? View.INVISIBLE : View.VISIBLE);
	}

	private void showCount() {
		tv_right.setText("确定(" + chosen().size() + ")");
	}

	/** 选中的部门教师（按用户去重）和班级教师、学生 */
	private List<Object> chosen() {
		List<Object> objs = new ArrayList<Object>();
		List<String> ids = new ArrayList<String>();
		for (DepartVO departVO : departes) {
			for (TeacherVO teacherVO : departVO.getDepartUserInfo()) {
				if (teacherVO.isCheck() && !ids.contains(teacherVO.getUser_ID())) {
					ids.add(teacherVO.getUser_ID());
					objs.add(teacherVO);
				}
			}
		}
		for (ClassVO classVO : classes) {
			for (Object obj : classVO.getObjs()) {
				if ((obj instanceof TeacherVO && ((TeacherVO) obj).isCheck())
						|| (obj instanceof StudentVO && ((StudentVO) obj).isCheck())) {
					objs.add(obj);
				}
			}
		}
		return objs;
	}

	private void showLists(List<ClassVO> classList, List<DepartVO> departList) {
		classes = "6".equals(fromType) || classList == null ? new ArrayList<ClassVO>() : classList;
		departes = "5".equals(fromType) || departList == null ? new ArrayList<DepartVO>() : departList;
		departmentAdapter.setClasses(departes);
		departmentAdapter.notifyDataSetChanged();
		classAdapter.setClasses(classes);
		classAdapter.notifyDataSetChanged();
		showPage(!departes.isEmpty());
		showCount();
	}

	private void apiGetContacts() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get(ContactActivity.CONTACT_URL, new AsyncHttpResponseHandler() {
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
						LogUtil.showToast(ChooseContactPersonActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
						return;
					}
					showLists(ContactActivity.parseClasses(jsonObject), ContactActivity.parseDeparts(jsonObject));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
