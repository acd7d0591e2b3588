/*
 * Shows the About screen: the app version read from the package manager, a marker when the
 * "versiondian" preference is above zero, and rows that open the share, feedback and agreement
 * screens or start a version check. Tapping the phone number opens the dialer with that number
 * filled in.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.utils.UpdateVersion;

/**
 * 描述：“关于”页面
 */
public class AboutActivity extends UMBaseActivity implements View.OnClickListener {
	/** 分享 */
	RelativeLayout layout1;
	/** 检查版本更新 */
	RelativeLayout layout2;
	/** 反馈 */
	RelativeLayout layout3;
	/** 协议 */
	RelativeLayout layout4;
	/** 返回 */
	RelativeLayout layout_back;

	TextView tv_version;
	TextView tv_tel;
	/**
	 * Text is changed only when an update marker is pending; otherwise it keeps the layout's text.
	 */
	TextView tv_no_new_version;//有无版本信息 提示
	private ImageView version_dian;//版本更新 小点
	/**
	 * Holds the "versiondian" counter that decides whether the update marker shows.
	 */
	private SharedPreferences preference = null;

	String curVersion;
	int curVersionCode;
	Context ctx;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		preference = getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
		layout1 = (RelativeLayout) findViewById(R.id.setting1);
		layout1.setOnClickListener(this);
		layout2 = (RelativeLayout) findViewById(R.id.setting2);
		layout2.setOnClickListener(this);
		layout3 = (RelativeLayout) findViewById(R.id.setting3);
		layout3.setOnClickListener(this);
		layout4 = (RelativeLayout) findViewById(R.id.setting4);
		layout4.setOnClickListener(this);
		tv_version = (TextView) findViewById(R.id.tv_version);
		try {
			// If the package lookup fails, fixed fallback version values are used instead, so the
			// version label is never left unset.
			ctx = this.getBaseContext();
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			curVersion = pInfo.versionName;
			curVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			curVersion = "1.1.1000";
			curVersionCode = 111000;
		}
		tv_version.setText(curVersion);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_tel.setOnClickListener(this);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_no_new_version = (TextView) findViewById(R.id.no_new_version);
		// Defaults to 0 when the key is absent, which hides the marker.
		int versiondian = preference.getInt("versiondian", 0);
		version_dian = (ImageView) findViewById(R.id.version_dian);
		if(versiondian>0){
			version_dian.setVisibility(View.VISIBLE);// 点显示
			tv_no_new_version.setText("请检查版本更新");
		}else{
			version_dian.setVisibility(View.GONE);// 点不显示
		}
	}

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.setting1:
			intent = new Intent(this, ShareIkuihuaActivity.class);
			startActivity(intent);
			break;
		case R.id.setting2:
			UpdateVersion uv = new UpdateVersion(this);
			// The "about" argument tells UpdateVersion which screen the check started from.
			uv.checkVersion("about");
			break;
		case R.id.setting3:
			intent = new Intent(this, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.setting4:
			intent = new Intent(this, AgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_tel: {//拨打电话
			// Dials whatever text the label shows, so changing the label changes the number
			// called.
			String number = tv_tel.getText().toString();
			// ACTION_DIAL only opens the dialer with the number filled in; the user must still
			// place the call.
			Intent phoneIntent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + number));
			phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(phoneIntent);
		}
			break;
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}
	}

}
