/*
 * Walks the account journeys through the app's screens: login with field checks and wrong
 * passwords, QQ login through a proxied social controller, registration and password changes with
 * SMS codes read from the server store, the teacher and parent basic-info screens, switching role
 * from settings, and logging out. The helpers prefs, waitForToast, login, register and
 * openSettings are reused by the other journey tests. register starts from startToLogin, so any
 * earlier saved token is cleared first. Server-side state lives in ServerStore tables and codes,
 * app-side state in the shared preferences and MyApplication.USER_INFO, and the assertions check
 * both sides.
 */
package com.Tortavex.iKuihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.classes.EditPasswordActivity;
import com.Tortavex.iKuihua.classes.ParentBaseInfoActivity;
import com.Tortavex.iKuihua.classes.SettingActivity;
import com.Tortavex.iKuihua.classes.TeacherBaseInfoActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.login.BindDetailActivity;
import com.Tortavex.iKuihua.login.LoginActivity;
import com.Tortavex.iKuihua.login.RegistActivity;
import com.Tortavex.iKuihua.login.RoleActivity;
import com.Tortavex.iKuihua.utils.BindUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.ServerStore;

/** J2-J6: log in, register and change password, basic info, switch role, log out. */
public class J02To06AccountTest extends AppTestBase {

	/**
	 * Opens the same preference file the app uses (Constant.PREFS_NAME), where these tests read
	 * the token, the first-run flag, the badge value and the push switches.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
	}

	static void waitForToast(String text) {
		// Compares against the latest toast only, so a toast with the same text left from earlier
		// satisfies it at once; j9 calls ShadowToast.reset() before waiting for a repeat of the
		// same text.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Fills both fields and taps login without waiting; each caller then waits for the screen or
	 * toast it expects.
	 */
	static void login(Activity login, String phone, String pwd) {
		type(login, R.id.et_username, phone);
		type(login, R.id.et_passwor, pwd);
		click(login, R.id.btn_login);
	}

	/** Registers a new user through RegistActivity, typing the SMS code the server sent. */
	static void register(String phone, String pwd, boolean parent) {
		click(J01StartTest.startToLogin(), R.id.btn_register);
		RegistActivity regist = follow(RegistActivity.class);
		type(regist, R.id.et_username, phone);
		click(regist, R.id.btn_get_code);
		// The server keeps the sent code per phone once the request reaches it, so the code is
		// polled for and then typed, never guessed.
		waitFor("the SMS code", () -> ServerStore.codeFor(phone) != null);
		type(regist, R.id.et_code, ServerStore.codeFor(phone));
		type(regist, R.id.et_passwor, pwd);
		type(regist, R.id.et_pwd_sure, pwd);
		// The parent button is tapped only for parents; otherwise the form registers a teacher,
		// which is why j3 and j4 expect TeacherBaseInfoActivity next.
		if (parent) {
			click(regist, R.id.rb_parent);
		}
		click(regist, R.id.btn_register);
	}

	static SettingActivity openSettings(MainActivity main) {
		// The tab is picked by position: the fifth child of the group (index 4), whose id is read
		// at run time, holds the settings entry.
		click(main, ((android.widget.RadioGroup) main.findViewById(R.id.main_radiogroup)).getChildAt(4).getId());
		click(main, R.id.setting);
		return follow(SettingActivity.class);
	}

	@Test
	public void j2_loginRefusesEmptyPhoneAndWrongPassword_teacherAndParentLogIn() {
		LoginActivity login = J01StartTest.startToLogin();
		// An empty phone is refused on the device, so the latest toast is checked at once; a wrong
		// password needs a server round, so that case waits for its toast.
		login(login, "", "x");
		assertEquals(login.getString(R.string.login_name_null), ShadowToast.getTextOfLatestToast());
		login(login, ADMIN_PHONE, "wrong");
		waitForToast("手机号或密码错误");
		assertEquals(0, MyApplication.USER_INFO == null ? 0 : 1);

		login(login, TEACHER_PHONE, TEACHER_PWD);
		follow(MainActivity.class);
		assertEquals("1", MyApplication.USER_INFO.getUserType());
		// The token in memory must equal the one saved in preferences, because a later start
		// restores the session from the saved one.
		assertEquals(prefs().getString("UserToken", ""), MyApplication.USER_INFO.getUserToken());

		J01StartTest.loginThroughApp(PARENT_PHONE, PARENT_PWD);
		assertEquals("2", MyApplication.USER_INFO.getUserType());
	}

	/** QQ login: QQ authorizes, then answers the user-info request with no info, then with a nickname holding ", ". */
	@Test
	public void j2_qqLogin_noInfoEndsTheSpinner_bindScreenShowsTheWholeNickname() {
		// The real controller is kept here and put back in finally, so later tests see it again
		// even if an assertion fails.
		UMSocialService unavailable = BindUtil.mController;
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("screen_name", "Ann, Lee");
		info.put("profile_image_url", "http://q.qlogo.cn/qqapp/1/2?s=100");
		// A one-slot array lets the proxy read an answer the test changes between taps: null on
		// the first tap, the info map on the second.
		Object[] answer = { null };
		BindUtil.mController = (UMSocialService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { UMSocialService.class }, (proxy, method, args) -> {
					// Only two methods are answered, each through the listener passed as the third
					// argument: doOauthVerify completes at once with a QQ uid, and getPlatformInfo
					// completes with code 200 and the current answer. Every call returns null.
					if ("doOauthVerify".equals(method.getName())) {
						Bundle auth = new Bundle();
						auth.putString("uid", "qq-1");
						((SocializeListeners.UMAuthListener) args[2]).onComplete(auth, SHARE_MEDIA.QQ);
					} else if ("getPlatformInfo".equals(method.getName())) {
						((SocializeListeners.UMDataListener) args[2]).onComplete(200, (Map<String, Object>) answer[0]);
					}
					return null;
				});
		try {
			LoginActivity login = J01StartTest.startToLogin();
			click(login, R.id.qq_login);
			// With no user info the login must close its progress dialog instead of leaving it
			// showing.
			assertFalse("the spinner stays", ShadowDialog.getLatestDialog().isShowing());

			answer[0] = info;
			click(login, R.id.qq_login);
			BindDetailActivity bind = follow(BindDetailActivity.class);
			// The nickname holds a comma and a space, and the whole of it must appear on the bind
			// screen; the avatar address must be kept in Constant.QQ_AVATAR_SRC.
			assertEquals("QQ：Ann, Lee\n首次使用请绑定手机号", ((TextView) bind.findViewById(R.id.bind_view)).getText().toString());
			assertEquals("http://q.qlogo.cn/qqapp/1/2?s=100", Constant.QQ_AVATAR_SRC);
		} finally {
			BindUtil.mController = unavailable;
		}
	}

	@Test
	public void j3_registerWithSmsCode() {
		register("13900000009", "secret9", false);
		TeacherBaseInfoActivity info = follow(TeacherBaseInfoActivity.class);
		// FROMLOGIN marks the info screen as reached from sign-up, and USER_INFO already holds the
		// new number.
		assertTrue(info.getIntent().getBooleanExtra("FROMLOGIN", false));
		assertEquals("13900000009", MyApplication.USER_INFO.getUserName());
	}

	@Test
	public void j3_changePassword_newOneLogsIn_oldOneNoLonger() {
		MainActivity main = J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		click(main, ((android.widget.RadioGroup) main.findViewById(R.id.main_radiogroup)).getChildAt(4).getId());
		click(main, R.id.change_pwd);
		EditPasswordActivity edit = follow(EditPasswordActivity.class);
		type(edit, R.id.old_pwd, TEACHER_PWD);
		type(edit, R.id.new_pwd, "changed88");
		type(edit, R.id.new_pwd_sure, "changed88");
		click(edit, R.id.confirm);
		// Waiting for the edit screen to finish makes sure the server took the change before the
		// old password is tried again.
		waitFor("the change", edit::isFinishing);

		LoginActivity login = J01StartTest.startToLogin();
		login(login, TEACHER_PHONE, TEACHER_PWD);
		waitForToast("手机号或密码错误");
		login(login, TEACHER_PHONE, "changed88");
		follow(MainActivity.class);
	}

	@Test
	public void j3_dueChangeOfPasswordComesFirst_thenBasicInfo() {
		// For NEW_PHONE the login opens RegistActivity with IS_CHANGE_PWD instead of the tabs;
		// only after the password change does the basic-info screen follow.
		login(J01StartTest.startToLogin(), NEW_PHONE, NEW_PWD);
		RegistActivity change = follow(RegistActivity.class);
		assertTrue(change.getIntent().getBooleanExtra("IS_CHANGE_PWD", false));
		type(change, R.id.et_old_pwd, NEW_PWD);
		type(change, R.id.et_passwor, "fresh123");
		type(change, R.id.et_pwd_sure, "fresh123");
		click(change, R.id.btn_register);
		follow(TeacherBaseInfoActivity.class);
	}

	@Test
	public void j3_forgottenPasswordIsResetOnlyWithTheSentCode() {
		click(J01StartTest.startToLogin(), R.id.forget_pwd);
		RegistActivity forget = follow(RegistActivity.class);
		type(forget, R.id.et_username, PARENT_PHONE);
		click(forget, R.id.btn_get_code);
		waitFor("the SMS code", () -> ServerStore.codeFor(PARENT_PHONE) != null);
		// Appending a digit makes the code wrong whatever was sent, so the reset is refused first
		// and then accepted with the exact code.
		type(forget, R.id.et_code, ServerStore.codeFor(PARENT_PHONE) + "9");
		type(forget, R.id.et_passwor, "again777");
		type(forget, R.id.et_pwd_sure, "again777");
		click(forget, R.id.btn_register);
		waitForToast("验证码错误");
		type(forget, R.id.et_code, ServerStore.codeFor(PARENT_PHONE));
		click(forget, R.id.btn_register);
		waitFor("the reset", forget::isFinishing);

		login(J01StartTest.startToLogin(), PARENT_PHONE, "again777");
		follow(MainActivity.class);
	}

	@Test
	public void j4_teacherBasicInfo() {
		register("13900000011", "secret11", false);
		TeacherBaseInfoActivity info = follow(TeacherBaseInfoActivity.class);
		type(info, R.id.nick_name, "孙老师");
		((TextView) info.findViewById(R.id.gender)).setText("男");
		// The gender text was set directly instead of through a picker; saving must then store Sex
		// as "1", and the next login must skip the info screen.
		click(info, R.id.next_step);
		follow(MainActivity.class);
		assertEquals("孙老师", MyApplication.USER_INFO.getTrueName());
		assertEquals("1", MyApplication.USER_INFO.getSex());

		// the server keeps it: the next login goes straight to the tabs
		login(J01StartTest.startToLogin(), "13900000011", "secret11");
		follow(MainActivity.class);
	}

	@Test
	public void j4_parentBasicInfo() {
		register("13900000012", "secret12", true);
		ParentBaseInfoActivity info = follow(ParentBaseInfoActivity.class);
		click(info, R.id.next_step);
		follow(MainActivity.class);
		login(J01StartTest.startToLogin(), "13900000012", "secret12");
		follow(MainActivity.class);

		// a parent of two classes opens the screen, goes Back to the login and opens it again
		ServerStore.table("users").get(2).getAsJsonObject().addProperty("IsInitialize", "1"); // 13800000003
		// With IsInitialize set, this parent is sent to the info screen on login; Back returns to
		// LoginActivity, and the second login must build the screen again.
		login(J01StartTest.startToLogin(), PARENT_PHONE, PARENT_PWD);
		follow(ParentBaseInfoActivity.class).onBackPressed();
		login(follow(LoginActivity.class), PARENT_PHONE, PARENT_PWD);
		ParentBaseInfoActivity again = follow(ParentBaseInfoActivity.class);
		ListView classes = again.findViewById(R.id.class_list_view);
		// For each of the two class rows the child picker is opened, and a result carrying a
		// StudentVO with SID 501 or 502 is fed back for the intent just started, so each class
		// gets its own child.
		for (int i = 0; i < 2; i++) {
			classes.getAdapter().getView(i, null, classes).findViewById(R.id.child_name).performClick();
			StudentVO child = new StudentVO();
			child.setSID(i == 0 ? "501" : "502");
			shadowOf(again).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("studentVO", child));
		}
		click(again, R.id.next_step);
		follow(MainActivity.class);
		// paramsList is static, so exactly two entries shows that each class was counted once over
		// both visits to the screen.
		assertEquals(2, ParentBaseInfoActivity.paramsList.size());
	}

	@Test
	public void j5_switchRoleFromSettings() {
		MainActivity main = J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		assertEquals(5, J01StartTest.visibleTabs(main));
		// setting4 opens the role screen and btn_step2 picks the parent role, after which the user
		// type is "2" and the tabs drop from 5 to 4.
		click(openSettings(main), R.id.setting4);
		RoleActivity role = follow(RoleActivity.class);
		click(role, R.id.btn_step2);
		MainActivity asParent = follow(MainActivity.class);
		assertEquals("2", MyApplication.USER_INFO.getUserType());
		assertEquals(4, J01StartTest.visibleTabs(asParent));
	}

	@Test
	public void j6_logoutEndsTheSavedToken() {
		MainActivity main = J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		String token = prefs().getString("UserToken", "");
		click(openSettings(main), R.id.btn_loginout);
		follow(LoginActivity.class);
		// Logout writes an empty token rather than removing the key, since a missing key would
		// read as the null default here.
		assertEquals("", prefs().getString("UserToken", null));

		// The ended token is saved back to check that the server refuses it: the splash must still
		// end at login once the looper has run its pending work.
		prefs().edit().putString("UserToken", token).commit();
		MyApplication.USER_INFO = null;
		Robolectric.buildActivity(HomeActivity.class).setup();
		follow(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		follow(LoginActivity.class);
	}
}
