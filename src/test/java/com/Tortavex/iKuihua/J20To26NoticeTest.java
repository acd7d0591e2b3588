/*
 * End-to-end tests of class notices, scores, homework and votes: the app is driven under
 * Robolectric as teacher, parent or admin, and the results are checked on screen and against the
 * server. Publishing flows go from a work-tab page through ZonePublishActivity into a chooser
 * screen. The chooser's result is handed back by returnResult, and publish waits for the screen to
 * close and checks its toast. Row, text and rows read list rows by drawing them through the list's
 * adapter with header offsets. The rule tests instead call the server directly with tokens from
 * token, and use ok or refusal to assert on the HasError flag of each JSON envelope.
 */
package com.Tortavex.iKuihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.classes.ClassNotificationViewPageActivity;
import com.Tortavex.iKuihua.classes.CreateCourseActivity;
import com.Tortavex.iKuihua.classes.ChooseVotingPersonActivity;
import com.Tortavex.iKuihua.classes.HomeWorkActivity;
import com.Tortavex.iKuihua.classes.HomeWorkCompleteStatusActivity;
import com.Tortavex.iKuihua.classes.HomeWorkDetailActivity;
import com.Tortavex.iKuihua.classes.HomeworkParentFeedBackActivity;
import com.Tortavex.iKuihua.classes.HomeworkTeacherEvaluateActivity;
import com.Tortavex.iKuihua.classes.ReadFeedbackActivity;
import com.Tortavex.iKuihua.classes.VoterDetailActivity;
import com.Tortavex.iKuihua.classes.VotingViewPageActivity;
import com.Tortavex.iKuihua.classes.ZonePublishActivity;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.message.ChooseContactPersonActivity;
import com.Tortavex.iKuihua.message.ClassNotificationDetailActivity;
import com.Tortavex.iKuihua.message.ScoreTableActivity;
import com.Tortavex.iKuihua.message.VotingDetailActivity;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.webview.act.CjcxActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/** J20-J26: class notices read and published, scores, homework followed and assigned, votes taken and created. */
public class J20To26NoticeTest extends AppTestBase {

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	static int rows(Activity a, int id) {
		ListView lv = list(a, id);
		// Counts only data rows: headers and footers are subtracted. For example, an adapter count
		// of 3 with one header and no footer gives 2. A missing list or adapter counts as 0, so
		// waits can poll this before the screen has loaded.
		return lv == null || lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Row n (from 0) of a list, as its adapter draws it. */
	static View row(Activity a, int id, int n) {
		ListView lv = list(a, id);
		// n is shifted by the header count to reach the adapter position. A null convertView means
		// a newly bound row, not the on-screen one, is returned.
		return lv.getAdapter().getView(n + lv.getHeaderViewsCount(), null, lv);
	}

	static void clickRow(Activity a, int id, int n) {
		ListView lv = list(a, id);
		// The click goes through the list's item listener with the header-shifted position and n
		// as the id. The idle that follows runs the activity start or any other work the listener
		// posts.
		lv.performItemClick(row(a, id, n), n + lv.getHeaderViewsCount(), n);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of a view inside v; "" while it is not there. */
	static String text(View v, int id) {
		TextView t = v.findViewById(id);
		// Returning an empty string rather than null lets wait conditions compare with equals
		// before the view exists.
		return t == null ? "" : t.getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Hands the result a chooser screen set back to the screen that started it. */
	static void returnResult(Activity caller, Activity chooser) {
		// The chooser must already have called finish, otherwise its recorded result may not be
		// final.
		assertTrue(chooser.isFinishing());
		// The chooser's own start intent is passed as the request, together with the result code
		// and data recorded on its shadow, so the caller's onActivityResult sees what the chooser
		// set.
		shadowOf(caller).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ticks the whole class 一年级(1)班 in a member chooser's class list. */
	static void tickClass301(Activity chooser) {
		ExpandableListView classes = chooser.findViewById(R.id.member_list);
		waitFor("the contacts", () -> classes.getExpandableListAdapter().getGroupCount() > 0);
		// Every group is checked and each one with class id 301 is ticked, with no early exit.
		// Drawing the group view with a null convertView gives a fresh view whose checkbox click
		// reaches the adapter.
		for (int i = 0; i < classes.getExpandableListAdapter().getGroupCount(); i++) {
			if ("301".equals(((ClassVO) classes.getExpandableListAdapter().getGroup(i)).getClass_ID())) {
				classes.getExpandableListAdapter().getGroupView(i, false, null, classes).findViewById(R.id.group_checkbox).performClick();
			}
		}
	}

	static void publish(ZonePublishActivity pub, String toast) {
		click(pub, R.id.tv_right);
		// The toast is read only after the screen finishes, so the assertion sees the toast shown
		// for this publish.
		waitFor("the publish", pub::isFinishing);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** J21 through the app: the teacher sends a notice to class 一年级(1)班 from the class notice page. */
	static ClassNotificationViewPageActivity publishNotice(MainActivity main, String text) {
		ClassNotificationViewPageActivity page = launch(fromTab(main, R.id.radio_work, "班级通知"));
		click(page, R.id.add_homework_image);
		ZonePublishActivity pub = follow(ZonePublishActivity.class);
		type(pub, R.id.zone_publish_edit, text);
		click(pub, R.id.choose_person);
		ChooseContactPersonActivity choose = follow(ChooseContactPersonActivity.class);
		tickClass301(choose);
		click(choose, R.id.tv_right);
		returnResult(pub, choose);
		// The chooser's result must have updated the recipient label with the selection count
		// before the notice is sent.
		assertEquals("3人", text(pub, R.id.choose_person));
		publish(pub, "发布成功！");
		return page;
	}

	/** A notice list page with its first row drawn. */
	static View firstNotice(Activity page) {
		waitFor("the notice list", () -> rows(page, R.id.recent_listview) > 0);
		return row(page, R.id.recent_listview, 0);
	}

	/** The server's answer to a path called with a token (form body when given). */
	static JSONObject api(String token, String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8080" + path).openConnection();
		c.setRequestProperty("sgToken", token);
		if (form != null) {
			// With a form, the request body is sent URL-encoded and the connection becomes a POST;
			// without one, it stays a GET.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		// The body is read from the input stream only. For a status of 400 or above,
		// HttpURLConnection throws there, so the test ends with that exception instead of a parsed
		// envelope.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	static String token(String phone, String pwd) throws Exception {
		// The login call is made with an empty token and returns the new token inside Data. Calls
		// made with it do not change the app's logged-in user.
		return api("", "/api/User/ApiUserLogin?Mobile=" + phone + "&Password=" + pwd, null).getJSONObject("Data").getString("UserToken");
	}

	/** The server's refusal message of a call, failing when it is not refused. */
	static String refusal(String token, String path, String form) throws Exception {
		JSONObject answer = api(token, path, form);
		// The whole envelope becomes the assertion message, so an unexpected success shows what
		// the server returned.
		assertTrue(answer.toString(), answer.getBoolean("HasError"));
		return answer.getString("Message");
	}

	static void ok(String token, String path, String form) throws Exception {
		JSONObject answer = api(token, path, form);
		assertFalse(answer.toString(), answer.getBoolean("HasError"));
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void j20_parentReadsAndReplies_teacherSeesReadListAndDeletes() throws Exception {
		publishNotice(J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD), "明天春游，请带好午餐");

		ClassNotificationViewPageActivity page = launch(fromTab(J01StartTest.loginThroughApp(PARENT_PHONE, PARENT_PWD), R.id.radio_msg, "班级通知"));
		View first = firstNotice(page);
		// For the parent, the unread badge must show on the new notice before it is opened.
		assertEquals(View.VISIBLE, first.findViewById(R.id.recent_item_msgUnReadNum).getVisibility());
		clickRow(page, R.id.recent_listview, 0);
		ClassNotificationDetailActivity detail = follow(ClassNotificationDetailActivity.class);
		waitFor("the notice", () -> "明天春游，请带好午餐".equals(text(detail, R.id.zone_list_item_comment)));
		click(detail, R.id.zone_list_item_comment_img);
		type(detail, R.id.zone_input_text, "收到，谢谢老师");
		// The reply is sent without the click-time reset used in the circle tests.
		click(detail, R.id.zone_input_send);
		waitFor("the reply", () -> ((android.view.ViewGroup) detail.findViewById(R.id.comment_view)).getChildCount() == 1);

		page = launch(fromTab(J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD), R.id.radio_work, "班级通知"));
		// Back as the teacher, the list row counts the parent's read. The detail screen then shows
		// the same count with its own spacing.
		assertEquals("  已读 [1]", text(firstNotice(page), R.id.have_read));
		clickRow(page, R.id.recent_listview, 0);
		ClassNotificationDetailActivity mine = follow(ClassNotificationDetailActivity.class);
		waitFor("the counts", () -> " 已读[1]".equals(text(mine, R.id.home_work_view)));
		click(mine, R.id.home_work_view);
		ReadFeedbackActivity reads = follow(ReadFeedbackActivity.class);
		waitFor("the read list", () -> "已读[1]".equals(text(reads, R.id.parent_tv)));
		// Besides the one reader, one recipient is still listed as unread.
		assertEquals("未读[1]", text(reads, R.id.department_tv));

		click(mine, R.id.more_view);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_tip).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor("the delete", mine::isFinishing);
		// The teacher's notice list on the server is empty after the delete.
		assertEquals(0, api(MyApplication.USER_INFO.getUserToken(), "/Api/ClassNotice/ApiGetNoticeListInfo?MainType=5&CreateTimelog=0", null).getJSONArray("Data").length());
	}

	@Test
	public void j21_teacherPublishesClassNoticeToParentsAndTeachers() {
		ClassNotificationViewPageActivity page = publishNotice(J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD), "周五家长会");
		View first = firstNotice(page);
		assertEquals("周五家长会", text(first, R.id.recent_item_content));
		// the parent of 张小明 and the other teacher of the class
		assertEquals("  未读 [2]", text(first, R.id.have_not_read));
	}

	@Test
	public void j22_parentSeesOnlyOwnChildsScores() throws Exception {
		String scores = enc("[{\"SID\":\"501\",\"CourseName\":\"语文\",\"Score\":\"95\"},"
				+ "{\"SID\":\"503\",\"CourseName\":\"语文\",\"Score\":\"88\"}]");
		String teacher = token(TEACHER_PHONE, TEACHER_PWD);
		// The scores are sent through the API, not the app: two pupils in class 301 under one
		// title.
		ok(teacher, "/Api/ClassNotice/ApiAddScoreNotice", "Class_ID=301&Title=" + enc("期中考试") + "&Scores=" + scores);
		// The teacher's detail view holds both score rows, while the parent's table below shows
		// only their own child.
		assertEquals(2, api(teacher, "/Api/ClassNotice/ApiNewNoticeDetail?MainID=1", null).getJSONArray("Data").getJSONObject(0)
				.getJSONArray("ScoreList").length());

		MainActivity main = J01StartTest.loginThroughApp(PARENT_PHONE, PARENT_PWD);
		ClassNotificationViewPageActivity page = launch(fromTab(main, R.id.radio_msg, "成绩"));
		firstNotice(page);
		clickRow(page, R.id.recent_listview, 0);
		ScoreTableActivity table = follow(ScoreTableActivity.class);
		waitFor("the scores", () -> rows(table, R.id.score_listview) > 0);
		assertEquals("期中考试", text(table, R.id.score_title));
		assertEquals(2, rows(table, R.id.score_listview));// header and 张小明
		assertEquals("张小明", text(row(table, R.id.score_listview, 1), R.id.t_tv4));
		assertEquals("95", text(row(table, R.id.score_listview, 1), R.id.t_tv6));

		// the score analysis of the Message tab: the class's figures with the child's own score
		WebView analysis = ((CjcxActivity) launch(fromTab(main, R.id.radio_msg, "成绩分析"))).findViewById(R.id.base_webView);
		// The web view's last loaded URL is fetched again to check the page the server produced.
		String served = J10To14MessageTest.fetch(shadowOf(analysis).getLastLoadedUrl(), "");
		// Scores 95 and 88 give a count of 2 and a mean of (95 + 88) / 2 = 91.5. The row then
		// holds 95 and 88, and the child's own 95 last.
		assertTrue(served, served.contains("<tr><td>语文</td><td>2</td><td>91.5</td><td>95</td><td>88</td><td>95</td></tr>"));
	}

	@Test
	public void j22_parentSeesChildsNameAboveScores() throws Exception {
		String scores = enc("[{\"SID\":\"501\",\"CourseName\":\"语文\",\"Score\":\"95\"}]");
		ok(token(TEACHER_PHONE, TEACHER_PWD), "/Api/ClassNotice/ApiAddScoreNotice", "Class_ID=301&Title=" + enc("期中考试") + "&Scores=" + scores);

		MainActivity main = J01StartTest.loginThroughApp(PARENT_PHONE, PARENT_PWD);
		ClassNotificationViewPageActivity page = launch(fromTab(main, R.id.radio_msg, "成绩"));
		firstNotice(page);
		clickRow(page, R.id.recent_listview, 0);
		ScoreTableActivity table = follow(ScoreTableActivity.class);
		waitFor("the scores", () -> rows(table, R.id.score_listview) > 0);
		View header = row(table, R.id.score_listview, 0);
		// Row 0 is the header, which shows its top view with the child's name.
		assertEquals(View.VISIBLE, header.findViewById(R.id.top_view).getVisibility());
		assertEquals("张小明", text(header, R.id.t_tv3));
	}

	@Test
	public void j22_scoreAnalysisBackArrowLeavesTheScreen() throws Exception {
		String scores = enc("[{\"SID\":\"501\",\"CourseName\":\"语文\",\"Score\":\"95\"}]");
		ok(token(TEACHER_PHONE, TEACHER_PWD), "/Api/ClassNotice/ApiAddScoreNotice", "Class_ID=301&Title=" + enc("期中考试") + "&Scores=" + scores);

		MainActivity main = J01StartTest.loginThroughApp(PARENT_PHONE, PARENT_PWD);
		CjcxActivity analysis = launch(fromTab(main, R.id.radio_msg, "成绩分析"));
		click(analysis, R.id.layout_back); // the page has no history to go back to
		assertTrue(analysis.isFinishing());
	}

	/** J24 through the app: the teacher assigns homework in the course shown to the teacher's first class, 三年级(2)班. */
	static HomeWorkActivity assignHomework(MainActivity main, String text) {
		HomeWorkActivity page = launch(fromTab(main, R.id.radio_work, "作业"));
		click(page, R.id.add_homework_image);
		ZonePublishActivity pub = follow(ZonePublishActivity.class);
		// The wait ensures the course list has loaded and defaulted to the teacher's first course
		// before publishing.
		waitFor("the courses", () -> "数学".equals(text(pub, R.id.homework_course)));
		type(pub, R.id.zone_publish_edit, text);
		publish(pub, "新增作业成功");
		return page;
	}

	static HomeWorkDetailActivity openFirstHomework(HomeWorkActivity page) {
		waitFor("the homework list", () -> rows(page, R.id.homework_listview) > 0);
		row(page, R.id.homework_listview, 0).performClick();
		HomeWorkDetailActivity detail = follow(HomeWorkDetailActivity.class);
		waitFor("the homework", () -> rows(detail, R.id.course_list) > 0);
		return detail;
	}

	@Test
	public void j23_parentSubmitsHomework_teacherSeesItDone() {
		assignHomework(J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD), "背诵第三课");

		HomeWorkActivity page = launch(fromTab(J01StartTest.loginThroughApp(PARENT_PHONE, PARENT_PWD), R.id.radio_msg, "作业"));
		HomeWorkDetailActivity detail = openFirstHomework(page);
		View course = row(detail, R.id.course_list, 0);
		// The parent's submit button names the child the homework is for.
		assertEquals("提交张小红的作业", text(course, R.id.submit_homework_btn));
		course.findViewById(R.id.submit_homework_btn).performClick();
		HomeworkParentFeedBackActivity submit = follow(HomeworkParentFeedBackActivity.class);
		type(submit, R.id.submit_edit, "已背诵完成");
		click(submit, R.id.title_right_tv);
		waitFor("the submission", submit::isFinishing);
		// Row 0 is drawn again each poll so that the status reflects the refreshed adapter data.
		waitFor("the new state", () -> "未评价".equals(text(row(detail, R.id.course_list, 0), R.id.homework_submit_status)));

		HomeWorkDetailActivity mine = openFirstHomework(launch(fromTab(J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD), R.id.radio_work, "作业")));
		View work = row(mine, R.id.course_list, 0);
		assertEquals("已完成[1]", text(work, R.id.complete_text));
		// One of the class's three pupils has submitted, so the counts are one done and two not
		// done.
		assertEquals("未完成[2]", text(work, R.id.no_complete_text));
		work.findViewById(R.id.complete_text).performClick();
		HomeWorkCompleteStatusActivity done = follow(HomeWorkCompleteStatusActivity.class);
		waitFor("the completed list", () -> rows(done, R.id.read_listview) > 0);
		View submitted = row(done, R.id.read_listview, 0);
		assertEquals("张小红", text(submitted, R.id.read_name));
		// The submission is marked as not yet evaluated until the teacher evaluates it below.
		assertEquals("未评", text(submitted, R.id.next));
		submitted.performClick();
		HomeworkTeacherEvaluateActivity evaluate = follow(HomeworkTeacherEvaluateActivity.class);
		type(evaluate, R.id.evaluate_edit, "背得很熟练");
		click(evaluate, R.id.title_right_tv);
		waitFor("the evaluation", evaluate::isFinishing);

		View evaluated = row(openFirstHomework(launch(fromTab(J01StartTest.loginThroughApp(PARENT_PHONE, PARENT_PWD), R.id.radio_msg, "作业"))), R.id.course_list, 0);
		// A fresh parent login shows the evaluated state on the same homework.
		assertEquals("已评价", text(evaluated, R.id.homework_submit_status));
	}

	@Test
	public void j24_teacherAddsCourseAndAssignsHomework() {
		HomeWorkActivity page = launch(fromTab(J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD), R.id.radio_work, "作业"));
		click(page, R.id.add_homework_image);
		ZonePublishActivity pub = follow(ZonePublishActivity.class);
		waitFor("the courses", () -> "数学".equals(text(pub, R.id.homework_course)));
		click(pub, R.id.homework_course);
		ListView courses = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		// The last item of the course popup opens course creation rather than choosing an existing
		// course.
		int last = courses.getAdapter().getCount() - 1;
		courses.performItemClick(courses.getAdapter().getView(last, null, courses), last, last);
		CreateCourseActivity create = follow(CreateCourseActivity.class);
		// The season field fills only after its data loads; the course is saved only after that.
		waitFor("the seasons", () -> ((TextView) create.findViewById(R.id.choose_session)).getText().length() > 0);
		type(create, R.id.course_name, "科学");
		click(create, R.id.tv_right);
		waitFor("the new course", create::isFinishing);
		// The created course comes back to the publish screen as an activity result and becomes
		// the chosen course.
		returnResult(pub, create);
		waitFor("the course chosen", () -> "科学".equals(text(pub, R.id.homework_course)));
		type(pub, R.id.zone_publish_edit, "观察一种植物");
		publish(pub, "新增作业成功");

		View course = row(openFirstHomework(page), R.id.course_list, 0);
		assertEquals("科学", text(course, R.id.home_work_course_name));
		// The new homework starts with no completions.
		assertEquals("已完成[0]", text(course, R.id.complete_text));
	}

	/** J26 through the app: the teacher asks class 一年级(1)班 a single-choice question. */
	static VotingViewPageActivity createVote(MainActivity main, String title, String... options) {
		// Reads options[0] and options[1], so at least two options are required, and any more are
		// ignored.
		VotingViewPageActivity page = launch(fromTab(main, R.id.radio_work, "投票调查"));
		click(page, R.id.add_homework_image);
		ZonePublishActivity pub = follow(ZonePublishActivity.class);
		type(pub, R.id.zone_publish_edit, title);
		type(pub, R.id.option1, options[0]);
		type(pub, R.id.option2, options[1]);
		click(pub, R.id.choose_voting_person);
		ChooseVotingPersonActivity choose = follow(ChooseVotingPersonActivity.class);
		tickClass301(choose);
		// After the class is ticked, the parent tab is picked before confirming, and the confirmed
		// choice returns to the publish screen.
		click(choose, R.id.parent_tv);
		click(choose, R.id.tv_right);
		returnResult(pub, choose);
		publish(pub, "发布成功！");
		return page;
	}

	/** The newest vote of the list page, opened, with its two options (or results) drawn. */
	static VotingDetailActivity openFirstVote(VotingViewPageActivity page) {
		waitFor("the votes", () -> rows(page, R.id.recent_listview) > 0);
		clickRow(page, R.id.recent_listview, 0);
		VotingDetailActivity detail = follow(VotingDetailActivity.class);
		// The wait requires exactly two option views, matching the two options createVote sets.
		waitFor("the options", () -> ((android.view.ViewGroup) detail.findViewById(R.id.voting_option_section)).getChildCount() == 2);
		return detail;
	}

	@Test
	public void j25_parentVotes_teacherSeesVoters() {
		createVote(J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD), "春游去哪里", "西湖", "动物园");

		VotingDetailActivity detail = openFirstVote(launch(fromTab(J01StartTest.loginThroughApp(PARENT_PHONE, PARENT_PWD), R.id.radio_msg, "投票调查")));
		((android.view.ViewGroup) detail.findViewById(R.id.voting_option_section)).getChildAt(1).performClick();
		click(detail, R.id.voting_btn);
		// The total count switches to one vote once the server accepts the vote.
		waitFor("the result", () -> "共1票".equals(text(detail, R.id.totle_vote)));

		VotingDetailActivity result = openFirstVote(launch(fromTab(J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD), R.id.radio_work, "投票调查")));
		// The teacher's detail shows one voter, and clicking option 1 opens the list of who chose
		// it.
		assertEquals(" 已投票[1]", text(result, R.id.home_work_view));
		((android.view.ViewGroup) result.findViewById(R.id.voting_option_section)).getChildAt(1).performClick();
		VoterDetailActivity voters = follow(VoterDetailActivity.class);
		waitFor("the voters", () -> "共有1人选择此项".equals(text(voters, R.id.option_number)));
		assertEquals("张小明的家长", text(row(voters, R.id.voter_listview, 0), R.id.read_name));
	}

	@Test
	public void j25_voteTheServerRefuses_isNotReportedAsCast() throws Exception {
		createVote(J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD), "春游去哪里", "西湖", "动物园");

		VotingDetailActivity detail = openFirstVote(launch(fromTab(J01StartTest.loginThroughApp(PARENT_PHONE, PARENT_PWD), R.id.radio_msg, "投票调查")));
		// meanwhile the parent has voted from another phone
		ok(MyApplication.USER_INFO.getUserToken(), "/Api/Vote/ApiChooseOptions?VoteID=1&Options=1", null);
		((android.view.ViewGroup) detail.findViewById(R.id.voting_option_section)).getChildAt(1).performClick();
		click(detail, R.id.voting_btn);
		// Either toast ends the wait, so a wrongly reported success fails on the assertion below
		// instead of timing out.
		waitFor("the answer", () -> "您已经投过票了".equals(ShadowToast.getTextOfLatestToast())
				|| "投票成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("您已经投过票了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j26_teacherCreatesVote_votersListedUnvoted() {
		VotingViewPageActivity page = createVote(J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD), "运动会项目", "跳绳", "拔河");
		waitFor("the new vote", () -> rows(page, R.id.recent_listview) > 0);
		assertEquals("运动会项目", text(row(page, R.id.recent_listview, 0), R.id.voting_theme));
		VotingDetailActivity detail = openFirstVote(page);
		// Two recipients have not voted on the new vote.
		assertEquals(" 未投票[2]", text(detail, R.id.home_work_unview));
		click(detail, R.id.home_work_unview);
		ReadFeedbackActivity unvoted = follow(ReadFeedbackActivity.class);
		waitFor("the voters", () -> "未投票[2]".equals(text(unvoted, R.id.department_tv)));
	}

	@Test
	public void noticeRules_recipientsChecked_noReplyWhenOff_onlySenderDeletes_schoolPageForManagers() throws Exception {
		String teacher = token(TEACHER_PHONE, TEACHER_PWD), parent = token(PARENT_PHONE, PARENT_PWD), admin = token(ADMIN_PHONE, ADMIN_PWD);
		// Every call below shares this prefix with replies turned off, and only the recipient JSON
		// differs.
		String send = "MainType=5&IsReply=0&SContent=" + enc("放假通知") + "&Users=";
		// The teacher is refused for recipient SID 503 in class 301, while SID 501 in the same
		// class is accepted further down.
		assertEquals("接收人不在您的班级或部门", refusal(teacher, "/Api/ClassNotice/ApiAddMsgToUsers",
				send + enc("[{\"UserID\":\"103\",\"ClassID\":\"301\",\"SID\":\"503\"}]")));
		assertEquals("只有教师可以发布通知", refusal(parent, "/Api/ClassNotice/ApiAddMsgToUsers",
				send + enc("[{\"UserID\":\"102\",\"ClassID\":\"301\",\"SID\":\"0\"}]")));
		ok(teacher, "/Api/ClassNotice/ApiAddMsgToUsers",
				send + enc("[{\"UserID\":\"103\",\"ClassID\":\"301\",\"SID\":\"501\"}]"));
		// Because IsReply was 0, the server refuses the parent's comment, and the app hides the
		// comment button at the end.
		assertEquals("该通知不允许回复", refusal(parent, "/Api/ClassNotice/ApiAddNoticeComment?MainID=1&Comment=ok", null));
		assertEquals("只有发布人可以删除", refusal(parent, "/api/ClassNotice/ApiDeleteMessage?MainID=1", null));
		// A user outside the notice is refused the detail.
		assertEquals("无权查看", refusal(token(NEW_PHONE, NEW_PWD), "/Api/ClassNotice/ApiNewNoticeDetail?MainID=1", null));
		assertEquals("没有查看全校的权限", refusal(teacher, "/Api/ClassNotice/ApiGetSchoolNoticeListInfo?MainType=5&CreateTimelog=0", null));
		// The school-wide list is open to the admin and holds the one notice.
		assertEquals(1, api(admin, "/Api/ClassNotice/ApiGetSchoolNoticeListInfo?MainType=5&CreateTimelog=0", null).getJSONArray("Data").length());

		ClassNotificationViewPageActivity page = launch(fromTab(J01StartTest.loginThroughApp(PARENT_PHONE, PARENT_PWD), R.id.radio_msg, "班级通知"));
		assertEquals(View.VISIBLE, firstNotice(page).findViewById(R.id.recent_item_msgUnReadNum).getVisibility());
		click(page, R.id.remove_all_red_btn);
		// Clicking the popup's content confirms marking all notices read, after which the badge
		// must disappear.
		page.popupWindow.getContentView().performClick();
		waitFor("all marked read", () -> firstNotice(page).findViewById(R.id.recent_item_msgUnReadNum).getVisibility() == View.GONE);
		clickRow(page, R.id.recent_listview, 0);
		ClassNotificationDetailActivity detail = follow(ClassNotificationDetailActivity.class);
		waitFor("the notice", () -> "放假通知".equals(text(detail, R.id.zone_list_item_comment)));
		assertEquals(View.GONE, detail.findViewById(R.id.zone_list_item_comment_img).getVisibility());
	}

	@Test
	public void voteRules_singleChoice_onceOnly_votersOnly_endInFuture() throws Exception {
		String teacher = token(TEACHER_PHONE, TEACHER_PWD), parent = token(PARENT_PHONE, PARENT_PWD);
		// The end time is 86,400,000 ms, one day, after now, formatted to the minute as the API
		// expects.
		String end = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L));
		String vote = "Type=1&Title=" + enc("午餐选择") + "&Options=" + enc("[{\"Content\":\"米饭\"},{\"Content\":\"面条\"}]")
				+ "&Users=" + enc("[{\"UserID\":\"103\",\"ClassID\":\"301\",\"SID\":\"501\"}]") + "&EndTime=";
		assertEquals("截止时间应晚于当前时间", refusal(teacher, "/Api/Vote/ApiAddVote", vote + enc("2020-01-01 08:00")));
		ok(teacher, "/Api/Vote/ApiAddVote", vote + enc(end));
		// Type 1 is single choice, so choosing options 1 and 2 together is refused.
		assertEquals("单选投票只能选一项", refusal(parent, "/Api/Vote/ApiChooseOptions?VoteID=1&Options=1,2", null));
		assertEquals("无权查看", refusal(token(NEW_PHONE, NEW_PWD), "/Api/Vote/ApiChooseOptions?VoteID=1&Options=1", null));
		ok(parent, "/Api/Vote/ApiChooseOptions?VoteID=1&Options=2", null);
		assertEquals("您已经投过票了", refusal(parent, "/Api/Vote/ApiChooseOptions?VoteID=1&Options=1", null));
		JSONObject detail = api(teacher, "/Api/Vote/ApiVoteDetail?VoteID=1", null).getJSONArray("Data").getJSONObject(0);
		// The API numbers options from 1, while the JSON array is 0-based: the vote for option 2
		// shows as one Agree on array element 1.
		assertEquals("1", detail.getJSONArray("Options").getJSONObject(1).getString("Agree"));
		assertEquals("只有发起人可以删除", refusal(parent, "/Api/Vote/ApiDelVote?VoteID=1", null));
	}

	@Test
	public void homeworkRules_noPastDate_onlyOwnClasses_onlyAssignerDeletes() throws Exception {
		click(launch(fromTab(J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD), R.id.radio_work, "作业")), R.id.add_homework_image);
		ZonePublishActivity pub = follow(ZonePublishActivity.class);
		waitFor("the courses", () -> "数学".equals(text(pub, R.id.homework_course)));
		type(pub, R.id.zone_publish_edit, "预习");
		// The date is 86,400,000 ms, one day, before now, so the app must refuse it.
		type(pub, R.id.homework_time, new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)));
		click(pub, R.id.tv_right);
		assertEquals("新增作业时间不能在当前时间之前", ShadowToast.getTextOfLatestToast());
		// The refusal keeps the publish screen open.
		assertFalse(pub.isFinishing());

		String teacher = MyApplication.USER_INFO.getUserToken(), admin = token(ADMIN_PHONE, ADMIN_PWD);
		String work = "Course_ID=2&IsSubmit=1&SRC=" + enc("预习") + "&PublicDate=" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The admin is refused for this course and class.
		assertEquals("请选择学科", refusal(admin, "/Api/AppCloudWork/ApiNewAddCloudWorkSMS", work + "&ClassList=301"));
		// Class 999 in the list makes the whole request fail, even though 301 is a class the
		// teacher teaches.
		assertEquals("只能给自己任教的班级布置作业", refusal(teacher, "/Api/AppCloudWork/ApiNewAddCloudWorkSMS", work + "&ClassList=301,999"));
		ok(teacher, "/Api/AppCloudWork/ApiNewAddCloudWorkSMS", work + "&ClassList=301");
		assertEquals("只有布置人可以删除", refusal(admin, "/api/AppCloudWork/ApiDelClassWork?WorkClassRID=1", null));
		// The admin's refused delete left the homework in place. Only the teacher's delete below
		// empties the list.
		assertEquals(1, api(admin, "/Api/AppCloudWork/ApiGetWorkList?Type=1&Timelog=0&Top=20", null).getJSONArray("Data").length());
		ok(teacher, "/api/AppCloudWork/ApiDelClassWork?WorkClassRID=1", null);
		assertEquals(0, api(admin, "/Api/AppCloudWork/ApiGetWorkList?Type=1&Timelog=0&Top=20", null).getJSONArray("Data").length());
	}

	@Test
	public void j20_j23_j25_pagesTurnedKeepTheirLists() {
		MainActivity main = J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		for (String menu : new String[] {"班级通知", "作业", "投票调查"}) {
			Activity page = turned(fromTab(main, R.id.radio_work, menu));
			// For each page, the first pager page is expected to keep type 1 and the second type 2
			// after the screen is turned. The menu text names which page failed.
			assertEquals(menu, 1, restoredMode(page, R.id.contact_viewpager, 0, "type"));
			assertEquals(menu, 2, restoredMode(page, R.id.contact_viewpager, 1, "type"));
		}
	}
}
