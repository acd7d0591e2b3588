/*
 * Drives the app's start-up under Robolectric: HomeActivity is built, the splash is followed to
 * the guide or to login, and the login fields are filled to reach MainActivity, where the number
 * of visible tabs shows the user's role. The helpers startToLogin, loginThroughApp and visibleTabs
 * are reused by the other journey tests, so each must leave the app at the screen it returns.
 * State is shared through the app's preferences, MyApplication.USER_INFO and the ServerStore
 * tables. Several tests clear USER_INFO before rebuilding HomeActivity, so the splash has to
 * restore the session from the saved token alone.
 */
package com.Tortavex.iKuihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.Tortavex.iKuihua.adapter.FragmentTabAdapter;
import com.Tortavex.iKuihua.classes.CreateClassParentBaseInfoStepActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.fragment.MessageFragment;
import com.Tortavex.iKuihua.guide.GuideActivity;
import com.Tortavex.iKuihua.login.LoginActivity;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import schoolserver.ServerStore;

/** J1: start the app and reach the home tabs. */
public class J01StartTest extends AppTestBase {

	/** The app's start with no saved token: the guide on the first run, then login. */
	static LoginActivity startToLogin() {
		// An empty token is written and committed synchronously before HomeActivity is built, so
		// the splash reads no session at once; this holds even when an earlier login in the same
		// test saved a token.
		RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("UserToken", "").commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
		follow(SplashActivity.class);
		Activity next = launch(nextStarted());
		// The guide appears only while the first-run flag is still set: on a fresh run its button
		// leads to login, and once the flag is cleared the splash goes straight to login, which
		// the cast below relies on.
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

	/**
	 * Counts only VISIBLE children of the tab group, so tabs hidden for a role are left out: these
	 * tests expect 5 for the admin and 4 for a parent.
	 */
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

		// Clearing the in-memory user makes the rebuilt splash restore the session from the saved
		// token; it must reach MainActivity with the admin's two classes loaded again.
		MyApplication.USER_INFO = null;
		Robolectric.buildActivity(HomeActivity.class).setup();
		follow(SplashActivity.class);
		MainActivity main = follow(MainActivity.class);
		assertEquals(5, visibleTabs(main));
		assertEquals(2, MyApplication.USER_INFO.getUserClass().size());
	}

	@Test
	public void j1_savedTokenOfAUserWithNoRoleYetLeavesTheSplashForLogin() {
		loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		// Setting UserType to "0" in the server's copy of the admin keeps the saved token but
		// leaves the user with no role, so the splash must send it to login instead of the tabs.
		for (JsonElement u : ServerStore.table("users")) {
			if (ADMIN_PHONE.equals(u.getAsJsonObject().get("UserName").getAsString())) {
				u.getAsJsonObject().addProperty("UserType", "0");
			}
		}
		MyApplication.USER_INFO = null;
		Robolectric.buildActivity(HomeActivity.class).setup();
		follow(SplashActivity.class);
		follow(LoginActivity.class);
	}

	@Test
	public void j1_aTabOpenedTheFirstTimeHidesTheTabShown() {
		MainActivity main = loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		// The tab group's private listener field holds the FragmentTabAdapter; it is read by
		// reflection so the current fragment can be compared before and after the switch.
		FragmentTabAdapter tabs = ReflectionHelpers.getField(main.findViewById(R.id.main_radiogroup), "mOnCheckedChangeListener");
		Fragment work = tabs.getCurrentFragment();
		click(main, R.id.radio_msg);
		assertTrue(tabs.getCurrentFragment() instanceof MessageFragment);
		assertTrue(work.isHidden());
	}

	@Test
	public void j1_homeRebuiltInANewProcessRestartsFromTheSplash() {
		Constant.IS_RUNNING = false; // as the system leaves the app when it brings back the home screen alone
		MyApplication.USER_INFO = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		// With IS_RUNNING false and no user, building MainActivity directly must start the splash,
		// checked by the started intent's class name.
		assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void j1_parentSeesFourTabs_childBannerStaysOverABadgeRoundAndOpensTheSteps() throws Exception {
		ServerStore.table("parents").remove(1); // 张小红 of 三年级(2)班 unlinked: the parent has a child to complete
		MainActivity main = loginThroughApp(PARENT_PHONE, PARENT_PWD);
		assertEquals(4, visibleTabs(main));
		FragmentTabAdapter tabs = ReflectionHelpers.getField(main.findViewById(R.id.main_radiogroup), "mOnCheckedChangeListener");
		assertTrue(tabs.getCurrentFragment() instanceof MessageFragment);
		waitFor("the child banner", () -> MessageFragment.warmView.getVisibility() == View.VISIBLE);
		// A red-dot row is added to the server's store so a badge round turns on main_dian2; the
		// keep-alive service is then run, and the banner must still be showing with its text after
		// that round.
		ServerStore.table("reddots").add(JsonParser.parseString("{User_ID:'103',Key:'200',Time:1}"));
		J07To09And51To55Test.keepAlive();
		J07To09And51To55Test.waitForBadges("a badge round", () -> Constant.main_dian2.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, MessageFragment.warmView.getVisibility());
		assertEquals("您在三年级(2)班的孩子需要完善信息", MessageFragment.warmView.getText().toString());
		MessageFragment.warmView.performClick();
		follow(CreateClassParentBaseInfoStepActivity.class);
	}
}
