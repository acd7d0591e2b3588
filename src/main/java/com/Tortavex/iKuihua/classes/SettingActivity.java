/*
 * Shows the settings screen: three push toggles, cache size and cleanup, links to the text-size,
 * role and about screens, and logout. Toggle state lives in flag1 to flag3 (1 on, 0 off); initData
 * seeds them from MyApplication.USER_INFO and onClick updates them, setting hasChange as it does.
 * On back with no change the screen leaves normally. Otherwise setPush posts the flags and the
 * activity finishes from the response callback. Logout and push results update the preferences
 * named by Constant.PREFS_NAME, and push results update USER_INFO as well.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.login.LoginActivity;
import com.Tortavex.iKuihua.login.RoleActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DataCleanManager;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.MyTextView;
import com.androidquery.util.AQUtility;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * 设置页面
 * 
 */
public class SettingActivity extends UMBaseActivity implements OnClickListener {
	RelativeLayout layout_back;
	RelativeLayout setting1;
	RelativeLayout setting2;
	RelativeLayout setting3;
	RelativeLayout setting4;
	RelativeLayout setting5;
	RelativeLayout setting6;
	RelativeLayout setting7;
	ToggleButton tb_set1;
	ToggleButton tb_set2;
	ToggleButton tb_set3;
	LinearLayout setLayout;
	/**
	 * Mirrors tb_set1 and is sent as PushStatus. flag2 and flag3 likewise mirror the sound and
	 * vibration toggles and are sent as PushSound and PushShock.
	 */
	int flag1;
	int flag2;
	int flag3;
	MyTextView btn_logout;
	private MyTextView tv_title;
	private ImageView version_dian;
	private SharedPreferences preference = null;
	/**
	 * Set by any toggle click, even one later reversed. Toggling a switch on and off again still
	 * sends a server update on back.
	 */
	private boolean hasChange = false;
	private MyTextView accept_new_message;
	private MyTextView sound;
	private MyTextView shake;
	private MyTextView cleanAkuihua;
	private MyTextView word_size;
	private MyTextView switch_status;
	private MyTextView aboutAkuihua;
	private MyTextView back_tv;
	private MyTextView cachesize;
	/**
	 * A new instance is created on every clear-cache click, since an AsyncTask instance can be
	 * executed only once.
	 */
	private CleanTask cleanTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		MyApplication.getInstance().addActivity(this);
		preference = getSharedPreferences(Constant.PREFS_NAME,
				Context.MODE_PRIVATE);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the text-size screen opened by setting7.
		// Each label's setSize call is therefore repeated after the size may have changed there.
		accept_new_message.setSize();
		sound.setSize();
		shake.setSize();
		cleanAkuihua.setSize();
		cachesize.setSize();
		word_size.setSize();
		switch_status.setSize();
		aboutAkuihua.setSize();
		tv_title.setSize();
		back_tv.setSize();
		btn_logout.setSize();

	}

	private void initView() {
		accept_new_message = (MyTextView) getView(R.id.accept_new_message);
		sound = (MyTextView) getView(R.id.sound);
		shake = (MyTextView) getView(R.id.shake);
		cleanAkuihua = (MyTextView) getView(R.id.cleanAkuihua);
		word_size = (MyTextView) getView(R.id.word_size);
		switch_status = (MyTextView) getView(R.id.switch_status);
		aboutAkuihua = (MyTextView) getView(R.id.aboutAkuihua);
		back_tv = (MyTextView) getView(R.id.back_tv);
		cachesize = (MyTextView) getView(R.id.cachesize);
		String sizeCache = "";
		// If measuring the cache throws, the label is set to an empty string instead of keeping
		// its layout text.
		try {
			sizeCache = DataCleanManager.getCacheSize(getCacheDir());
		} catch (Exception e) {
			e.printStackTrace();
		}
		cachesize.setText(sizeCache);

		setting7 = (RelativeLayout) getView(R.id.setting7);
		setting7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						SetSizeActivity.class);
				SettingActivity.this.startActivity(intent);
			}
		});

		setting6 = (RelativeLayout) getView(R.id.setting6);
		setting6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cleanTask = new CleanTask();
				// The three null arguments are ignored by doInBackground.
				cleanTask.execute(new String[] { null, null, null });
			}
		});

		version_dian = (ImageView) findViewById(R.id.version_dian);
		int versiondian = preference.getInt("versiondian", 0);

		// The dot beside the version row shows only when the stored "versiondian" count is
		// positive. A missing key reads as 0 and hides it.
		if (versiondian > 0) {
			version_dian.setVisibility(View.VISIBLE);
		} else {
			version_dian.setVisibility(View.GONE);
		}

		setLayout = (LinearLayout) findViewById(R.id.linearLayout2);
		setting4 = (RelativeLayout) findViewById(R.id.setting4);
		setting4.setOnClickListener(this);
		setting5 = (RelativeLayout) findViewById(R.id.setting5);
		setting5.setOnClickListener(this);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tb_set1 = (ToggleButton) findViewById(R.id.push_open_off);
		tb_set1.setOnClickListener(this);
		tb_set2 = (ToggleButton) findViewById(R.id.Sound_open_off);
		tb_set2.setOnClickListener(this);
		tb_set3 = (ToggleButton) findViewById(R.id.Vibration_open_off);
		tb_set3.setOnClickListener(this);
		btn_logout = (MyTextView) findViewById(R.id.btn_loginout);
		btn_logout.setOnClickListener(this);
		tv_title = (MyTextView) findViewById(R.id.tv_title);
		tv_title.setText("设置");

		initData();
	}

	private void initData() {
		// With no user info, all three toggles start on. Otherwise the stored user values are
		// used, and only the value 1 counts as on.
		if (MyApplication.USER_INFO == null) {
			flag1 = 1;
			flag2 = 1;
			flag3 = 1;
		} else {
			flag1 = MyApplication.USER_INFO.getPushStatus();
			flag2 = MyApplication.USER_INFO.getPushSound();
			flag3 = MyApplication.USER_INFO.getPushShock();
		}
		if (flag1 == 1) {
			tb_set1.setChecked(true);
		} else {
			tb_set1.setChecked(false);
			// Push off at start also hides linearLayout2, matching the push toggle handler below,
			// which shows or hides it.
			setLayout.setVisibility(View.GONE);
		}
		if (flag2 == 1) {
			tb_set2.setChecked(true);
		} else {
			tb_set2.setChecked(false);
		}
		if (flag3 == 1) {
			tb_set3.setChecked(true);
		} else {
			tb_set3.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting4:
			startActivity(new Intent(SettingActivity.this, RoleActivity.class)
					.putExtra("FROME", "My"));
			break;
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.push_open_off:
			hasChange = true;
			// A ToggleButton flips its own checked state before the click listener runs, so
			// isChecked already returns the new value here.
			if (tb_set1.isChecked()) {
				flag1 = 1;
				setLayout.setVisibility(View.VISIBLE);
			} else {
				flag1 = 0;
				setLayout.setVisibility(View.GONE);
			}

			break;
		case R.id.Sound_open_off:
			hasChange = true;
			if (tb_set2.isChecked()) {
				flag2 = 1;
			} else {
				flag2 = 0;
			}
			break;
		case R.id.Vibration_open_off:
			hasChange = true;
			if (tb_set3.isChecked()) {
				flag3 = 1;
			} else {
				flag3 = 0;
			}
			break;
		case R.id.setting5:
			startActivity(new Intent(SettingActivity.this, AboutActivity.class));
			break;
		case R.id.btn_loginout:
			loginOut();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Pending toggle changes go to the server first. setPush finishes the activity in both its
		// success and failure callbacks, so back still leaves the screen.
		if (hasChange) {
			setPush();
		} else {
			super.onBackPressed();
		}
	}

	private void loginOut() {
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		// On failure the code only hides the progress dialog, and the user stays logged in on this
		// screen.
		MyApplication.client.get("http://api.example:8080/Api/User/LoginOut",
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							boolean hasError = jsonObject
									.getBoolean("HasError");
							// Only a response with HasError false clears the stored UserToken. The
							// login screen opens and the app exits whenever the body parses and
							// has a HasError field, even when it is true.
							if (!hasError) {
								SharedPreferences.Editor editor = preference
										.edit();
								editor.putString("UserToken", "");
								editor.commit();
							}
							Intent intent = new Intent(SettingActivity.this,
									LoginActivity.class);
							startActivity(intent);
							MyApplication.getInstance().exit();
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}

					}
				});
	}

	// 开启、关闭推送设置
	private void setPush() {
		MyApplication.getInstance().addHearder();
		RequestParams params = new RequestParams();
		// Flags are sent as the strings "1" or "0". The channel id comes from the shared
		// Constant.J_PUSHUSER_ID.
		params.put("PushStatus", String.valueOf(flag1));
		params.put("PushSound", String.valueOf(flag2));
		params.put("PushShock", String.valueOf(flag3));
		params.put("PushChannelId", Constant.J_PUSHUSER_ID);
		Log.i("test", "PUSHID:" + Constant.J_PUSHUSER_ID);
		MyApplication.client.post(
				"http://api.example:8080/Api/User/SetPushOptions", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						CommonUtils.cancelProgressDialog();
						Log.i("test", "设置推送失败:" + arg1);

						// On failure neither USER_INFO nor the preferences change, so the toggles
						// shown next time come from the old USER_INFO values.
						finish();
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						Log.i("test", "设置推送:" + arg1);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							boolean hasError = jsonObject
									.getBoolean("HasError");
							if (!hasError) {
								JSONObject jo = jsonObject
										.getJSONObject("Data");
								// The values stored locally are those echoed in the response Data,
								// not flag1 to flag3, so the server's answer wins if the two
								// differ.
								MyApplication.USER_INFO.setPushStatus(jo
										.getInt("PushStatus"));
								MyApplication.USER_INFO.setPushSound(jo
										.getInt("PushSound"));
								MyApplication.USER_INFO.setPushShock(jo
										.getInt("PushShock"));
								SharedPreferences.Editor editor = preference
										.edit();
								editor.putInt("PushStatus",
										jo.getInt("PushStatus"));
								editor.putInt("PushSound",
										jo.getInt("PushSound"));
								editor.putInt("PushShock",
										jo.getInt("PushShock"));
								editor.commit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The screen finishes whether parsing succeeded, threw, or HasError
							// was true.
							finish();
						}
					}
				});
	}

	// 清理缓存
	private class CleanTask extends AsyncTask<String, String, String> {

		/**
		 * Shows the progress dialog on the main thread before the background clean. onPostExecute
		 * later hides it, shows a toast, and re-measures getCacheDir so the label reflects what is
		 * left.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.showProgressDialog(SettingActivity.this, "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			CommonUtils.cancelProgressDialog();
			ToastUtil.showToast(SettingActivity.this, "清理完成");
			String sizeCache = "";
			try {
				sizeCache = DataCleanManager.getCacheSize(getCacheDir());
			} catch (Exception e) {
				e.printStackTrace();
			}
			cachesize.setText(sizeCache);
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread. It clears the AQuery caches, then the internal cache,
			// files and external cache through DataCleanManager, and also empties getCacheDir
			// directly through deleteFolderFile.
			AQUtility.cleanCacheAsync(SettingActivity.this);
			AQUtility.cleanCache(getCacheDir(), 0, 0);
			DataCleanManager.cleanInternalCache(SettingActivity.this);
			DataCleanManager.deleteFolderFile(getCacheDir().getAbsolutePath(),
					true);
			DataCleanManager.cleanFiles(SettingActivity.this);
			DataCleanManager.cleanExternalCache(SettingActivity.this);
			File file = getExternalFilesDir(null);
			// getExternalFilesDir returns null when shared storage is unavailable, and in that
			// case the deletion below is skipped.
			if (file == null) {
				return null;
			}
			String path = file.getAbsolutePath();
			if (file.exists()) {
				String[] filelist = file.list();
				// Deletes only plain files directly inside the external files directory.
				// Subdirectories and their contents are left in place.
				for (int i = 0; i < filelist.length; i++) {
					File delFile = new File(path + "/" + filelist[i]);
					if (delFile.exists() && !delFile.isDirectory()) {
						delFile.delete();
					}
				}
			} else {
				// A missing directory is created, so the next run finds it present and empty.
				file.mkdirs();
			}
			return null;
		}
	}
}
