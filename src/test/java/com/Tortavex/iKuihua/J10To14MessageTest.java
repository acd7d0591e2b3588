/*
 * Drives the app's messaging features under Robolectric against a local school server, checking
 * both what the screens show and what the server's JSON reports afterwards. The static helpers
 * form one path. fetch does a raw GET carrying an sgToken header. api parses the JSON part of that
 * answer. data asserts that no error came back and returns the Data array. Tests log in through
 * the app, reach screens by starting the intents the app queued, act on views, then poll the
 * server or the screen with waitFor until the change shows. They share the static
 * MessageFragment.noticeList and the ServerStore tables, which one test edits directly.
 */
package com.Tortavex.iKuihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.adapter.IkuihuaSystemAdapter;
import com.Tortavex.iKuihua.adapter.NoDataAdapter;
import com.Tortavex.iKuihua.classes.AddGroupChatUserActivity;
import com.Tortavex.iKuihua.classes.ChooseChatTeacherActivity;
import com.Tortavex.iKuihua.classes.SchoolBulletinActivity;
import com.Tortavex.iKuihua.classes.GroupChatMemberActivity;
import com.Tortavex.iKuihua.classes.ManageGroupChatActivity;
import com.Tortavex.iKuihua.entry.CFVO;
import com.Tortavex.iKuihua.entry.CollectionListVo;
import com.Tortavex.iKuihua.entry.DepartVO;
import com.Tortavex.iKuihua.entry.GoodVO;
import com.Tortavex.iKuihua.entry.GroupChatVo;
import com.Tortavex.iKuihua.entry.MessageVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.fragment.MessageFragment;
import com.Tortavex.iKuihua.message.ChatActivity;
import com.Tortavex.iKuihua.message.GroupChatActivity;
import com.Tortavex.iKuihua.message.IkuihuaSystemDetailActivity;
import com.Tortavex.iKuihua.message.IkuihuaSystemNoticeActivity;
import com.Tortavex.iKuihua.message.ParentContactActivity;
import com.Tortavex.iKuihua.utils.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import schoolserver.SchoolServer;
import schoolserver.ServerStore;

/** J10-J14: recent messages, one-to-one chat, group chat, managing a group, system messages. */
public class J10To14MessageTest extends AppTestBase {

	/** GETs a school-server path with a user's token; the answer (JSON envelope or page text). */
	static String fetch(String url, String token) throws Exception {
		// The answer is the content type, one newline, then the UTF-8 body, e.g.
		// "application/json\n{...}"; a missing content type still yields "null\n" and one newline,
		// so callers can always split at the first newline.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("sgToken", token);
		try (InputStream in = c.getInputStream()) {
			return c.getContentType() + "\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Everything after the first newline is the body, so a JSON body that itself contains newlines
	 * still parses whole.
	 */
	static JSONObject api(String path, String token) throws Exception {
		String answer = fetch("http://api.example:8080" + path, token);
		return new JSONObject(answer.substring(answer.indexOf('\n') + 1));
	}

	/**
	 * Logs in through the API with an empty token and returns Data.UserToken; phone and password
	 * go into the query unencoded, so they must already be URL-safe.
	 */
	static String token(String phone, String pwd) throws Exception {
		return api("/api/User/ApiUserLogin?Mobile=" + phone + "&Password=" + pwd, "").getJSONObject("Data").getString("UserToken");
	}

	/**
	 * Reads the token of whoever last logged in through the app, so it is only meaningful after
	 * login has run.
	 */
	static String me() {
		return MyApplication.USER_INFO.getUserToken();
	}

	/**
	 * setup() drives the activity through create, start and resume, so its views and listeners
	 * exist before the caller touches them.
	 */
	static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup();
	}

	static MainActivity login(String phone, String pwd) {
		// Empties Robolectric's queue of started activities first, so intents read later come only
		// from this login onward.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return J01StartTest.loginThroughApp(phone, pwd);
	}

	/**
	 * Visits every child of every group, building each row afresh with a null convertView, and
	 * returns the first row whose nameId text equals name; the row is never attached, but clicks
	 * on it still reach listeners the adapter set; no match fails the test.
	 */
	static View child(ExpandableListView list, String name, int nameId) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int i = 0; i < a.getChildrenCount(g); i++) {
				View row = a.getChildView(g, i, false, null, list);
				if (name.contentEquals(((TextView) row.findViewById(nameId)).getText())) {
					return row;
				}
			}
		}
		throw new AssertionError("no " + name);
	}

	static JSONArray data(JSONObject answer) throws Exception {
		// The whole answer serves as the assertion message, so a failure shows the server's error
		// text.
		assertEquals(answer.toString(), false, answer.getBoolean("HasError"));
		return answer.getJSONArray("Data");
	}

	/** Sends a text from a chat screen and waits until the chat's messages path holds it. */
	static void send(Activity chat, String text, String messages) {
		type(chat, R.id.chat_inputtext, text);
		click(chat, R.id.chat_send);
		// CreateTimelog=0 asks for the newest page (20 rows, per the paging test), and contains
		// works on the whole array's text, so the text is found in any field of those rows.
		waitFor("the message on the server", () -> data(api(messages + "&CreateTimelog=0", me())).toString().contains(text));
	}

	/** J11 through the app: the parent picks teacher 王丽华 from the contacts of the Message tab. */
	static ActivityController<ChatActivity> parentOpensChat() {
		MainActivity main = login(PARENT_PHONE, PARENT_PWD);
		// The title bar's right button opens a popup; its chat entry leads to the contacts screen.
		messageTab(main).findViewById(R.id.tv_right_view).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.chat_layout).performClick();
		ParentContactActivity contacts = follow(ParentContactActivity.class);
		ExpandableListView list = contacts.findViewById(R.id.member_list);
		// Contacts load asynchronously; the parent's fixture has exactly two class groups, so a
		// count of 2 means loading has finished.
		waitFor("the classes", () -> list.getExpandableListAdapter().getGroupCount() == 2);
		// The message icon inside the teacher's row queues the ChatActivity intent that start then
		// builds.
		child(list, "王丽华", R.id.item_child_name).findViewById(R.id.item_child_message).performClick();
		return start(ChatActivity.class, nextStarted());
	}

	@Test
	public void j11_parentWritesTextAndPictureToTeacher() throws Exception {
		ActivityController<ChatActivity> c = parentOpensChat();
		ChatActivity chat = c.get();
		assertEquals("王丽华", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		// The messages path uses the GroupID of the NoticeVO the chat was started with, so server
		// reads hit this very conversation.
		String messages = "/Api/ClassNotice/ApiGetUserMessage?GroupID="
				+ ((NoticeVO) chat.getIntent().getSerializableExtra("noticeVO")).getGroupID();
		send(chat, "王老师您好", messages);
		// A real 40×30 JPEG is written under the app's external files dir, so the faked picker
		// result points at a file that exists.
		File pic = new File(chat.getExternalFilesDir(null), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		click(chat, R.id.chat_menu_pic);
		// Answers the activity the chat started for a result, as if the picker returned RESULT_OK
		// with the file's Uri.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(pic)));
		// A one-element array lets the lambda keep the last answer for the asserts after the wait.
		JSONArray[] sent = new JSONArray[1];
		// Two rows means the text plus the picture; index 0 must be the text, so rows come oldest
		// first.
		waitFor("the picture on the server", () -> (sent[0] = data(api(messages + "&CreateTimelog=0", me()))).length() == 2);
		assertEquals("王老师您好", sent[0].getJSONObject(0).getString("SContent"));
		JSONObject photo = sent[0].getJSONObject(1);
		assertEquals("PIC", photo.getString("mType"));
		assertEquals(1, photo.getInt("IsMine"));
		// The picture is fetched without a token; the body is non-empty when the length exceeds
		// the index just past the first newline.
		String served = fetch(photo.getString("GroupURL"), "");
		assertTrue(served.length() > served.indexOf('\n') + 1);
		c.pause().stop().destroy();
	}

	@Test
	public void j10_teacherSeesTheUnreadChatAndSystemRow_openingReadsIt() throws Exception {
		// The parent writes first and the chat is torn down before the admin logs in, so the
		// admin's list must show an unread row.
		ActivityController<ChatActivity> c = parentOpensChat();
		String group = ((NoticeVO) c.get().getIntent().getSerializableExtra("noticeVO")).getGroupID();
		send(c.get(), "明天请假一天", "/Api/ClassNotice/ApiGetUserMessage?GroupID=" + group);
		c.pause().stop().destroy();

		MainActivity main = login(ADMIN_PHONE, ADMIN_PWD);
		NoticeVO row = messageRow(main, "张伟");
		assertEquals("2", row.getFromType());
		assertEquals("明天请假一天", row.getSContent());
		assertEquals("0", row.getIsSign());
		// The system row is expected in the same list, carrying FromType "4".
		assertEquals("4", messageRow(main, "系统消息").getFromType());
		openRow(main, row);
		ActivityController<ChatActivity> teacher = start(ChatActivity.class, nextStarted());
		// IsMine 0 marks the message as the other side's, seen from the teacher's chat.
		waitFor("the parent's message", () -> {
			for (MessageVO m : teacher.get().messages) {
				if ("明天请假一天".equals(m.getSContent()) && m.getIsMine() == 0) {
					return true;
				}
			}
			return false;
		});
		// After opening, this group's row must read IsSign "1"; if the group is absent from the
		// list, the loop asserts nothing.
		JSONArray rows = api("/Api/ClassNotice/ApiGetNoticeOAList?CreateTimelog=0", me()).getJSONObject("Data").getJSONArray("NoticeList");
		for (int i = 0; i < rows.length(); i++) {
			if (group.equals(rows.getJSONObject(i).getString("GroupID"))) {
				assertEquals("1", rows.getJSONObject(i).getString("IsSign"));
			}
		}
		teacher.pause().stop().destroy();
	}

	/** A parent with no messages yet gets a first one: it shows in the list, not behind the "no messages" tip. */
	@Test
	public void j10_theFirstMessageShowsInAnEmptyList() throws Exception {
		// Emptying systemNotices leaves the parent with no rows at all, which brings up the
		// empty-list tip.
		while (ServerStore.table("systemNotices").size() > 0) { // its only row is 系统消息
			ServerStore.table("systemNotices").remove(0);
		}
		String parent = token(PARENT_PHONE, PARENT_PWD);
		MainActivity main = login(PARENT_PHONE, PARENT_PWD);
		ListView list = messageTab(main).findViewById(R.id.recent_listview);
		// The recent list wraps its adapter for header views; the tip shows as a NoDataAdapter
		// inside that wrapper.
		waitFor("the no-messages tip", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof NoDataAdapter);
		// Creates the chat through the API, not the app, so only the broadcast below can make the
		// screen learn of it.
		String group = api("/Api/ClassNotice/ApiAddMsgGroup?ClassID=301&UserID=101&Type=1", parent).getString("Data");
		api("/Api/ClassNotice/ApiAddMsgMainInfo?GroupID=" + group + "&SContent=first", parent);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("MESSAGE_UPDATE"));
		waitFor("王丽华 in the list", () -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// name is null for rows without that view, such as a tip row, so they are skipped.
				TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.recent_item_name);
				if (name != null && "王丽华".contentEquals(name.getText())) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void j10_aDeletedChatComesBackWithItsNextMessage() throws Exception {
		String parent = token(PARENT_PHONE, PARENT_PWD);
		String group = api("/Api/ClassNotice/ApiAddMsgGroup?ClassID=301&UserID=101&Type=1", parent).getString("Data");
		api("/Api/ClassNotice/ApiAddMsgMainInfo?GroupID=" + group + "&SContent=first", parent);
		MainActivity main = login(ADMIN_PHONE, ADMIN_PWD);
		NoticeVO row = messageRow(main, "张伟");
		ListView list = main.findViewById(R.id.recent_listview);
		// The position is the row's index in the shared static list plus one, matching one header
		// view ahead of the data.
		list.getOnItemLongClickListener().onItemLongClick(list, null, MessageFragment.noticeList.indexOf(row) + 1, 0);
		// The long press opens an options dialog; delete opens a second dialog whose positive
		// button confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(MessageFragment.noticeList.stream().noneMatch(n -> group.equals(n.getGroupID())));

		// A new message in the deleted group, followed by the update broadcast, must bring the row
		// back with the new text.
		api("/Api/ClassNotice/ApiAddMsgMainInfo?GroupID=" + group + "&SContent=again", parent);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("MESSAGE_UPDATE"));
		waitFor("the chat back", () -> MessageFragment.noticeList.stream().anyMatch(n -> "again".equals(n.getSContent())));
	}

	@Test
	public void j12_teacherOpensTheClassGroupAndWrites_colleagueReadsIt() throws Exception {
		MainActivity main = login(TEACHER_PHONE, TEACHER_PWD);
		// The member tab holds the group-chat entry, which opens the group pages.
		click(main, R.id.radio_member);
		click(main, R.id.group_chat_RL);
		GroupChatMemberActivity groups = follow(GroupChatMemberActivity.class);
		ViewPager pages = groups.findViewById(R.id.vp_infodetial_pages);
		// Page 2's fragment view exists only after the pager has laid it out, so the wait checks
		// for it too.
		waitFor("the group pages", () -> pages.getAdapter() != null
				&& ((FragmentPagerAdapter) pages.getAdapter()).getItem(2).getView() != null);
		ListView list = ((FragmentPagerAdapter) pages.getAdapter()).getItem(2).getView().findViewById(R.id.file_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object g = list.getAdapter().getItem(i);
			// Clicks the class's group row, asserting its GroupID is 0 beforehand; if no row
			// matches, nothing is queued and starting the chat fails.
			if (g instanceof GroupChatVo && "一年级(1)班".equals(((GroupChatVo) g).getGroupName())) {
				assertEquals(0, ((GroupChatVo) g).getGroupID());
				list.performItemClick(null, i, 0);
			}
		}
		ActivityController<GroupChatActivity> c = start(GroupChatActivity.class, nextStarted());
		send(c.get(), "明天下午开会", "/Api/ClassNotice/ApiGetChatMessage?GroupID=" + c.get().getIntent().getStringExtra("GroupID"));
		c.pause().stop().destroy();

		MainActivity admin = login(ADMIN_PHONE, ADMIN_PWD);
		NoticeVO row = messageRow(admin, "一年级(1)班");
		// In the other teacher's list a group row has FromType "22", and its text is the sender's
		// name, a full-width colon, then the message.
		assertEquals("22", row.getFromType());
		assertEquals("李明：明天下午开会", row.getSContent());
		openRow(admin, row);
		ActivityController<GroupChatActivity> read = start(GroupChatActivity.class, nextStarted());
		// Exactly one message, the one just sent, must load.
		waitFor("the colleague's message", () -> read.get().messages.size() == 1
				&& "明天下午开会".equals(read.get().messages.get(0).getSContent()));
		read.pause().stop().destroy();
	}

	@Test
	public void j12_teacherWithoutOwnGroupsTapsTheTip_thenMakesOneAndSeesIt() throws Exception {
		MainActivity main = login(TEACHER_PHONE, TEACHER_PWD);
		click(main, R.id.radio_member);
		click(main, R.id.group_chat_RL);
		GroupChatMemberActivity groups = follow(GroupChatMemberActivity.class);
		ViewPager pages = groups.findViewById(R.id.vp_infodetial_pages);
		waitFor("the group pages", () -> pages.getAdapter() != null
				&& ((FragmentPagerAdapter) pages.getAdapter()).getItem(0).getView() != null);
		ListView own = ((FragmentPagerAdapter) pages.getAdapter()).getItem(0).getView().findViewById(R.id.file_listview);
		// Page 0 has no groups of the teacher's own, so the first position past the headers is the
		// tip row.
		own.performItemClick(null, own.getHeaderViewsCount(), 0);

		click(groups, R.id.add_group_chat);
		ChooseChatTeacherActivity choose = follow(ChooseChatTeacherActivity.class);
		ExpandableListView teachers = choose.findViewById(R.id.expandableListView);
		waitFor("the teachers", () -> teachers.getExpandableListAdapter().getGroupCount() > 0);
		child(teachers, "赵敏", R.id.item_child_name).findViewById(R.id.child_checkbox).performClick();
		// Confirming the chosen teacher creates the group; the same list object must then show it,
		// named after both members joined by 、.
		click(choose, R.id.tv_right);
		waitFor("the new group on the page", () -> {
			for (int i = 0; i < own.getAdapter().getCount(); i++) {
				Object g = own.getAdapter().getItem(i);
				if (g instanceof GroupChatVo && "李明、赵敏".equals(((GroupChatVo) g).getGroupName())) {
					return true;
				}
			}
			return false;
		});
	}

	/**
	 * Shares a collected picture from a chat twice, as the collection chooser's confirm does, then writes
	 * two texts; returns how often the first text reached the server.
	 */
	int shareTwiceThenWrite(Activity chat, String messages) throws Exception {
		// Runs twice with i as 1 and 2, so each share uses its own favourite ID and file name.
		for (int i = 1; i <= 2; i++) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8080/Api/AppCloudFavorite/ApiAddFavorite").openConnection();
			c.setRequestProperty("sgToken", me());
			// Output enabled turns the request into a POST with the form fields as its body.
			c.setDoOutput(true);
			c.getOutputStream().write(("Fa_Type=0&Fa_Source_ID=" + i + "&Fa_URL=/upload/shared" + i + ".jpg").getBytes(StandardCharsets.UTF_8));
			assertEquals(200, c.getResponseCode());
			CollectionListVo picture = new CollectionListVo();
			picture.setFa_Source_ID(i);
			picture.setUrl("http://media.example:8080/upload/shared" + i + ".jpg");
			// Sends what the collection chooser's confirm sends, a serializable ArrayList holding
			// one picture.
			chat.sendBroadcast(new Intent("CHOOSE_COLLECTION").putExtra("collectionList", new ArrayList<>(Arrays.asList(picture))));
			String name = "shared" + i + ".jpg";
			waitFor(name + " on the server", () -> data(api(messages + "&CreateTimelog=0", me())).toString().contains(name));
			// settle lets each share finish before the next begins.
			settle();
		}
		// The second text is sent only after the first reached the server, so the count below
		// covers any copies of the first that arrived by then.
		send(chat, "收到", messages);
		send(chat, "好的", messages);
		JSONArray sent = data(api(messages + "&CreateTimelog=0", me()));
		// More than one copy means a send ran once per earlier share; the tests expect exactly 1.
		int copies = 0;
		for (int i = 0; i < sent.length(); i++) {
			copies += "收到".equals(sent.getJSONObject(i).getString("SContent")) ? 1 : 0;
		}
		return copies;
	}

	@Test
	public void j11_textAfterSharingCollectionsTwiceIsSentOnce() throws Exception {
		ActivityController<ChatActivity> c = parentOpensChat();
		String group = ((NoticeVO) c.get().getIntent().getSerializableExtra("noticeVO")).getGroupID();
		assertEquals(1, shareTwiceThenWrite(c.get(), "/Api/ClassNotice/ApiGetUserMessage?GroupID=" + group));
		c.pause().stop().destroy();
	}

	@Test
	public void j12_textAfterSharingCollectionsTwiceIsSentOnce() throws Exception {
		MainActivity main = login(TEACHER_PHONE, TEACHER_PWD);
		String group = api("/Api/ClassNotice/ApiAddUserChatGroup?UserIDs=101&GroupName="
				+ URLEncoder.encode("李明、王丽华", "UTF-8"), me()).getJSONObject("Data").getString("GroupID");
		// Another member posts first, then the chat is started from the intent fromTab gives for
		// the message-tab row with that group name.
		api("/Api/ClassNotice/ApiAddChatMsg?GroupID=" + group + "&SContent=hi", token(ADMIN_PHONE, ADMIN_PWD));
		ActivityController<GroupChatActivity> c = start(GroupChatActivity.class, fromTab(main, R.id.radio_msg, "李明、王丽华"));
		assertEquals(1, shareTwiceThenWrite(c.get(), "/Api/ClassNotice/ApiGetChatMessage?GroupID=" + group));
		c.pause().stop().destroy();
	}

	@Test
	public void j13_renameAddMemberAndDissolveOwnGroup() throws Exception {
		MainActivity main = login(TEACHER_PHONE, TEACHER_PWD);
		JSONObject made = api("/Api/ClassNotice/ApiAddUserChatGroup?UserIDs=101&GroupName="
				+ URLEncoder.encode("李明、王丽华", "UTF-8"), me()).getJSONObject("Data");
		api("/Api/ClassNotice/ApiAddChatMsg?GroupID=" + made.getString("GroupID") + "&SContent=hi", token(ADMIN_PHONE, ADMIN_PWD));
		ActivityController<GroupChatActivity> c = start(GroupChatActivity.class, fromTab(main, R.id.radio_msg, "李明、王丽华"));
		// The title bar's right button opens the group's management screen.
		click(c.get(), R.id.tv_right);
		ManageGroupChatActivity manage = follow(ManageGroupChatActivity.class);
		TextView count = manage.findViewById(R.id.group_number_TV);
		// The member count shows in the header text, so the wait compares the whole string.
		waitFor("two members", () -> "全部群成员(2)".contentEquals(count.getText()));

		click(manage, R.id.edit_group_ED);
		View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) window.findViewById(R.id.edit_text)).setText("教研小组");
		// Confirming the popup renames the group; both the open chat's title and the server's chat
		// list must show the new name.
		window.findViewById(R.id.confirm_text).performClick();
		waitFor("the new name", () -> "教研小组".contentEquals(((TextView) c.get().findViewById(R.id.tv_title)).getText()));
		// Assumes the renamed group is the first entry of this teacher's chat list.
		assertEquals("教研小组", data(api("/Api/ClassNotice/ApiGetChatList", me())).getJSONObject(0).getString("GroupName"));

		GridView members = manage.findViewById(R.id.member_gridlist);
		// The grid's last cell opens the add-member screen.
		members.performItemClick(null, members.getAdapter().getCount() - 1, 0);
		AddGroupChatUserActivity add = follow(AddGroupChatUserActivity.class);
		ExpandableListView teachers = add.findViewById(R.id.expandableListView);
		waitFor("the teachers", () -> teachers.getExpandableListAdapter().getGroupCount() > 0);
		child(teachers, "赵敏", R.id.item_child_name).findViewById(R.id.child_checkbox).performClick();
		click(add, R.id.tv_right);
		waitFor("three members", () -> "全部群成员(3)".contentEquals(count.getText()));

		// Dissolving needs the dialog's confirm; the open chat then finishes and the server
		// refuses the group to its creator.
		click(manage, R.id.exit_group_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor("the group closed", () -> c.get().isFinishing());
		assertEquals("您不是该会话的成员", api("/Api/ClassNotice/ApiGetChatUsersList?GroupID=" + made.getString("GroupID"), me())
				.getString("Message"));
		c.pause().stop().destroy();
	}

	@Test
	public void j14_parentReadsASystemMessagePage() throws Exception {
		MainActivity main = login(PARENT_PHONE, PARENT_PWD);
		// The parent's system row starts unread, showing the notice's title as its text.
		NoticeVO row = messageRow(main, "系统消息");
		assertEquals("0", row.getIsSign());
		assertEquals("寒假安全提示", row.getSContent());
		openRow(main, row);
		IkuihuaSystemNoticeActivity list = follow(IkuihuaSystemNoticeActivity.class);
		ListView items = list.findViewById(R.id.recent_listview);
		IkuihuaSystemAdapter adapter = (IkuihuaSystemAdapter) ((HeaderViewListAdapter) items.getAdapter()).getWrappedAdapter();
		// Two system messages are expected, the first unread.
		waitFor("the messages", () -> adapter.getCount() == 2);
		assertEquals("0", adapter.getNoticeList().get(0).getIsSign());
		// Clicks position 1 with the view built for that position, opening its detail page.
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 0);
		IkuihuaSystemDetailActivity detail = follow(IkuihuaSystemDetailActivity.class);
		// The WebView's last loaded URL carries the page path and the user's token as query
		// parameter T.
		Uri url = Uri.parse(shadowOf((WebView) detail.findViewById(R.id.system_notice_webView)).getLastLoadedUrl());
		assertEquals("/message/index/", url.getPath());
		assertEquals(me(), url.getQueryParameter("T"));
		// The page is re-fetched on the server's HTTP port with the same path and query, and the
		// answer must be HTML holding the notice's title.
		String page = fetch("http://" + url.getHost() + ":" + SchoolServer.HTTP_PORT + url.getEncodedPath() + "?" + url.getEncodedQuery(), "");
		assertTrue(page, page.startsWith("text/html") && page.contains("<h3>寒假安全提示</h3>"));
		// After viewing, the first system notice reports IsSign "-1" and num 1.
		JSONObject read = data(api("/Api/ClassNotice/ApiGetClassOrSystemNoticeList?GroupID=0&CreateTimelog=0", me())).getJSONObject(0);
		assertEquals("-1", read.getString("IsSign"));
		assertEquals(1, read.getInt("num"));
	}

	@Test
	public void rules_onlyMembersReadAChat_emptyMessagesAreRefused() throws Exception {
		String parent = token(PARENT_PHONE, PARENT_PWD);
		String group = api("/Api/ClassNotice/ApiAddMsgGroup?ClassID=301&UserID=101&Type=1", parent).getString("Data");
		// Asking for the same class, user and type twice yields the same group, not a second one.
		assertEquals(group, api("/Api/ClassNotice/ApiAddMsgGroup?ClassID=301&UserID=101&Type=1", parent).getString("Data"));
		// No SContent at all is refused with the server's empty-content message.
		assertEquals("消息内容不能为空", api("/Api/ClassNotice/ApiAddMsgMainInfo?GroupID=" + group, parent).getString("Message"));
		// A teacher outside the conversation is refused its messages.
		JSONObject other = api("/Api/ClassNotice/ApiGetUserMessage?GroupID=" + group + "&CreateTimelog=0", token(TEACHER_PHONE, TEACHER_PWD));
		assertTrue(other.getBoolean("HasError"));
		assertEquals("您不是该会话的成员", other.getString("Message"));
	}

	@Test
	public void rules_aChatPagesOlderMessagesAndPollsOnlyNewerOnes() throws Exception {
		String parent = token(PARENT_PHONE, PARENT_PWD), teacher = token(ADMIN_PHONE, ADMIN_PWD);
		String group = api("/Api/ClassNotice/ApiAddMsgGroup?ClassID=301&UserID=101&Type=1", parent).getString("Data");
		for (int i = 0; i < 25; i++) {
			assertEquals(false, api("/Api/ClassNotice/ApiAddMsgMainInfo?GroupID=" + group + "&SContent=m" + i, parent).getBoolean("HasError"));
		}
		String path = "/Api/ClassNotice/ApiGetUserMessage?GroupID=" + group + "&CreateTimelog=";
		// With 25 messages m0…m24, timelog 0 gives the newest 20 oldest first: index 0 is m5,
		// index 19 is m24.
		JSONArray latest = data(api(path + "0", teacher));
		assertEquals(20, latest.length());
		assertEquals("m24", latest.getJSONObject(19).getString("SContent"));
		// Loading older than m5's timelog gives the remaining 5, m0…m4, again oldest first.
		JSONArray older = data(api("/Api/ClassNotice/ApiLoadMoreUserMessage?GroupID=" + group + "&CreateTimelog="
				+ latest.getJSONObject(0).getString("CreateTimelog"), teacher));
		assertEquals(5, older.length());
		assertEquals("m0", older.getJSONObject(0).getString("SContent"));
		// Polling past m24's timelog returns nothing, since no message is newer.
		assertEquals(0, data(api(path + latest.getJSONObject(19).getString("CreateTimelog"), teacher)).length());
	}

	@Test
	public void rules_onlyTheCreatorRemovesOthers_aMemberMayLeave_classGroupsAreForTheirTeachers() throws Exception {
		String creator = token(TEACHER_PHONE, TEACHER_PWD), member = token(ADMIN_PHONE, ADMIN_PWD);
		String group = api("/Api/ClassNotice/ApiAddUserChatGroup?UserIDs=101&GroupName=ab", creator).getJSONObject("Data").getString("GroupID");
		// Removing another member is refused to anyone but the creator.
		assertEquals("只有群主可以移除成员", api("/api/ClassNotice/ApiRemoveChatUser?GroupID=" + group + "&UserID=102&UserType=1", member).getString("Message"));
		// "a" has one character, below the 2 to 10 range, so renaming is refused before any other
		// check.
		assertEquals("群组名要在2~10个字之间！", api("/api/ClassNotice/ApiUpdateChatGroup?GroupID=" + group + "&GroupName=a", member).getString("Message"));
		// Removing one's own user counts as leaving the group.
		assertEquals("已退出群聊", api("/api/ClassNotice/ApiRemoveChatUser?GroupID=" + group + "&UserID=101&UserType=1", member).getString("Message"));
		// Only the creator remains, and the member who left can no longer read the group's
		// messages.
		assertEquals(1, data(api("/Api/ClassNotice/ApiGetChatUsersList?GroupID=" + group, creator)).length());
		assertTrue(api("/Api/ClassNotice/ApiGetChatMessage?GroupID=" + group + "&CreateTimelog=0", member).getBoolean("HasError"));
		// Class groups are refused to a teacher who is not in that class or department, and
		// allowed to one who is.
		assertEquals("您不是该班级或部门的教师", api("/Api/ClassNotice/ApiAddChatGroup?ClassID=202", member).getString("Message"));
		assertNotNull(api("/Api/ClassNotice/ApiAddChatGroup?ClassID=202", creator).getJSONObject("Data").getString("GroupID"));
	}

	@Test
	public void j10_bulletinRowOpensTheBoard_markAllReadClearsIt() throws Exception {
		// The admin posts a school notice, which must reach the parent as a bulletin row.
		api("/Api/AppSchoolNotice/ApiAddSchoolNotice?GroupID=100&MainType=10&SContent=" + URLEncoder.encode("运动会延期", "UTF-8"),
				token(ADMIN_PHONE, ADMIN_PWD));
		MainActivity main = login(PARENT_PHONE, PARENT_PWD);
		NoticeVO row = messageRow(main, "全校公告");
		assertEquals("运动会延期", row.getSContent());
		assertEquals("0", row.getIsSign());
		openRow(main, row);
		SchoolBulletinActivity board = launch(nextStarted());
		click(board, R.id.remove_all_red_btn);
		// The popup's content view is itself the confirm, so clicking it marks everything read.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
		waitFor("the bulletin row read", () -> {
			JSONArray rows = api("/Api/ClassNotice/ApiGetNoticeOAList?CreateTimelog=0", me()).getJSONObject("Data").getJSONArray("NoticeList");
			for (int i = 0; i < rows.length(); i++) {
				// The first row with FromType "20" decides the result; without one the wait goes
				// on.
				if ("20".equals(rows.getJSONObject(i).getString("FromType"))) {
					return "1".equals(rows.getJSONObject(i).getString("IsSign"));
				}
			}
			return false;
		});
	}

	@Test
	public void j10_j11_j15_j45_equalRecordsShareOneHash() {
		// Each pair shares only the field or fields the equality test compares; GoodVO needs both
		// user ID and user type.
		NoticeVO notice = new NoticeVO(), sameNotice = new NoticeVO();
		notice.setMainID("7");
		sameNotice.setMainID("7");
		MessageVO message = new MessageVO(), sameMessage = new MessageVO();
		message.setCreateTimelog("1765000000000");
		sameMessage.setCreateTimelog("1765000000000");
		CFVO post = new CFVO(), samePost = new CFVO();
		post.setCF_ID("9");
		samePost.setCF_ID("9");
		GoodVO like = new GoodVO(), sameLike = new GoodVO();
		like.setUser_ID("101");
		like.setUserType("1");
		sameLike.setUser_ID("101");
		sameLike.setUserType("1");
		DepartVO depart = new DepartVO(), sameDepart = new DepartVO();
		depart.setClass_ID("201");
		sameDepart.setClass_ID("201");
		for (Object[] pair : new Object[][] {{notice, sameNotice}, {message, sameMessage}, {post, samePost}, {like, sameLike}, {depart, sameDepart}}) {
			assertEquals(pair[0], pair[1]);
			// A set holding both objects keeps one, so equal objects must also give equal hash
			// codes; the class name labels the failing pair.
			assertEquals(pair[0].getClass().getSimpleName(), 1, new HashSet<Object>(Arrays.asList(pair)).size());
		}
	}
}
