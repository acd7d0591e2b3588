/*
 * Picks voting targets on one of two pages: page 0 lists department teachers and page 1 lists
 * class members. The caller may pass classes and departes as extras; when both are missing or
 * empty, the contacts are fetched and parsed instead. The type field records the visible page, and
 * both showCount and the confirm button read chosen(type). Confirming clears the checks on the
 * other page and returns result code 11 with the selection, both lists and the type. The selection
 * is stored as check flags on the VO objects, so the returned lists carry it, and showLists opens
 * page 1 when the passed class lists already hold checks.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ChooseVotingClassAdapter;
import com.Tortavex.iKuihua.adapter.ChooseVotingDepartmentAdapter;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.DepartVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.message.ContactActivity;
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
 * 选择投票对象：部门页选教师（type 0），班级页选家长（type 1）。结果码11带回obj、class、depart、type
 */
public class ChooseVotingPersonActivity extends UMBaseActivity implements View.OnClickListener {

	private ExpandableListView departListView, classListView;
	private ChooseVotingDepartmentAdapter departmentAdapter;
	private ChooseVotingClassAdapter classAdapter;
	private TextView tv_right, department_tv, parent_tv;
	private View department_view, parent_view;
	/**
	 * Lists whose VO check flags are the selection; they are replaced by fetched data only when
	 * both arrived empty.
	 */
	private List<ClassVO> classes;
	private List<DepartVO> departes;
	/**
	 * Visible page, 0 for teachers or 1 for class members; only showPage sets it, and it is
	 * returned as the result's type.
	 */
	private int type = 0;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_voting_person);
		// The unchecked casts assume the caller put List values under these keys; a missing extra
		// gives null and is replaced below.
		classes = (List<ClassVO>) getIntent().getSerializableExtra("classes");
		departes = (List<DepartVO>) getIntent().getSerializableExtra("departes");
		getView(R.id.layout_back).setOnClickListener(this);
		((TextView) getView(R.id.tv_title)).setText("选择投票对象");
		tv_right = getView(R.id.tv_right);
		tv_right.setOnClickListener(this);
		department_tv = getView(R.id.department_tv);
		parent_tv = getView(R.id.parent_tv);
		department_tv.setText("教师");
		parent_tv.setText("家长");
		department_tv.setOnClickListener(this);
		parent_tv.setOnClickListener(this);
		department_view = getView(R.id.department_view);
		parent_view = getView(R.id.parent_view);
		departListView = getView(R.id.expandableListView);
		classListView = getView(R.id.member_list);
		departmentAdapter = new ChooseVotingDepartmentAdapter(this);
		departmentAdapter.setCheckListener(new ChooseVotingDepartmentAdapter.DepartCheckListener() {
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
		// Missing extras become empty lists, so showLists and chosen can iterate without null
		// checks.
		if (classes == null) {
			classes = new ArrayList<ClassVO>();
		}
		if (departes == null) {
			departes = new ArrayList<DepartVO>();
		}
		showLists();
		// The fetch runs only when neither list was supplied; a caller that passes one non-empty
		// list gets no fetch for the other.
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
			showPage(0);
			break;
		case R.id.parent_tv:
			showPage(1);
			break;
		case R.id.tv_right:
			// Only the current page's selection counts, and if it is empty confirming is refused.
			List<Object> objs = chosen(type);
			if (objs.isEmpty()) {
				LogUtil.showTost("请选择投票对象！");
				return;
			}
			// 只保留当前页的选择
			if (type == 0) {
				// On the teacher page every checked class entry is unchecked; class entries can be
				// TeacherVO or StudentVO, so the type decides which setter to call.
				for (Object obj : chosen(1)) {
					if (obj instanceof TeacherVO) {
						((TeacherVO) obj).setCheck(false);
					} else {
						((StudentVO) obj).setCheck(false);
					}
				}
			} else {
				// On the class page, the checked department teachers returned by chosen(0) are
				// unchecked.
				for (Object obj : chosen(0)) {
					((TeacherVO) obj).setCheck(false);
				}
			}
			Intent intent = new Intent();
			// Both full lists go back with their check flags, not only the chosen objects.
			intent.putExtra("obj", (Serializable) objs);
			intent.putExtra("class", (Serializable) classes);
			intent.putExtra("depart", (Serializable) departes);
			intent.putExtra("type", type);
			// The result code is 11 rather than RESULT_OK, so the caller has to match on 11.
			setResult(11, intent);
			finish();
			break;
		}
	}

	/**
	 * Switching pages keeps both selections; only the count shown is recomputed for the new page.
	 */
	private void showPage(int page) {
		type = page;
		departListView.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
		classListView.setVisibility(page == 0 ? View.GONE : View.VISIBLE);
		// The tab indicators use INVISIBLE rather than GONE, so they keep their space in the
		// layout when hidden.
		department_view.setVisibility(page == 0 ? View.VISIBLE : View.INVISIBLE);
		parent_view.setVisibility(page == 0 ? View.INVISIBLE : View.VISIBLE);
		showCount();
	}

	private void showCount() {
		tv_right.setText("确定(" + chosen(type).size() + ")");
	}

	/** 页0：选中的教师（按用户去重）；页1：班级里选中的教师和学生 */
	private List<Object> chosen(int page) {
		List<Object> objs = new ArrayList<Object>();
		// On page 0 a teacher listed under several departments is returned once, by User_ID; e.g.
		// the same teacher checked under two departments yields one object.
		if (page == 0) {
			List<String> ids = new ArrayList<String>();
			for (DepartVO departVO : departes) {
				for (TeacherVO teacherVO : departVO.getDepartUserInfo()) {
					if (teacherVO.isCheck() && !ids.contains(teacherVO.getUser_ID())) {
						ids.add(teacherVO.getUser_ID());
						objs.add(teacherVO);
					}
				}
			}
		} else {
			for (ClassVO classVO : classes) {
				for (Object obj : classVO.getObjs()) {
					// Class entries are a mix of TeacherVO and StudentVO; other types are skipped,
					// and unlike page 0 nothing is deduplicated here.
					if ((obj instanceof TeacherVO && ((TeacherVO) obj).isCheck())
							|| (obj instanceof StudentVO && ((StudentVO) obj).isCheck())) {
						objs.add(obj);
					}
				}
			}
		}
		return objs;
	}

	private void showLists() {
		departmentAdapter.setClasses(departes);
		departmentAdapter.notifyDataSetChanged();
		classAdapter.setClasses(classes);
		classAdapter.notifyDataSetChanged();
		// Opens the class page when there are no departments or when some class entries are
		// already checked, otherwise the teacher page; e.g. non-empty departes and no class checks
		// gives page 0.
		showPage(departes.isEmpty() || !chosen(1).isEmpty() ? 1 : 0);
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
						LogUtil.showToast(ChooseVotingPersonActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
						return;
					}
					// Both lists are replaced, and showLists then resets both adapters and picks
					// the page again.
					departes = ContactActivity.parseDeparts(jsonObject);
					classes = ContactActivity.parseClasses(jsonObject);
					showLists();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
