/*
 * End-to-end tests that drive the app under Robolectric through its class circle and blog screens,
 * then check the results both on screen and with direct GET calls to the school server. The
 * helpers chain together: classTab logs in and waits for the feed, openPublish and publish post
 * through the publish screen, and post and row find a post by its title in the static feed list or
 * the list adapter. api and forumInfo read the server's JSON envelope with the logged-in user's
 * token, so they give the right answer only after the matching login. Several screens keep their
 * lists in static fields, and the helpers reset or wait around these because the fields outlive
 * each screen and each login.
 */
package com.Tortavex.iKuihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Tortavex.iKuihua.adapter.NoDataAdapter;
import com.Tortavex.iKuihua.adapter.ZoneMainAdapter;
import com.Tortavex.iKuihua.classes.AboutMeActivity;
import com.Tortavex.iKuihua.classes.BlogDetailActivity;
import com.Tortavex.iKuihua.classes.ChooseClassActivity;
import com.Tortavex.iKuihua.classes.EnterPersonActivity;
import com.Tortavex.iKuihua.classes.MyZoneActivity;
import com.Tortavex.iKuihua.classes.OABlogActivity;
import com.Tortavex.iKuihua.classes.OAPublishActivity;
import com.Tortavex.iKuihua.classes.UserDetailActivity;
import com.Tortavex.iKuihua.classes.UserZoneActivity;
import com.Tortavex.iKuihua.classes.ZoneDetailActivity;
import com.Tortavex.iKuihua.classes.ZonePublishActivity;
import com.Tortavex.iKuihua.entry.BLOGVO;
import com.Tortavex.iKuihua.entry.CFVO;
import com.Tortavex.iKuihua.fragment.AllClassFragment;
import com.Tortavex.iKuihua.fragment.ClassFragment;
import com.Tortavex.iKuihua.fragment.OABlogFragment;
import com.Tortavex.iKuihua.fragment.OABlogFragmentAll;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** J15-J19: the class circle (feeds, posting, a post's detail, personal spaces) and the school blog. */
public class J15To19CircleTest extends AppTestBase {

	/** Logs in and opens the Class tab; waits for the circle feed to arrive. */
	static MainActivity classTab(String phone, String pwd) {
		ClassFragment.getDataTime = AllClassFragment.getDataTime = "0"; // statics an earlier login left set
		MainActivity main = J01StartTest.loginThroughApp(phone, pwd);
		// Child 1 of the main radio group is taken as the Class tab. The fragment then loads its
		// feed and sets getDataTime away from "0", which the next wait relies on.
		click(main, ((RadioGroup) main.findViewById(R.id.main_radiogroup)).getChildAt(1).getId());
		// Without the reset above, a getDataTime left by an earlier login would end this wait at
		// once, before the new user's feed arrives.
		waitFor("the circle feed", () -> !"0".equals(ClassFragment.getDataTime));
		return main;
	}

	/** Opens the publish screen from the Class tab's popup item (dynamic, photo, profile, datum). */
	static ZonePublishActivity openPublish(MainActivity main, int item) {
		click(main, R.id.show_pop);
		// The popup is the latest one Robolectric has recorded. Clicking the given item starts the
		// publish screen, which follow then picks up.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return follow(ZonePublishActivity.class);
	}

	/**
	 * Types the text, presses the title bar's send button, and treats the screen closing as the
	 * sign that the post went out.
	 */
	static void publish(ZonePublishActivity zp, String text) {
		type(zp, R.id.zone_publish_edit, text);
		click(zp, R.id.tv_right);
		waitFor("the post to be sent", zp::isFinishing);
	}

	/**
	 * Scans the static feed list for the first post whose title matches and returns null while
	 * none is there, so callers wait for a non-null result. With duplicate titles, the earliest
	 * entry in newCFs wins.
	 */
	static CFVO post(String title) {
		for (CFVO c : ClassFragment.newCFs) {
			if (title.equals(c.getTitle())) {
				return c;
			}
		}
		return null;
	}

	/** The feed row of a post, bound by the app's adapter. */
	static View row(MainActivity main, String title) {
		ListView list = main.findViewById(R.id.zone_listview);
		ListAdapter a = list.getAdapter();
		// When the list has header or footer views, its adapter is a HeaderViewListAdapter
		// wrapper, so the app's adapter is unwrapped before it is cast.
		ZoneMainAdapter adapter = (ZoneMainAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (title.equals(((CFVO) adapter.getItem(i)).getTitle())) {
				// A null convertView makes the adapter inflate and bind a fresh row, so clicks on
				// its child views reach the app's listeners even though the row is not on screen.
				return adapter.getView(i, null, list);
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** A GET on the school server as the logged-in user (the server's own paths), its envelope. */
	static JSONObject api(String pathAndQuery) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8080" + pathAndQuery).openConnection();
			c.setRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			// For a status of 400 or above the body comes from the error stream, so a refusal
			// envelope is still parsed instead of throwing. The \A delimiter makes next() return
			// the whole body as one token.
			try (java.util.Scanner in = new java.util.Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
				return new JSONObject(in.useDelimiter("\\A").next());
			}
		} catch (Exception e) {
			// Any failure, including an empty body where Scanner.next throws, becomes an
			// AssertionError and fails the test.
			throw new AssertionError(e);
		}
	}

	static JSONObject forumInfo(String cfId) throws JSONException {
		// The forum info envelope holds the post in the first element of its Data array, and the
		// tests read its Good, Comment and EnterNameCount fields.
		return api("/api/AppCloudForum/ApiGetForumInfo?CF_ID=" + cfId).getJSONArray("Data").getJSONObject(0);
	}

	/** The positive button of the app's latest confirm dialog (CustomDialog). */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Idling the main looper runs whatever the button's click posted before the test checks
		// the server or the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Types a comment in the screen's input bar and sends it. The app drops a click within 800 ms of
	 * the last one (CommonUtils.lastClickTime, a static the clock of an earlier test may have left ahead).
	 */
	static void sendComment(android.app.Activity a, String text) throws Exception {
		java.lang.reflect.Field last = CommonUtils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		// Zeroing the static through reflection puts the last click far enough in the past,
		// whatever an earlier test left in it.
		last.setLong(null, 0);
		// Advancing the looper clock by a full second also moves past the 800 ms window, so the
		// send click below is not dropped.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		type(a, R.id.zone_input_text, text);
		click(a, R.id.zone_input_send);
	}

	@Test
	public void j15_avatarUpdateOnlyRedrawsTheFeed_noReloadWithProgress() throws Exception {
		MainActivity main = classTab(TEACHER_PHONE, TEACHER_PWD);
		// The baseline dialog is taken only after any loading dialog from the first feed load has
		// gone, so the next check compares against a settled state.
		waitFor("the feed to settle", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		main.sendBroadcast(new Intent("AVATAR_UPDATE")); // as MainActivity does when the badge sync names users with new avatars
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog must still be the same object after the broadcast is handled; if the
		// redraw had opened a new progress dialog, the reference would differ.
		assertTrue("a progress dialog after an avatar update", before == ShadowDialog.getLatestDialog());
	}

	@Test
	public void j15_parentLikesCommentsAndDeletesComment_teacherSeesAboutMe() throws Exception {
		// The teacher posts first, so the parent's feed has a post to like and comment on.
		publish(openPublish(classTab(TEACHER_PHONE, TEACHER_PWD), R.id.dynamic_layout), "明天春游，记得带水");

		MainActivity main = classTab(PARENT_PHONE, PARENT_PWD);
		waitFor("the teacher's post", () -> post("明天春游，记得带水") != null);
		String id = post("明天春游，记得带水").getCF_ID();
		row(main, "明天春游，记得带水").findViewById(R.id.zone_list_item_like_img).performClick();
		// The like is checked on the server, with exactly one entry in the post's Good list.
		waitFor("the like", () -> forumInfo(id).getJSONArray("Good").length() == 1);
		assertEquals("张伟", forumInfo(id).getJSONArray("Good").getJSONObject(0).getString("TrueName"));

		for (String text : new String[] {"收到，谢谢老师", "写错了"}) {
			row(main, "明天春游，记得带水").findViewById(R.id.zone_list_item_comment_img).performClick();
			sendComment(main, text);
			// The loop's first pass expects one comment on the post and its second pass expects
			// two.
			int n = text.equals("写错了") ? 2 : 1;
			waitFor("the comment", () -> post("明天春游，记得带水").getComments().size() == n);
		}
		assertEquals(2, forumInfo(id).getJSONArray("Comment").length());
		ViewGroup comments = row(main, "明天春游，记得带水").findViewById(R.id.zone_list_item_comment_linear);
		// Child 1 of the row's comment layout is the second comment. Deleting it should leave only
		// the first comment's text on the server.
		comments.getChildAt(1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_text).performClick();
		confirm();
		waitFor("the deleted comment", () -> forumInfo(id).getJSONArray("Comment").length() == 1);
		assertEquals("收到，谢谢老师", forumInfo(id).getJSONArray("Comment").getJSONObject(0).getString("CommentContent"));

		main = classTab(TEACHER_PHONE, TEACHER_PWD);
		TextView aboutMe = main.findViewById(R.id.about_me_num);
		// After logging back in as the teacher, the about-me counter is expected to show 1 for the
		// parent's activity on the post.
		waitFor("the about-me count", () -> "1".equals(aboutMe.getText().toString()));
		click(main, R.id.about_me);
		follow(AboutMeActivity.class);
	}

	@Test
	public void j16_teacherPostsToTwoClasses_albumNeedsAPicture() throws Exception {
		MainActivity main = classTab(TEACHER_PHONE, TEACHER_PWD);
		ZonePublishActivity zp = openPublish(main, R.id.dynamic_layout);
		click(zp, R.id.dyna_choose_class);
		ChooseClassActivity choose = follow(ChooseClassActivity.class);
		ListView classes = choose.findViewById(R.id.listview);
		// Row 1 of the class chooser adds a second class to the post. That is why the class name
		// later splits into two parts on the list separator.
		classes.getAdapter().getView(1, null, classes).performClick();
		click(choose, R.id.tv_right);
		publish(zp, "两个班一起开运动会");
		waitFor("the post in the feed", () -> post("两个班一起开运动会") != null);
		CFVO c = post("两个班一起开运动会");
		assertEquals("班级动态", c.getClassKindName());
		assertEquals(2, c.getClassName().split("、").length);
		assertEquals("李明", c.getPublishUser());

		ZonePublishActivity album = openPublish(main, R.id.photo_layout);
		waitFor("the album kinds", () -> ((TextView) album.findViewById(R.id.photo_choose_kind)).getText().length() > 0);
		type(album, R.id.zone_publish_edit, "没有照片");
		click(album, R.id.tv_right);
		assertEquals("班级相册必须上传图片", ShadowToast.getTextOfLatestToast());
		// The refused album post must not have reached the server: the fresh list still holds only
		// the earlier post.
		assertEquals(1, api("/Api/APPCloudForum/ApiGetForumFreshList?Top=20&Timelog=0").getJSONObject("Data").getJSONArray("NewData").length());

		java.io.File pic = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "sports.jpg");
		java.nio.file.Files.write(pic.toPath(), "运动会合影".getBytes("UTF-8"));
		// The file holds plain text bytes, not an image. The app takes the path from this static
		// selection list once the picker returns.
		ZonePublishActivity.selectImagesList.add(pic.getPath());
		click(album, R.id.add_image);
		// Hands an OK result back to the publish screen for the activity that the add-image click
		// started.
		shadowOf(album).receiveResult(nextStarted(), android.app.Activity.RESULT_OK, new Intent());
		publish(album, "运动会照片");
		waitFor("the album post", () -> post("运动会照片") != null);
		assertEquals("班级相册", post("运动会照片").getClassKindName());
		URL served = new URL(post("运动会照片").getSources().get(0).getURL());
		try (java.io.InputStream in = served.openStream()) {
			assertEquals(0xFF, in.read()); // the app sends the photo compressed to JPEG
			assertEquals(0xD8, in.read());
		}
	}

	@Test
	public void j17_signUpCommentLikeReportShare_thenPublisherSeesSignUpsAndDeletes() throws Exception {
		publish(openPublish(classTab(TEACHER_PHONE, TEACHER_PWD), R.id.profile_layout), "周六亲子活动报名");

		MainActivity main = classTab(PARENT_PHONE, PARENT_PWD);
		waitFor("the sign-up post", () -> post("周六亲子活动报名") != null);
		row(main, "周六亲子活动报名").findViewById(R.id.top_layout).performClick();
		ZoneDetailActivity detail = follow(ZoneDetailActivity.class);
		TextView title = detail.findViewById(R.id.tv_title), apply = detail.findViewById(R.id.btn_apply);
		waitFor("the detail", () -> "活动报名详情".equals(title.getText().toString()) && "我要报名".equals(apply.getText().toString()));
		String id = post("周六亲子活动报名").getCF_ID();
		click(detail, R.id.btn_apply);
		// Both the button text and the server's EnterNameCount must change, so the wait covers the
		// screen and the stored sign-up.
		waitFor("the sign-up", () -> "取消报名".equals(apply.getText().toString()) && forumInfo(id).getString("EnterNameCount").equals("1"));
		assertEquals("报名人数(1)", ((TextView) detail.findViewById(R.id.zone_list_number)).getText().toString());

		click(detail, R.id.zan);
		waitFor("the like", () -> "已赞".equals(((TextView) detail.findViewById(R.id.zan_text)).getText().toString()));
		click(detail, R.id.pinlun);
		sendComment(detail, "我们一家三口参加");
		ViewGroup comments = detail.findViewById(R.id.comment_view);
		waitFor("the comment", () -> comments.getChildCount() == 1);
		assertEquals(1, forumInfo(id).getJSONArray("Good").length());

		click(detail, R.id.fenxiang);
		J02To06AccountTest.waitForToast("分享功能暂不可用");
		click(detail, R.id.more_view);
		// A reader who did not publish the post gets the more menu without its delete entry and
		// can only report.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.delete_tip).getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick();
		J02To06AccountTest.waitForToast("举报成功");
		// A direct delete call by the parent must come back with HasError set.
		assertTrue(api("/api/Common/ApiDelCloudForum?CF_ID=" + id).getBoolean("HasError"));

		main = classTab(TEACHER_PHONE, TEACHER_PWD);
		waitFor("the post", () -> post("周六亲子活动报名") != null);
		row(main, "周六亲子活动报名").findViewById(R.id.top_layout).performClick();
		ZoneDetailActivity mine = follow(ZoneDetailActivity.class);
		waitFor("the detail", () -> ((TextView) mine.findViewById(R.id.zone_list_number)).getText().toString().equals("报名人数(1)"));
		// The publisher's own detail screen hides the sign-up button but still shows the sign-up
		// count.
		assertEquals(View.GONE, mine.findViewById(R.id.btn_apply).getVisibility());
		click(mine, R.id.zone_list_number);
		EnterPersonActivity people = follow(EnterPersonActivity.class);
		waitFor("the sign-ups", () -> "报名人员(1)".equals(((TextView) people.findViewById(R.id.tv_title)).getText().toString()));

		click(mine, R.id.more_view);
		// Unlike the parent's menu, the publisher's menu has a visible delete entry. confirm then
		// answers the dialog it opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_tip).performClick();
		confirm();
		waitFor("the deleted post", mine::isFinishing);
		// After deletion, the server answers the info call with a message instead of the post.
		assertEquals("该条内容已被删除", api("/api/AppCloudForum/ApiGetForumInfo?CF_ID=" + id).getString("Message"));
	}

	/** J17: the parent opens the teacher's post, its comment box and the face panel. */
	private ZoneDetailActivity parentCommentsWithFaces() throws Exception {
		publish(openPublish(classTab(TEACHER_PHONE, TEACHER_PWD), R.id.dynamic_layout), "运动会照片");

		MainActivity main = classTab(PARENT_PHONE, PARENT_PWD);
		waitFor("the teacher's post", () -> post("运动会照片") != null);
		row(main, "运动会照片").findViewById(R.id.top_layout).performClick();
		ZoneDetailActivity detail = follow(ZoneDetailActivity.class);
		waitFor("the detail", () -> "李明".equals(((TextView) detail.findViewById(R.id.zone_list_item_name)).getText().toString()));
		click(detail, R.id.pinlun);
		click(detail, R.id.zone_input_face);
		android.support.v4.view.ViewPager faces = detail.findViewById(R.id.face_pager);
		// The pager fills its pages asynchronously, so the wait ensures page 0's grid exists
		// before faceDeleteKey uses it.
		waitFor("the face page", () -> faces.getChildCount() > 0);
		return detail;
	}

	/** Sets the comment text and cursor, presses the face panel's delete key and returns what is left. */
	private static String faceDeleteKey(ZoneDetailActivity detail, String text, int cursor) {
		android.widget.EditText input = detail.findViewById(R.id.zone_input_text);
		input.setText(text);
		input.setSelection(cursor);
		android.support.v4.view.ViewPager faces = detail.findViewById(R.id.face_pager);
		// The grid position equal to the application's NUM is used as the delete key. The same
		// value is passed as both the position and the id of the item click.
		int delete = MyApplication.getInstance().NUM;
		((android.widget.GridView) faces.getChildAt(0)).performItemClick(null, delete, delete);
		return input.getText().toString();
	}

	@Test
	public void j17_faceDeleteKeyRemovesTheWholeEmojiBeforeTheCursor() throws Exception {
		ZoneDetailActivity detail = parentCommentsWithFaces();
		// Any key of the face map will do. Its length places the cursor right after the emoji, so
		// the key must remove the whole emoji rather than one character.
		String face = MyApplication.getInstance().getmFaceMap().keySet().iterator().next();
		// the cursor right after the emoji, before "好"
		assertEquals("好", faceDeleteKey(detail, face + "好", face.length()));
	}

	@Test
	public void j17_faceDeleteKeyAfterTypedBracketsRemovesOneCharacter() throws Exception {
		ZoneDetailActivity detail = parentCommentsWithFaces();
		// after "]": "[1]" is typed text, no emoji
		assertEquals("第[1名", faceDeleteKey(detail, "第[1]名", 4));
	}

	@Test
	public void j18_mySpaceAndAnotherUsersSpace() throws Exception {
		MainActivity main = classTab(TEACHER_PHONE, TEACHER_PWD);
		publish(openPublish(main, R.id.dynamic_layout), "我的第一条动态");
		// Child 4 of the main radio group opens the tab that holds the my-news entry.
		click(main, ((RadioGroup) main.findViewById(R.id.main_radiogroup)).getChildAt(4).getId());
		click(main, R.id.my_news);
		follow(MyZoneActivity.class);
		// MyZoneActivity.newCFs is static, so the wait also checks that the single post is the one
		// just published.
		waitFor("my posts", () -> MyZoneActivity.newCFs.size() == 1 && "我的第一条动态".equals(MyZoneActivity.newCFs.get(0).getTitle()));

		main = classTab(PARENT_PHONE, PARENT_PWD);
		waitFor("the teacher's post", () -> post("我的第一条动态") != null);
		row(main, "我的第一条动态").findViewById(R.id.zone_list_item_avatar).performClick();
		UserDetailActivity user = follow(UserDetailActivity.class);
		waitFor("the teacher's details", () -> "李明".equals(((TextView) user.findViewById(R.id.tv_title)).getText().toString()));
		// Group 0 of the user's class list is expected to hold the teacher's two classes.
		assertEquals(2, ((ExpandableListView) user.findViewById(R.id.my_class)).getExpandableListAdapter().getChildrenCount(0));
		click(user, R.id.my_news);
		UserZoneActivity zone = follow(UserZoneActivity.class);
		waitFor("the teacher's posts", () -> UserZoneActivity.newCFs.size() == 1);
		assertEquals("李明", ((TextView) zone.findViewById(R.id.user_name)).getText().toString());
		// The phone number is shown masked, with only its first three and last four digits
		// visible.
		assertEquals("  手机号：138****0002", ((TextView) zone.findViewById(R.id.user_phone)).getText().toString());
		assertEquals("教师", ((TextView) zone.findViewById(R.id.user_avatar_identity)).getText().toString());
	}

	/** The admin's blog screen once her one post is in the school's list. */
	static OABlogActivity blogWithOnePost() {
		OABlogActivity blog = launch(fromTab(J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD), R.id.radio_work, "博文"));
		click(blog, R.id.title_right_tv);
		OAPublishActivity pub = follow(OAPublishActivity.class);
		type(pub, R.id.oa_publish_edit, "读书月的一点体会");
		click(pub, R.id.tv_right);
		waitFor("the blog to be sent", pub::isFinishing);
		// The screen and the publish step both finish before OABlogFragmentAll's static list holds
		// the one new post.
		waitFor("the blog in the list", () -> OABlogFragmentAll.newCFs.size() == 1);
		return blog;
	}

	@Test
	public void j19_teacherPublishesBlog_colleagueReadsAndComments_parentWithoutSchoolRefused() throws Exception {
		blogWithOnePost();

		OABlogActivity other = launch(fromTab(J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD), R.id.radio_work, "博文"));
		ListView blogs = other.findViewById(R.id.zone_listview);
		// newCFs is static and still holds the first screen's list: wait for this screen's row too.
		waitFor("the school's blogs", () -> OABlogFragmentAll.newCFs.size() == 1 && blogs.getAdapter() != null
				&& blogs.getAdapter().getItem(blogs.getHeaderViewsCount()) instanceof BLOGVO);
		BLOGVO b = OABlogFragmentAll.newCFs.get(0);
		assertEquals("王丽华", b.getPublishUser());
		blogs.getAdapter().getView(blogs.getHeaderViewsCount(), null, blogs).performClick();
		BlogDetailActivity detail = follow(BlogDetailActivity.class);
		ViewGroup comments = detail.findViewById(R.id.comment_view);
		waitFor("the blog's detail", () -> "王丽华".equals(((TextView) detail.findViewById(R.id.zone_list_item_name)).getText().toString()));
		click(detail, R.id.pinlun);
		sendComment(detail, "写得真好");
		waitFor("the comment", () -> comments.getChildCount() == 1);
		// The commenter's own comment shows its delete control.
		assertEquals(View.VISIBLE, comments.getChildAt(0).findViewById(R.id.comment_delete).getVisibility());
		// A teacher who is not the blog's publisher is refused a delete through the API.
		assertTrue(api("/Api/AppCloudBlog/ApiDelCloudBlog?CF_ID=" + b.getCF_ID()).getBoolean("HasError"));

		J01StartTest.loginThroughApp(PARENT_PHONE, PARENT_PWD);
		// The second login swaps the token that api sends, so this call is made as the parent.
		assertEquals("您还没有加入学校", api("/Api/AppCloudBlog/ApiGetTBlogFreshList?Timelog=0").getString("Message"));
	}

	@Test
	public void schoolWideCirclePageOnlyForAdminOrCircleManager() throws Exception {
		MainActivity teacher = classTab(TEACHER_PHONE, TEACHER_PWD);
		publish(openPublish(teacher, R.id.dynamic_layout), "全校可见吗");
		// The school-wide page switch is hidden for a teacher, and the server also refuses the
		// teacher's list call below.
		assertEquals(View.GONE, teacher.findViewById(R.id.tv_center).getVisibility());
		assertEquals("无权查看全校圈子", api("/Api/APPCloudForum/ApiGetSchoolTForumFreshList?Top=20&Timelog=0").getString("Message"));

		MainActivity admin = classTab(ADMIN_PHONE, ADMIN_PWD);
		// For the admin, the switch is shown and the school-wide list holds exactly the teacher's
		// post.
		assertEquals(View.VISIBLE, admin.findViewById(R.id.tv_center).getVisibility());
		waitFor("the school-wide page", () -> AllClassFragment.newCFs.size() == 1 && "全校可见吗".equals(AllClassFragment.newCFs.get(0).getTitle()));
	}

	@Test
	public void j19_blogTurnedKeepsTheSchoolsAndMyPages() {
		OABlogActivity blog = turned(fromTab(J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD), R.id.radio_work, "博文"));
		// Page 0 is expected to keep type 0 and page 1 type 1 after the screen is turned.
		assertEquals(0, restoredMode(blog, R.id.vp_infodetial_pages, 0, "type"));
		assertEquals(1, restoredMode(blog, R.id.vp_infodetial_pages, 1, "type"));
	}

	@Test
	public void j19_refusedRefreshShowsTheEmptiedBlogLists() throws Exception {
		ViewGroup pages = blogWithOnePost().findViewById(R.id.vp_infodetial_pages);
		// Before the token ends, both pages must show the post: the school's page through
		// OABlogFragmentAll and the admin's own page through OABlogFragment.
		waitFor("her post in my page", () -> OABlogFragment.newCFs.size() == 1);
		endToken();
		// The pager holds two pages, and each is pulled down in turn. The refused refresh must
		// swap its wrapped adapter for NoDataAdapter.
		for (int i = 0; i < 2; i++) {
			ListView list = pages.getChildAt(i).findViewById(R.id.zone_listview);
			pullDown(list);
			waitFor("the emptied list shown", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof NoDataAdapter);
		}
	}
}
