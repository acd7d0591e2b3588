/*
 * Lets the user choose teacher ("1") or parent ("2") and sends that choice to the server. The
 * reply is handed to LoginActivity.loginSuccess, which rebuilds USER_INFO and routes onward just
 * as it does after a login.
 */
package com.Tortavex.iKuihua.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 选择/切换身份：老师(1)或家长(2)；FROME "My" 从设置页进入
 */
public class RoleActivity extends UMBaseActivity implements View.OnClickListener {

	private String userType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role);
		// USER_INFO may be null here. Then userType is "", no choice matches it, and either button
		// sends a request.
		userType = MyApplication.USER_INFO == null ? "" : MyApplication.USER_INFO.getUserType();
		TextView tv_title = getView(R.id.tv_title);
		tv_title.setText("My".equals(getIntent().getStringExtra("FROME")) ? "切换身份" : "选择身份");
		TextView current = getView(R.id.current_role);
		current.setText("1".equals(userType) ? "当前身份：老师" : "2".equals(userType) ? "当前身份：家长" : "请选择您的身份");
		getView(R.id.btn_step1).setOnClickListener(this);
		getView(R.id.btn_step2).setOnClickListener(this);
		getView(R.id.layout_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_step1:
			changeRole("1");
			break;
		case R.id.btn_step2:
			changeRole("2");
			break;
		case R.id.layout_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void changeRole(String type) {
		// Choosing the role the user already has closes the screen without a request.
		if (type.equals(userType)) {
			finish();
			return;
		}
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.example:8080/api/User/ApiChangeRole?UserType=" + type,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// On a network failure the screen stays open, so the user can pick again.
						CommonUtils.cancelProgressDialog();
						LogUtil.showTost("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// 刷新用户信息后进入主页(或完善资料)
						LoginActivity.loginSuccess(RoleActivity.this, content);
					}
				});
	}
}
