package com.Tortavex.iKuihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.guide.GuideActivity;
import com.Tortavex.iKuihua.login.LoginActivity;
import com.Tortavex.iKuihua.utils.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J1: start the app and reach the home tabs. */
public class J01StartTest extends AppTestBase {

	/** The app's start with no saved token: the guide on the first run, then login. */
	static LoginActivity startToLogin() {
		RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("UserToken", "").commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
		follow(SplashActivity.class);
		Activity next = launch(nextStarted());
		if (next instanceof GuideActivity) {
			click(next, R.id.gotomain);
			return follow(LoginActivity.class);
		}
		return (LoginActivity) next;
	}

	static MainActivity loginThroughApp(String phone, String pwd) {
		LoginActivity login = startToLogin();
		type(login, R.id.et_username, phone);
		type(login, R.id.et_passwor, pwd);
		click(login, R.id.btn_login);
		return follow(MainActivity.class);
	}

	static int visibleTabs(MainActivity main) {
		RadioGroup tabs = main.findViewById(R.id.main_radiogroup);
		int n = 0;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			n += tabs.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	@Test
	public void j1_firstRunShowsGuideThenLogin_savedTokenReachesTabs() {
		Robolectric.buildActivity(HomeActivity.class).setup();
		follow(SplashActivity.class);
		click(follow(GuideActivity.class), R.id.gotomain);
		follow(LoginActivity.class);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean("isFirstIn", true));

		assertEquals(5, visibleTabs(loginThroughApp(ADMIN_PHONE, ADMIN_PWD)));

		MyApplication.USER_INFO = null;
		Robolectric.buildActivity(HomeActivity.class).setup();
		follow(SplashActivity.class);
		MainActivity main = follow(MainActivity.class);
		assertEquals(5, visibleTabs(main));
		assertEquals(2, MyApplication.USER_INFO.getUserClass().size());
	}

	@Test
	public void j1_parentSeesFourTabs() {
		assertEquals(4, visibleTabs(loginThroughApp(PARENT_PHONE, PARENT_PWD)));
	}
}
