/*
 * Splash screen that decides where the app starts: the guide on first run, otherwise an automatic
 * login with a stored token, otherwise the login screen. Auto-login and the follow-up class-list
 * request run asynchronously and report back by sending numbered messages to mHandler, which
 * performs each navigation away from the splash. The parsed user ends up in
 * MyApplication.USER_INFO, and a refreshed token is written back to the same preferences it was
 * read from.
 */
package com.Tortavex.iKuihua;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.BindVO;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.UserInfo;
import com.Tortavex.iKuihua.guide.GuideActivity;
import com.Tortavex.iKuihua.login.LoginActivity;
import com.Tortavex.iKuihua.login.RegistActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMSecondBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends UMSecondBaseActivity {
	/**
	 * Static reference set in onCreate; the handler starts later activities through it.
	 */
	public static SplashActivity aotuLoginContext;
	public Button noBtn;
	public TextView text;
	public Button yesBtn;
	private SharedPreferences preference = null;
	boolean isFirstIn = false;
	private List<ClassVO> UserClass = null;
	String Token = "";

	 /**
	  * Message 0 means auto-login succeeded and USER_INFO is filled, 1 sends the user to login
	  * after a 500 ms delay, and 2 opens MainActivity once the class list is loaded.
	  */
	 private Handler mHandler = new Handler() {
	 @Override
	 public void handleMessage(Message msg) {
	 super.handleMessage(msg);
	 switch (msg.what) {
	 case 0:
	 if (MyApplication.USER_INFO != null) {
	 // A user flagged to change password goes to RegistActivity with IS_CHANGE_PWD set; otherwise
	 // only an IsChangePwd of "0" with a user type other than "0" may proceed, and every other
	 // case falls through to message 1.
	 if ("1".equals(MyApplication.USER_INFO.getIsChangePwd()))
	 {
	 Intent intent = new Intent(aotuLoginContext,
	RegistActivity.class);
	 intent.putExtra("IS_CHANGE_PWD", true);
	 aotuLoginContext.startActivity(intent);
	 finish();
	 } else if ("0".equals(MyApplication.USER_INFO.getIsChangePwd())
	 && !"0".equals(MyApplication.USER_INFO.getUserType())) {
	 // An IsInitialize value of "1" still routes to LoginActivity; any other value fetches the
	 // class list, which later sends message 2.
	 if ("1".equalsIgnoreCase(MyApplication.USER_INFO
	 .getIsInitialize())) {
	startActivity(new Intent(SplashActivity.this,LoginActivity.class));
	finish();
	 } else {
	 getUserClassList();
	 }
	 } else {
	 mHandler.sendEmptyMessage(1);
	 }
	 }
	 break;
	 case 1:
	 mHandler.postDelayed(gotoLoginAct, 500);
	 break;
	 case 2:
	 Intent intent = new Intent(aotuLoginContext,
	 MainActivity.class);
	 aotuLoginContext.startActivity(intent);
	 finish();
	 break;
	 default:
	 break;
	 }
	 }
	 };
	 Runnable gotoLoginAct = new Runnable() {
	 public void run() {
	 startActivity(new Intent(SplashActivity.this, LoginActivity.class));
	 finish();
	 }
	 };
	 Runnable gotoGuideAct = new Runnable() {
	 public void run() {
	 startActivity(new Intent(SplashActivity.this, GuideActivity.class));
	 finish();
	 }
	 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		CommonUtils.initFaceMap(getApplicationContext());
		aotuLoginContext = this;
		Constant.IS_RUNNING = true;
		MobclickAgent.openActivityDurationTrack(false);
		// The stored text-size scale, 1.0 when never saved, is copied into Constant.TEXT_SIZE.
		SharedPreferences textSizepreference = getSharedPreferences("text_size", 0);
		float size = textSizepreference.getFloat("size", 1.0f);
		Constant.TEXT_SIZE = size;
        
		// 获取Token
		preference = aotuLoginContext.getSharedPreferences(
				Constant.PREFS_NAME, MODE_PRIVATE);
		Token = preference.getString("UserToken", null);
		// 是否是第一次登陆
		isFirstIn = preference.getBoolean("isFirstIn", true);

		// First run takes priority over a stored token; a missing or empty token skips auto-login
		// and shows login after 800 ms.
		if (isFirstIn) {
			mHandler.postDelayed(gotoGuideAct, 500);
		} else if (Token != null && !"".equals(Token)) {
			autoLogin(Token);
		} else {
			mHandler.postDelayed(gotoLoginAct, 800);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CommonUtils.cancelProgressDialog();
	}
	
	/**
	 * Sends the stored token to the auto-login endpoint; a transport failure, a HasError response
	 * or any parse exception all end in message 1.
	 */
	private void autoLogin(String UserToken) {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.example:8080/api/User/ApiUserAutoLogin?UserToken="
				+ UserToken, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				mHandler.sendEmptyMessage(1);
			}
			@Override
			public void onSuccess( int statusCode,String content) {
				super.onSuccess(statusCode,content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						mHandler.sendEmptyMessage(1);
					} else {
						JSONObject jo = jsonObject.getJSONObject("Data");
						List<ClassVO> UserClass = null;
						List<BindVO> UserBind = null;

						// UserClass and UserBind are parsed in separate try blocks, so a malformed
						// one stays null without losing the other or the login.
						if (jo != null) {
							Gson gson = new Gson();
							if (jo.has("UserClass")) {
								try {
									UserClass = gson.fromJson(
											jo.getJSONArray("UserClass")
													.toString(),
											new TypeToken<List<ClassVO>>() {
											}.getType());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							if (jo.has("UserBind")) {
								try {
									UserBind = gson.fromJson(
											jo.getJSONArray("UserBind")
													.toString(),
											new TypeToken<List<BindVO>>() {
											}.getType());

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// A token returned by the server replaces the stored one, so the next
							// start auto-logs in with it.
							if (jo.has("UserToken")) {
								String UserToken = jo
										.getString("UserToken");
								SharedPreferences.Editor editor = preference.edit();
								editor.putString("UserToken", UserToken);
								editor.commit();
							}

							// USER_INFO is built from the whole Data object, and then the two
							// separately parsed lists are attached to it.
							MyApplication.USER_INFO = gson.fromJson(
									jo.toString(),
									UserInfo.class);
							MyApplication.USER_INFO.setUserClass(UserClass);
							MyApplication.USER_INFO.setUserBind(UserBind);

						}
						mHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}
			}
		});
	}
	
	/**
	 * Loads the user's classes after a successful auto-login; on success they go into both the
	 * UserClass field and USER_INFO before message 2 opens the main screen, otherwise message 1
	 * falls back to login.
	 */
	public void getUserClassList() {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.example:8080/Api/Class/ApiGetUserClassList",
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CommonUtils.cancelProgressDialog();
						mHandler.sendEmptyMessage(1);
					}

					@Override
					public void onSuccess( int statusCode,String content) {
						super.onSuccess(statusCode,content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (!jsonObject.getBoolean("HasError")) {
								JSONArray ja = jsonObject.getJSONArray("Data");
								if (ja != null) {
									Gson gson = new Gson();
									UserClass = gson
											.fromJson(ja.toString(),
													new TypeToken<List<ClassVO>>() {
													}.getType());
									MyApplication.USER_INFO
									.setUserClass(UserClass);
								}
								mHandler.sendEmptyMessage(2);
								
							} else {
								mHandler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
							mHandler.sendEmptyMessage(1);
						}
					}
				});
	}


}
