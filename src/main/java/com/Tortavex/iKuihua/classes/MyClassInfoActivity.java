/*
 * Shows one class's details for a teacher and lets them leave that class after a confirmation
 * dialog. The class comes in as a Serializable extra and is read once in onCreate. The back button
 * and the quit button share one click handler. A successful quit tells other screens through two
 * broadcasts, then returns RESULT_OK to the caller and closes.
 */
package com.Tortavex.iKuihua.classes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

/**
 * 老师：班级详情，可退出班级
 */
public class MyClassInfoActivity extends UMBaseActivity implements View.OnClickListener {

	private ClassVO classVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_class_info);
		// The caller must put a ClassVO under "classVO". The getName call just below dereferences
		// it without a null check.
		classVO = (ClassVO) getIntent().getSerializableExtra("classVO");
		((TextView) getView(R.id.tv_title)).setText("班级信息");
		((TextView) getView(R.id.class_name)).setText(classVO.getName());
		((TextView) getView(R.id.class_id)).setText("班级号：" + classVO.getClass_NO());
		((TextView) getView(R.id.class_season)).setText("届别：" + classVO.getSeason_Name());
		((TextView) getView(R.id.class_creator)).setText("创建人：" + classVO.getTrueName());
		((TextView) getView(R.id.class_role)).setText("1".equals(classVO.getRole()) ? "我的身份：班级管理员" : "我的身份：任课老师");
		getView(R.id.layout_back).setOnClickListener(this);
		getView(R.id.quit_class).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only two views use this listener, so every click that is not back comes from the quit
		// button.
		if (v.getId() == R.id.layout_back) {
			finish();
			return;
		}
		// Only the confirm button calls quitClass. Cancel just closes the dialog.
		new AlertDialog.Builder(this).setMessage("确定退出" + classVO.getName() + "？")
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						quitClass();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void quitClass() {
		CommonUtils.showProgressDialog(this, "");
		// ClassVO carries two ID fields. Class_ID is used when non-empty, otherwise ClassID.
		String classId = StringUtil.notEmpty(classVO.getClass_ID()) ? classVO.getClass_ID() : classVO.getClassID();
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.example:8080/Api/Class/ApiQuitClass?ClassID=" + classId, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The progress dialog shown before the request is cancelled on both the failure
				// and the success paths.
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(MyClassInfoActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						// MyChildrenActivity listens for CLASS_DELETE_REFRESH and reloads its list
						// when it arrives.
						sendBroadcast(new Intent(Constant.CLASS_DELETE_REFRESH));
						sendBroadcast(new Intent(Constant.EDIT_CLASS));
						// The result is set before finish so the launching screen receives
						// RESULT_OK.
						setResult(RESULT_OK);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
