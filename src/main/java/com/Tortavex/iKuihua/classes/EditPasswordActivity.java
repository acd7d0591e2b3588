/*
 * Changes the user's password. onClick validates the three fields and calls updatePassword only
 * when every check passes. updatePassword posts the old and new passwords; on success it toasts
 * the server message and closes, and on an error it toasts the message with its code and keeps the
 * screen.
 */
package com.Tortavex.iKuihua.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class EditPasswordActivity extends UMBaseActivity implements View.OnClickListener {

	private EditText old_pwd, new_pwd, new_pwd_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_password);
		old_pwd = getView(R.id.old_pwd);
		new_pwd = getView(R.id.new_pwd);
		new_pwd_sure = getView(R.id.new_pwd_sure);
		getView(R.id.layout_back).setOnClickListener(this);
		getView(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_back) {
			finish();
			return;
		}
		String old = old_pwd.getText().toString().trim();
		String pwd = new_pwd.getText().toString().trim();
		// The checks run in order and only the first failure is shown. For example, an empty old
		// password with a 3-character new one reports only the old password.
		if ("".equals(old)) {
			LogUtil.showTost("请输入原密码");
		} else if (pwd.length() < 6) {
			LogUtil.showTost("新密码至少6位");
		} else if (!pwd.equals(new_pwd_sure.getText().toString().trim())) {
			LogUtil.showTost("两次输入的密码不一致");
		} else {
			updatePassword(old, pwd);
		}
	}

	private void updatePassword(String old, String pwd) {
		CommonUtils.showProgressDialog(this, "");
		RequestParams params = new RequestParams();
		params.put("OldPassword", old);
		params.put("NewPassword", pwd);
		MyApplication.getInstance().addHearder();
		MyApplication.client.post("http://api.example:8080/api/User/ApiUpdatePassword", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// On a network failure only the dialog is dismissed, and the typed fields stay so
				// the user can retry.
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(EditPasswordActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
