/*
 * Covers badges and keep-alive, push settings, the update check and the "my" page: profile, avatar
 * and background, phone change, children, relatives, text size, cache, share, feedback and the
 * about screen. Badges come from a UDP client built on Apache MINA; keepAlive runs
 * ReConnectService by hand, and waitForBadges advances the main looper one second per poll so the
 * service's timed rounds fall due within the test. Screens opened for a result are driven in a
 * fixed order: the started intent is taken, launched, and its result is fed back to the caller
 * with receiveResult. Tests change ServerStore tables directly to steer what the app sees.
 */
package com.Tortavex.iKuihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Tortavex.iKuihua.classes.AboutActivity;
import com.Tortavex.iKuihua.classes.AddOrEditRelationActivity;
import com.Tortavex.iKuihua.classes.AgreementActivity;
import com.Tortavex.iKuihua.classes.ChangePhoneActivity;
import com.Tortavex.iKuihua.classes.ChildrenChooesActivity;
import com.Tortavex.iKuihua.classes.ChooseBackgroundActivity;
import com.Tortavex.iKuihua.classes.EditMyActivity;
import com.Tortavex.iKuihua.classes.FeedBackActivity;
import com.Tortavex.iKuihua.classes.MyChildInfoActivity;
import com.Tortavex.iKuihua.classes.MyChildrenActivity;
import com.Tortavex.iKuihua.classes.MyClassesActivity;
import com.Tortavex.iKuihua.classes.MyRelationsActivity;
import com.Tortavex.iKuihua.classes.RoleChooesActivity;
import com.Tortavex.iKuihua.classes.SetSizeActivity;
import com.Tortavex.iKuihua.classes.SettingActivity;
import com.Tortavex.iKuihua.classes.ShareIkuihuaActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.service.ReConnectService;
import com.Tortavex.iKuihua.socket.UdpClient;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.ExecutorService;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.transport.socket.nio.NioDatagramConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import schoolserver.SchoolServer;
import schoolserver.ServerStore;

/** J7-J9 badges, push settings, update check; J51-J55 the "my" page: profile, phone, family, settings, about. */
public class J07To09And51To55Test extends AppTestBase {

	/** A table of the stand-in server's store (a release or what the server kept). */
	static JsonArray table(String name) {
		return schoolserver.ServerStore.table(name);
	}

	/**
	 * Adds an appVersions row; IsEnforce "1" marks a forced update, and removing the row takes the
	 * release away again. The tests use 9.9 as newer, 1.0 as the same version and 1.0.2 as a newer
	 * forced one.
	 */
	static void release(String versionNo, String enforce) {
		JsonObject v = new JsonObject();
		v.addProperty("VersionNo", versionNo);
		v.addProperty("VersionUrl", "http://api.example:8080/sourcefile/app/sunflower.apk");
		v.addProperty("IsEnforce", enforce);
		table("appVersions").add(v);
	}

	static MainActivity myTab(String phone, String pwd) {
		MainActivity main = J01StartTest.loginThroughApp(phone, pwd);
		click(main, ((RadioGroup) main.findViewById(R.id.main_radiogroup)).getChildAt(4).getId());
		return main;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The row a list's own adapter draws at position (headers left out). */
	static View row(ListView list, int position) {
		return adapter(list).getView(position, null, list);
	}

	static void tap(View v) {
		v.performClick();
		// Idling the main looper runs what the click posted, such as a picker finishing with its
		// result before the caller is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static android.widget.ListAdapter adapter(ListView list) {
		android.widget.ListAdapter a = list.getAdapter();
		// Lists with header views wrap their adapter, so the wrapped one is returned and its
		// positions start at the first real row rather than at a header.
		return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static AboutActivity openAbout() {
		// The teacher's settings entry setting5 opens the about screen.
		click(J02To06AccountTest.openSettings(J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD)), R.id.setting5);
		return follow(AboutActivity.class);
	}

	@Test
	public void j7_badgeServerDotsFollowTheStore_keepAliveServiceAsksAgain() throws Exception {
		release("9.9", "0");
		J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		keepAlive();
		// Release 9.9 makes a badge round show the my-tab dot and store versiondian 1; once the
		// release is removed, a later round hides the dot and stores 0. The message dot stays GONE
		// because no red dot was added.
		waitForBadges("the my-tab dot", () -> Constant.main_dian4.getVisibility() == View.VISIBLE);
		assertEquals(1, J02To06AccountTest.prefs().getInt("versiondian", 0));
		assertEquals(View.GONE, Constant.main_dian2.getVisibility());

		table("appVersions").remove(0);
		waitForBadges("the dot to go", () -> Constant.main_dian4.getVisibility() == View.GONE);
		assertEquals(0, J02To06AccountTest.prefs().getInt("versiondian", 1));
	}

	/** Waits for the badge server's answers: a second of the app's clock per step, so the service's rounds come soon. */
	static void waitForBadges(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Thirty seconds of wall time bound the wait; each poll sleeps 50 ms for the network
		// threads and then moves the app's clock on by one second so scheduled rounds fall due.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/** Runs the keep-alive service MainActivity started, as the system would. */
	static void keepAlive() {
		// The next started service must be ReConnectService; it is built from that intent and
		// given one start command, with flags 0 and start id 1.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ReConnectService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(ReConnectService.class, service).create().startCommand(0, 1);
	}

	@Test
	public void j7_answeredHeartbeatsKeepTheBadgeSessionOpen() throws Exception {
		J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		// The client's private session field is filled once the UDP session opens, so it is polled
		// and read by reflection.
		waitFor("the badge session", () -> ReflectionHelpers.getField(UdpClient.instance(), "session") != null);
		IoSession session = ReflectionHelpers.getField(UdpClient.instance(), "session");
		KeepAliveFilter heart = (KeepAliveFilter) session.getFilterChain().get("heart");
		try {
			heart.setRequestInterval(1); // a heartbeat each idle second, answered within one
			heart.setRequestTimeout(1);
			session.getConfig().setIdleTime(IdleStatus.READER_IDLE, 1);
			// Five seconds span several one-second idle periods, so several heartbeats must have
			// been answered for the session to stay connected.
			Thread.sleep(5000);
			assertTrue(session.isConnected());
		} finally {
			// The intervals are set back to 60, 30 and 60 seconds in finally, so a failed check
			// does not leave one-second heartbeats running into later tests.
			heart.setRequestInterval(60);
			heart.setRequestTimeout(30);
			session.getConfig().setIdleTime(IdleStatus.READER_IDLE, 60);
		}
	}

	@Test
	public void j7_silentBadgeServer_theReplacedClientIsReleased() throws Exception {
		J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		UdpClient first = UdpClient.instance();
		// With the server stopped, four sends go unanswered; UdpClient.instance() must then return
		// a new client, and the old client's connector must be disposed and its executor
		// terminated.
		SchoolServer.stop();
		for (int i = 0; i < 4; i++) {
			first.sendMessage();
		}
		assertNotSame(first, UdpClient.instance());
		NioDatagramConnector released = ReflectionHelpers.getField(first, "nioDatagramConnector");
		assertTrue(released.isDisposed());
		ExecutorService threads = ReflectionHelpers.getField(released, "executor");
		waitFor("the released client's threads to end", threads::isTerminated);
	}

	@Test
	public void j7_endedTokenStopsTheKeepAliveServices() throws Exception {
		J01StartTest.loginThroughApp(PARENT_PHONE, PARENT_PWD);
		// Stop records from earlier are drained first, so the wait below sees only the stop that
		// follows endToken.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
			continue;
		}
		endToken();
		keepAlive();
		waitForBadges("the services stopped", () -> {
			Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
			return stopped != null && ReConnectService.class.getName().equals(stopped.getComponent().getClassName());
		});
	}

	@Test
	public void j8_pushSwitchSavedOnServerAndInPrefs() {
		SettingActivity set = J02To06AccountTest.openSettings(J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD));
		// Turning push off hides linearLayout2; leaving the screen saves the switches, so
		// PushStatus becomes 0 while PushSound stays 1.
		click(set, R.id.push_open_off);
		assertEquals(View.GONE, set.findViewById(R.id.linearLayout2).getVisibility());
		set.onBackPressed();
		waitFor("the saved switches", set::isFinishing);
		assertEquals(0, J02To06AccountTest.prefs().getInt("PushStatus", 1));
		assertEquals(1, J02To06AccountTest.prefs().getInt("PushSound", 0));

		// After a fresh login the switch must come back off, as saved, and turning it on shows
		// linearLayout2 again.
		set = J02To06AccountTest.openSettings(J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD));
		assertFalse(((ToggleButton) set.findViewById(R.id.push_open_off)).isChecked());
		click(set, R.id.push_open_off);
		assertEquals(View.VISIBLE, set.findViewById(R.id.linearLayout2).getVisibility());
	}

	@Test
	public void j9_aboutSaysLatest_sameVersionIsNoUpdate_newerOneIsOffered() {
		AboutActivity about = openAbout();
		click(about, R.id.setting2);
		J02To06AccountTest.waitForToast("当前已经是最新版本");

		release("1.0", "0");
		// The toast is reset so the second wait needs a new toast with the same text, not the one
		// left by the first check.
		ShadowToast.reset();
		click(about, R.id.setting2);
		J02To06AccountTest.waitForToast("当前已经是最新版本");

		release("1.0.2", "1");
		click(about, R.id.setting2);
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.new_version) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("1.0.2", ((TextView) dialog.findViewById(R.id.new_version)).getText().toString());
		dialog.findViewById(R.id.cancel).performClick();
		assertTrue("a forced update can't be put off", dialog.isShowing());
	}

	@Test
	public void j51_editProfile_avatarFromGallery_background() throws Exception {
		MainActivity main = myTab(TEACHER_PHONE, TEACHER_PWD);
		click(main, R.id.my_name_layout);
		// The edit screen is started for a result: its intent is kept, launched, and after it
		// finishes the result is fed back to main, which then shows the new name.
		Intent editing = nextStarted();
		EditMyActivity edit = launch(editing);
		type(edit, R.id.et_nickname, "李明明");
		click(edit, R.id.tv_sub);
		waitFor("the saved profile", edit::isFinishing);
		shadowOf(main).receiveResult(editing, Activity.RESULT_OK, null);
		assertEquals("李明明", text(main, R.id.user_name));

		click(main, R.id.user_avatar_img);
		// The dialog's delete_tip button is the one that starts the gallery pick here.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_tip).performClick();
		Intent gallery = nextStarted();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The gallery result is a content URI that main passes on to a crop intent; the crop
		// result carries a 250 x 250 bitmap in its data extra, which is uploaded.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
		// The new thumbnail address must end with /102_100, and reading one byte from it shows the
		// server serves the uploaded image.
		waitFor("the new avatar", () -> String.valueOf(MyApplication.USER_INFO.getThumb_Url_100()).endsWith("/102_100"));
		InputStream served = new URL(MyApplication.USER_INFO.getThumb_Url_100()).openStream();
		assertTrue(served.read() >= 0);
		served.close();

		click(main, R.id.change_bg);
		ChooseBackgroundActivity bg = launch(nextStarted());
		AdapterView<?> grid = bg.findViewById(R.id.back_ground_gridview);
		// The theme grid loads four entries; clicking position 1 picks the second, whose address
		// ends in /theme2.png.
		waitFor("the themes", () -> grid.getAdapter().getCount() == 4);
		grid.performItemClick(null, 1, 1);
		waitFor("the chosen background", bg::isFinishing);
		assertTrue(MyApplication.USER_INFO.getThemes_URL().endsWith("/theme2.png"));
	}

	/** Changes the user's number in ChangePhoneActivity, typing the code the server sent (or a wrong one). */
	static void changePhone(ChangePhoneActivity cp, String phone, boolean rightCode) {
		type(cp, R.id.new_phone, phone);
		click(cp, R.id.get_verification_cde);
		J02To06AccountTest.waitForToast("验证码已发送");
		// A wrong code is made by appending 1 to the sent code, so it differs whatever was sent.
		type(cp, R.id.verification_cde, ServerStore.codeFor(phone) + (rightCode ? "" : "1"));
		click(cp, R.id.confirm);
	}

	@Test
	public void j52_changePhoneWithSmsCode_newNumberLogsIn() {
		MainActivity main = myTab(TEACHER_PHONE, TEACHER_PWD);
		click(main, R.id.change_phone);
		ChangePhoneActivity cp = follow(ChangePhoneActivity.class);
		changePhone(cp, "13900000077", true);
		waitFor("the change", cp::isFinishing);
		assertEquals("13900000077", MyApplication.USER_INFO.getUserName());
		// The phone line shows the new number with its middle four digits masked.
		assertEquals("  手机号：139****0077", text(main, R.id.user_phone));

		J02To06AccountTest.login(J01StartTest.startToLogin(), "13900000077", TEACHER_PWD);
		follow(MainActivity.class);
	}

	@Test
	public void j52_refusesATakenNumberAndAWrongCode() {
		MainActivity main = myTab(TEACHER_PHONE, TEACHER_PWD);
		click(main, R.id.change_phone);
		ChangePhoneActivity cp = follow(ChangePhoneActivity.class);
		// PARENT_PHONE is already registered, so it is refused; then a free number with a wrong
		// code is refused too, and the screen stays open with the old number kept.
		changePhone(cp, PARENT_PHONE, true);
		J02To06AccountTest.waitForToast("该手机号已被注册");
		changePhone(cp, "13900000078", false);
		J02To06AccountTest.waitForToast("验证码错误");
		assertFalse(cp.isFinishing());
		assertEquals(TEACHER_PHONE, MyApplication.USER_INFO.getUserName());
	}

	@Test
	public void j53_teacherClasses_parentChildren() {
		click(myTab(TEACHER_PHONE, TEACHER_PWD), R.id.tv_my_childs);
		MyClassesActivity classes = follow(MyClassesActivity.class);
		// The class count appears only after the load, so its text is polled.
		waitFor("the classes", () -> "共2个班级".equals(text(classes, R.id.class_avatar_number)));

		click(myTab(PARENT_PHONE, PARENT_PWD), R.id.tv_my_childs);
		MyChildrenActivity children = follow(MyChildrenActivity.class);
		ListView list = children.findViewById(R.id.children_listview);
		waitFor("the children", () -> list.getAdapter().getCount() == 2);
		list.getAdapter().getView(0, null, list).findViewById(R.id.my_child_item).performClick();
		MyChildInfoActivity child = follow(MyChildInfoActivity.class);
		assertEquals("张小明", text(child, R.id.child_name));
		// The first child's info screen lists one parent.
		assertEquals(1, ((ListView) child.findViewById(R.id.my_parents_listview)).getAdapter().getCount());
	}

	@Test
	public void j53_aClassRefreshWhileAChildIsShownListsEachParentOnce() {
		click(myTab(PARENT_PHONE, PARENT_PWD), R.id.tv_my_childs);
		MyChildrenActivity children = follow(MyChildrenActivity.class);
		ListView list = children.findViewById(R.id.children_listview);
		waitFor("the children", () -> list.getAdapter().getCount() == 2);
		list.getAdapter().getView(0, null, list).findViewById(R.id.my_child_item).performClick();
		MyChildInfoActivity child = follow(MyChildInfoActivity.class);
		ListView parents = child.findViewById(R.id.my_parents_listview);
		Object shown = parents.getAdapter();
		// The CLASS_VIEW_REFRESH broadcast makes the child screen fetch the parents again and set
		// a new adapter; that new list must still count one parent, with no entries doubled.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("CLASS_VIEW_REFRESH"));
		waitFor("the parents fetched again", () -> parents.getAdapter() != shown);
		assertEquals(1, parents.getAdapter().getCount());
	}

	/** Fills AddOrEditRelationActivity (a new relative for the first child when phone is given) and saves. */
	static AddOrEditRelationActivity saveRelative(Intent opened, String phone, int role) {
		AddOrEditRelationActivity add = launch(opened);
		// Given a phone, a new relative is made: the first child is picked in
		// ChildrenChooesActivity and the number typed. With null, the existing relation is edited.
		// In both cases the role is picked by row in RoleChooesActivity, and tv_right saves.
		if (phone != null) {
			click(add, R.id.student_name_tv);
			ListView kids = follow(ChildrenChooesActivity.class).findViewById(R.id.role_list);
			waitFor("my children", () -> kids.getAdapter().getCount() == 2);
			tap(row(kids, 0));
			type(add, R.id.phone_num, phone);
		}
		click(add, R.id.choose_role);
		tap(row((ListView) follow(RoleChooesActivity.class).findViewById(R.id.role_list), role));
		click(add, R.id.tv_right);
		return add;
	}

	static void saved(MyRelationsActivity relations, Intent opened, AddOrEditRelationActivity add) {
		// The caller gets its result only after the form finishes, and then reloads its list.
		waitFor("the saved relative", add::isFinishing);
		shadowOf(relations).receiveResult(opened, Activity.RESULT_OK, null);
	}

	static String relative(ListView list) {
		// An empty list yields an empty string, so polling for a name does not fail on a missing
		// row.
		return adapter(list).getCount() == 0 ? "" : ((TextView) row(list, 0).findViewById(R.id.relation_name)).getText().toString();
	}

	@Test
	public void j53_addARelativeThenChangeTheRelation() {
		click(myTab(PARENT_PHONE, PARENT_PWD), R.id.tv_my_relatives);
		MyRelationsActivity relations = follow(MyRelationsActivity.class);
		ListView list = relations.findViewById(R.id.relations_listview);
		click(relations, R.id.add_my_relation);
		Intent opened = nextStarted();
		// Role row 1 gives the first relation text checked below, and row 3 the changed one; the
		// list's first row shows the child's name with the relation.
		saved(relations, opened, saveRelative(opened, "13900000055", 1));
		waitFor("the new relative", () -> "张小明的妈妈".equals(relative(list)));

		row(list, 0).findViewById(R.id.my_relation_item).performClick();
		opened = nextStarted();
		saved(relations, opened, saveRelative(opened, null, 3));
		waitFor("the changed relation", () -> "张小明的奶奶".equals(relative(list)));
	}

	@Test
	public void j53_sameRelativeTwiceIsRefused() {
		click(myTab(PARENT_PHONE, PARENT_PWD), R.id.tv_my_relatives);
		MyRelationsActivity relations = follow(MyRelationsActivity.class);
		click(relations, R.id.add_my_relation);
		Intent opened = nextStarted();
		saved(relations, opened, saveRelative(opened, "13900000056", 0));
		click(relations, R.id.add_my_relation);
		// Saving the same number and role a second time is refused with a toast, and the form
		// stays open.
		AddOrEditRelationActivity again = saveRelative(nextStarted(), "13900000056", 0);
		J02To06AccountTest.waitForToast("该家属已添加");
		assertFalse(again.isFinishing());
	}

	@Test
	public void j54_textSizeAndClearCache() throws Exception {
		MainActivity main = J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		// A 4096-byte file in the cache dir makes the shown size non-zero before clearing;
		// afterwards the label reads 0B and the file is gone.
		File cached = new File(main.getCacheDir(), "page.bin");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[4096]);
		out.close();
		SettingActivity set = J02To06AccountTest.openSettings(main);
		assertFalse("0B".equals(text(set, R.id.cachesize)));
		click(set, R.id.setting6);
		J02To06AccountTest.waitForToast("清理完成");
		assertEquals("0B", text(set, R.id.cachesize));
		assertFalse(cached.exists());

		click(set, R.id.setting7);
		SetSizeActivity size = follow(SetSizeActivity.class);
		// Advancing the main clock 400 ms runs work the size screen scheduled before the slider
		// and sample text are read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		double was = Constant.TEXT_SIZE;
		float before = ((TextView) size.findViewById(R.id.test_text)).getTextSize();
		View slider = size.findViewById(R.id.rsv_large);
		long t = SystemClock.uptimeMillis();
		// An ACTION_UP at the slider's right edge, half-way down, picks its largest step:
		// TEXT_SIZE and the text_size pref become 1.5, and the sample text scales by 1.5 over the
		// old factor, e.g. 20 px at 1.0 becomes 30 px.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, slider.getWidth(), slider.getHeight() / 2f, 0));
		assertEquals(1.5, Constant.TEXT_SIZE, 0.001);
		assertEquals(1.5f, RuntimeEnvironment.getApplication().getSharedPreferences("text_size", 0).getFloat("size", 0), 0.001);
		assertEquals(before / was * 1.5, ((TextView) size.findViewById(R.id.test_text)).getTextSize(), 0.01);
	}

	@Test
	public void j55_shareFeedbackAgreementCall() {
		AboutActivity about = openAbout();
		click(about, R.id.setting1);
		ShareIkuihuaActivity share = follow(ShareIkuihuaActivity.class);
		click(share, R.id.btn_oneKeyshare);
		// Sharing is off, so the one-key share shows its toast at once, with no wait.
		assertEquals("分享功能暂不可用", ShadowToast.getTextOfLatestToast());

		click(about, R.id.setting3);
		FeedBackActivity feedback = follow(FeedBackActivity.class);
		click(feedback, R.id.tv_sub);
		// Empty feedback is refused on the device; sent feedback is then kept in the feedbacks
		// table with its text and a User_ID.
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.et_feedbak, "希望增加夜间模式");
		click(feedback, R.id.tv_sub);
		J02To06AccountTest.waitForToast("感谢您的反馈");
		assertTrue(feedback.isFinishing());
		JsonElement kept = table("feedbacks").get(0);
		assertEquals("希望增加夜间模式", kept.getAsJsonObject().get("Content").getAsString());
		assertEquals("102", kept.getAsJsonObject().get("User_ID").getAsString());

		click(about, R.id.setting4);
		follow(AgreementActivity.class);
		// The phone entry on the about screen opens the dialer with ACTION_DIAL, which needs no
		// call permission.
		click(about, R.id.tv_tel);
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}
}
