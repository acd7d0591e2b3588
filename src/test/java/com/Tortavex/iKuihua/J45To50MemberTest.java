/*
 * Exercises the Member tab and the class, department and authority management screens under
 * Robolectric, checking both the views and the server's store. memberTab, memberTabView, list and
 * classList find views in MainActivity's Member tab. table, find and row read rows straight from
 * schoolserver.ServerStore, so a test sees what a request changed without another HTTP call.
 * manageClass301, openDepartment202 and openInactiveTeacher chain screens into starting points
 * shared by several tests. The last tests cover refused access, pages kept across recreation, and
 * refreshes and receivers after endToken.
 */
package com.Tortavex.iKuihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Tortavex.iKuihua.adapter.DepartmentAdapter;
import com.Tortavex.iKuihua.adapter.ExpandMemberAdapter;
import com.Tortavex.iKuihua.classes.AddStudentActivity;
import com.Tortavex.iKuihua.classes.AuthorityAddManager;
import com.Tortavex.iKuihua.classes.AuthorityManagementActivity;
import com.Tortavex.iKuihua.classes.AuthorityManagerActivity;
import com.Tortavex.iKuihua.classes.ChangeDepartmentNameActivity;
import com.Tortavex.iKuihua.classes.ChangeNameActivity;
import com.Tortavex.iKuihua.classes.ChangePhoneNumberActivity;
import com.Tortavex.iKuihua.classes.ClassMemberActivity;
import com.Tortavex.iKuihua.classes.InitializeParentActivity;
import com.Tortavex.iKuihua.classes.JoinClassOrDepartActivity;
import com.Tortavex.iKuihua.classes.JoinDepartActivity;
import com.Tortavex.iKuihua.classes.ManageClassViewPageActivity;
import com.Tortavex.iKuihua.classes.ManageDepartmentListActivity;
import com.Tortavex.iKuihua.classes.MangeClassActivity;
import com.Tortavex.iKuihua.classes.MangeClassActivity2;
import com.Tortavex.iKuihua.classes.MangeDepartmentActivity;
import com.Tortavex.iKuihua.classes.ShowClassTeacherActivity;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import static org.robolectric.Shadows.shadowOf;

/** J45-J50: members of classes and departments, managing members, classes, departments and authorities. */
public class J45To50MemberTest extends AppTestBase {

	static MainActivity memberTab(String phone, String pwd) {
		MainActivity main = J01StartTest.loginThroughApp(phone, pwd);
		// Child 3 of the main radio group is the Member tab.
		click(main, ((RadioGroup) main.findViewById(R.id.main_radiogroup)).getChildAt(3).getId());
		return main;
	}

	/** A view of the Member tab (other tabs use the same ids). */
	static View memberTabView(MainActivity main, int id) {
		// Starts at the teacher_member pager and climbs to the first ancestor whose subtree
		// contains id, so a match inside the tab's own layout wins over the same id in other tabs.
		View v = main.findViewById(R.id.teacher_member);
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(id);
	}

	/** The Member tab's list with that adapter: in the teacher's pager (departments, classes) or the tab's own. */
	static ExpandableListView list(MainActivity main, Class<?> adapter, boolean inPager) {
		View pager = main.findViewById(R.id.teacher_member);
		// Scans every ExpandableListView in the window in tree order and returns the first one
		// whose adapter type matches and whose place, inside or outside the pager, equals inPager.
		for (ExpandableListView l : views(main.getWindow().getDecorView(), ExpandableListView.class, new ArrayList<ExpandableListView>())) {
			boolean in = views(pager, ExpandableListView.class, new ArrayList<ExpandableListView>()).contains(l);
			if (adapter.isInstance(l.getExpandableListAdapter()) && in == inPager) {
				return l;
			}
		}
		throw new AssertionError("no list of " + adapter.getSimpleName());
	}

	/** A table of the stand-in server's store, as the server keeps it. */
	static List<JsonObject> table(String name) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		// Each element must be a JSON object, because getAsJsonObject throws on anything else.
		for (JsonElement e : schoolserver.ServerStore.table(name)) {
			rows.add(e.getAsJsonObject());
		}
		return rows;
	}

	static JsonObject find(String table, String key, String value) {
		for (JsonObject o : table(table)) {
			// Returns the first row whose key equals value, or null when none does; every row must
			// have the key, or get returns null and getAsString fails.
			if (value.equals(o.get(key).getAsString())) {
				return o;
			}
		}
		return null;
	}

	/** A user's row of a members-like table (keyed by MenuID for menuLimits, else Class_ID). */
	static JsonObject row(String table, String unit, String userId) {
		// Rows of menuLimits are matched by MenuID and all other tables by Class_ID; for example,
		// row("menuLimits", "1008", "102") finds user 102's right to menu 1008.
		for (JsonObject o : table(table)) {
			if (unit.equals(o.get("menuLimits".equals(table) ? "MenuID" : "Class_ID").getAsString())
					&& userId.equals(o.get("User_ID").getAsString())) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Pre-order walk that fills into and returns it, so callers can create the list and use the
	 * result in a single expression.
	 */
	static <T extends View> List<T> views(View root, Class<T> cls, List<T> into) {
		if (cls.isInstance(root)) {
			into.add(cls.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				views(((ViewGroup) root).getChildAt(i), cls, into);
			}
		}
		return into;
	}

	static void confirmDialog(int buttonId) {
		// The latest dialog must exist, and the button is looked up inside that dialog's view.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		d.findViewById(buttonId).performClick();
	}

	static void itemClick(AdapterView<?> list, int position) {
		// Passes no view and uses the position as the id.
		list.performItemClick(null, position, position);
	}

	static void waitForToast(String text) {
		J02To06AccountTest.waitForToast(text);
	}

	static ExpandMemberAdapter classList(MainActivity main) {
		return (ExpandMemberAdapter) list(main, ExpandMemberAdapter.class, true).getExpandableListAdapter();
	}

	/** A teacher's class 301 as the Member tab lists it, its header's manage button tapped. */
	static MangeClassActivity manageClass301(String phone, String pwd) {
		MainActivity main = memberTab(phone, pwd);
		// Waits for both classes, then matches the group whose Class_ID is 301. Its header is
		// rebuilt with getGroupView and its flag icon clicked; if no such group exists, follow
		// finds no MangeClassActivity.
		waitFor("the class list", () -> classList(main).getGroupCount() == 2);
		ExpandMemberAdapter adapter = classList(main);
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if ("301".equals(((ClassVO) adapter.getGroup(i)).getClass_ID())) {
				adapter.getGroupView(i, false, null, null).findViewById(R.id.item_group_flagicon).performClick();
			}
		}
		return follow(MangeClassActivity.class);
	}

	@Test
	public void j45_teacherSeesDepartmentsClassesAndInactiveStaff() {
		MainActivity main = memberTab(ADMIN_PHONE, ADMIN_PWD);
		waitFor("classes with members", () -> classList(main).getGroupCount() == 2);
		// Group 0 is class 301, with 2 teachers and 3 students; the first student's name and his
		// parent's relation are checked as the server sends them.
		ClassVO c301 = (ClassVO) classList(main).getGroup(0);
		assertEquals("一年级(1)班", c301.getName());
		assertEquals(2, c301.getClassUser().size());
		assertEquals(3, c301.getClassStudent().size());
		assertEquals("张小明的家长", c301.getClassStudent().get(0).getSName());
		assertEquals("张小明爸爸", c301.getClassStudent().get(0).getParent().get(0).getRela());
		ExpandableListView departs = list(main, DepartmentAdapter.class, true);
		waitFor("departments", () -> departs.getExpandableListAdapter().getGroupCount() == 2);

		// 赵敏 (总务处) has not activated her account yet
		TextView count = main.findViewById(R.id.teacher_num);
		// The text shows the number of inactive staff followed by 人; "1人" means exactly one.
		waitFor("inactive teachers", () -> "1人".equals(count.getText().toString()));
		click(main, R.id.unactive_teacher_RL);
		ShowClassTeacherActivity inactive = follow(ShowClassTeacherActivity.class);
		assertEquals("未激活教师", ((TextView) inactive.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(1, ((AbsListView) inactive.findViewById(R.id.member_listview)).getAdapter().getCount());
	}

	@Test
	public void j45_parentSeesClassMembers_andPicksAChildFromTheClassList() {
		MainActivity main = memberTab(PARENT_PHONE, PARENT_PWD);
		// The parent's class list sits outside the teacher pager, hence inPager false.
		ExpandableListView list = list(main, ExpandMemberAdapter.class, false);
		waitFor("the parent's classes", () -> list.getExpandableListAdapter().getGroupCount() == 2);
		ClassVO c302 = (ClassVO) list.getExpandableListAdapter().getGroup(1);
		assertEquals("302", c302.getClass_ID());
		assertEquals(5, c302.getObjs().size());
	}

	/** The admin's way to a department: Work tab 1019 → the school's departments → 总务处. */
	static MangeDepartmentActivity openDepartment202() {
		MainActivity main = J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		ManageDepartmentListActivity list = launch(fromTab(main, R.id.radio_work, "部门管理"));
		AdapterView<?> departs = list.findViewById(R.id.school_notice_listview);
		// At least three rows must be loaded; position 2 opens the department whose title is
		// asserted below.
		waitFor("the departments", () -> departs.getAdapter() != null && departs.getAdapter().getCount() >= 3);
		itemClick(departs, 2);
		MangeDepartmentActivity depart = follow(MangeDepartmentActivity.class);
		AdapterView<?> members = depart.findViewById(R.id.country_lvcountry);
		waitFor("the members", () -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
		assertEquals("总务处", ((TextView) depart.findViewById(R.id.tv_title)).getText().toString());
		return depart;
	}

	/** J46 through the app's chain: the department 总务处 → 赵敏. */
	static ClassMemberActivity openInactiveTeacher() {
		// Position 1 in the department's member list opens the inactive member checked by name.
		itemClick(openDepartment202().findViewById(R.id.country_lvcountry), 1);
		ClassMemberActivity member = follow(ClassMemberActivity.class);
		TextView name = member.findViewById(R.id.teacher_name);
		waitFor("the member's details", () -> "赵敏".equals(name.getText().toString()));
		return member;
	}

	@Test
	public void j46_manageOneMember_renameChangePhoneRemove() {
		ClassMemberActivity member = openInactiveTeacher();
		// The invite button is visible for a member who has not activated his account.
		assertEquals(View.VISIBLE, member.findViewById(R.id.invite_teacher_btn).getVisibility());

		click(member, R.id.change_teacher_name_rl);
		ChangeNameActivity rename = follow(ChangeNameActivity.class);
		type(rename, R.id.new_phone_num, "赵敏敏");
		click(rename, R.id.tv_sub);
		waitFor("the new name", rename::isFinishing);
		// Reads the store row of user 104, the member opened above, to prove that the rename was
		// saved and not only shown.
		assertEquals("赵敏敏", find("users", "User_ID", "104").get("TrueName").getAsString());

		click(member, R.id.teacher_phone_number2);
		ChangePhoneNumberActivity phone = follow(ChangePhoneNumberActivity.class);
		type(phone, R.id.new_phone_num, "13900000044");
		click(phone, R.id.tv_sub);
		waitFor("the new phone", phone::isFinishing);
		assertEquals("13900000044", find("users", "User_ID", "104").get("UserName").getAsString());

		click(member, R.id.remove_teacher_btn);
		confirmDialog(R.id.positiveButton);
		waitFor("the removal", member::isFinishing);
		// Removal deletes the user's row from department 202's members.
		assertNull(row("departMembers", "202", "104"));
	}

	@Test
	public void j46_clearStudentWithoutParents() {
		J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		// user_type 3 opens a student's details for UserID 503 in class 301.
		ClassMemberActivity student = launch(new Intent(RuntimeEnvironment.getApplication(), ClassMemberActivity.class)
				.putExtra("user_type", 3).putExtra("UserID", 503L).putExtra("Class_ID", 301L).putExtra("className", "一年级(1)班"));
		TextView name = student.findViewById(R.id.student_name);
		waitFor("the student", () -> "陈思雨".equals(name.getText().toString()));
		// The remove button is shown for this student; a child whose parents are in the class gets
		// GONE instead, as the parent test below checks.
		assertEquals(View.VISIBLE, student.findViewById(R.id.remove_student_btn).getVisibility());
		click(student, R.id.remove_student_btn);
		confirmDialog(R.id.positiveButton);
		waitFor("the removal", student::isFinishing);
		assertNull(find("students", "SID", "503"));
	}

	@Test
	public void j46_pickedBirthdayOfAStudentIsSaved() {
		J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		ClassMemberActivity student = launch(new Intent(RuntimeEnvironment.getApplication(), ClassMemberActivity.class)
				.putExtra("user_type", 3).putExtra("UserID", 503L).putExtra("Class_ID", 301L).putExtra("className", "一年级(1)班"));
		TextView name = student.findViewById(R.id.student_name);
		waitFor("the student", () -> "陈思雨".equals(name.getText().toString()));
		click(student, R.id.student_date_RL);
		// Confirms the date picker with its preset date; the test only needs some date saved and
		// equal to the one shown.
		confirmDialog(R.id.confirm);
		String picked = ((TextView) student.findViewById(R.id.student_b)).getText().toString();
		assertFalse(picked.isEmpty());
		// has is checked before get, so the wait keeps polling while the save is pending instead
		// of throwing.
		waitFor("the birthday saved", () -> find("students", "SID", "503").has("BirthDay")
				&& picked.equals(find("students", "SID", "503").get("BirthDay").getAsString()));
	}

	@Test
	public void j46_parentDetailsLeadToTheChild_whoseParentsKeepHimInTheClass() {
		J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		ClassMemberActivity parent = launch(new Intent(RuntimeEnvironment.getApplication(), ClassMemberActivity.class)
				.putExtra("user_type", 2).putExtra("UserID", 103L).putExtra("Class_ID", 301L).putExtra("SID", 501)
				.putExtra("parentName", "张小明爸爸").putExtra("className", "一年级(1)班"));
		TextView rela = parent.findViewById(R.id.parent_name2);
		waitFor("the parent", () -> "爸爸".equals(rela.getText().toString()));
		ViewGroup kids = parent.findViewById(R.id.my_chile_ll);
		assertEquals(1, kids.getChildCount()); // 张小红 is in the other class
		kids.getChildAt(0).performClick();
		ClassMemberActivity child = follow(ClassMemberActivity.class);
		TextView name = child.findViewById(R.id.student_name);
		waitFor("the child", () -> "张小明".equals(name.getText().toString()));
		// The child keeps one parent in the class, so his remove button stays hidden.
		assertEquals(1, ((ViewGroup) child.findViewById(R.id.child_parent_LL)).getChildCount());
		assertEquals(View.GONE, child.findViewById(R.id.remove_student_btn).getVisibility());
	}

	@Test
	public void j46_onlyTheClassAdminRemovesMembers() {
		// The teacher is not the class admin; the member at position 0 of the manager list is
		// opened and removal is attempted.
		click(manageClass301(TEACHER_PHONE, TEACHER_PWD), R.id.manger_RL);
		itemClick(follow(InitializeParentActivity.class).findViewById(R.id.country_lvcountry), 0);
		ClassMemberActivity admin = follow(ClassMemberActivity.class);
		TextView name = admin.findViewById(R.id.teacher_name);
		waitFor("the member", () -> "王丽华".equals(name.getText().toString()));
		click(admin, R.id.remove_teacher_btn);
		confirmDialog(R.id.positiveButton);
		// The refusal only raises a toast, so the screen stays open and the store still holds the
		// member's row.
		waitForToast("只有管理员可以操作");
		assertFalse(admin.isFinishing());
		assertNotNull(row("members", "301", "101"));
	}

	@Test
	public void j47_manageMyClass_renameAddStudentQuit() {
		MangeClassActivity manage = manageClass301(ADMIN_PHONE, ADMIN_PWD);
		// The student count reads "3人" for class 301's three students.
		assertEquals("3人", ((TextView) manage.findViewById(R.id.tv_stu_num)).getText().toString());

		click(manage, R.id.change_className_RL);
		ChangeDepartmentNameActivity rename = follow(ChangeDepartmentNameActivity.class);
		type(rename, R.id.department_name, "一班");
		click(rename, R.id.tv_sub);
		// A two-character name falls below the range the toast names and is refused; the longer
		// name that follows is accepted.
		assertEquals("名称必须在3~12个字符之间！", ShadowToast.getTextOfLatestToast());
		type(rename, R.id.department_name, "一年级(1)班星星");
		click(rename, R.id.tv_sub);
		// The rename must show on the manage screen and also in the classes table.
		waitFor("the rename", rename::isFinishing);
		assertEquals("一年级(1)班星星", ((TextView) manage.findViewById(R.id.class_name_tv)).getText().toString());
		assertEquals("一年级(1)班星星", find("classes", "Class_ID", "301").get("Name").getAsString());

		click(manage, R.id.add_student);
		AddStudentActivity add = follow(AddStudentActivity.class);
		type(add, R.id.student_name_tv, "王小虎");
		type(add, R.id.phone_num_1, "13900000055");
		click(add, R.id.tv_right);
		waitFor("the new student", add::isFinishing);
		// Adding a student creates his parent's user with IsInitialize "1", puts the child in
		// class 301, links the two in parents and makes the parent a member of 301.
		JsonObject parent = find("users", "UserName", "13900000055");
		assertEquals("1", parent.get("IsInitialize").getAsString());
		JsonObject kid = find("students", "TrueName", "王小虎");
		assertEquals("301", kid.get("Class_ID").getAsString());
		assertEquals(parent.get("User_ID").getAsString(), find("parents", "SID", kid.get("SID").getAsString()).get("User_ID").getAsString());
		assertNotNull(row("members", "301", parent.get("User_ID").getAsString()));

		click(manage, R.id.tv_more);
		// Leaving takes two dialogs in order: the more menu's delete_confirm and then the
		// positiveButton of the confirmation.
		confirmDialog(R.id.delete_confirm);
		confirmDialog(R.id.positiveButton);
		waitFor("leaving the class", manage::isFinishing);
		assertNull(row("members", "301", "101"));
	}

	@Test
	public void j48_schoolWideClassManagement() {
		MainActivity main = J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		ManageClassViewPageActivity page = launch(fromTab(main, R.id.radio_work, "班级管理"));
		// school_TV switches to the school-wide page, and that page's list is taken as the last
		// AdapterView in the tree.
		click(page, R.id.school_TV);
		List<AdapterView> lists = views(page.getWindow().getDecorView(), AdapterView.class, new ArrayList<AdapterView>());
		AdapterView<?> school = lists.get(lists.size() - 1);
		// The school has four classes; position 2 opens MangeClassActivity2 with counts of
		// teachers, students and parents.
		waitFor("the school's classes", () -> school.getAdapter() != null && school.getAdapter().getCount() == 4);
		itemClick(school, 2);
		MangeClassActivity2 cls = follow(MangeClassActivity2.class);
		TextView teachers = cls.findViewById(R.id.tv_tea_num);
		waitFor("the class's members", () -> "2人".equals(teachers.getText().toString()));
		assertEquals("3人", ((TextView) cls.findViewById(R.id.tv_stu_num)).getText().toString());
		assertEquals("1人", ((TextView) cls.findViewById(R.id.tv_parent_num)).getText().toString());
	}

	@Test
	public void j48_schoolPageRefusedToTeacherWithoutTheFunction() {
		MainActivity main = J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		launch(fromTab(main, R.id.radio_work, "班级管理"));
		// A teacher without the function gets only this toast.
		waitForToast("没有权限管理全校班级");
	}

	@Test
	public void j49_createDepartment_otherTeacherJoinsIt_duplicateRefused() {
		memberTabView(memberTab(ADMIN_PHONE, ADMIN_PWD), R.id.tv_right_view).performClick();
		JoinClassOrDepartActivity menu = follow(JoinClassOrDepartActivity.class);
		click(menu, R.id.creat_depart);
		ChangeDepartmentNameActivity create = follow(ChangeDepartmentNameActivity.class);
		type(create, R.id.department_name, "教研室");
		click(create, R.id.tv_sub);
		waitFor("the new department", create::isFinishing);
		// New departments are stored in departments with their ID under Class_ID, and the creator
		// is given Role "1" in departMembers.
		JsonObject dep = find("departments", "Name", "教研室");
		assertEquals("1", row("departMembers", dep.get("Class_ID").getAsString(), "101").get("Role").getAsString());

		click(menu, R.id.creat_depart);
		ChangeDepartmentNameActivity again = follow(ChangeDepartmentNameActivity.class);
		type(again, R.id.department_name, "教研室");
		click(again, R.id.tv_sub);
		// Creating the same name again is refused with a toast.
		waitForToast("该部门名称已存在");

		memberTabView(memberTab(TEACHER_PHONE, TEACHER_PWD), R.id.tv_right_view).performClick();
		click(follow(JoinClassOrDepartActivity.class), R.id.join_depart);
		JoinDepartActivity join = follow(JoinDepartActivity.class);
		AdapterView<?> list = join.findViewById(R.id.depart_listview);
		waitFor("the departments", () -> list.getAdapter().getCount() == 3);
		// Index 2 is the new department, whose depart_number shows "[1]" before the join and "[2]"
		// after; each check rebuilds the row with getView.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("[1]", ((TextView) row.findViewById(R.id.depart_number)).getText().toString());
		row.findViewById(R.id.depart_join).performClick();
		// row here calls the static store lookup: in Java a method call is not hidden by the local
		// variable named row.
		waitFor("joined", () -> row("departMembers", dep.get("Class_ID").getAsString(), "102") != null);
		waitFor("the list again", () -> "[2]".equals(((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.depart_number)).getText().toString()));
	}

	@Test
	public void j49_manageDepartment_rename() {
		MangeDepartmentActivity depart = openDepartment202();
		click(depart, R.id.change_className_RL);
		ChangeDepartmentNameActivity rename = follow(ChangeDepartmentNameActivity.class);
		type(rename, R.id.department_name, "后勤保障处");
		click(rename, R.id.tv_sub);
		waitFor("the rename", rename::isFinishing);
		assertEquals("后勤保障处", ((TextView) depart.findViewById(R.id.tv_title)).getText().toString());
		// The department's title and the departments row 202 both carry the new name.
		assertEquals("后勤保障处", find("departments", "Class_ID", "202").get("Name").getAsString());
	}

	@Test
	public void j50_manageAuthorities_removeAndAddAManager() {
		MainActivity main = J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		AuthorityManagementActivity menus = launch(fromTab(main, R.id.radio_work, "权限管理"));
		AdapterView<?> list = menus.findViewById(R.id.recent_listview);
		waitFor("the functions", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// The bounds skip the first and last rows, the list's header and footer, when looking for
		// 报修.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			View item = list.getAdapter().getView(i, null, list);
			if ("报修".equals(((TextView) item.findViewById(R.id.tv_name)).getText().toString())) {
				assertEquals("管理员1人", ((TextView) item.findViewById(R.id.tv_contact)).getText().toString()); // 李明
				itemClick(list, i);
			}
		}
		AuthorityManagerActivity repair = follow(AuthorityManagerActivity.class);
		assertEquals("报修", ((TextView) repair.findViewById(R.id.tv_title)).getText().toString());
		AdapterView<?> users = repair.findViewById(R.id.recent_listview);
		// The count includes the header and footer rows, so the removal must lower it by exactly
		// one.
		int rows = users.getAdapter().getCount(); // 李明 between the list's header and footer rows
		// tv_right switches to edit mode so the delete icons appear; row 1 is the first manager.
		click(repair, R.id.tv_right);
		View row = users.getAdapter().getView(1, null, users);
		row.findViewById(R.id.img_del).performClick();
		confirmDialog(R.id.positiveButton);
		// The right of user 102 to menu 1008 must disappear from menuLimits.
		waitFor("the removal", () -> row("menuLimits", "1008", "102") == null);
		waitFor("the list without him", () -> users.getAdapter().getCount() == rows - 1);

		click(repair, R.id.add_account);
		AuthorityAddManager add = follow(AuthorityAddManager.class);
		AdapterView<?> candidates = add.findViewById(R.id.user_listview);
		waitFor("the school's teachers", () -> candidates.getAdapter().getCount() == 3);
		// Picks the candidate by the TrueName of his AuthorityUserVO among the school's three
		// teachers; the screen finishes once the grant is saved.
		for (int i = 0; i < 3; i++) {
			if ("李明".equals(((com.Tortavex.iKuihua.entry.AuthorityUserVO) candidates.getAdapter().getItem(i)).getTrueName())) {
				itemClick(candidates, i);
			}
		}
		waitFor("the grant", add::isFinishing);
		assertNotNull(row("menuLimits", "1008", "102"));
		// The granted manager is back in row 1 of the open list.
		assertEquals("李明", ((TextView) users.getAdapter().getView(1, null, users).findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void j50_authoritiesRefusedToTeacher() {
		launch(fromTab(J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD), R.id.radio_work, "权限管理"));
		// A teacher without the right gets only this toast.
		waitForToast("没有权限管理功能管理员");
	}

	@Test
	public void j45_j48_j49_pagesTurnedKeepTheirLists() {
		MainActivity main = J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		// Each check rebuilds a screen and compares the pager page it ends up showing with the
		// expected index.
		assertEquals(1, restoredMode(turned(fromTab(main, R.id.radio_work, "班级管理")), R.id.vp_infodetial_pages, 1, "class_school"));
		assertEquals(0, restoredMode(turned(fromTab(main, R.id.radio_work, "部门管理")), R.id.vp_infodetial_pages, 0, "class_school"));
		// A second MainActivity is built from main's intent so its controller can recreate it; the
		// Member tab is opened first so that its pager exists.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		click(home.get(), ((RadioGroup) home.get().findViewById(R.id.main_radiogroup)).getChildAt(3).getId());
		assertEquals(1, restoredMode(home.recreate().get(), R.id.vp_infodetial_pages, 0, "type"));
	}

	@Test
	public void j48_j49_refusedRefreshOfTheSchoolsClassesAndDepartmentsStopsSpinning() throws Exception {
		MainActivity main = J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		ListView departs = launch(fromTab(main, R.id.radio_work, "部门管理")).findViewById(R.id.school_notice_listview);
		waitFor("the departments", () -> departs.getAdapter() != null && departs.getAdapter().getCount() >= 3);
		ListView classes = launch(fromTab(main, R.id.radio_work, "班级管理")).findViewById(R.id.school_notice_listview);
		waitFor("the classes", () -> classes.getAdapter() != null && classes.getAdapter().getCount() >= 3);
		// After endToken the server refuses the lists' refresh; each pull must start refreshing
		// and then stop instead of spinning forever.
		endToken();
		for (ListView list : new ListView[] {departs, classes}) {
			pullDown(list);
			assertTrue(refreshing(list));
			waitFor("the refresh to stop", () -> !refreshing(list));
		}
	}

	@Test
	public void j49_searchWhileTheDepartmentsAreRefused_leavingReleasesTheScreen() throws Exception {
		J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		endToken();
		// Built through a controller so the screen can be paused, stopped and destroyed; with the
		// departments refused, filtering shows no rows.
		ActivityController<JoinDepartActivity> join = Robolectric.buildActivity(JoinDepartActivity.class).setup();
		type(join.get(), R.id.search_depart_et, "教");
		assertEquals(0, ((AdapterView<?>) join.get().findViewById(R.id.depart_listview)).getAdapter().getCount());
		join.pause().stop().destroy();
		// After destroy, no receiver is left registered for the JOIN_DEPARTMENT action.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("JOIN_DEPARTMENT")).isEmpty());
	}
}
