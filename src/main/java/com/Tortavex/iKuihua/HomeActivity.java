/*
 * Clears all shown push notifications, then starts SplashActivity in a new task and finishes, so
 * this activity never stays on the back stack.
 */
package com.Tortavex.iKuihua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.Tortavex.iKuihua.utils.UMBaseActivity;

public class HomeActivity extends UMBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JPushInterface.clearAllNotifications(getBaseContext());
		Log.i("test", "------------------HomeActivity----------------");
		// When this flag is set, the task already exists and was only brought forward, so the
		// activity finishes without launching a new splash.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}

		Intent intent = new Intent(this, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
