/*
 * Signs a user in with a phone number and password, or hands a QQ or WeChat sign-in to BindUtil,
 * and then decides which screen comes next. login sends the credentials by GET and passes the
 * reply to the static loginSuccess. RegistActivity and RoleActivity also call loginSuccess with
 * their own server replies. loginSuccess parses the Data object into the shared
 * MyApplication.USER_INFO, stores the token and user type in preferences, and then calls route.
 * route picks a screen from that user's flags, so USER_INFO must be set before it runs. Only when
 * no flag redirects does route fetch the class list and then open MainActivity.
 */
package com.Tortavex.iKuihua.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.Tortavex.iKuihua.MainActivity;
import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.ParentBaseInfoActivity;
import com.Tortavex.iKuihua.classes.TeacherBaseInfoActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.BindVO;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.UserInfo;
import com.Tortavex.iKuihua.utils.BindUtil;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

import org.json.JSONObject;

/**
 * 登录：手机号+密码，或QQ/微信
 */
public class LoginActivity extends UMBaseActivity implements View.OnClickListener {

	private EditText et_username, et_passwor;
	private SharedPreferences preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// This is the same preferences file loginSuccess writes the token to; the last phone
		// number entered is prefilled from "UserName".
		preference = getSharedPreferences(Constant.PREFS_NAME, MODE_PRIVATE);
		et_username = getView(R.id.et_username);
		et_passwor = getView(R.id.et_passwor);
		et_username.setText(preference.getString("UserName", ""));
		getView(R.id.btn_login).setOnClickListener(this);
		getView(R.id.btn_register).setOnClickListener(this);
		getView(R.id.forget_pwd).setOnClickListener(this);
		getView(R.id.weixin_login).setOnClickListener(this);
		getView(R.id.qq_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Both fields are trimmed, so input made only of spaces counts as empty and shows the
			// matching prompt instead of calling login.
			String name = et_username.getText().toString().trim();
			String pwd = et_passwor.getText().toString().trim();
			if ("".equals(name)) {
				LogUtil.showTost(getString(R.string.login_name_null));
			} else if ("".equals(pwd)) {
				LogUtil.showTost(getString(R.string.login_pwd_null));
			} else {
				login(name, pwd);
			}
			break;
		case R.id.btn_register:
			startActivity(new Intent(this, RegistActivity.class));
			break;
		case R.id.forget_pwd:
			// The forgot-password flow reuses the registration screen; this extra switches it into
			// forgot mode.
			startActivity(new Intent(this, RegistActivity.class).putExtra("IS_FORGET_PWD", true));
			break;
		case R.id.qq_login:
			// A BindUtil is built with this activity before the static umengLogin call, and the
			// instance itself is not kept.
			new BindUtil(this);
			BindUtil.umengLogin(SHARE_MEDIA.QQ, 88, this);
			break;
		case R.id.weixin_login:
			new BindUtil(this);
			BindUtil.umengLogin(SHARE_MEDIA.WEIXIN, 99, this);
			break;
		default:
			break;
		}
	}

	private void login(final String mobile, String pwd) {
		CommonUtils.showProgressDialog(this, "");
		// The phone is saved before the request is sent, so it is prefilled next time even when
		// the login fails.
		preference.edit().putString("UserName", mobile).commit();
		MyApplication.getInstance().addHearder();
		// Both values are URI-encoded, so characters such as '&' or '+' in a password cannot split
		// the query string.
		MyApplication.client.get("http://api.example:8080/api/User/ApiUserLogin?Mobile=" + android.net.Uri.encode(mobile)
				+ "&Password=" + android.net.Uri.encode(pwd), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The progress dialog opened in login is closed on every exit path: here, in
				// loginSuccess on an error, or in route when it navigates.
				CommonUtils.cancelProgressDialog();
				LogUtil.showTost(getString(R.string.login_failed));
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// The dialog stays open here; loginSuccess or route closes it once the outcome is
				// known.
				loginSuccess(LoginActivity.this, content);
			}
		});
	}

	/**
	 * 登录/注册/改密码/切换身份的返回(Data同自动登录)：保存用户信息和Token，再按自动登录的规则跳转
	 */
	public static void loginSuccess(final Activity act, String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			// A reply fails when HasError is true or Data is missing or null. optString gives ""
			// for a missing Message, so both an absent and an empty message fall back to
			// login_failed.
			if (jsonObject.getBoolean("HasError") || jsonObject.isNull("Data")) {
				CommonUtils.cancelProgressDialog();
				String msg = jsonObject.optString("Message");
				LogUtil.showTost("".equals(msg) ? act.getString(R.string.login_failed) : msg);
				return;
			}
			JSONObject jo = jsonObject.getJSONObject("Data");
			Gson gson = new Gson();
			// Both lists stay null when Data lacks those arrays, and they are set after Gson
			// builds UserInfo, which overrides anything Gson mapped for those fields.
			List<ClassVO> UserClass = null;
			List<BindVO> UserBind = null;
			if (jo.has("UserClass")) {
				UserClass = gson.fromJson(jo.getJSONArray("UserClass").toString(), new TypeToken<List<ClassVO>>() {
				}.getType());
			}
			if (jo.has("UserBind")) {
				UserBind = gson.fromJson(jo.getJSONArray("UserBind").toString(), new TypeToken<List<BindVO>>() {
				}.getType());
			}
			// commit writes synchronously, so the token and type are stored before route starts
			// the next screen.
			SharedPreferences.Editor editor = act.getSharedPreferences(Constant.PREFS_NAME, MODE_PRIVATE).edit();
			editor.putString("UserToken", jo.optString("UserToken"));
			editor.putString("UserType", jo.optString("UserType"));
			editor.commit();
			// USER_INFO is replaced as a whole object, so nothing from an earlier session survives
			// this step.
			MyApplication.USER_INFO = gson.fromJson(jo.toString(), UserInfo.class);
			MyApplication.USER_INFO.setUserClass(UserClass);
			MyApplication.USER_INFO.setUserBind(UserBind);
			route(act);
		} catch (Exception e) {
			// Errors such as a missing HasError key, a Data value that is not an object, or a Gson
			// mapping failure all end here and are reported as a failed login.
			e.printStackTrace();
			CommonUtils.cancelProgressDialog();
			LogUtil.showTost(act.getString(R.string.login_failed));
		}
	}

	/** 按用户状态跳转：改密码、选身份、完善资料或进入主页 */
	private static void route(final Activity act) {
		// The order of the checks decides the screen. A required password change wins first, then
		// a role that is neither "1" nor "2", then an uninitialized profile. For example,
		// IsChangePwd "0", UserType "2" and IsInitialize "1" open ParentBaseInfoActivity with
		// FROMLOGIN.
		UserInfo user = MyApplication.USER_INFO;
		Intent intent = null;
		if ("1".equals(user.getIsChangePwd())) {
			intent = new Intent(act, RegistActivity.class).putExtra("IS_CHANGE_PWD", true);
		} else if (!"1".equals(user.getUserType()) && !"2".equals(user.getUserType())) {
			intent = new Intent(act, RoleActivity.class);
		} else if ("1".equals(user.getIsInitialize())) {
			intent = new Intent(act, "1".equals(user.getUserType()) ? TeacherBaseInfoActivity.class
					: ParentBaseInfoActivity.class).putExtra("FROMLOGIN", true);
		}
		// These redirects finish only the current activity and do not clear the task.
		if (intent != null) {
			CommonUtils.cancelProgressDialog();
			act.startActivity(intent);
			act.finish();
			return;
		}
		// No flag redirected, so the class list is refreshed before the main screen opens.
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.example:8080/Api/Class/ApiGetUserClassList", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
				LogUtil.showTost(act.getString(R.string.login_failed));
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					// When HasError is true, the class list from the login reply is kept and the
					// main screen still opens.
					if (!jsonObject.getBoolean("HasError")) {
						List<ClassVO> classes = new Gson().fromJson(jsonObject.getJSONArray("Data").toString(),
								new TypeToken<List<ClassVO>>() {
								}.getType());
						MyApplication.USER_INFO.setUserClass(classes);
					}
					Intent main = new Intent(act, MainActivity.class);
					// NEW_TASK together with CLEAR_TASK removes the login, register or role
					// screens beneath, so Back from the main screen does not return to them.
					main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					act.startActivity(main);
					act.finish();
				} catch (Exception e) {
					// The dialog was already closed at the start of onSuccess, so a parse failure
					// only shows the toast and leaves the user on the current screen.
					e.printStackTrace();
					LogUtil.showTost(act.getString(R.string.login_failed));
				}
			}
		});
	}
}
