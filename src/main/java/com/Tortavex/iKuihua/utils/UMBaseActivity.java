/*
 * Base activity that reports every resume and pause to Umeng analytics and offers a typed
 * findViewById.
 */
package com.Tortavex.iKuihua.utils;

import android.app.Activity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * 页面基类：友盟统计
 */
public abstract class UMBaseActivity extends Activity {

	@SuppressWarnings("unchecked")
	protected <T extends View> T getView(int id) {
		// The cast is unchecked, so a wrong target type fails with ClassCastException at the
		// caller's assignment, not here.
		return (T) findViewById(id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
