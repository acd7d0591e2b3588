/*
 * Binds a QQ or WeChat account, chosen by the bind_qq extra, using the open ID, token, nickname
 * and avatar held in Constant. Without FromMy, the user enters a phone number and an SMS code, and
 * the bind answer is handed to LoginActivity.loginSuccess as a login. With FromMy, the phone
 * fields are hidden, only the account data is posted, and success returns RESULT_OK to the caller.
 */
package com.Tortavex.iKuihua.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * QQ/微信授权后：绑定手机号并登录；FromMy 时把QQ/微信绑定到当前账号并返回
 */
public class BindDetailActivity extends UMBaseActivity implements View.OnClickListener {

	private boolean isQQ, fromMy;
	private EditText et_bundPhone, et_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_detail);
		isQQ = getIntent().getBooleanExtra("bind_qq", false);
		fromMy = getIntent().getBooleanExtra("FromMy", false);
		et_bundPhone = getView(R.id.et_bundPhone);
		et_code = getView(R.id.et_code);
		TextView tv_title = getView(R.id.tv_title);
		tv_title.setText(isQQ ? "QQ绑定" : "微信绑定");
		TextView bind_view = getView(R.id.bind_view);
		// The second line asking for a phone number is shown only for a first-time bind.
		bind_view.setText((isQQ ? "QQ：" + Constant.QQ_NICK_NAME : "微信：" + Constant.WX_NICK_NAME)
				+ (fromMy ? "" : "\n首次使用请绑定手机号"));
		if (fromMy) {
			et_bundPhone.setVisibility(View.GONE);
			getView(R.id.get_code_ll).setVisibility(View.GONE);
		}
		getView(R.id.btn_get_code).setOnClickListener(this);
		getView(R.id.bind_login_btn).setOnClickListener(this);
		getView(R.id.layout_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The phone number is read on every click. When FromMy has hidden the field, it is
		// normally empty and unused.
		String phone = et_bundPhone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.btn_get_code:
			// A code is requested only for a number that passes isMobileNO. The server's Message
			// is toasted whatever it says.
			if (LogUtil.isMobileNO(phone)) {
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
			} else {
				LogUtil.showTost("请输入正确的手机号码！");
			}
			break;
		case R.id.bind_login_btn:
			RequestParams params = new RequestParams();
			// "1" marks a QQ bind and "2" a WeChat bind. The other four values are taken from the
			// matching Constant fields.
			params.put("BindType", isQQ ? "1" : "2");
			params.put("OpenID", isQQ ? Constant.QQ_OPEN_ID : Constant.WX_OPEN_ID);
			params.put("AccessToken", isQQ ? Constant.QQ_ACCESS_TOKEN : Constant.WX_ACCESS_TOKEN);
			params.put("NickName", isQQ ? Constant.QQ_NICK_NAME : Constant.WX_NICK_NAME);
			params.put("Avatar", isQQ ? Constant.QQ_AVATAR_SRC : Constant.WX_AVATAR_SRC);
			// Mobile and Code are sent only for a first-time bind, and they are sent exactly as
			// typed.
			if (!fromMy) {
				params.put("Mobile", phone);
				params.put("Code", et_code.getText().toString().trim());
			}
			bind(params);
			break;
		default:
			break;
		}
	}

	private void bind(RequestParams params) {
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		MyApplication.client.post("http://api.example:8080/Api/User/ApiUserBind", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// On failure the dialog is closed and the user stays on this screen to try again.
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// On the login path the dialog is not cancelled here; the raw answer goes straight
				// to LoginActivity.loginSuccess.
				if (!fromMy) {
					LoginActivity.loginSuccess(BindDetailActivity.this, content);
					return;
				}
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					LogUtil.showTost(jsonObject.getString("Message"));
					// The screen closes with RESULT_OK only when HasError is false. The Message is
					// shown in either case.
					if (!jsonObject.getBoolean("HasError")) {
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
