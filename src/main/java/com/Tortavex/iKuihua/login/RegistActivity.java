/*
 * One screen serves three flows, chosen by intent extras: registration with an SMS code, a forced
 * password change after login, and a forgotten-password reset. onCreate hides the fields the
 * current mode does not use. The code button starts a 60-second countdown driven by a Handler.
 * submit validates the input and posts it to the endpoint for the mode. Registration and
 * password-change replies go through LoginActivity.loginSuccess to continue sign-in, while a reset
 * only shows the server message and closes on success.
 */
package com.Tortavex.iKuihua.login;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 注册(短信验证码)；IS_CHANGE_PWD：首次登录强制修改密码；IS_FORGET_PWD：忘记密码
 */
public class RegistActivity extends UMBaseActivity implements View.OnClickListener {

	private EditText et_username, et_code, et_old_pwd, et_passwor, et_pwd_sure;
	private Button btn_get_code;
	private RadioButton rb_parent;
	/**
	 * IS_CHANGE_PWD is checked first everywhere, so if both extras were true the screen behaves as
	 * a password change.
	 */
	private boolean isChangePwd, isForget;
	/**
	 * Seconds left on the resend countdown; it is set back to 60 when it reaches zero, ready for
	 * the next request.
	 */
	private int time = 60;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		isChangePwd = getIntent().getBooleanExtra("IS_CHANGE_PWD", false);
		isForget = getIntent().getBooleanExtra("IS_FORGET_PWD", false);
		et_username = getView(R.id.et_username);
		et_code = getView(R.id.et_code);
		et_old_pwd = getView(R.id.et_old_pwd);
		et_passwor = getView(R.id.et_passwor);
		et_pwd_sure = getView(R.id.et_pwd_sure);
		btn_get_code = getView(R.id.btn_get_code);
		rb_parent = getView(R.id.rb_parent);
		btn_get_code.setOnClickListener(this);
		getView(R.id.btn_register).setOnClickListener(this);
		getView(R.id.has_account_login).setOnClickListener(this);
		getView(R.id.layout_back).setOnClickListener(this);
		TextView tv_title = getView(R.id.tv_title);
		// Change mode hides the phone, code and role inputs and shows the old-password field,
		// since the user is already signed in.
		if (isChangePwd) {
			tv_title.setText("修改密码");
			getView(R.id.get_code_ll).setVisibility(View.GONE);
			getView(R.id.role_group).setVisibility(View.GONE);
			getView(R.id.has_account_login).setVisibility(View.GONE);
			et_username.setVisibility(View.GONE);
			et_old_pwd.setVisibility(View.VISIBLE);
			et_passwor.setHint("请输入新密码");
			((Button) getView(R.id.btn_register)).setText(R.string.register_sure);
		} else if (isForget) {
			tv_title.setText(R.string.forget_title);
			getView(R.id.role_group).setVisibility(View.GONE);
			et_passwor.setHint("请输入新密码");
			((Button) getView(R.id.btn_register)).setText(R.string.register_sure);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
		case R.id.has_account_login:
			onBackPressed();
			break;
		case R.id.btn_get_code:
			String phone = et_username.getText().toString().trim();
			if (!LogUtil.isMobileNO(phone)) {
				LogUtil.showTost("请输入正确的手机号码！");
				return;
			}
			// The button stays disabled for the whole countdown. The first tick, after 1 s, sets
			// time to 59 and shows "59s…"; the 60th tick brings it to 0, restores the label and
			// enables the button again.
			btn_get_code.setEnabled(false);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					time--;
					if (time > 0) {
						btn_get_code.setText(time + "s后可重新获取");
						handler.postDelayed(this, 1000);
					} else {
						time = 60;
						btn_get_code.setText(R.string.register_sendcode);
						btn_get_code.setEnabled(true);
					}
				}
			}, 1000);
			// The code is requested at once, while the countdown runs; its reply is only shown as
			// a toast.
			sendCode(phone);
			break;
		case R.id.btn_register:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removing every posted runnable stops the countdown from touching the button after the
		// screen is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void sendCode(String phone) {
		// Only a successful reply is handled, and its Message is shown whatever HasError says.
		MyApplication.client.get("http://api.example:8080/Api/User/RegisterSendCode?Mobile=" + phone,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							LogUtil.showTost(new JSONObject(content).getString("Message"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void submit() {
		String phone = et_username.getText().toString().trim();
		String code = et_code.getText().toString().trim();
		String pwd = et_passwor.getText().toString().trim();
		RequestParams params = new RequestParams();
		String url;
		// The per-mode checks run before the shared password checks, so a bad phone or an empty
		// code is reported before a short password.
		if (isChangePwd) {
			String old = et_old_pwd.getText().toString().trim();
			if ("".equals(old)) {
				LogUtil.showTost("请输入原密码");
				return;
			}
			params.put("OldPassword", old);
			params.put("NewPassword", pwd);
			url = "http://api.example:8080/api/User/ApiUpdatePassword";
		} else {
			if (!LogUtil.isMobileNO(phone)) {
				LogUtil.showTost("请输入正确的手机号码！");
				return;
			}
			if ("".equals(code)) {
				LogUtil.showTost(getString(R.string.forget_code));
				return;
			}
			params.put("Mobile", phone);
			params.put("Code", code);
			if (isForget) {
				params.put("NewPassword", pwd);
				url = "http://api.example:8080/api/User/ApiForgetPassword";
			} else {
				params.put("Password", pwd);
				// UserType is "2" when the parent button is checked, and "1" otherwise.
				params.put("UserType", rb_parent.isChecked() ? "2" : "1");
				url = "http://api.example:8080/api/User/ApiUserRegister";
			}
		}
		// Length is counted after trimming; for example, " 12345 " becomes 5 characters and is
		// refused.
		if (pwd.length() < 6) {
			LogUtil.showTost("密码至少6位");
			return;
		}
		if (!pwd.equals(et_pwd_sure.getText().toString().trim())) {
			LogUtil.showTost("两次输入的密码不一致");
			return;
		}
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		MyApplication.client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
				LogUtil.showTost("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (!isForget) {
					// 注册、改密码返回登录数据，继续登录流程
					LoginActivity.loginSuccess(RegistActivity.this, content);
					return;
				}
				// Forgot-password reply: the screen closes and returns to the previous one only
				// when HasError is false; otherwise it stays open showing the message.
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					LogUtil.showTost(jsonObject.getString("Message"));
					if (!jsonObject.getBoolean("HasError")) {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
