/*
 * Drives the app's class, school-function and invitation screens under Robolectric and checks each
 * outcome twice: once in the views and once through direct HTTP calls to the school server. The
 * static helpers do the shared work. api and token talk to the server with an sgToken header. tab,
 * row, pick, tapRow and pickInPopup find and tap views inside fragments, list rows and popups.
 * menuNames and clickMenu read and tap the function grids held in a ViewPager. A typical test logs
 * in through J01StartTest.loginThroughApp or a raw token, walks a chain of screens with follow,
 * waits for asynchronous work with waitFor, and then compares what the screen or the server
 * reports.
 */
package com.Tortavex.iKuihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Tortavex.iKuihua.adapter.ApplyClassAdapter;
import com.Tortavex.iKuihua.adapter.DepartmentAdapter;
import com.Tortavex.iKuihua.classes.ApplyClassActivity;
import com.Tortavex.iKuihua.classes.CityChooesActivity;
import com.Tortavex.iKuihua.classes.ClassMemberActivity;
import com.Tortavex.iKuihua.classes.CreateClassActivity;
import com.Tortavex.iKuihua.classes.CreateClassByParentActivity;
import com.Tortavex.iKuihua.classes.CreateClassParentBaseInfoStepActivity;
import com.Tortavex.iKuihua.classes.InviteMyParentActivity;
import com.Tortavex.iKuihua.classes.JoinClassInSchoolActivity;
import com.Tortavex.iKuihua.classes.JoinClassOrDepartActivity;
import com.Tortavex.iKuihua.classes.MangeClassActivity;
import com.Tortavex.iKuihua.classes.OpenFunctionActivity;
import com.Tortavex.iKuihua.classes.ParentBaseInfoActivity;
import com.Tortavex.iKuihua.classes.ParentClassMemberActivity;
import com.Tortavex.iKuihua.classes.RoleChooesActivity;
import com.Tortavex.iKuihua.classes.SearchWholeActivity;
import com.Tortavex.iKuihua.classes.SessionChooesActivity;
import com.Tortavex.iKuihua.classes.TeacherBaseInfoActivity;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.ContactVO;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.member.InvitePhoneNumberActivity;
import com.Tortavex.iKuihua.member.ValidationActivity;
import com.Tortavex.iKuihua.utils.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** J39-J44: school functions, creating, joining and approving classes, inviting people. */
public class J39To44ClassTest extends AppTestBase {

	/** Calls the school server as a user (token "" for none) and returns its answer. */
	static JSONObject api(String token, String path) throws Exception {
		// The path is appended as is, so it must start with "/" and carry an already encoded
		// query; callers pass non-ASCII values through enc first.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8080" + path).openConnection();
		c.setRequestProperty("sgToken", token);
		// Status 400 or above reads the error stream instead, so a refusal's JSON body (HasError,
		// Message) can still be parsed; the refusal tests depend on this rather than on an
		// IOException.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		// The "\\A" delimiter makes the Scanner return the whole stream as a single token.
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			// An empty body becomes "", which JSONObject rejects with a JSONException, so a silent
			// server fails the test instead of yielding an empty answer.
			return new JSONObject(s.hasNext() ? s.next() : "");
		}
	}

	/**
	 * Logs in with an empty token and returns Data.UserToken. Phone and password go into the query
	 * unencoded, so they must be URL-safe. A refused login has no Data object, and getJSONObject
	 * then throws.
	 */
	static String token(String phone, String pwd) throws Exception {
		return api("", "/api/User/ApiUserLogin?Mobile=" + phone + "&Password=" + pwd).getJSONObject("Data").getString("UserToken");
	}

	/**
	 * Used for the Chinese class and relation names placed in query strings.
	 */
	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * Clicking child number tab of the radio group shows that tab's fragment; the lookup then
	 * searches only that fragment's view. This relies on main.fragments being in the same order as
	 * the radio buttons, with index 3 being the Member tab.
	 */
	static View tab(MainActivity main, int tab, int id) {
		click(main, ((android.widget.RadioGroup) main.findViewById(R.id.main_radiogroup)).getChildAt(tab).getId());
		return main.fragments.get(tab).getView().findViewById(id);
	}

	/**
	 * Depth-first search that needs the whole text of a TextView to equal text; a substring never
	 * counts.
	 */
	static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		// The instanceof test sits in the loop condition, so a plain view skips the loop and falls
		// through to false.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (hasText(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The row of an adapter view that shows the text, built by its adapter; fails when none does. */
	static View row(AdapterView<?> list, String text) {
		// Each row is built afresh with getView(i, null, list) rather than taken from the laid-out
		// children, so it works even for rows not yet on screen; the first row containing the text
		// wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (hasText(v, text)) {
				// Stores the position under the R.id.textView key so pick and pickInPopup can pass
				// it on to performItemClick.
				v.setTag(R.id.textView, i);
				return v;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Waits for a list screen's rows, then taps the one showing the text (the row handles the tap). */
	static void pick(Activity a, int listId, String text) {
		ListView list = a.findViewById(listId);
		waitFor("row " + text, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View v = row(list, text);
		// performClick returns false when the row has no click listener of its own, and only then
		// is the tap routed through the list's item click with the stored position and id 0.
		if (!v.performClick()) {
			list.performItemClick(v, (Integer) v.getTag(R.id.textView), 0);
		}
		// Running the main looper's queue lets posted work, such as a screen returning its result
		// and finishing, happen before the caller checks it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void tapRow(ListView list, int i) {
		// Unlike pick, this has no fallback to the item click, so it only works for rows whose own
		// view handles the click.
		list.getAdapter().getView(i, null, list).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void pickInPopup(String text) {
		// Takes the most recently shown popup, so the click that opens it must come just before
		// this call.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(R.id.listview);
		View v = row(list, text);
		list.performItemClick(v, (Integer) v.getTag(R.id.textView), 0);
	}

	/**
	 * Collects the menu names of every GridView page in page order and skips any other child of
	 * the pager.
	 */
	static List<String> menuNames(ViewPager pager) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof GridView) {
				GridView g = (GridView) pager.getChildAt(i);
				for (int k = 0; k < g.getAdapter().getCount(); k++) {
					names.add(((MenuVO) g.getAdapter().getItem(k)).getMenuName());
				}
			}
		}
		return names;
	}

	static void clickMenu(ViewPager pager, String name) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView g = (GridView) pager.getChildAt(i);
			for (int k = 0; k < g.getAdapter().getCount(); k++) {
				if (name.equals(((MenuVO) g.getAdapter().getItem(k)).getMenuName())) {
					// Passes a null view and uses the position as the id; the first matching name
					// on the first page that has it is the one clicked.
					g.performItemClick(null, k, k);
					return;
				}
			}
		}
		fail("no menu " + name);
	}


	static void waitForToast(String text) {
		J02To06AccountTest.waitForToast(text);
	}

	@Test
	public void j39_adminSwitchesASchoolFunctionOffAndOnForEveryone() {
		// The admin turns 报修 off, on and off again from OpenFunctionActivity. The main grid is
		// expected to follow each change while that screen is still on top.
		MainActivity main = J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		ViewPager pager = main.findViewById(R.id.school_work_viewpager);
		// Waiting for both entries makes sure the grid has loaded before "更多" is tapped.
		waitFor("the school grid", () -> menuNames(pager).contains("报修") && menuNames(pager).contains("更多"));
		clickMenu(pager, "更多");
		OpenFunctionActivity open = follow(OpenFunctionActivity.class);
		ListView functions = open.findViewById(R.id.function_listview);
		ToggleButton repair = row(functions, "报修").findViewById(R.id.push_open_off);
		// setChecked fires the toggle's change listener, which sends the change to the server; the
		// toast confirms the answer.
		repair.setChecked(false);
		waitForToast("已关闭");
		// pager belongs to the MainActivity underneath, so this proves the change reaches the main
		// grid without leaving the function list.
		waitFor("the grid without 报修", () -> !menuNames(pager).contains("报修"));
		repair = row(functions, "报修").findViewById(R.id.push_open_off); // the list redrawn shows it off
		assertFalse(repair.isChecked());
		repair.setChecked(true);
		waitForToast("已开启");
		waitFor("报修 back", () -> menuNames(pager).contains("报修"));
		repair = row(functions, "报修").findViewById(R.id.push_open_off);
		// The test leaves 报修 off so the teacher's login below sees it disabled for the whole
		// school.
		repair.setChecked(false);
		waitFor("报修 off again", () -> !menuNames(pager).contains("报修"));

		MainActivity teacher = J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		ViewPager teacherPager = teacher.findViewById(R.id.school_work_viewpager);
		waitFor("the teacher's grid", () -> menuNames(teacherPager).contains("校务通知"));
		// Besides the switched-off entry, the teacher's grid has no "更多" entry at all.
		assertFalse(menuNames(teacherPager).contains("报修"));
		assertFalse(menuNames(teacherPager).contains("更多"));
	}

	/** A school admin without a class taps "更多" in the class grid: only the function list opens. */
	@Test
	public void j39_adminWithoutAClassOpensOnlyTheFunctionListFromTheClassGrid() throws Exception {
		String admin = token(ADMIN_PHONE, ADMIN_PWD);
		// Quits both of the admin's classes through the API so that the class grid is shown for an
		// admin with no class.
		for (String cls : new String[] {"301", "302"}) {
			assertFalse(api(admin, "/Api/Class/ApiQuitClass?ClassID=" + cls).getBoolean("HasError"));
		}
		MainActivity main = J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		ViewPager pager = main.findViewById(R.id.class_work_viewpager);
		waitFor("the class grid", () -> menuNames(pager).contains("更多"));
		clickMenu(pager, "更多");
		// nextStarted yields the first queued start; the following assertNull proves that no
		// second screen was queued behind the function list.
		assertEquals(OpenFunctionActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void j39_onlyTheSchoolAdminMaySwitchFunctions() throws Exception {
		// Status=0 asks to switch off menu 1008, which the next check's JSON ties to 报修; a teacher
		// must be refused.
		JSONObject refused = api(token(TEACHER_PHONE, TEACHER_PWD), "/Api/AppMenu/ApiEditMenuSchool?School_ID=1&MenuID=1008&Status=0");
		assertTrue(refused.getBoolean("HasError"));
		JSONObject menus = api(token(ADMIN_PHONE, ADMIN_PWD), "/Api/AppMenu/ApiGetMenuList?School_ID=1");
		// These substring checks rely on the field order in which the server writes each menu
		// object.
		assertTrue(menus.getJSONArray("Data").toString().contains("\"MenuID\":1008,\"MenuName\":\"报修\""));
		// No menu with status 0 means the refused call above changed nothing.
		assertFalse(menus.getJSONArray("Data").toString().contains("\"MenuStatus\":0"));
	}

	static List<String> shown(ListView list) {
		List<String> names = new ArrayList<String>();
		// A null adapter yields an empty list instead of an exception, which matters before the
		// search has produced any results.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((ContactVO) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** The Member tab's search, with the contacts MemberFragment.getContactsData builds from the tab's lists (J45). */
	@Test
	public void j40_searchContactsByNamePinyinOrPhone() {
		MainActivity main = J45To50MemberTest.memberTab(ADMIN_PHONE, ADMIN_PWD);
		// Both the class groups and the department groups are loaded before the search opens, so
		// the contacts it searches are complete.
		waitFor("the members", () -> J45To50MemberTest.classList(main).getGroupCount() == 2);
		ExpandableListView departs = J45To50MemberTest.list(main, DepartmentAdapter.class, true);
		waitFor("the departments", () -> departs.getExpandableListAdapter().getGroupCount() == 2);
		J45To50MemberTest.memberTabView(main, R.id.search_contacts).performClick();
		SearchWholeActivity search = follow(SearchWholeActivity.class);
		assertEquals("搜索", ((TextView) search.findViewById(R.id.tv_title)).getText().toString());
		ListView list = search.findViewById(R.id.country_lvcountry);
		// Two Latin letters must match a contact by pinyin, as the test's name says, and exactly
		// one contact matches here.
		type(search, R.id.filter_edit, "lm");
		assertEquals(java.util.Arrays.asList("李明"), shown(list));
		// A phone prefix matches four contacts, and the list keeps the adapter's order.
		type(search, R.id.filter_edit, "138000000");
		assertEquals(java.util.Arrays.asList("王丽华", "李明", "赵敏", "张小明爸爸"), shown(list));
		type(search, R.id.filter_edit, "小明");
		assertEquals(java.util.Arrays.asList("张小明爸爸", "张小明"), shown(list));
		type(search, R.id.filter_edit, "吴");
		// A text that matches nobody empties the list and shows the no-friends layout checked
		// next.
		assertTrue(shown(list).isEmpty());
		assertEquals(View.VISIBLE, search.findViewById(R.id.title_layout_no_friends).getVisibility());
	}

	/** Creates a class in the admin's school through CreateClassActivity: this season's grade, class n. */
	static String createClassInSchool(MainActivity main, String n) {
		// On the Member tab an admin's right header button opens JoinClassOrDepartActivity, whose
		// create entry leads to the class form.
		tab(main, 3, R.id.tv_right_view).performClick();
		click(follow(JoinClassOrDepartActivity.class), R.id.creat_class);
		CreateClassActivity create = follow(CreateClassActivity.class);
		click(create, R.id.choose_sessionInSchool);
		SessionChooesActivity seasons = follow(SessionChooesActivity.class);
		ListView list = seasons.findViewById(R.id.sessionListView);
		// Six seasons are expected, and the first row is taken as this season; the grade list that
		// follows has exactly one entry.
		waitFor("the seasons", () -> list.getAdapter().getCount() == 6);
		tapRow(list, 0);
		click(create, R.id.grade_tv);
		SessionChooesActivity grades = follow(SessionChooesActivity.class);
		ListView gl = grades.findViewById(R.id.sessionListView);
		waitFor("the grade", () -> gl.getAdapter().getCount() == 1);
		tapRow(gl, 0);
		type(create, R.id.class_ET, n);
		// The form builds the class name itself from the grade text, n and "班": with grade text G
		// and n "7" it reads G7班, as the next line asserts.
		String name = ((TextView) create.findViewById(R.id.classname_ET)).getText().toString();
		assertEquals(((TextView) create.findViewById(R.id.grade_tv)).getText() + n + "班", name);
		click(create, R.id.tv_right);
		// The form finishes only after the server accepts the class, so isFinishing marks success.
		waitFor("the class created", create::isFinishing);
		return name;
	}

	@Test
	public void j41_teacherCreatesAClassInHisSchool() throws Exception {
		MainActivity main = J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		String name = createClassInSchool(main, "7");
		// Role "1" in the user's class list is what the server records for the creator of a class
		// in his school.
		String mine = api(MyApplication.USER_INFO.getUserToken(), "/Api/Class/ApiGetUserClassList").getJSONArray("Data").toString();
		assertTrue(mine.contains("\"Name\":\"" + name + "\""));
		assertTrue(mine.contains("\"Role\":\"1\""));
	}

	@Test
	public void j41_teacherWithoutSchoolCreatesAClassInHisCity() throws Exception {
		// Registers a teacher with no school (the false flag); after the basic info the app goes
		// straight to MainActivity.
		J02To06AccountTest.register("13900000061", "secret61", false);
		TeacherBaseInfoActivity info = follow(TeacherBaseInfoActivity.class);
		type(info, R.id.nick_name, "周老师");
		((TextView) info.findViewById(R.id.gender)).setText("女");
		click(info, R.id.next_step);
		MainActivity main = follow(MainActivity.class);
		// A user without a class sees btn_create_class on the Member tab; step1 is the form for
		// creating a class by city.
		tab(main, 3, R.id.btn_create_class).performClick();
		CreateClassActivity create = follow(CreateClassActivity.class);
		assertEquals(View.VISIBLE, create.findViewById(R.id.step1).getVisibility());
		click(create, R.id.choose_session);
		// Choosing a season before a city only shows this toast and opens nothing.
		assertEquals("请先选择区域", ShadowToast.getTextOfLatestToast());
		click(create, R.id.choose_city);
		pick(follow(CityChooesActivity.class), R.id.city_list, "杭州市");
		click(create, R.id.choose_session);
		ListView list = follow(SessionChooesActivity.class).findViewById(R.id.sessionListView);
		waitFor("the seasons", () -> list.getAdapter().getCount() == 6);
		// Taps the second season row rather than the first.
		tapRow(list, 1);
		type(create, R.id.class_name, "周老师的班");
		click(create, R.id.tv_right);
		waitFor("the class created", create::isFinishing);
		String mine = api(MyApplication.USER_INFO.getUserToken(), "/Api/Class/ApiGetUserClassList").getJSONArray("Data").toString();
		// Both the class name and the chosen city must come back from the server's list.
		assertTrue(mine.contains("\"Name\":\"周老师的班\"") && mine.contains("\"CityName\":\"杭州市\""));
	}

	@Test
	public void j41_takingOverAClassThatHasAHeadTeacherIsRefused() throws Exception {
		String admin = token(ADMIN_PHONE, ADMIN_PWD);
		// The season comes from the first entry of school 1's season list.
		String season = api(admin, "/API/Class/ApiGetSeasionYserList?School_ID=1").getJSONArray("Data").getJSONObject(0).getString("SeasonID");
		// The same query is sent three times: the admin's first take-over succeeds, the teacher's
		// repeat is refused because the class now has a head teacher, and the School_ID=7 variant
		// is refused as outside the admin's school.
		String q = "/API/Class/ApiTakeOverClass?School_ID=1&SeasonID=" + season + "&GradeName=1&GradeNameCN=x&ClassName=9&Name=" + enc("新班级九班");
		assertFalse(api(admin, q).getBoolean("HasError"));
		JSONObject again = api(token(TEACHER_PHONE, TEACHER_PWD), q);
		assertEquals("该班级已有班主任", again.getString("Message"));
		assertEquals("只能在本校创建班级", api(admin, q.replace("School_ID=1", "School_ID=7")).getString("Message"));
	}

	@Test
	public void j41_parentCreatesAClassWithHisChild() {
		MainActivity main = J01StartTest.loginThroughApp(PARENT_PHONE, PARENT_PWD);
		tab(main, 3, R.id.tv_right_view).performClick();
		// For a parent the right header button opens a popup instead of JoinClassOrDepartActivity;
		// its createclass_layout entry leads to the parent's form.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.createclass_layout).performClick();
		CreateClassByParentActivity create = follow(CreateClassByParentActivity.class);
		click(create, R.id.choose_city);
		pick(follow(CityChooesActivity.class), R.id.city_list, "杭州市");
		assertEquals("杭州市", ((TextView) create.findViewById(R.id.choose_city)).getText().toString());
		click(create, R.id.choose_session);
		SessionChooesActivity seasons = follow(SessionChooesActivity.class);
		ListView list = seasons.findViewById(R.id.sessionListView);
		waitFor("the seasons", () -> list.getAdapter().getCount() == 6);
		tapRow(list, 0);
		click(create, R.id.choose_role);
		pick(follow(RoleChooesActivity.class), R.id.role_list, "妈妈");
		type(create, R.id.class_name, "向日葵兴趣班");
		type(create, R.id.child_name, "张小花");
		click(create, R.id.tv_right);
		// A parent's new class opens MangeClassActivity at once, carrying the ClassVO under
		// "classVo"; the child's name and relation are read back from it.
		Intent manage = nextStarted();
		assertEquals(MangeClassActivity.class.getName(), manage.getComponent().getClassName());
		ClassVO created = (ClassVO) manage.getSerializableExtra("classVo");
		assertEquals("向日葵兴趣班", created.getName());
		assertEquals("张小花", created.getClassStudent().get(0).getTrueName());
		assertEquals("妈妈", created.getClassStudent().get(0).getParent().get(0).getRela());
	}

	@Test
	public void j42_teacherFindsAClassAndAsksToJoin() throws Exception {
		String admin = token(ADMIN_PHONE, ADMIN_PWD);
		String season = api(admin, "/API/Class/ApiGetSeasionYserList?School_ID=1").getJSONArray("Data").getJSONObject(0).getString("SeasonID");
		// Sets up the class to be found; the answer is ignored, and the test relies on the search
		// below finding it.
		api(admin, "/API/Class/ApiTakeOverClass?School_ID=1&SeasonID=" + season + "&GradeName=1&GradeNameCN=x&ClassName=8&Name=" + enc("合唱八班"));

		MainActivity main = J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		tab(main, 3, R.id.tv_right_view).performClick();
		click(follow(JoinClassOrDepartActivity.class), R.id.join_class);
		ApplyClassActivity apply = follow(ApplyClassActivity.class);
		type(apply, R.id.search_key, "合唱");
		click(apply, R.id.searchButton);
		ListView list = apply.findViewById(R.id.class_list);
		waitFor("the class found", () -> list.getAdapter() instanceof ApplyClassAdapter && list.getAdapter().getCount() == 1);
		// The row is found by its button text "申请加入", which works because the search returns
		// exactly one class.
		row(list, "申请加入").findViewById(R.id.apply_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ApplyClassAdapter adapter = (ApplyClassAdapter) list.getAdapter();
		// IsJoin "2" is the state the adapter's class takes while the request awaits approval.
		waitFor("验证中", () -> "2".equals(adapter.getClassInfos().get(0).getIsJoin()));

		String requests = api(admin, "/Api/Class/ApiGetClassUserCheckList").getJSONArray("Data").toString();
		assertTrue(requests.contains("\"ClassName\":\"合唱八班\"") && requests.contains("\"Request\":\"我是李明\""));
		// A second request for the same class must be refused with this message.
		assertEquals("已加入或正在验证中", api(MyApplication.USER_INFO.getUserToken(),
				"/Api/Class/ApiAddClassUser?ClassID=" + adapter.getClassInfos().get(0).getClass_ID()).getString("Message"));
	}

	/** A newly registered parent asks to join class 600301 through the Member tab: the step screen for his child. */
	static CreateClassParentBaseInfoStepActivity newParentAppliesTo600301(String phone, String pwd) throws Exception {
		// Registers a parent (the true flag); the info screen's next step leads to MainActivity.
		J02To06AccountTest.register(phone, pwd, true);
		ParentBaseInfoActivity info = follow(ParentBaseInfoActivity.class);
		click(info, R.id.next_step);
		MainActivity main = follow(MainActivity.class);
		// the finished screen is gone on a device; Robolectric keeps it (and its receivers) until destroyed
		((android.app.Instrumentation) org.robolectric.util.ReflectionHelpers.getField(info, "mInstrumentation")).callActivityOnDestroy(info);
		// A parent without a class sees btn_add_class on the Member tab.
		tab(main, 3, R.id.btn_add_class).performClick();
		ApplyClassActivity apply = follow(ApplyClassActivity.class);
		type(apply, R.id.search_key, "600301");
		click(apply, R.id.searchButton);
		ListView list = apply.findViewById(R.id.class_list);
		waitFor("the class found", () -> list.getAdapter() instanceof ApplyClassAdapter && list.getAdapter().getCount() == 1);
		// For a parent the apply button opens the step screen for the child instead of a
		// confirmation dialog.
		row(list, "申请加入").findViewById(R.id.apply_btn).performClick();
		return follow(CreateClassParentBaseInfoStepActivity.class);
	}

	@Test
	public void j42_newParentAsksToJoinWithHisChild() throws Exception {
		CreateClassParentBaseInfoStepActivity step = newParentAppliesTo600301("13900000041", "secret41");
		click(step, R.id.choose_role);
		pick(follow(RoleChooesActivity.class), R.id.role_list, "妈妈");
		click(step, R.id.child_name);
		ParentClassMemberActivity children = follow(ParentClassMemberActivity.class);
		ListView kids = children.findViewById(R.id.class_member_list_view);
		// The five rows are the class's teachers and students that the parent can pick his child
		// from.
		waitFor("the class's teachers and students", () -> kids.getAdapter().getCount() == 5);
		row(kids, "陈思雨").findViewById(R.id.choose).performClick();
		// Running the looper delivers the chosen child back to the step screen before its field is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("陈思雨", ((TextView) step.findViewById(R.id.child_name)).getText().toString());
		click(step, R.id.tv_right);
		waitFor("the request sent", step::isFinishing);

		String requests = api(token(ADMIN_PHONE, ADMIN_PWD), "/Api/Class/ApiGetClassUserCheckList").getJSONArray("Data").toString();
		// The new parent has no name yet, so the request lists his phone number as TrueName.
		assertTrue(requests.contains("\"TrueName\":\"13900000041\""));
	}

	@Test
	public void j42_newParentFindsHisChildByName_andCanChooseHim() throws Exception {
		CreateClassParentBaseInfoStepActivity step = newParentAppliesTo600301("13900000042", "secret42");
		click(step, R.id.child_name);
		ParentClassMemberActivity children = follow(ParentClassMemberActivity.class);
		ListView kids = children.findViewById(R.id.class_member_list_view);
		// The getChildCount check waits for layout, since the filtered row is read from the list's
		// real children and not rebuilt by the adapter.
		waitFor("the class's teachers and students shown", () -> kids.getAdapter().getCount() == 5 && kids.getChildCount() > 0);
		type(children, R.id.child_name, "陈思雨");
		// After filtering, both the adapter and the laid-out children hold one row, so
		// getChildAt(0) is that child's row.
		waitFor("only the child shown", () -> kids.getAdapter().getCount() == 1 && kids.getChildCount() == 1);
		View choose = kids.getChildAt(0).findViewById(R.id.choose);
		assertEquals(View.VISIBLE, choose.getVisibility());
		choose.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("陈思雨", ((TextView) step.findViewById(R.id.child_name)).getText().toString());
	}

	@Test
	public void j42_teacherJoinsAClassOfHisSchoolWithoutApproval() throws Exception {
		String admin = token(ADMIN_PHONE, ADMIN_PWD);
		String season = api(admin, "/API/Class/ApiGetSeasionYserList?School_ID=1").getJSONArray("Data").getJSONObject(0).getString("SeasonID");
		api(admin, "/API/Class/ApiTakeOverClass?School_ID=1&SeasonID=" + season + "&GradeName=1&GradeNameCN=x&ClassName=6&Name=" + enc("美术六班"));

		MainActivity main = J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		tab(main, 3, R.id.tv_right_view).performClick();
		click(follow(JoinClassOrDepartActivity.class), R.id.join_class);
		click(follow(ApplyClassActivity.class), R.id.join_class_HaveSchool);
		JoinClassInSchoolActivity join = follow(JoinClassInSchoolActivity.class);
		click(join, R.id.choose_session);
		// The season row's label is built from the season ID, for example "小学" + id + "级".
		pick(follow(SessionChooesActivity.class), R.id.sessionListView, "小学" + season + "级");
		click(join, R.id.grade_tv);
		ListView grades = follow(SessionChooesActivity.class).findViewById(R.id.sessionListView);
		waitFor("the grade", () -> grades.getAdapter().getCount() == 1);
		tapRow(grades, 0);
		click(join, R.id.class_tv);
		// The class picker reuses SessionChooesActivity, and the class made above is picked by its
		// name.
		pick(follow(SessionChooesActivity.class), R.id.sessionListView, "美术六班");
		click(join, R.id.join_btn);
		// The join screen finishes without any approval step, and the class then appears in the
		// teacher's own list.
		waitFor("joined", join::isFinishing);
		String mine = api(MyApplication.USER_INFO.getUserToken(), "/Api/Class/ApiGetUserClassList").getJSONArray("Data").toString();
		assertTrue(mine.contains("\"Name\":\"美术六班\""));
	}

	@Test
	public void j42_invitedParentRefusesToJoin() throws Exception {
		String teacher = token(TEACHER_PHONE, TEACHER_PWD);
		// Takes the first season of city code 330100 and creates a class there; ApiAddClass
		// returns the new Class_ID in Data.
		String season = api(teacher, "/Api/Common/GetCloudSeasonList?CityCode=330100").getJSONArray("Data").getJSONObject(0).getString("SeasonID");
		String id = api(teacher, "/Api/Class/ApiAddClass?CityCode=330100&SeasonID=" + season + "&Name=" + enc("书法兴趣班"))
				.getJSONObject("Data").getString("Class_ID");
		// UserType=2 invites the parent's phone into that class.
		assertFalse(api(teacher, "/Api/Class/ApiAddInviteUser?ClassID=" + id + "&UserType=2&Mobile=" + PARENT_PHONE).getBoolean("HasError"));

		// the child tip of MainActivity.showTip opens the step with the child the server says needs details (SID "0")
		MainActivity main = J01StartTest.loginThroughApp(PARENT_PHONE, PARENT_PWD);
		StudentVO none = null;
		// Keeps the last child whose SID is "0". If none is found, none stays null and
		// getClass_Name below throws, failing the test.
		for (StudentVO k : new com.google.gson.Gson().fromJson(api(MyApplication.USER_INFO.getUserToken(), "/Api/Personal/ApiStudentClassList")
				.getJSONArray("Data").toString(), StudentVO[].class)) {
			none = "0".equals(k.getSID()) ? k : none;
		}
		assertEquals("书法兴趣班", none.getClass_Name());
		// Opens the step screen directly with the same extras the main screen's child tip passes.
		CreateClassParentBaseInfoStepActivity step = launch(new Intent(main, CreateClassParentBaseInfoStepActivity.class)
				.putExtra("studentVO", none).putExtra("fromMain", true));
		click(step, R.id.refuse_join);
		// The confirmation is a custom dialog, so its button is found by id rather than through
		// AlertDialog.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor("refused", step::isFinishing);
		String mine = api(MyApplication.USER_INFO.getUserToken(), "/Api/Class/ApiGetUserClassList").getJSONArray("Data").toString();
		assertFalse(mine.contains("书法兴趣班"));
		// Refusing removes only the invited class; the parent's existing class stays in his list.
		assertTrue(mine.contains("一年级(1)班"));
	}

	@Test
	public void j43_classAdminApprovesARequestToJoin() throws Exception {
		// The NEW_PHONE user asks to join class 301 through the API, so the admin has exactly one
		// pending request.
		assertFalse(api(token(NEW_PHONE, NEW_PWD), "/Api/Class/ApiAddClassUser?ClassID=301&Request=" + enc("我是赵敏")).getBoolean("HasError"));
		MainActivity main = J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		// top_viewLL becomes visible only when there are pending requests, and member_dian carries
		// their count.
		View requests = tab(main, 3, R.id.top_viewLL);
		waitFor("the request count", () -> requests.getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) main.fragments.get(3).getView().findViewById(R.id.member_dian)).getText().toString());
		requests.performClick();
		ValidationActivity validation = follow(ValidationActivity.class);
		ListView list = validation.findViewById(R.id.validation_listview);
		waitFor("the request", () -> list.getAdapter().getCount() == 1);
		row(list, "赵敏").findViewById(R.id.btn_agree).performClick();
		// Agreeing removes the request from the list; the user's class list must then contain 301.
		waitFor("the list emptied", () -> list.getAdapter().getCount() == 0);
		String classes = api(token(NEW_PHONE, NEW_PWD), "/Api/Class/ApiGetUserClassList").getJSONArray("Data").toString();
		assertTrue(classes.contains("\"Class_ID\":\"301\""));
	}

	@Test
	public void j44_adminInvitesATeacherIntoADepartment() {
		MainActivity main = J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		tab(main, 3, R.id.tv_right_view).performClick();
		click(follow(JoinClassOrDepartActivity.class), R.id.my_relation_item);
		InvitePhoneNumberActivity invite = follow(InvitePhoneNumberActivity.class);
		// The department list is read through reflection from classVOs, because the popup is built
		// from it and would be empty if opened earlier.
		waitFor("the departments", () -> !((List<?>) org.robolectric.util.ReflectionHelpers.getField(invite, "classVOs")).isEmpty());
		click(invite, R.id.choose_class);
		pickInPopup("总务处");
		assertEquals("总务处", ((TextView) invite.findViewById(R.id.choose_class)).getText().toString());
		type(invite, R.id.edit_teacher_name, "钱老师");
		type(invite, R.id.phone_num, "13900000021");
		click(invite, R.id.tv_right);
		waitFor("the invitation", invite::isFinishing);

		// Relaunching with the same intent and sending the same teacher and department must be
		// refused with a toast.
		InvitePhoneNumberActivity again = launch(invite.getIntent());
		waitFor("the departments", () -> !((List<?>) org.robolectric.util.ReflectionHelpers.getField(again, "classVOs")).isEmpty());
		click(again, R.id.choose_class);
		pickInPopup("总务处");
		type(again, R.id.edit_teacher_name, "钱老师");
		type(again, R.id.phone_num, "13900000021");
		click(again, R.id.tv_right);
		waitForToast("该教师已在部门中");
	}

	@Test
	public void j44_classAdminReinvitesAnInactiveTeacherOnly() throws Exception {
		MainActivity main = J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		// UserType=1 invites a teacher by phone into class 301; the loop below finds the new
		// user's User_ID among ClassUser of the first class in the answer.
		assertFalse(api(MyApplication.USER_INFO.getUserToken(), "/Api/Class/ApiAddInviteUser?ClassID=301&UserType=1&Mobile=13900000051")
				.getBoolean("HasError"));
		org.json.JSONArray teachers = api(token(ADMIN_PHONE, ADMIN_PWD), "/Api/Class/ApiGetClassUserInfo?ClassID=301")
				.getJSONArray("Data").getJSONObject(0).getJSONArray("ClassUser");
		String id = null;
		for (int i = 0; i < teachers.length(); i++) {
			// The last match wins; id stays null when the phone is missing, and Long.parseLong
			// below then throws.
			id = "13900000051".equals(teachers.getJSONObject(i).getString("UserName")) ? teachers.getJSONObject(i).getString("User_ID") : id;
		}
		// Each pair is a user id and its expected toast: the invited user who has not yet
		// activated gets the invitation SMS, while user 102, already active, is refused.
		for (String[] who : new String[][] {{id, "邀请短信已发送"}, {"102", "该用户已激活"}}) {
			ClassMemberActivity member = launch(new Intent(main, ClassMemberActivity.class).putExtra("user_type", 1)
					.putExtra("UserID", Long.parseLong(who[0])).putExtra("Class_ID", 301L).putExtra("className", "一年级(1)班"));
			click(member, R.id.invite_teacher_btn);
			waitForToast(who[1]);
		}
	}

	@Test
	public void j44_parentInvitesARelativeForHisChild() throws Exception {
		J01StartTest.loginThroughApp(PARENT_PHONE, PARENT_PWD);
		// Only Class_ID and SID are set on the child, which are the fields this screen is expected
		// to need.
		StudentVO child = new StudentVO();
		child.setClass_ID("301");
		child.setSID("501");
		InviteMyParentActivity invite = launch(new Intent(RuntimeEnvironment.getApplication(), InviteMyParentActivity.class)
				.putExtra("studentVO", child));
		click(invite, R.id.choose_role);
		pick(follow(RoleChooesActivity.class), R.id.role_list, "奶奶");
		type(invite, R.id.phone_nember, "13900000031");
		type(invite, R.id.phone_double, "13900000032");
		click(invite, R.id.tv_sub);
		// Two different numbers only raise this toast, and the screen stays open.
		assertEquals("请确认您两次输入的手机号是否相同", ShadowToast.getTextOfLatestToast());
		type(invite, R.id.phone_double, "13900000031");
		click(invite, R.id.tv_sub);
		waitFor("the invitation", invite::isFinishing);
		String kids = api(MyApplication.USER_INFO.getUserToken(), "/Api/Personal/ApiStudentClassList").getJSONArray("Data").toString();
		assertTrue(kids.contains("\"UserName\":\"13900000031\"") && kids.contains("\"Rela\":\"奶奶\""));

		// a teacher who is not the class's admin may not invite relatives
		assertEquals("只有孩子的家长或班级管理员可以邀请家属", api(token(TEACHER_PHONE, TEACHER_PWD),
				"/Api/Class/ApiAddStudentParent?Class_ID=301&SID=501&Mobile=13900000033&Rela=" + enc("爷爷")).getString("Message"));
	}
}
