/*
 * Robolectric tests that drive the app's office screens end to end: school notices, bulletins,
 * weekly menus, teacher and student leave, and outings. Most tests log in as one role, act through
 * the screens, then log in as another role to check what that role sees or may do. The static
 * helpers open screens, read and tap list rows while skipping pull-to-refresh headers, and work
 * chooser screens, handing their results back to the caller by hand. They share the static
 * MyApplication.menuVOs, which login resets, and SchoolBulletinPublicActivity.rangeVo, which the
 * range chooser sets.
 */
package com.Tortavex.iKuihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Tortavex.iKuihua.classes.AddOutActivity;
import com.Tortavex.iKuihua.classes.ChildrenChooesActivity;
import com.Tortavex.iKuihua.classes.ChooseLeaveTypeActivity;
import com.Tortavex.iKuihua.classes.ChooseSchoolBulletinRangeActivity;
import com.Tortavex.iKuihua.classes.CookBookActivity;
import com.Tortavex.iKuihua.classes.LeaveDetailActivity;
import com.Tortavex.iKuihua.classes.LeaveOneListActivity;
import com.Tortavex.iKuihua.classes.LeaveTwoListActivity;
import com.Tortavex.iKuihua.classes.OAPublishActivity;
import com.Tortavex.iKuihua.classes.OutDetailActivity;
import com.Tortavex.iKuihua.classes.OutViewPageActivity;
import com.Tortavex.iKuihua.classes.SchoolBullentinDetailActivity;
import com.Tortavex.iKuihua.classes.SchoolBulletinActivity;
import com.Tortavex.iKuihua.classes.SchoolBulletinPublicActivity;
import com.Tortavex.iKuihua.classes.SchoolNoticeActivity;
import com.Tortavex.iKuihua.classes.ZonePublishActivity;
import com.Tortavex.iKuihua.entry.DepartVO;
import com.Tortavex.iKuihua.entry.LeaveVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.message.ChooseContactPersonActivity;
import com.Tortavex.iKuihua.message.ClassNotificationDetailActivity;
import com.Tortavex.iKuihua.utils.MyApplication;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import static org.junit.Assert.assertNotNull;

/** J27-J32: school notices, school bulletin and menu, teacher and student leave, going out. */
public class J27To32OfficeTest extends AppTestBase {

	/**
	 * Logs in through the app and waits for the user's menus (their management rights). loopj
	 * 1.4.4 holds a callback only weakly (AsyncHttpResponseHandler.ResponderHandler): a GC between
	 * the answer and the main looper drops it, which during the start's heavy allocation now and
	 * then loses MainActivity's ApiGetUserLimitList answer; asking again, as the app does, gets it.
	 */
	static MainActivity login(String phone, String pwd) {
		// Cleared before logging in so the wait below sees only this login's menus; a list left
		// over from an earlier role would end the wait at once with stale rights.
		MyApplication.menuVOs = new ArrayList<>();
		MainActivity main = J01StartTest.loginThroughApp(phone, pwd);
		// The deadline sits in a one-element array so the lambda can move it forward, since a
		// lambda may capture only effectively final locals. If the menus are still empty 4000 ms
		// after the start, one request is sent again, and the next retry comes no sooner than 4000
		// ms after that.
		long[] end = {System.currentTimeMillis() + 4000};
		waitFor("the menus", () -> {
			if (MyApplication.menuVOs.isEmpty() && System.currentTimeMillis() > end[0]) {
				end[0] += 4000;
				main.apiGetAuthority(0);
			}
			// The wait ends as soon as any menu has arrived, whether from the first answer or from
			// a retry.
			return !MyApplication.menuVOs.isEmpty();
		});
		return main;
	}

	static <T extends Activity> T open(Activity from, Class<T> screen) {
		// Starts the screen from a fresh explicit intent with no extras, so it runs only with
		// whatever state it can load by itself.
		return launch(new Intent(from, screen));
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.recent_listview);
	}

	/** The list of page i of a screen's view pager. */
	static ListView page(Activity a, int i, int listId) {
		// Reads page i by its child index in the pager's ViewGroup, so that page must already be
		// attached; if it is not, getChildAt returns null and the call throws.
		return ((ViewGroup) a.findViewById(R.id.vp_infodetial_pages)).getChildAt(i).findViewById(listId);
	}

	/** The data rows a list view shows (its pull-to-refresh header and footer left out). */
	static int count(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		// Once a pull-to-refresh header or footer is added, the list wraps its adapter in
		// HeaderViewListAdapter, and that adapter counts those views too. Unwrapping counts only
		// data: one row with one header and one footer counts 3 on the wrapper but 1 here.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter().getCount() : ad.getCount();
	}

	static void waitRows(ListView lv, int n) {
		// The count must equal n exactly, so a list holding more rows than expected keeps the wait
		// going until waitFor gives up.
		waitFor(n + " rows", () -> count(lv) == n);
	}

	static View row(ListView lv, int i) {
		// Adapter positions include the header views, so data row i sits at headers plus i.
		// Passing a null convertView builds a fresh row view, not the one on screen.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** A text of row i (its content R.id.recent_item_content, status R.id.repair_status, ...). */
	static String rowText(ListView lv, int i, int id) {
		// Throws if the row has no view with that id or if that view is not a TextView.
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	/** Taps row i, as the user would. */
	static void tapRow(ListView lv, int i) {
		// The position includes the headers, as a real tap would report it. The id passed is the
		// data index i.
		lv.performItemClick(row(lv, i), lv.getHeaderViewsCount() + i, i);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks a leave type in ChooseLeaveTypeActivity, opened from the publish screen, and hands it back. */
	static void chooseLeaveType(OAPublishActivity publish, String name) {
		click(publish, R.id.leave_type);
		// The chooser is launched from the very intent the publish screen started, so it gets that
		// screen's extras.
		Intent req = nextStarted();
		ChooseLeaveTypeActivity choose = launch(req);
		ListView lv = choose.findViewById(R.id.listview);
		// Leave types load asynchronously, so the rows are read only once the adapter holds at
		// least one.
		waitFor("leave types", () -> lv.getAdapter().getCount() > 0);
		// Every row whose name matches is clicked, with no break. If no row matches, the chooser
		// does not finish and the assertion below fails.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
				row.performClick();
			}
		}
		assertTrue(choose.isFinishing());
		// The two activities are launched separately, so the result is delivered by hand:
		// receiveResult calls onActivityResult on the publish screen with the chooser's result
		// code and intent.
		shadowOf(publish).receiveResult(req, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	/** Fills and sends the leave form; returns the publish screen. */
	static OAPublishActivity applyLeave(Activity list, String type, String days, String reason, String substitute) {
		click(list, R.id.add_notification_image);
		OAPublishActivity publish = follow(OAPublishActivity.class);
		// A null type skips the chooser so that a test can check the form's refusal to send
		// without one.
		if (type != null) {
			chooseLeaveType(publish, type);
		}
		// The time is typed into the field as text, skipping any date picker.
		type(publish, R.id.leave_time, "2026-12-21 上午");
		type(publish, R.id.leave_length, days);
		type(publish, R.id.oa_publish_edit, reason);
		type(publish, R.id.oa_substitute_edit, substitute);
		// tv_right is the title bar's send action on these forms.
		click(publish, R.id.tv_right);
		return publish;
	}

	@Test
	public void j30_teacherAppliesForLeave_managerApproves() {
		MainActivity main = login(TEACHER_PHONE, TEACHER_PWD);
		LeaveOneListActivity list = launch(fromTab(main, R.id.radio_work, "教师请假"));
		OAPublishActivity publish = applyLeave(list, "病假", "2", "发烧就医", "由王老师代课");
		// Sending succeeds only if the publish screen closes itself.
		waitFor("the leave sent", publish::isFinishing);
		waitRows(list(list), 1);
		// The list screen was launched before the form, and the test expects it to show the new
		// leave on its own.
		assertEquals("待审批", rowText(list(list), 0, R.id.repair_status));
		assertEquals("[病假]2天", rowText(list(list), 0, R.id.recent_item_desc));

		main = login(ADMIN_PHONE, ADMIN_PWD);
		list = launch(fromTab(main, R.id.radio_work, "教师请假"));
		waitRows(list(list), 1);
		tapRow(list(list), 0);
		// Built through a controller rather than launch so the test can pause and resume it later;
		// the waits after resume expect the screen to show the server's updated state.
		ActivityController<LeaveDetailActivity> shown = Robolectric.buildActivity(LeaveDetailActivity.class, nextStarted()).setup();
		LeaveDetailActivity detail = shown.get();
		waitFor("the detail", () -> "发烧就医".equals(text(detail, R.id.content_text)));
		assertEquals("李明", text(detail, R.id.repair_user));
		// The approve area is shown to the manager while the leave is still pending.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.option_rl).getVisibility());
		click(detail, R.id.dispose);
		OAPublishActivity approve = follow(OAPublishActivity.class);
		type(approve, R.id.oa_publish_edit, "同意，注意休息");
		click(approve, R.id.tv_right);
		waitFor("the approval", approve::isFinishing);
		shown.pause().resume();
		waitFor("approved", () -> "已批准".equals(text(detail, R.id.status)));
		assertEquals("同意，注意休息", text(detail, R.id.audit_opinion_text));
		// Once the leave is handled, the approve area is hidden again.
		assertEquals(View.GONE, detail.findViewById(R.id.option_rl).getVisibility());
	}

	@Test
	public void j30_leaveNeedsTypeAndSubstitute_applicantEditsIt_othersCannotApproveOrSee() {
		MainActivity main = login(TEACHER_PHONE, TEACHER_PWD);
		LeaveOneListActivity list = launch(fromTab(main, R.id.radio_work, "教师请假"));
		// No type is chosen, so the first send is refused before anything reaches the server.
		OAPublishActivity publish = applyLeave(list, null, "1", "事情", "无");
		assertEquals("请先选择请假类型", ShadowToast.getTextOfLatestToast());
		chooseLeaveType(publish, "事假");
		// The substitute field is cleared to reach the next check, which comes only after the type
		// check passes.
		type(publish, R.id.oa_substitute_edit, "");
		click(publish, R.id.tv_right);
		assertEquals("请填写代课情况", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
		type(publish, R.id.oa_substitute_edit, "无课");
		click(publish, R.id.tv_right);
		waitFor("the leave sent", publish::isFinishing);
		waitRows(list(list), 1);
		tapRow(list(list), 0);
		ActivityController<LeaveDetailActivity> shown = Robolectric.buildActivity(LeaveDetailActivity.class, nextStarted()).setup();
		LeaveDetailActivity mine = shown.get();
		waitFor("the detail", () -> "事情".equals(text(mine, R.id.content_text)));
		// The leave's id comes from the extra the list put on the detail intent; it is reused
		// below to build requests to the server directly.
		long id = ((LeaveVO) mine.getIntent().getSerializableExtra("leaveVO")).getMainID();

		// still pending: the applicant edits it
		click(mine, R.id.tv_right);
		// tv_right opens a dialog, and its delete_tip entry is the one that leads to the edit form
		// here.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_tip).performClick();
		OAPublishActivity edit = follow(OAPublishActivity.class);
		// The edit form comes back filled with the saved type and substitute.
		assertEquals("事假", text(edit, R.id.leave_type));
		assertEquals("无课", text(edit, R.id.oa_substitute_edit));
		type(edit, R.id.oa_publish_edit, "家中有事");
		click(edit, R.id.tv_right);
		waitFor("the edit", edit::isFinishing);
		shown.pause().resume();
		waitFor("the edited leave", () -> "家中有事".equals(text(mine, R.id.content_text)));

		// the applicant holds no leave management: approving through the app's screen is refused
		OAPublishActivity approve = launch(new Intent(main, OAPublishActivity.class).putExtra("TYPE", "LEAVE")
				.putExtra("repairType", 2).putExtra("MainID", id));
		type(approve, R.id.oa_publish_edit, "自己批准");
		click(approve, R.id.tv_right);
		J02To06AccountTest.waitForToast("没有审批权限");
		assertFalse(approve.isFinishing());

		// a parent sees no teacher's leave
		main = login(PARENT_PHONE, PARENT_PWD);
		// Only the id is filled in, so the detail screen must fetch the leave from the server,
		// which refuses it for a parent.
		LeaveDetailActivity detail = launch(new Intent(main, LeaveDetailActivity.class)
				.putExtra("leaveVO", leave(id)));
		J02To06AccountTest.waitForToast("该请假不存在或已删除");
	}

	@Test
	public void j30_leaveWithAnAttachmentRemovedBeforeSendingIsSent() throws Exception {
		MainActivity main = login(TEACHER_PHONE, TEACHER_PWD);
		LeaveOneListActivity list = launch(fromTab(main, R.id.radio_work, "教师请假"));
		click(list, R.id.add_notification_image);
		OAPublishActivity publish = follow(OAPublishActivity.class);
		chooseLeaveType(publish, "病假");
		type(publish, R.id.leave_time, "2026-12-21 上午");
		type(publish, R.id.leave_length, "1");
		type(publish, R.id.oa_publish_edit, "看牙");
		type(publish, R.id.oa_substitute_edit, "无课");
		// a file picked in the file chooser, then taken off again before sending
		File note = new File(publish.getCacheDir(), "note.txt");
		// The file is written for real so that the path carried by the broadcast below exists.
		Files.write(note.toPath(), "note".getBytes(StandardCharsets.UTF_8));
		// The broadcast stands for the file chooser handing a path back to the publish screen.
		publish.sendBroadcast(new Intent("CHOOSE_FILE").putExtra("filePath", note.getAbsolutePath()));
		// Runs the main looper so the broadcast is delivered before the grid is read.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = publish.findViewById(R.id.oa_publish_pic_gridview);
		// After one file is picked, the grid holds two items.
		assertEquals(2, grid.getAdapter().getCount());
		// Taps the delete icon of item 0, taking the file off again before sending.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.gridview_item_delImg).performClick();
		click(publish, R.id.tv_right);
		waitFor("the leave sent", publish::isFinishing);
		waitRows(list(list), 1);
		assertEquals("[病假]1天", rowText(list(list), 0, R.id.recent_item_desc));
	}

	/**
	 * Only the main id is set, which is all the detail screen is given to look the leave up by.
	 */
	static LeaveVO leave(long id) {
		LeaveVO v = new LeaveVO();
		v.setMainID(id);
		return v;
	}

	/** Picks a child in ChildrenChooesActivity, opened from the publish screen, and hands it back. */
	static void chooseChild(OAPublishActivity publish, String name) {
		click(publish, R.id.leave_child_name);
		Intent req = nextStarted();
		ChildrenChooesActivity choose = launch(req);
		ListView lv = choose.findViewById(R.id.role_list);
		// Children load asynchronously, so rows are read only once some exist.
		waitFor("children", () -> lv.getAdapter().getCount() > 0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (name.equals(((TextView) row.findViewById(R.id.textView)).getText().toString())) {
				row.performClick();
			}
		}
		assertTrue(choose.isFinishing());
		// Hands the chosen child back by hand, as chooseLeaveType does for the type.
		shadowOf(publish).receiveResult(req, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	@Test
	public void j31_parentAppliesForChildLeave_classTeacherApproves() {
		MainActivity main = login(PARENT_PHONE, PARENT_PWD);
		// For a parent, leave is reached from the message tab's title button, whose popup holds
		// the leave entry.
		messageTab(main).findViewById(R.id.tv_right_view).performClick();
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.leave_layout).performClick();
		OAPublishActivity publish = follow(OAPublishActivity.class);
		chooseLeaveType(publish, "病假");
		type(publish, R.id.leave_time, "2026-12-22 下午");
		type(publish, R.id.leave_length, "1");
		type(publish, R.id.oa_publish_edit, "孩子感冒");
		click(publish, R.id.tv_right);
		// A parent's leave needs a child, and that check comes after the type, time, length and
		// reason are filled in.
		assertEquals("请先选择孩子", ShadowToast.getTextOfLatestToast());
		chooseChild(publish, "张小明");
		// Choosing the child also fills in the child's class.
		assertEquals("一年级(1)班", text(publish, R.id.leave_child_class));
		click(publish, R.id.tv_right);
		waitFor("the leave sent", publish::isFinishing);
		main.sendBroadcast(new Intent("MESSAGE_UPDATE")); // the badge server's news of the new leave, as MainActivity passes it on
		LeaveOneListActivity list = launch(fromTab(main, R.id.radio_msg, "学生请假"));
		waitRows(list(list), 1);
		assertEquals("待审批", rowText(list(list), 0, R.id.repair_status));

		// 李明 teaches 一年级(1)班
		main = login(TEACHER_PHONE, TEACHER_PWD);
		// The teacher's student-leave list shows the leaves of the classes the teacher teaches.
		LeaveTwoListActivity classes = launch(fromTab(main, R.id.radio_work, "学生请假"));
		waitRows(list(classes), 1);
		assertEquals("孩子感冒", rowText(list(classes), 0, R.id.recent_item_content));
		tapRow(list(classes), 0);
		LeaveDetailActivity detail = follow(LeaveDetailActivity.class);
		// The detail is ready once the child's name has loaded.
		waitFor("the detail", () -> "张小明".equals(text(detail, R.id.leave_child_name)));
		assertEquals("张伟", text(detail, R.id.repair_user));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.option_rl).getVisibility());
		click(detail, R.id.dispose);
		OAPublishActivity approve = follow(OAPublishActivity.class);
		// The switch is toggled once, and the final check reads its state rather than assuming
		// which way the click turned it.
		click(approve, R.id.leave_approve_switch);
		type(approve, R.id.oa_publish_edit, "请在家休息");
		click(approve, R.id.tv_right);
		waitFor("the approval", approve::isFinishing);

		// Logs in as the parent again and checks that the result matches the approval given.
		list = launch(fromTab(login(PARENT_PHONE, PARENT_PWD), R.id.radio_msg, "学生请假"));
		waitRows(list(list), 1);
		// An unchecked switch is expected to show as not approved.
		assertEquals(((ToggleButton) approve.findViewById(R.id.leave_approve_switch)).isChecked() ? "已批准" : "未批准",
				rowText(list(list), 0, R.id.repair_status));
	}

	@Test
	public void j32_teacherGoesOut_andIsBackAtSchool_managerSeesIt() {
		MainActivity main = login(TEACHER_PHONE, TEACHER_PWD);
		ActivityController<OutViewPageActivity> shown = Robolectric.buildActivity(OutViewPageActivity.class, fromTab(main, R.id.radio_work, "外出登记")).setup();
		OutViewPageActivity outs = shown.get();
		// A teacher without outing rights gets no tab bar, only a single list.
		assertEquals(View.GONE, outs.findViewById(R.id.tab_LL).getVisibility());
		click(outs, R.id.add_notification_image);
		AddOutActivity add = follow(AddOutActivity.class);
		click(add, R.id.tv_right);
		// Sending with an empty description is refused by the form itself.
		assertEquals("描述一下吧", ShadowToast.getTextOfLatestToast());
		type(add, R.id.out_publish_edit, "去教育局开会");
		type(add, R.id.supply_teacher_publish_edit, "数学课由王老师代");
		click(add, R.id.tv_right);
		waitFor("the outing sent", add::isFinishing);
		// Pausing and resuming is expected to make the list reload and show the new outing.
		shown.pause().resume();
		waitRows(list(outs), 1);
		assertEquals("外出中", rowText(list(outs), 0, R.id.repair_status));
		tapRow(list(outs), 0);
		OutDetailActivity detail = follow(OutDetailActivity.class);
		waitFor("the detail", () -> "去教育局开会".equals(text(detail, R.id.content_text)));
		assertEquals("数学课由王老师代", text(detail, R.id.substitute));
		click(detail, R.id.dispose);
		// Confirms the dialog that reports the teacher back at school.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor("back at school", () -> detail.findViewById(R.id.option_rl).getVisibility() == View.GONE);
		// Once the teacher is back, the field no longer reads as not yet returned.
		assertFalse("未返校".equals(text(detail, R.id.repair_user)));

		// the school's manager of outings sees it on the whole-school page, may delete but not report back
		main = login(ADMIN_PHONE, ADMIN_PWD);
		OutViewPageActivity school = launch(fromTab(main, R.id.radio_work, "外出登记"));
		// The manager gets the tab bar and two pages.
		assertEquals(View.VISIBLE, school.findViewById(R.id.tab_LL).getVisibility());
		// Page 1 holds the whole school's outings; page 0 holds the manager's own, which stays
		// empty here.
		ListView all = page(school, 1, R.id.recent_listview);
		waitRows(all, 1);
		assertEquals("已返校", rowText(all, 0, R.id.repair_status));
		assertEquals(0, count(page(school, 0, R.id.recent_listview)));
		tapRow(all, 0);
		OutDetailActivity seen = follow(OutDetailActivity.class);
		waitFor("the detail", () -> "去教育局开会".equals(text(seen, R.id.content_text)));
		// The manager keeps the title action shown on the detail, but the back-at-school area
		// stays hidden.
		assertEquals(View.VISIBLE, seen.findViewById(R.id.tv_right).getVisibility());
		assertEquals(View.GONE, seen.findViewById(R.id.option_rl).getVisibility());
	}

	/** Publishes a bulletin (or with cookBook a weekly menu) through SchoolBulletinPublicActivity. */
	static SchoolBulletinPublicActivity publishBulletin(SchoolBulletinPublicActivity publish, String text) {
		// The same screen is returned so that the caller can wait on isFinishing.
		type(publish, R.id.publish_edit, text);
		click(publish, R.id.tv_right);
		return publish;
	}

	/** Picks a range in ChooseSchoolBulletinRangeActivity, opened from the publish screen. */
	static void chooseRange(SchoolBulletinPublicActivity publish, String name) {
		click(publish, R.id.choose_range);
		// Unlike the other choosers, this one is reached with follow, and its rows are read at
		// once without waiting for them to load.
		ChooseSchoolBulletinRangeActivity choose = follow(ChooseSchoolBulletinRangeActivity.class);
		ListView lv = choose.findViewById(R.id.listview);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (name.equals(((TextView) row.findViewById(R.id.range_name)).getText().toString())) {
				row.performClick();
			}
		}
		// The chooser's title action confirms the picked range.
		click(choose, R.id.tv_right);
	}

	@Test
	public void j28_managerPublishesBulletin_parentReadsIt() {
		MainActivity main = login(ADMIN_PHONE, ADMIN_PWD);
		// Kept as a controller so the board can be paused and resumed after sending.
		ActivityController<SchoolBulletinActivity> shown = Robolectric.buildActivity(SchoolBulletinActivity.class, fromTab(main, R.id.radio_work, "学校简报")).setup();
		SchoolBulletinActivity board = shown.get();
		click(board, R.id.add_notification_image);
		SchoolBulletinPublicActivity publish = publishBulletin(follow(SchoolBulletinPublicActivity.class), "周五下午家长会，请准时参加");
		waitFor("the bulletin sent", publish::isFinishing);
		shown.pause().resume();
		// Page 1 of the board lists what this user has sent.
		ListView sent = page(board, 1, R.id.school_notice_listview);
		waitRows(sent, 1);

		board = launch(fromTab(login(PARENT_PHONE, PARENT_PWD), R.id.radio_msg, "全校公告"));
		// A parent gets no publish button.
		assertEquals(View.GONE, board.findViewById(R.id.add_notification_image).getVisibility());
		ListView all = board.findViewById(R.id.school_notice_listview);
		waitRows(all, 1);
		assertEquals("周五下午家长会，请准时参加", rowText(all, 0, R.id.recent_item_content));
		tapRow(all, 0);
		SchoolBullentinDetailActivity detail = follow(SchoolBullentinDetailActivity.class);
		waitFor("the bulletin", () -> "周五下午家长会，请准时参加".equals(text(detail, R.id.zone_list_item_comment)));
		assertEquals("王丽华", text(detail, R.id.zone_list_item_name));
		// The more menu is hidden for the parent, who did not write the bulletin.
		assertEquals(View.GONE, detail.findViewById(R.id.more_view).getVisibility());
	}

	@Test
	public void j28_rangeForTeachersHidesItFromParents_teacherWithoutRightCannotPublish() {
		MainActivity main = login(ADMIN_PHONE, ADMIN_PWD);
		click(launch(fromTab(main, R.id.radio_work, "学校简报")), R.id.add_notification_image);
		SchoolBulletinPublicActivity publish = follow(SchoolBulletinPublicActivity.class);
		chooseRange(publish, "全校教师");
		// The chosen range is kept in a static field of the publish screen, so it also outlives
		// that screen.
		assertEquals("全校教师", SchoolBulletinPublicActivity.rangeVo.getRangeName());
		waitFor("the bulletin sent", publishBulletin(publish, "教师大会改到三楼")::isFinishing);

		main = login(TEACHER_PHONE, TEACHER_PWD);
		SchoolBulletinActivity board = launch(fromTab(main, R.id.radio_work, "学校简报"));
		assertEquals(View.GONE, board.findViewById(R.id.add_notification_image).getVisibility());
		ListView all = board.findViewById(R.id.school_notice_listview);
		waitRows(all, 1);
		// The row shows the range in brackets where the time field is.
		assertEquals("【全校教师】", rowText(all, 0, R.id.pub_time));
		// the publish screen is refused by the server for a teacher without the bulletin right
		publish = publishBulletin(launch(new Intent(main, SchoolBulletinPublicActivity.class)), "我也发一个");
		J02To06AccountTest.waitForToast("没有发布权限");
		assertFalse(publish.isFinishing());

		main = login(PARENT_PHONE, PARENT_PWD);
		// Opened directly, since the parent's menu entry is not needed to check the server's
		// filtering.
		SchoolBulletinActivity parents = open(main, SchoolBulletinActivity.class);
		ListView none = parents.findViewById(R.id.school_notice_listview);
		// With no visible bulletins, the board shows its empty view.
		waitFor("the empty page", () -> parents.findViewById(R.id.no_school_notification).getVisibility() == View.VISIBLE);
		assertEquals(0, count(none));
	}

	@Test
	public void j29_weeklyMenuPublishedByManager_shownInCookBook() {
		MainActivity main = login(ADMIN_PHONE, ADMIN_PWD);
		CookBookActivity book = launch(fromTab(main, R.id.radio_work, "每周食谱"));
		click(book, R.id.title_right_tv);
		SchoolBulletinPublicActivity publish = follow(SchoolBulletinPublicActivity.class);
		// Menus use the bulletin publish screen, and its title marks the menu mode.
		assertEquals("新增食谱", text(publish, R.id.tv_title));
		waitFor("the menu sent", publishBulletin(publish, "第一周食谱：周一红烧鸡腿")::isFinishing);

		main = login(PARENT_PHONE, PARENT_PWD);
		book = launch(fromTab(main, R.id.radio_msg, "营养食谱"));
		// Parents get no button for adding a menu.
		assertEquals(View.GONE, book.findViewById(R.id.title_right_tv).getVisibility());
		ListView menus = book.findViewById(R.id.school_notice_listview);
		waitRows(menus, 1);
		assertEquals("第一周食谱：周一红烧鸡腿", rowText(menus, 0, R.id.recent_item_content));
		// the weekly menu is not a bulletin
		SchoolBulletinActivity bulletins = open(main, SchoolBulletinActivity.class);
		// The bulletin board stays empty, so a menu does not show up there.
		waitFor("the empty page", () -> bulletins.findViewById(R.id.no_school_notification).getVisibility() == View.VISIBLE);
	}

	@Test
	public void j29_weeklyMenuStillShownAfterScreenTurned() {
		MainActivity main = login(ADMIN_PHONE, ADMIN_PWD);
		// Kept as a controller so the screen can be recreated after sending.
		ActivityController<CookBookActivity> shown = Robolectric.buildActivity(CookBookActivity.class, fromTab(main, R.id.radio_work, "每周食谱")).setup();
		click(shown.get(), R.id.title_right_tv);
		waitFor("the menu sent", publishBulletin(follow(SchoolBulletinPublicActivity.class), "第二周食谱：周二清蒸鱼")::isFinishing);
		// turning the phone makes the system restore the menu list
		CookBookActivity book = shown.recreate().get();
		ListView menus = book.findViewById(R.id.school_notice_listview);
		waitRows(menus, 1);
		assertEquals("第二周食谱：周二清蒸鱼", rowText(menus, 0, R.id.recent_item_content));
	}

	static Intent schoolNotices(Activity from) {
		NoticeVO noticeVO = new NoticeVO();
		// The same type value is set both on the notice and as a separate extra.
		noticeVO.setFromType("6");
		noticeVO.setGroupName("校务通知");
		return new Intent(from, SchoolNoticeActivity.class).putExtra("noticeVO", noticeVO).putExtra("fromType", "6");
	}

	@Test
	public void j27_schoolNoticeInRecipientsInbox_andAuthorsSentPage() throws Exception {
		MainActivity main = login(ADMIN_PHONE, ADMIN_PWD);
		SchoolNoticeActivity notices = launch(schoolNotices(main));
		click(notices, R.id.add_notification_image);
		ZonePublishActivity pub = follow(ZonePublishActivity.class);
		type(pub, R.id.zone_publish_edit, "下周一全体教师例会");
		click(pub, R.id.choose_person);
		ChooseContactPersonActivity choose = follow(ChooseContactPersonActivity.class);
		ExpandableListView departs = choose.findViewById(R.id.expandableListView);
		// The wait ends only once exactly two departments have loaded, which the loop below relies
		// on.
		waitFor("the departments", () -> departs.getExpandableListAdapter().getGroupCount() == 2);
		for (int i = 0; i < 2; i++) { // 总务处 (李明, 赵敏): the admin is not one of its members
			if ("总务处".equals(((DepartVO) departs.getExpandableListAdapter().getGroup(i)).getName())) {
				// Ticking a department's group box picks the whole department as recipients.
				departs.getExpandableListAdapter().getGroupView(i, false, null, departs).findViewById(R.id.group_checkbox).performClick();
			}
		}
		click(choose, R.id.tv_right);
		// The contact chooser's result is handed back through the notice tests' helper.
		J20To26NoticeTest.returnResult(pub, choose);
		J20To26NoticeTest.publish(pub, "发布成功！");
		ListView adminSent = page(notices, 1, R.id.school_notice_listview);
		waitRows(adminSent, 1);
		// The admin is not a recipient, so the admin's inbox page stays empty.
		assertEquals(0, count(page(notices, 0, R.id.school_notice_listview)));

		main = login(TEACHER_PHONE, TEACHER_PWD);
		notices = launch(schoolNotices(main));
		ListView inbox = page(notices, 0, R.id.school_notice_listview);
		waitRows(inbox, 1);
		assertEquals("下周一全体教师例会", rowText(inbox, 0, R.id.recent_item_content));
		// The row names the notice's author.
		assertEquals("王丽华", rowText(inbox, 0, R.id.recent_item_name));
		tapRow(inbox, 0);
		Intent detail = nextStarted();
		// The tap is checked through the intent it starts, without launching the detail screen.
		assertEquals(ClassNotificationDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getBooleanExtra("fromSchoolInBox", false));
		assertEquals(View.GONE, notices.findViewById(R.id.add_notification_image).getVisibility()); // no 1007 limit: no publishing
	}

	@Test
	public void j27_j30_j31_j32_pagesTurnedKeepTheirLists() {
		MainActivity main = login(ADMIN_PHONE, ADMIN_PWD);
		// Each screen is turned and then checked to see whether its restored pages kept the mode
		// values they were built with.
		Activity notices = turned(schoolNotices(main));
		assertEquals("6", restoredMode(notices, R.id.vp_infodetial_pages, 0, "MainType"));
		assertEquals(1, restoredMode(notices, R.id.vp_infodetial_pages, 1, "IsMine"));
		Activity outs = turned(fromTab(main, R.id.radio_work, "外出登记"));
		assertEquals(2, restoredMode(outs, R.id.vp_infodetial_pages, 1, "IsMine"));

		main = login(TEACHER_PHONE, TEACHER_PWD);
		// The teacher's leave screen, which has no pager, is checked only to still have its list
		// after turning.
		assertNotNull(list(turned(fromTab(main, R.id.radio_work, "教师请假"))));
		Activity classes = turned(fromTab(main, R.id.radio_work, "学生请假"));
		// The student-leave screen's pager is looked up by a different id.
		assertEquals(true, restoredMode(classes, R.id.contact_viewpager, 0, "fromParent"));
	}

	@Test
	public void j30_j32_refusedRefreshOfTheLeaveAndOutListsStopsSpinning() throws Exception {
		MainActivity main = login(TEACHER_PHONE, TEACHER_PWD);
		LeaveOneListActivity mine = launch(fromTab(main, R.id.radio_work, "教师请假"));
		OutViewPageActivity outs = launch(fromTab(main, R.id.radio_work, "外出登记"));
		for (Activity a : new Activity[] {mine, outs}) {
			// Both lists must have finished their first load, and shown their empty views, before
			// the session is changed.
			waitFor("the empty list", () -> a.findViewById(R.id.nodata_RL).getVisibility() == View.VISIBLE);
		}
		// After this, the server refuses the lists' requests.
		endToken();
		for (Activity a : new Activity[] {mine, outs}) {
			pullDown(list(a));
			// The pull must actually start a refresh, or the wait below would pass without testing
			// anything.
			assertTrue(refreshing(list(a)));
			// The refused answer must still end the refresh so the spinner stops.
			waitFor("the refresh to stop", () -> !refreshing(list(a)));
		}
	}
}
