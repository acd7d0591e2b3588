/*
 * Drives the app under Robolectric through collections, picture and file attachments, saving
 * pictures, voice playback and the web-page screens, and checks each result both on screen and
 * against the test school server over HTTP. The static helpers open the picture viewer and pick
 * from its long-press menu, fetch server JSON with the current session token, reload the HTML that
 * a WebView was pointed at, and call the WebView's "Android" bridge by reflection, as the page's
 * script would. Album answers media-store queries with one Camera picture, so the picker screens
 * have something to list. State is shared through static fields: Album.photo,
 * HomeworkParentFeedBackActivity.uploadImages, RepairPublicActivity.selectImagesList and the
 * logged-in user in MyApplication.USER_INFO. For that reason token() and favorites() give the
 * answer of whoever logged in last.
 */
package com.Tortavex.iKuihua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Tortavex.iKuihua.adapter.VoiceAdapter;
import com.Tortavex.iKuihua.choosefile.CollectionPicFragment;
import com.Tortavex.iKuihua.choosefile.FileChooseViewPage;
import com.Tortavex.iKuihua.classes.HomeworkParentFeedBackActivity;
import com.Tortavex.iKuihua.classes.MyCollectionActivity;
import com.Tortavex.iKuihua.classes.OAPublishActivity;
import com.Tortavex.iKuihua.classes.PicBucketActivity;
import com.Tortavex.iKuihua.classes.PicGridPickedActivity;
import com.Tortavex.iKuihua.classes.RepairPublicActivity;
import com.Tortavex.iKuihua.entry.CollectionListVo;
import com.Tortavex.iKuihua.entry.CollectionVo;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.SelectPersonVO;
import com.Tortavex.iKuihua.entry.WorkSFVO;
import com.Tortavex.iKuihua.imagesbucket.ImageViewPagerActivity;
import com.Tortavex.iKuihua.login.LoginActivity;
import com.Tortavex.iKuihua.message.GroupChatActivity;
import com.Tortavex.iKuihua.message.IkuihuaSystemDetailActivity;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.webview.TelephoneChargeActivity;
import com.Tortavex.iKuihua.webview.act.ChoicePersonActivity;
import com.Tortavex.iKuihua.webview.act.OADetailActivity;
import com.Tortavex.iKuihua.webview.act.OAListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** J56-J60: collections, attachments, pictures, the sun-coin and help web pages. */
public class J56To60FileWebTest extends AppTestBase {

	/**
	 * Full URL of the collected picture; the server keeps only its path, so j56 expects Fa_URL
	 * "/Upload/9/class.jpg" rather than this whole string.
	 */
	static final String PIC = "http://app-host.example:8080/Upload/9/class.jpg";
	/**
	 * Content of the album photo. It is compared byte for byte after the upload and after saving
	 * to the gallery, which proves the file passes through unchanged.
	 */
	static final byte[] PHOTO = "photo of the homework".getBytes(StandardCharsets.UTF_8);

	/** The phone's photo album: one picture in the Camera bucket. */
	public static class Album extends ContentProvider {
		/**
		 * Must be set before the provider is registered and queried, because query reads its
		 * absolute path for the one row it returns.
		 */
		static File photo;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			// The cursor takes the caller's own projection as its columns, so any other query gets
			// an empty cursor with the expected columns rather than no cursor.
			MatrixCursor c = new MatrixCursor(cols);
			// Only an images query asking for exactly three columns gets the row. Its values fill
			// those columns in order: an id, the file path and the bucket name "Camera".
			if (uri.getPath().contains("images") && cols.length == 3) {
				c.addRow(new Object[] {"1", photo.getAbsolutePath(), "Camera"});
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as JPEG, whatever it points at.
			return "image/jpeg";
		}

		/**
		 * Writes are not supported: inserts give null, and deletes and updates report 0 rows
		 * changed.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * The index counts the radio group's children from 0, and the click goes through the child's
	 * view id. The tests use 4 for the screen with the collection and sun coins, and 2 for the
	 * work tab.
	 */
	static void tab(MainActivity main, int index) {
		click(main, ((RadioGroup) main.findViewById(R.id.main_radiogroup)).getChildAt(index).getId());
	}

	static void waitForToast(String prefix) {
		// String.valueOf turns "no toast yet" into the text "null", so the check fails quietly and
		// keeps waiting instead of throwing. Matching on a prefix lets toasts that carry extra
		// text, such as a saved path, still match.
		waitFor("toast " + prefix, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(prefix));
	}

	/** Opens a picture full screen as the circle's picture grid does, posted by the admin. */
	static ImageViewPagerActivity viewPicture(String url) {
		// The same one-item list serves as both the selected and the preset images. The poster's
		// id, type and name travel as extras; the name later shows up as Fa_SourceTrueName in the
		// collection.
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(url);
		return launch(new Intent(RuntimeEnvironment.getApplication(), ImageViewPagerActivity.class)
				.putStringArrayListExtra("selectedImgs", urls).putStringArrayListExtra("presetImgs", urls)
				.putExtra("public_userID", 101L).putExtra("public_userType", 1).putExtra("public_TrueName", "王丽华"));
	}

	/** Long-press menu of the picture viewer: one of its options. */
	static void pictureMenu(ImageViewPagerActivity viewer, int option) {
		// The save button opens the menu dialog, and the option is looked up by id inside the
		// latest dialog. The tests use delete_confirm to collect the picture and delete_tip to
		// save it to the gallery.
		click(viewer, R.id.save_image_btn);
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
		// Idling the main looper runs whatever the option's click posted, so the toast or the
		// request has started before the caller waits.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String get(String url, String token) throws Exception {
		return new String(bytes(url, token), StandardCharsets.UTF_8);
	}

	static byte[] bytes(String url, String token) throws Exception {
		// A plain GET. The sgToken header is added only when a token is given, which lets tests
		// fetch public files and pages without logging in.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (token != null) {
			c.setRequestProperty("sgToken", token);
		}
		// getInputStream throws an IOException on an HTTP error status, so a failed request fails
		// the test rather than returning an error body.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	/** The page the web screen loaded, fetched from the school server (the port the pages' server has). */
	static String page(WebView web) throws Exception {
		String url = shadowOf(web).getLastLoadedUrl().replaceFirst("#.*", "").replaceFirst("\\.example/", ".example:8080/");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Reading the content type sends the request. A non-HTML answer fails with the URL as the
		// message before the body is fetched again by get.
		assertTrue(url, c.getContentType().startsWith("text/html"));
		return get(url, null);
	}

	/** Calls a method of the page bridge the screen gave its WebView, as the page's script would. */
	static Object js(WebView web, String name, Object... args) throws Exception {
		// The bridge is the object the screen registered under the name "Android". The method is
		// chosen by name and argument count only, and the first match found is invoked.
		Object bridge = shadowOf(web).getJavascriptInterface("Android");
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				// setAccessible lets the call go through even when the bridge's class is not
				// public.
				m.setAccessible(true);
				Object out = m.invoke(bridge, args);
				// Idling afterwards runs the activity starts, toasts and finishes that the bridge
				// method posted to the main thread, so callers can check them right away.
				shadowOf(Looper.getMainLooper()).idle();
				return out;
			}
		}
		throw new AssertionError("no bridge method " + name);
	}

	static String token() {
		// Belongs to whoever logged in last, so it changes after each loginThroughApp call.
		return MyApplication.USER_INFO.getUserToken();
	}

	static JsonArray favorites() throws Exception {
		// Timelog=0 asks for the whole list. Only the Data array of the answer is returned.
		return JsonParser.parseString(get("http://api.example:8080/Api/AppCloudFavorite/ApiGetFavoriteList?Timelog=0", token()))
				.getAsJsonObject().getAsJsonArray("Data");
	}

	/** A homework of class 301 that parents submit online (the publishing screen is another job's). */
	static void seedHomework() throws Exception {
		// Written straight into the server's "works" table. WorkID 1 and class 301 match the
		// WorkID and SID extras the feedback screen is launched with, and IsSubmit '1' is the
		// homework that parents submit online.
		schoolserver.ServerStore.table("works").add(JsonParser.parseString("{WorkID:'1',WorkMain_ID:'1',Class_ID:'301',"
				+ "Course_ID:'1',Course_Name:'语文',SRC:'朗读课文',AddUser:'101',PublicDate:'2026-12-01',"
				+ "PublishTimeLog:'1',IsSubmit:'1'}"));
	}

	/** The parent hands in homework with a photo picked from the album; gives the stored file's URL. */
	static String submitHomeworkWithPhoto() throws Exception {
		seedHomework();
		Album.photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "homework.jpg");
		Files.write(Album.photo.toPath(), PHOTO);
		// Registering under MediaStore.AUTHORITY routes the picker's album queries to Album, which
		// is why the file is written first.
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
		J01StartTest.loginThroughApp(PARENT_PHONE, PARENT_PWD);
		HomeworkParentFeedBackActivity feedback = launch(new Intent(RuntimeEnvironment.getApplication(),
				HomeworkParentFeedBackActivity.class).putExtra("SID", "501").putExtra("WorkID", "1"));
		GridView grid = feedback.findViewById(R.id.submit_gridview);
		// Clicking the first cell of the submit grid starts the bucket screen, whose intent
		// nextStarted hands back.
		grid.performItemClick(null, 0, 0);
		Intent toBucket = nextStarted();
		PicBucketActivity bucket = launch(toBucket);
		((ListView) bucket.findViewById(R.id.bucket_listview)).performItemClick(null, 0, 0);
		Intent toGrid = nextStarted();
		PicGridPickedActivity picked = launch(toGrid);
		GridView images = picked.findViewById(R.id.image_picked_gridview);
		// The picked grid's item view is clicked to select it, and R.id.bt confirms the choice.
		images.getAdapter().getView(0, null, images).performClick();
		click(picked, R.id.bt);
		// Results are delivered by hand from the innermost screen outwards, each with code 1. The
		// grid's result finishes the bucket screen, then the bucket's result reaches the feedback
		// screen.
		shadowOf(bucket).receiveResult(toGrid, 1, null);
		assertTrue(bucket.isFinishing());
		shadowOf(feedback).receiveResult(toBucket, 1, null);
		// Exactly one picture must have reached the static upload list before the text is typed
		// and the submission is sent.
		assertEquals(1, HomeworkParentFeedBackActivity.uploadImages.size());
		type(feedback, R.id.submit_edit, "读了三遍");
		click(feedback, R.id.title_right_tv);
		waitFor("the submission", feedback::isFinishing);
		// The submission is read back from the homework server for SID 501. Its text must match
		// what was typed, and its first source gives the stored file's URL.
		JsonObject sub = JsonParser.parseString(get("http://homework.example:8080/Api/AppCloudWork/ApiGetWorkSubmitDetail?WorkID=1&SID=501",
				token())).getAsJsonObject().getAsJsonObject("Data");
		assertEquals("读了三遍", sub.get("SubmitSRC").getAsString());
		return sub.getAsJsonArray("WorkSubmitSource").get(0).getAsJsonObject().get("URL").getAsString();
	}

	@Test
	public void j56_collectPicture_browseMyCollection_delete() throws Exception {
		MainActivity main = J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		ImageViewPagerActivity viewer = viewPicture(PIC);
		pictureMenu(viewer, R.id.delete_confirm);
		waitForToast("收藏成功");
		pictureMenu(viewer, R.id.delete_confirm);
		waitForToast("已经收藏过了");

		tab(main, 4);
		click(main, R.id.rl_my_collection);
		MyCollectionActivity collection = follow(MyCollectionActivity.class);
		ListView list = collection.findViewById(R.id.collection_listview);
		waitFor("my collection", () -> list.getAdapter().getCount() == 1);
		CollectionVo vo = (CollectionVo) list.getAdapter().getItem(0);
		assertEquals("/Upload/9/class.jpg", vo.getFa_URL());
		assertEquals("王丽华", vo.getFa_SourceTrueName());
		// sad_image is the empty-collection picture, hidden while the list has an item.
		assertEquals(View.GONE, collection.findViewById(R.id.sad_image).getVisibility());

		// deleteData is called directly with the item and its position 0. Both the screen's list
		// and the server's favorites must then be empty.
		collection.deleteData(vo, 0);
		waitForToast("删除成功");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, favorites().size());

		MainActivity circle = J15To19CircleTest.classTab(TEACHER_PHONE, TEACHER_PWD);
		J15To19CircleTest.publish(J15To19CircleTest.openPublish(circle, R.id.profile_layout), "春游报名");
		waitFor("the post", () -> J15To19CircleTest.post("春游报名") != null);
		// Collecting from a circle post must also be recorded on the server, where the post's
		// AmIIsFavor becomes 1.
		J15To19CircleTest.row(circle, "春游报名").findViewById(R.id.shoucang2).performClick();
		waitForToast("收藏成功");
		assertEquals(1, J15To19CircleTest.forumInfo(J15To19CircleTest.post("春游报名").getCF_ID()).getInt("AmIIsFavor"));
	}

	@Test
	public void j56_deletingTheLastItemShowsTheEmptyCollection() throws Exception {
		MainActivity main = J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		pictureMenu(viewPicture(PIC), R.id.delete_confirm);
		waitForToast("收藏成功");
		tab(main, 4);
		click(main, R.id.rl_my_collection);
		MyCollectionActivity collection = follow(MyCollectionActivity.class);
		ListView list = collection.findViewById(R.id.collection_listview);
		waitFor("my collection", () -> list.getAdapter().getCount() == 1);
		collection.deleteData((CollectionVo) list.getAdapter().getItem(0), 0);
		waitForToast("删除成功");
		// The extra idle applies the list update posted after the toast, so the empty picture is
		// shown by the time it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, collection.findViewById(R.id.sad_image).getVisibility());
	}

	@Test
	public void j56_collectionIsPerUser_andOthersCannotDeleteIt() throws Exception {
		J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		pictureMenu(viewPicture(PIC), R.id.delete_confirm);
		waitForToast("收藏成功");
		String id = favorites().get(0).getAsJsonObject().get("Fa_ID").getAsString();

		J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		// The admin sees none of the teacher's favorites. Deleting by the teacher's Fa_ID with the
		// admin's token is answered "收藏不存在", so the server looks up favorites per user.
		assertEquals(0, favorites().size());
		String answer = get("http://api.example:8080/Api/AppCloudFavorite/ApiDelCloudFavourite?Fa_ID=" + id, token());
		assertTrue(answer, answer.contains("收藏不存在"));
	}

	@Test
	public void j56_collectionPagesByTwenty_loadMoreGivesTheRest() throws Exception {
		MainActivity main = J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		// Twenty-one favorites are added straight through the API as form posts, with Fa_Source_ID
		// and Fa_Content running from 0 to 20.
		for (int i = 0; i < 21; i++) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8080/Api/AppCloudFavorite/ApiAddFavorite").openConnection();
			c.setRequestProperty("sgToken", token());
			c.setDoOutput(true);
			c.getOutputStream().write(("Fa_Type=0&Fa_Source_ID=" + i + "&Fa_Content=note" + i).getBytes(StandardCharsets.UTF_8));
			assertEquals(200, c.getResponseCode());
		}
		tab(main, 4);
		click(main, R.id.rl_my_collection);
		ListView list = follow(MyCollectionActivity.class).findViewById(R.id.collection_listview);
		// With one more favorite than a page holds, the list gets a footer, so its adapter is a
		// HeaderViewListAdapter. The wrapped adapter holds the first 20 items.
		waitFor("the first page", () -> list.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 20);
		HeaderViewListAdapter pages = (HeaderViewListAdapter) list.getAdapter();
		// Newest first: item 0 is note20, the last one added.
		assertEquals("note20", ((CollectionVo) pages.getItem(0)).getFa_Content());
		// Position 20 comes after the 20 items, so it is the footer. Clicking it loads the rest:
		// 20 + 1 = 21 items, ending with note0.
		pages.getView(20, null, list).performClick();
		waitFor("the next page", () -> pages.getWrappedAdapter().getCount() == 21);
		assertEquals("note0", ((CollectionVo) pages.getItem(20)).getFa_Content());
		// After the last page the footer is removed.
		assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getFootersCount());
	}

	@Test
	public void j57_parentAttachesAlbumPhotoToHomework_andPicksCollectedPicture() throws Exception {
		String url = submitHomeworkWithPhoto();
		// The stored upload is fetched without a token and must equal the album photo.
		assertArrayEquals(PHOTO, bytes(url, null));

		J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		pictureMenu(viewPicture(url), R.id.delete_confirm);
		waitForToast("收藏成功");
		// The repair screen is launched only so that it is alive to receive the chooser's result.
		RepairPublicActivity repair = launch(new Intent(RuntimeEnvironment.getApplication(), RepairPublicActivity.class)
				.putExtra("repairType", 1));
		FileChooseViewPage chooser = Robolectric.buildActivity(FileChooseViewPage.class).setup().get();
		click(chooser, R.id.collection_TV);
		// collection_fragments is a private list read by reflection. Its first entry is the
		// pictures fragment.
		java.lang.reflect.Field tabs = FileChooseViewPage.class.getDeclaredField("collection_fragments");
		tabs.setAccessible(true);
		CollectionPicFragment pics = (CollectionPicFragment) ((List<?>) tabs.get(chooser)).get(0);
		ListView lv = pics.getView().findViewById(R.id.file_listview);
		ListAdapter groups = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		waitFor("collected pictures", () -> groups.getCount() == 1);
		// The single group row holds a grid of collected pictures, and checking its first box
		// selects the picture just collected.
		GridView grid = groups.getView(0, null, lv).findViewById(R.id.collection_Pic_Gridview);
		((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.isselected)).setChecked(true);
		// A chat group is created through the API, and its chat screen is opened as a second
		// receiver of the same choice.
		String group = JsonParser.parseString(get("http://api.example:8080/Api/ClassNotice/ApiAddUserChatGroup?UserIDs=101&GroupName=g",
				token())).getAsJsonObject().getAsJsonObject("Data").get("GroupID").getAsString();
		launch(new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra("GroupID", group).putExtra("Timelog", "0"));
		click(chooser, R.id.confirm_TV);
		// Confirming sends a CHOOSE_COLLECTION broadcast whose collectionList extra carries the
		// chosen picture's URL.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "CHOOSE_COLLECTION".equals(i.getAction())).findFirst().get();
		@SuppressWarnings("unchecked")
		List<CollectionListVo> chosen = (List<CollectionListVo>) sent.getSerializableExtra("collectionList");
		assertEquals(url, chosen.get(0).getUrl());
		assertTrue(chooser.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		// Both receivers act on the one broadcast: the URL joins the repair screen's static list,
		// and the chat sends it as a message. The repair screen itself stays open.
		assertTrue(RepairPublicActivity.selectImagesList.contains(url));
		assertTrue(!repair.isFinishing());
		String chat = "http://api.example:8080/Api/ClassNotice/ApiGetChatMessage?CreateTimelog=0&GroupID=" + group;
		waitFor("the collected picture in the chat", () -> get(chat, token()).contains(url));
		// The first chat message must be of type PIC with the picture's URL as GroupURL.
		JsonObject message = JsonParser.parseString(get(chat, token())).getAsJsonObject().getAsJsonArray("Data").get(0).getAsJsonObject();
		assertEquals("PIC", message.get("mType").getAsString());
		assertEquals(url, message.get("GroupURL").getAsString());
	}

	@Test
	public void j57_emptyHomeworkIsRefusedBeforeSending() throws Exception {
		seedHomework();
		J01StartTest.loginThroughApp(PARENT_PHONE, PARENT_PWD);
		HomeworkParentFeedBackActivity feedback = launch(new Intent(RuntimeEnvironment.getApplication(),
				HomeworkParentFeedBackActivity.class).putExtra("SID", "501").putExtra("WorkID", "1"));
		// Submitting with no text and no picture must be refused with a toast, and the screen must
		// stay open.
		click(feedback, R.id.title_right_tv);
		assertEquals("请填写作业内容或添加图片", ShadowToast.getTextOfLatestToast());
		assertTrue(!feedback.isFinishing());
	}

	@Test
	public void j58_savePictureToGallery() throws Exception {
		String url = submitHomeworkWithPhoto();
		File dir = new File(com.Tortavex.iKuihua.comm.Constant.SD_DATA_PIC);
		// The files already in the picture folder are recorded first, so that the file the save
		// adds can be told apart from older ones.
		java.util.List<File> before = dir.exists() ? java.util.Arrays.asList(dir.listFiles()) : new ArrayList<File>();
		pictureMenu(viewPicture(url), R.id.delete_tip);
		waitForToast("图片已保存到");
		java.util.List<File> saved = new ArrayList<File>(java.util.Arrays.asList(dir.listFiles()));
		saved.removeAll(before);
		// Exactly one new file is expected, holding the same bytes as the uploaded photo.
		assertEquals(1, saved.size());
		assertArrayEquals(PHOTO, Files.readAllBytes(saved.get(0).toPath()));
	}

	@Test
	public void j58_voiceRowPlaysItsRecording_tapAgainStops() {
		J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		String url = "http://media.example:8080/Upload/3/voice.amr";
		// Registers the URL with a 5000 ms duration and no preparation delay, so the shadow player
		// can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
		WorkSFVO voice = new WorkSFVO();
		voice.setURL(url);
		// A ContentLength of "5" is shown as five spaces, then 5 and an apostrophe.
		voice.setContentLength("5");
		ArrayList<WorkSFVO> voices = new ArrayList<WorkSFVO>();
		voices.add(voice);
		MediaPlayer player = new MediaPlayer();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		VoiceAdapter adapter = new VoiceAdapter(voices, screen, player, 0, new ArrayList<ImageView>(),
				new HashMap<ImageView, Boolean>());
		View row = adapter.getView(0, null, new ListView(screen));
		assertEquals("     5'", ((TextView) row.findViewById(R.id.voice_length_tv)).getText().toString());
		row.performClick();
		// Playback is reached after the queued work for one second of looper time has run. The
		// player must then hold this URL as its data source and be playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		// A second tap on the same row stops the same player.
		row.performClick();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
	}

	@Test
	public void j59_sunCoinsPageGetsTheLogin_exchangeLowersPoint_shareAndAuthFailure() throws Exception {
		MainActivity main = J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		tab(main, 4);
		click(main, R.id.my_sun_coin);
		OAListActivity gifts = follow(OAListActivity.class);
		WebView web = gifts.findViewById(R.id.base_webView);
		assertEquals("http://portal.example:8080/www/Activity/GiftList.html", shadowOf(web).getLastLoadedUrl());
		// The gift page's HTML must call api_getLoginInfo, and the bridge's answer must carry the
		// current session token.
		assertTrue(page(web).contains("api_getLoginInfo"));
		JsonObject login = JsonParser.parseString((String) js(web, "api_getLoginInfo")).getAsJsonObject();
		assertEquals(token(), login.get("UserToken").getAsString());

		TextView coins = main.findViewById(R.id.my_sun_coin_text);
		waitFor("the teacher's Point", () -> "600".equals(coins.getText().toString()));
		// Point starts at 600 and gift 2 costs 500, so the exchange must leave 600 - 500 = 100.
		assertTrue(page(web).contains("api_gotoExchangeDetail(2)\">保温杯，500阳光币"));
		js(web, "api_gotoExchangeDetail", 2);
		OADetailActivity detail = follow(OADetailActivity.class);
		WebView giftPage = detail.findViewById(R.id.base_webView);
		assertTrue(page(giftPage).contains("/Api/Activity/ApiExchangeGift?Gift_ID='+arg('Gift_ID')"));
		String exchange = "http://portal.example:8080/Api/Activity/ApiExchangeGift?Gift_ID=";
		// The greedy ".*=" keeps only what follows the last "=" of the detail page's URL, for
		// example "...?Gift_ID=2" becomes "2". The exchange is then sent to the server with the
		// teacher's token.
		JsonObject done = JsonParser.parseString(get(exchange + shadowOf(giftPage).getLastLoadedUrl().replaceFirst(".*=", ""),
				token())).getAsJsonObject();
		// Reporting success to the bridge, with the server's Data, finishes the detail screen and
		// refreshes Point on the main screen.
		js(giftPage, "api_IsExchangeSuccess", true, done.get("Data").getAsInt());
		assertTrue(detail.isFinishing());
		waitFor("the lower Point", () -> "100".equals(coins.getText().toString()));
		// With 100 left, gift 1 is refused as short by 100. The server's GetUserPoint also reports
		// 100.
		assertTrue(get(exchange + 1, token()).contains("阳光币不足，还差100个"));
		assertTrue(get("http://api.school.example:8080/Api/Activity/GetUserPoint", token()).contains("\"Data\":100"));

		js(web, "api_share", 1L);
		waitForToast("分享功能暂不可用");
		// api_AuthFailed must open the login screen and finish the gift list.
		js(web, "api_AuthFailed");
		follow(LoginActivity.class);
		assertTrue(gifts.isFinishing());
	}

	@Test
	public void j59_activitiesAndPhoneTopUpFromWorkTab() throws Exception {
		MainActivity main = J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		tab(main, 2);
		click(main, R.id.img_hb);
		WebView list = follow(OAListActivity.class).findViewById(R.id.base_webView);
		// The work tab's first entry opens a list page whose HTML calls api_gotoCourtesyMonth.
		assertTrue(page(list).contains("api_gotoCourtesyMonth"));
		click(main, R.id.banner_IM);
		WebView bill = follow(TelephoneChargeActivity.class).findViewById(R.id.base_webView);
		// The phone top-up page gets the session token as the last query parameter of its URL.
		assertTrue(shadowOf(bill).getLastLoadedUrl().endsWith("&token=" + token()));
		assertTrue(page(bill).contains("话费充值"));
	}

	@Test
	public void j60_parentsLetterNamesTheClass_andManualsOpenFromTheBridge() throws Exception {
		J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		NoticeVO letter = new NoticeVO();
		// FromType "100" with MainID 301 gives the parents' letter page. Its HTML must name the
		// class and contain 600301.
		letter.setFromType("100");
		letter.setMainID("301");
		letter.setTitle("告家长书");
		IkuihuaSystemDetailActivity detail = launch(new Intent(RuntimeEnvironment.getApplication(),
				IkuihuaSystemDetailActivity.class).putExtra("noticeVO", letter));
		WebView web = detail.findViewById(R.id.system_notice_webView);
		String html = page(web);
		assertTrue(html, html.contains("一年级(1)班") && html.contains("600301"));

		// The bridge call opens the class manual in a detail screen.
		js(web, "api_gotoCreateClassManual");
		OADetailActivity manual = follow(OADetailActivity.class);
		assertTrue(page(manual.findViewById(R.id.base_webView)).contains("建班活动须知"));

		NoticeVO join = new NoticeVO();
		// FromType "101" gives the page shown after joining a school.
		join.setFromType("101");
		IkuihuaSystemDetailActivity school = launch(new Intent(RuntimeEnvironment.getApplication(),
				IkuihuaSystemDetailActivity.class).putExtra("noticeVO", join));
		assertTrue(page(school.findViewById(R.id.system_notice_webView)).contains("您已加入向日葵实验小学"));
	}

	@Test
	public void j60_choosePersonPageAnswersItsCaller_approvalsPageOpensPublishing() throws Exception {
		J01StartTest.loginThroughApp(ADMIN_PHONE, ADMIN_PWD);
		ChoicePersonActivity choose = launch(new Intent(RuntimeEnvironment.getApplication(), ChoicePersonActivity.class)
				.putExtra("selectType", 2));
		WebView web = choose.findViewById(R.id.base_webView);
		assertTrue(page(web).contains("选择人员"));
		// With selectType 2, the page answers with one user as JSON. The screen must return
		// RESULT_OK with a SelectPersonVO and finish.
		js(web, "api_SetSelectedSingleUser", "{\"Id\":102,\"Name\":\"李明\"}");
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertTrue(shadowOf(choose).getResultIntent().getSerializableExtra("selectPerson") instanceof SelectPersonVO);
		assertTrue(choose.isFinishing());

		// TYPE "PBGW" loads the approvals page. Its right-hand button starts publishing with TYPE
		// "DOCUMENT".
		OAListActivity docs = launch(new Intent(RuntimeEnvironment.getApplication(), OAListActivity.class).putExtra("TYPE", "PBGW"));
		assertTrue(page(docs.findViewById(R.id.base_webView)).contains("api_gotoApprovalDetail"));
		click(docs, R.id.img_right);
		Intent publish = nextStarted();
		assertEquals(OAPublishActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals("DOCUMENT", publish.getStringExtra("TYPE"));
	}

	@Test
	public void j60_joinSchoolPageWithAnEndedTokenSendsToLogin() throws Exception {
		// Fetched without a header, with the token in the URL. A token that no longer works gets a
		// page that calls api_AuthFailed, while the parent's real token gets the "not yet joined"
		// message.
		String html = get("http://app-server.example:8080/www/message/joinSchool.html?token=ended&sgversion=1", null);
		assertTrue(html, html.contains("api_AuthFailed"));
		J01StartTest.loginThroughApp(PARENT_PHONE, PARENT_PWD);
		assertTrue(get("http://app-server.example:8080/www/message/joinSchool.html?token=" + token(), null).contains("还没有加入学校"));
	}

	@Test
	public void j57_fileFromTheSystemsChooserIsAttached() throws Exception {
		J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		launch(new Intent(RuntimeEnvironment.getApplication(), RepairPublicActivity.class).putExtra("repairType", 1));
		File plan = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
		Files.write(plan.toPath(), "plan".getBytes(StandardCharsets.UTF_8));
		Uri menu = Uri.parse("content://com.android.providers.downloads.documents/document/menu.txt"); // as newer pickers answer
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(menu,
				new ByteArrayInputStream("menu".getBytes(StandardCharsets.UTF_8)));
		// Each choice uses a new chooser. The request the all_file button started is answered with
		// RESULT_OK and the chosen URI as its data.
		for (Uri chosen : new Uri[] {Uri.fromFile(plan), menu}) {
			FileChooseViewPage chooser = Robolectric.buildActivity(FileChooseViewPage.class).setup().get();
			click(chooser, R.id.all_file);
			Intent asked = shadowOf(chooser).getNextStartedActivityForResult().intent;
			shadowOf(chooser).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(chosen));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(chooser.isFinishing());
		}
		List<String> attached = RepairPublicActivity.selectImagesList;
		// A file URI is attached by its own path, while the content URI's stream ends up as a
		// local file. That file is the last entry attached, and it reads back "menu".
		assertTrue(attached.contains(plan.getPath()));
		assertEquals("menu", new String(Files.readAllBytes(new File(attached.get(attached.size() - 1)).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void j57_chooserTurnedKeepsItsPages() {
		J01StartTest.loginThroughApp(TEACHER_PHONE, TEACHER_PWD);
		// After the chooser is recreated by turned, restoredMode must report 2 for the pager
		// vp_infodetial_pages, given 1 and the "type" key.
		Activity chooser = turned(new Intent(RuntimeEnvironment.getApplication(), FileChooseViewPage.class));
		assertEquals(2, restoredMode(chooser, R.id.vp_infodetial_pages, 1, "type"));
	}
}
