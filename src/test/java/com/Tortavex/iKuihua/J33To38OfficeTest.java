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
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Tortavex.iKuihua.classes.ApprovalDetailActivity;
import com.Tortavex.iKuihua.classes.ApprovalListActivity;
import com.Tortavex.iKuihua.classes.ApprovalViewPageActivity;
import com.Tortavex.iKuihua.classes.ChoosePiWenPersonActivity;
import com.Tortavex.iKuihua.classes.LeaveDetailActivity;
import com.Tortavex.iKuihua.classes.LeaveOneListActivity;
import com.Tortavex.iKuihua.classes.OAPublishActivity;
import com.Tortavex.iKuihua.classes.RepairActivity;
import com.Tortavex.iKuihua.classes.RepairDetailActivity;
import com.Tortavex.iKuihua.classes.RepairPublicActivity;
import com.Tortavex.iKuihua.classes.SchoolWorkActivity;
import com.Tortavex.iKuihua.classes.StatisticsActivity;
import com.Tortavex.iKuihua.classes.StudentAttendanceAddStudentActivity;
import com.Tortavex.iKuihua.classes.StudentAttendanceDetailActivity;
import com.Tortavex.iKuihua.classes.StudentAttendanceParentActivity;
import com.Tortavex.iKuihua.classes.StudentAttendancePublicActivity;
import com.Tortavex.iKuihua.classes.StudentAttendanceViewPageActivity;
import com.Tortavex.iKuihua.classes.ToDoListActivity;
import com.Tortavex.iKuihua.classes.UseCarDetailActivity;
import com.Tortavex.iKuihua.classes.UseCarListActivity;
import com.Tortavex.iKuihua.classes.UseCarPubliceActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.ApprovalVO;
import com.Tortavex.iKuihua.entry.SchoolWorkVo;
import com.Tortavex.iKuihua.utils.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** J33-J38: repairs, car use, official documents, student attendance, school-office inbox, to-do list. */
public class J33To38OfficeTest extends AppTestBase {

	/** Logs in through the app and waits for the user's menu limits (the screens read them). */
	static MainActivity as(String phone, String pwd) {
		// Cleared before logging in so the wait below ends only on the limits fetched for this
		// user, not on a list left over from an earlier login.
		MyApplication.menuVOs = new ArrayList<>();
		MainActivity main = J01StartTest.loginThroughApp(phone, pwd);
		// Advances the main looper in 100 ms steps, at most 50 times (five seconds of looper
		// time), and stops early as soon as any limit arrives.
		for (int i = 0; i < 50 && MyApplication.menuVOs.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		// A second request is made only when the loop ran out with nothing; the waitFor below then
		// also covers that repeated request.
		if (MyApplication.menuVOs.isEmpty()) {
			main.apiGetAuthority(0); // in a fresh JVM the first answer now and then does not arrive in time: ask again
		}
		waitFor("menu limits", () -> !MyApplication.menuVOs.isEmpty());
		return main;
	}

	/**
	 * An explicit intent on the application context, used for screens the tests open directly
	 * rather than through a Work or Messages tab entry.
	 */
	static Intent to(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** Taps the Work tab's to-do bar, shown while something awaits the user. */
	static ToDoListActivity toDo(MainActivity main) {
		// The bar is only tapped once it is shown, which needs the waiting count to have loaded
		// first.
		waitFor("the to-do bar", () -> main.findViewById(R.id.backlog_rl).isShown());
		click(main, R.id.backlog_rl);
		return follow(ToDoListActivity.class);
	}

	/** Every list with this id on the screen (fragments of a view pager share their ids). */
	static List<ListView> lists(View v, int id, List<ListView> into) {
		// Depth-first walk of the view tree, so lists come out in tree order; on the to-do screen
		// index 0 is used as the to-read page and index 1 as the to-do page.
		if (v.getId() == id && v instanceof ListView) {
			into.add((ListView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				lists(((ViewGroup) v).getChildAt(i), id, into);
			}
		}
		return into;
	}

	static ListView list(Activity a, int id, int nth) {
		// get(nth) throws IndexOutOfBoundsException when fewer than nth+1 lists with this id are
		// attached yet.
		return lists(a.getWindow().getDecorView(), id, new ArrayList<>()).get(nth);
	}

	static int rows(ListView lv) {
		// Counts the wrapped adapter, so the list's header and footer rows are left out; the cast
		// assumes the list has a header or footer, since only then does ListView wrap its adapter
		// in HeaderViewListAdapter.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Waits for n rows, then opens the first one as the app does (row 0 is the list header). */
	static void openFirst(ListView lv, int n) {
		// With the header at position 0, position 1 is wrapped row 0; for example n = 2 waits for
		// two data rows and then opens the first of them.
		waitFor(n + " rows", () -> rows(lv) == n);
		lv.performItemClick(null, 1, 0);
		// Idling runs the click handler so its startActivity is recorded before follow() or
		// nextStarted() reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		// Fails with ClassCastException if the id is not a TextView on this screen.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Sends a publish screen (multipart post on a background task) and waits for it to close. */
	static void send(Activity pub) {
		// tv_right is the title bar's send button on each publish screen.
		click(pub, R.id.tv_right);
		// The screen closes itself once the post has returned, so finishing is what the wait polls
		// for.
		waitFor("the post", pub::isFinishing);
	}

	static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible; the controller is
		// returned so a test can later pause and resume it.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The admin reports a repair to the first department through RepairActivity's add button. */
	static void reportRepair(MainActivity main, String what) {
		RepairActivity list = launch(fromTab(main, R.id.radio_work, "报修"));
		click(list, R.id.add_notification_image);
		RepairPublicActivity pub = follow(RepairPublicActivity.class);
		// The department text only shows the first department once the department list has loaded
		// and selected it, so typing and sending wait for that.
		waitFor("departments", () -> "教务处".equals(text(pub, R.id.repair_department_tv)));
		type(pub, R.id.zone_publish_edit, what);
		send(pub);
	}

	/** Opens a repair from the statistics list (menu 1012) on a detail screen that can be resumed. */
	static ActivityController<RepairDetailActivity> repairDetail(MainActivity main) {
		StatisticsActivity stats = launch(fromTab(main, R.id.radio_work, "统计"));
		// The statistics list must hold exactly one row, so the newly reported repair is the one
		// opened.
		openFirst(list(stats, R.id.recent_listview, 0), 1);
		// The started intent is replayed under a new controller instead of being followed, so
		// refresh() can pause and resume this detail screen.
		ActivityController<RepairDetailActivity> c = start(RepairDetailActivity.class, nextStarted());
		// The status text stays empty until the detail answer has been shown.
		waitFor("the detail", () -> !text(c.get(), R.id.status).isEmpty());
		return c;
	}

	static void refresh(ActivityController<?> c, int id, String expected) {
		// Pausing and resuming makes the screen reload; the wait then polls until the text reaches
		// the expected value, such as "已处理" after handling.
		c.pause().resume();
		waitFor(expected, () -> expected.equals(text(c.get(), id)));
	}

	@Test
	public void j33_reportHandleAndRateRepair() {
		// Step one, as the admin: a new repair, sent to the first department.
		reportRepair(as(ADMIN_PHONE, ADMIN_PWD), "三楼教室灯坏了");

		ActivityController<RepairDetailActivity> detail = repairDetail(as(TEACHER_PHONE, TEACHER_PWD)); // holds menu 1008: handles repairs
		assertEquals("待处理", text(detail.get(), R.id.status));
		assertEquals("王丽华", text(detail.get(), R.id.repair_user));
		// The rating button is hidden from the handler while the repair is still pending.
		assertEquals(View.GONE, detail.get().findViewById(R.id.evaluate).getVisibility());
		// The handle button opens the same publish screen used for reporting, this time to enter
		// the handling note.
		click(detail.get(), R.id.dispose);
		RepairPublicActivity handle = follow(RepairPublicActivity.class);
		type(handle, R.id.zone_publish_edit, "已更换灯管");
		send(handle);
		refresh(detail, R.id.status, "已处理");
		assertEquals("已更换灯管", text(detail.get(), R.id.audit_opinion_text));

		// The reporter logs in again and opens the same repair, now offered the rating button.
		detail = repairDetail(as(ADMIN_PHONE, ADMIN_PWD));
		click(detail.get(), R.id.evaluate);
		RepairPublicActivity rate = follow(RepairPublicActivity.class);
		((RatingBar) rate.findViewById(R.id.star_bar)).setRating(4);
		type(rate, R.id.zone_publish_edit, "很及时");
		send(rate);
		refresh(detail, R.id.status, "已评价");
		// After the reload the detail's own bar shows the rating that was sent, read back as a
		// whole number.
		assertEquals(4, (int) ((RatingBar) detail.get().findViewById(R.id.star_bar)).getRating());
	}

	@Test
	public void j34_applyForCarAndApprove() {
		MainActivity main = as(TEACHER_PHONE, TEACHER_PWD);
		UseCarListActivity cars = launch(fromTab(main, R.id.radio_work, "用车申请"));
		click(cars, R.id.add_notification_image);
		UseCarPubliceActivity first = follow(UseCarPubliceActivity.class);
		assertTrue(first.findViewById(R.id.push_open_off2).isShown()); // the applicant's SMS switch
		assertFalse(first.findViewById(R.id.push_open_off).isShown());
		type(first, R.id.destination, "科技馆");
		type(first, R.id.num, "3");
		type(first, R.id.zone_publish_edit, "科学课");
		// The car list stays open after the first request, so its add button is tapped again for
		// the second one.
		send(first);
		click(cars, R.id.add_notification_image);
		UseCarPubliceActivity apply = follow(UseCarPubliceActivity.class);
		type(apply, R.id.destination, "市博物馆");
		type(apply, R.id.num, "5");
		type(apply, R.id.zone_publish_edit, "带学生参观");
		send(apply);

		main = as(ADMIN_PHONE, ADMIN_PWD); // school admin: manages car use (menu 1016)
		cars = launch(fromTab(main, R.id.radio_work, "用车申请"));
		// Two rows: the later request, to 市博物馆, is expected at the top, as the asserts below
		// check.
		openFirst(list(cars, R.id.recent_listview, 0), 2);
		ActivityController<UseCarDetailActivity> detail = start(UseCarDetailActivity.class, nextStarted());
		waitFor("the detail", () -> "待审核".equals(text(detail.get(), R.id.status)));
		assertEquals("市博物馆", text(detail.get(), R.id.destination_tv));
		assertEquals("5人", text(detail.get(), R.id.num));
		click(detail.get(), R.id.dispose);
		UseCarPubliceActivity approve = follow(UseCarPubliceActivity.class);
		ToggleButton agree = approve.findViewById(R.id.push_open_off);
		assertTrue(agree.isShown() && agree.isChecked()); // left as it stands: agreed
		type(approve, R.id.zone_publish_edit, "同意，司机王师傅");
		send(approve);
		refresh(detail, R.id.status, "已同意");
		// Once a decision is recorded the option bar with the handle button is hidden.
		assertEquals(View.GONE, detail.get().findViewById(R.id.option_rl).getVisibility());

		// The admin's list is still open behind the detail; position 2 is its second data row, the
		// earlier 科技馆 request.
		list(cars, R.id.recent_listview, 0).performItemClick(null, 2, 0);
		ActivityController<UseCarDetailActivity> other = start(UseCarDetailActivity.class, nextStarted());
		waitFor("the other detail", () -> "科技馆".equals(text(other.get(), R.id.destination_tv)));
		click(other.get(), R.id.dispose);
		UseCarPubliceActivity refuse = follow(UseCarPubliceActivity.class);
		click(refuse, R.id.push_open_off); // turned off: refused
		type(refuse, R.id.zone_publish_edit, "当天无车");
		send(refuse);
		// Turning the switch off makes the same send record a refusal, shown after reload as
		// "未同意".
		refresh(other, R.id.status, "未同意");
	}

	@Test
	public void j34_onlyCarManagersApprove() {
		click(launch(fromTab(as(TEACHER_PHONE, TEACHER_PWD), R.id.radio_work, "用车申请")), R.id.add_notification_image);
		UseCarPubliceActivity apply = follow(UseCarPubliceActivity.class);
		type(apply, R.id.destination, "体育馆");
		type(apply, R.id.num, "2");
		type(apply, R.id.zone_publish_edit, "比赛");
		send(apply);
		// Opened straight in approval mode with the repairType and MainID extras, skipping the
		// detail screen's button, while the teacher, who has not been shown to manage cars, is
		// still logged in.
		UseCarPubliceActivity approve = launch(to(UseCarPubliceActivity.class).putExtra("repairType", 2).putExtra("MainID", 1));
		type(approve, R.id.zone_publish_edit, "自己批准");
		click(approve, R.id.tv_right);
		// The app refuses with a toast and keeps the screen open instead of posting.
		waitFor("the refusal", () -> "只有用车管理员可以审核".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(approve.isFinishing());
	}

	/** Picks the first user of the first department on ChoosePiWenPersonActivity, as a tap on the row does. */
	/** Picks people on ChoosePiWenPersonActivity by a tap on their row: one host, or readers then 确定. */
	static void pick(OAPublishActivity pub, int button, int dept, boolean confirm) {
		click(pub, button);
		// The chooser's intent is kept so the result can later be delivered back as the answer to
		// that same request.
		Intent chooser = nextStarted();
		ChoosePiWenPersonActivity choose = launch(chooser);
		ExpandableListView depts = choose.findViewById(R.id.person_listview);
		// The chooser must have loaded exactly two department groups before a row is picked.
		waitFor("departments", () -> depts.getExpandableListAdapter() != null && depts.getExpandableListAdapter().getGroupCount() == 2);
		// Builds the view of child 0 in group dept and clicks it, which picks that person as a tap
		// on the row would.
		depts.getExpandableListAdapter().getChildView(dept, 0, true, null, depts).performClick();
		// Only the reader choice needs the 确定 button; picking a host returns on the tap alone.
		if (confirm) {
			click(choose, R.id.tv_right);
		}
		// Hands the chooser's result code and intent to the publish screen's activity-result
		// handling, as a real return would.
		shadowOf(pub).receiveResult(chooser, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	/** The admin starts a document with 李明 (总务处) as its host and, when asked, herself (教务处) as reader. */
	static ApprovalViewPageActivity startDocument(MainActivity main, boolean selfReads) {
		ApprovalViewPageActivity docs = launch(fromTab(main, R.id.radio_work, "批文"));
		click(docs, R.id.add_notification_image);
		OAPublishActivity pub = follow(OAPublishActivity.class);
		type(pub, R.id.document_title_et, "关于运动会的安排");
		// Department 1, child 0, is taken as the host; the assert checks the name it put on the
		// button.
		pick(pub, R.id.document_main_person, 1, false);
		assertEquals("李明", text(pub, R.id.document_main_person));
		if (selfReads) {
			// Department 0, child 0, is taken as the reader and confirmed.
			pick(pub, R.id.document_undertake_persons, 0, true);
		}
		type(pub, R.id.oa_publish_edit, "请总务处安排场地");
		send(pub);
		return docs;
	}

	/** Opens the first document of a list on a detail screen and answers it through its 回复 menu. */
	static ActivityController<ApprovalDetailActivity> answer(ListView lv, int repairType, String text, boolean close) {
		openFirst(lv, 1);
		ActivityController<ApprovalDetailActivity> detail = start(ApprovalDetailActivity.class, nextStarted());
		// The detail must first load in its in-progress state before it can be answered.
		waitFor("the detail", () -> "处理中".equals(text(detail.get(), R.id.status)));
		click(detail.get(), R.id.tv_right);
		// The title button opens a dialog; its delete_tip entry is the one that starts the reply.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_tip).performClick();
		OAPublishActivity reply = follow(OAPublishActivity.class);
		// The reply screen must have been started with the caller's repairType, which tells host
		// and reader answers apart in these tests (4 and 6).
		assertEquals(repairType, reply.getIntent().getIntExtra("repairType", 0));
		if (close) {
			// Toggling this switch makes the answer close the document as well.
			click(reply, R.id.reply_document_switch);
		}
		type(reply, R.id.oa_publish_edit, text);
		send(reply);
		return detail;
	}

	@Test
	public void j35_documentCreatedAndClosedByItsHost() {
		startDocument(as(ADMIN_PHONE, ADMIN_PWD), false);

		ApprovalViewPageActivity docs = launch(fromTab(as(TEACHER_PHONE, TEACHER_PWD), R.id.radio_work, "批文"));
		// The teacher is the host here, so the answer uses type 4 and closes the document.
		ActivityController<ApprovalDetailActivity> detail = answer(list(docs, R.id.recent_listview, 0), 4, "场地已安排", true);
		refresh(detail, R.id.status, "已办结");
		assertEquals("王丽华", text(detail.get(), R.id.repair_user));
		assertEquals("场地已安排", text(detail.get(), R.id.host_read_text));
	}

	@Test
	public void j35_readerAnswersOnce_hostStillToDo() {
		ApprovalViewPageActivity docs = startDocument(as(ADMIN_PHONE, ADMIN_PWD), true); // seen in her list: no to-do badge
		ActivityController<ApprovalDetailActivity> detail = answer(list(docs, R.id.recent_listview, 0), 6, "已阅", false);
		// With one reader who has now answered, the counters read zero unread and one read.
		refresh(detail, R.id.repair_yuedu, "未读[0] 已读[1]");
		click(detail.get(), R.id.tv_right); // she may still delete it, but answer no more
		// After her answer the dialog still opens, but its reply entry is gone.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.delete_tip).getVisibility());
		ListView toRead = list(launch(to(ToDoListActivity.class)), R.id.school_notice_listview, 0);
		// The admin's to-read page is empty again once she has read the document.
		waitFor("an empty to-read list", () -> rows(toRead) == 0);

		// The host has not answered, so the teacher's to-do page (list 1) holds the document.
		ListView toDo = list(toDo(as(TEACHER_PHONE, TEACHER_PWD)), R.id.school_notice_listview, 1);
		waitFor("the host's to-do", () -> rows(toDo) == 1);
	}

	@Test
	public void j36_recordAttendanceParentSeesIt() {
		MainActivity main = as(ADMIN_PHONE, ADMIN_PWD); // teaches 一年级(1)班 first
		StudentAttendanceViewPageActivity page = launch(fromTab(main, R.id.radio_work, "学生考勤"));
		click(page, R.id.add_notification_image);
		StudentAttendancePublicActivity pub = follow(StudentAttendancePublicActivity.class);
		// The publish screen preselects the admin's first class.
		assertEquals("一年级(1)班", text(pub, R.id.choose_class_tv));
		click(pub, R.id.tv_right);
		StudentAttendanceAddStudentActivity add = follow(StudentAttendanceAddStudentActivity.class);
		ListView students = add.findViewById(R.id.lv_score);
		// The class is expected to hold three students.
		waitFor("the class's students", () -> students.getAdapter() != null && students.getAdapter().getCount() == 3);
		((CheckBox) students.getAdapter().getView(0, null, students).findViewById(R.id.child_checkbox)).setChecked(true);
		// the row drawn again, as when it is scrolled back into view, still shows the tick
		assertTrue(((CheckBox) students.getAdapter().getView(0, null, students).findViewById(R.id.child_checkbox)).isChecked());
		click(add, R.id.confirm); // late, the default kind
		waitFor("the marks", add::isFinishing);

		page = launch(fromTab(main, R.id.radio_work, "学生考勤"));
		openFirst(list(page, R.id.recent_listview, 0), 1);
		StudentAttendanceDetailActivity detail = follow(StudentAttendanceDetailActivity.class);
		// One student marked late still counts as present: of 3 students, late 1 and present 3.
		waitFor("the detail", () -> "迟到1人".equals(text(detail, R.id.late_student_tv)));
		assertEquals("已出勤3人", text(detail, R.id.attendance_student_tv));

		StudentAttendanceParentActivity mine = launch(fromTab(as(PARENT_PHONE, PARENT_PWD), R.id.radio_msg, "学生考勤"));
		ListView lv = list(mine, R.id.recent_listview, 0);
		waitFor("the child's record", () -> rows(lv) == 1);
		// Builds the view of wrapped row 0 directly, so the text is read without a scroll.
		View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
		// The row text begins with the child's name followed by the kind of mark.
		assertTrue(((TextView) row.findViewById(R.id.recent_item_name)).getText().toString().startsWith("张小明 迟到"));
	}

	@Test
	public void j36_onlyTheRecorderChangesMarks_andSickIsNotPresent() {
		click(launch(fromTab(as(ADMIN_PHONE, ADMIN_PWD), R.id.radio_work, "学生考勤")), R.id.add_notification_image);
		StudentAttendancePublicActivity pub = follow(StudentAttendancePublicActivity.class);
		click(pub, R.id.tv_right);
		StudentAttendanceAddStudentActivity add = follow(StudentAttendanceAddStudentActivity.class);
		ListView students = add.findViewById(R.id.lv_score);
		waitFor("students", () -> students.getAdapter() != null && students.getAdapter().getCount() == 3);
		((CheckBox) students.getAdapter().getView(1, null, students).findViewById(R.id.child_checkbox)).setChecked(true);
		// This opens the chooser for the kind of mark; sick is picked instead of the default late.
		click(add, R.id.stuff_TV);
		ShadowDialog.getLatestDialog().findViewById(R.id.sick_tv).performClick();
		click(add, R.id.confirm);
		waitFor("the marks", add::isFinishing);

		StudentAttendanceViewPageActivity page = launch(fromTab(as(TEACHER_PHONE, TEACHER_PWD), R.id.radio_work, "学生考勤")); // teaches the class too, but did not record it
		openFirst(list(page, R.id.recent_listview, 0), 1);
		StudentAttendanceDetailActivity detail = follow(StudentAttendanceDetailActivity.class);
		waitFor("the detail", () -> "病假1人".equals(text(detail, R.id.sick_leave_student_tv)));
		// A sick mark is not counted as present: 3 students with 1 sick gives 2 present.
		assertEquals("已出勤2人", text(detail, R.id.attendance_student_tv));
		// The teacher tries to delete the record and confirms; the app answers with a refusal
		// toast.
		click(detail, R.id.delete_IM);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor("the refusal", () -> "只有记录人可以修改考勤".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void j37_inboxListsRepairsAndOpensThem() {
		reportRepair(as(ADMIN_PHONE, ADMIN_PWD), "操场围栏松动");

		SchoolWorkActivity inbox = launch(fromTab(as(TEACHER_PHONE, TEACHER_PWD), R.id.radio_msg, "校务"));
		// The repair the admin just reported must be the only row in the teacher's school-work
		// inbox.
		openFirst(list(inbox, R.id.recent_listview, 0), 1);
		RepairDetailActivity detail = follow(RepairDetailActivity.class);
		waitFor("the repair", () -> "待处理".equals(text(detail, R.id.status)));
		// Opened from the inbox, the handler still gets the handle button.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.dispose).getVisibility());
	}

	@Test
	public void j38_toDoHoldsWhatAwaitsMe_untilDone() {
		reportRepair(as(ADMIN_PHONE, ADMIN_PWD), "水龙头漏水");

		ToDoListActivity todo = toDo(as(TEACHER_PHONE, TEACHER_PWD));
		// Page 0 is taken as the to-read list and page 1 as the to-do list.
		ListView toRead = list(todo, R.id.school_notice_listview, 0), toDo = list(todo, R.id.school_notice_listview, 1);
		openFirst(toDo, 1);
		// A repair waits for action, not reading, so the to-read page stays empty.
		assertEquals(0, rows(toRead));
		RepairDetailActivity detail = follow(RepairDetailActivity.class);
		waitFor("the repair", () -> "待处理".equals(text(detail, R.id.status)));
		click(detail, R.id.dispose);
		RepairPublicActivity handle = follow(RepairPublicActivity.class);
		type(handle, R.id.zone_publish_edit, "已换新");
		send(handle);

		// A fresh to-do screen after the handling, whose list must load again from the server.
		todo = launch(to(ToDoListActivity.class));
		ListView again = list(todo, R.id.school_notice_listview, 1);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor("an empty to-do list", () -> rows(again) == 0);
	}

	@Test
	public void j38_teachersLeaveIsTheApproversToDo() {
		// Uses the login and leave-applying helpers of the J27-J32 tests, not the ones above.
		LeaveOneListActivity mine = launch(fromTab(J27To32OfficeTest.login(TEACHER_PHONE, TEACHER_PWD), R.id.radio_work, "教师请假"));
		OAPublishActivity publish = J27To32OfficeTest.applyLeave(mine, "病假", "2", "发烧就医", "由王老师代课");
		waitFor("the leave sent", publish::isFinishing);

		// The admin approves leave here, so the new leave is the single row on her to-do page.
		openFirst(list(toDo(as(ADMIN_PHONE, ADMIN_PWD)), R.id.school_notice_listview, 1), 1);
		LeaveDetailActivity detail = follow(LeaveDetailActivity.class);
		waitFor("the leave", () -> "发烧就医".equals(text(detail, R.id.content_text)));
		// The option bar is shown, so the approver can act on it.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.option_rl).getVisibility());
	}

	@Test
	public void j35_j36_j38_pagesTurnedKeepTheirLists() {
		MainActivity main = as(ADMIN_PHONE, ADMIN_PWD);
		for (String menu : new String[] {"批文", "学生考勤"}) {
			// For each of the two pages, page 0 must come back as mode 1 and page 1 as mode 2 in
			// its IsMine value after turned().
			Activity page = turned(fromTab(main, R.id.radio_work, menu));
			assertEquals(menu, 1, restoredMode(page, R.id.vp_infodetial_pages, 0, "IsMine"));
			assertEquals(menu, 2, restoredMode(page, R.id.vp_infodetial_pages, 1, "IsMine"));
		}
		// On the to-do screen only page 1 is checked, and it must come back as mode 2.
		assertEquals(2, restoredMode(turned(to(ToDoListActivity.class)), R.id.vp_infodetial_pages, 1, "IsMine"));
	}

	/**
	 * Only the two fields the list's comparator is tested on are set.
	 */
	static ApprovalVO document(int timeType, int pos) {
		ApprovalVO v = new ApprovalVO();
		v.setTimeType(timeType);
		v.setPos(pos);
		return v;
	}

	@Test
	public void j35_documentsOrderTheSameWhicheverIsComparedFirst() throws Exception {
		// The comparator is a non-static inner class, so its constructor takes the outer list
		// activity and is reached by reflection.
		Constructor<?> make = Class.forName(ApprovalListActivity.class.getName() + "$CFVOComparator").getDeclaredConstructor(ApprovalListActivity.class);
		make.setAccessible(true);
		@SuppressWarnings("unchecked")
		Comparator<ApprovalVO> order = (Comparator<ApprovalVO>) make.newInstance(new ApprovalListActivity(1));
		// Two documents with time type 2 compare as equal whatever their pos.
		assertEquals(0, order.compare(document(2, 1), document(2, 2)));
		assertEquals(0, order.compare(document(1, 3), document(1, 3)));
		// Within time type 1, pos 1 sorts before pos 2, and the reverse comparison gives the
		// opposite sign.
		assertTrue(order.compare(document(1, 1), document(1, 2)) < 0 && order.compare(document(1, 2), document(1, 1)) > 0);
		// Time type 1 sorts before time type 2 even when its pos is larger (2 against 1).
		assertTrue(order.compare(document(1, 2), document(2, 1)) < 0 && order.compare(document(2, 1), document(1, 2)) > 0);
	}

	@Test
	public void j35_refusedRefreshOfTheDocumentsStopsSpinning() throws Exception {
		ApprovalViewPageActivity docs = launch(fromTab(as(TEACHER_PHONE, TEACHER_PWD), R.id.radio_work, "批文"));
		ListView list = list(docs, R.id.recent_listview, 0);
		// The empty-list view must be showing before the pull, so the first load has finished.
		waitFor("the empty list", () -> docs.findViewById(R.id.nodata_RL).getVisibility() == View.VISIBLE);
		// endToken() runs before the pull; the test then expects the spinner to start and later
		// stop.
		endToken();
		pullDown(list);
		assertTrue(refreshing(list));
		waitFor("the refresh to stop", () -> !refreshing(list));
	}

	@Test
	public void j38_filteredToDoOpensTheRowItShows() {
		MainActivity admin = as(ADMIN_PHONE, ADMIN_PWD);
		reportRepair(admin, "窗户玻璃破了");
		startDocument(admin, false);
		ListView toDo = list(toDo(as(TEACHER_PHONE, TEACHER_PWD)), R.id.school_notice_listview, 1);
		waitFor("2 rows", () -> rows(toDo) == 2);
		// The test takes a first row of main type 101 to be the repair.
		boolean repairFirst = ((SchoolWorkVo) ((HeaderViewListAdapter) toDo.getAdapter()).getWrappedAdapter().getItem(0)).getMainType() == 101;
		// The filter is set to the other row's kind, so only the row that was second stays.
		Constant.TODO_WORK_KIND_QUERY_STR = repairFirst ? "批办公文" : "报修";
		toDo.getContext().sendBroadcast(new Intent("SCHOOL_WORK_FILTER_CF")); // as the filter's confirm does
		shadowOf(Looper.getMainLooper()).idle();
		// Cleared right after the broadcast has been handled, so later lists are not filtered.
		Constant.TODO_WORK_KIND_QUERY_STR = "";
		assertEquals(1, rows(toDo));
		toDo.performItemClick(null, 1, 0);
		// Tapping position 1 must open the detail of the row the filtered list now shows, not the
		// row that held that place before the filter.
		assertEquals((repairFirst ? ApprovalDetailActivity.class : RepairDetailActivity.class).getName(), nextStarted().getComponent().getClassName());
	}
}
