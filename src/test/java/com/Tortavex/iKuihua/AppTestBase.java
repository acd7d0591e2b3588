package com.Tortavex.iKuihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.fragment.MessageFragment;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

/** Starts the stand-in servers with a fresh store and drives the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	public static final String ADMIN_PHONE = "13800000001", ADMIN_PWD = "admin123";
	public static final String TEACHER_PHONE = "13800000002", TEACHER_PWD = "teacher123";
	public static final String PARENT_PHONE = "13800000003", PARENT_PWD = "parent123";
	public static final String NEW_PHONE = "13800000004", NEW_PWD = "123456";

	@Before
	public void freshServers() {
		SchoolServer.stop();
		SchoolServer.start();
		Constant.SOCKET_SERVER = "127.0.0.1";
		MyApplication.client = new HoldingClient();
		MyApplication.client.setTimeout(10000);
	}

	/**
	 * The app's HTTP client as MyApplication makes it, but holding each request's callback for the test's
	 * length: loopj's main-thread handler holds it only weakly, and the test runs the main looper less
	 * often than a device does, so a garbage collection in between would lose the answer.
	 */
	static final class HoldingClient extends AsyncHttpClient {
		private final List<ResponseHandlerInterface> held = Collections.synchronizedList(new ArrayList<ResponseHandlerInterface>());

		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			held.add(responseHandler);
			return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
		}
	}

	/**
	 * Lets the work a test started (server answers, background tasks) end inside the test: what they post
	 * to the main looper later would otherwise run in the next test's set-up, before it has an app.
	 */
	@After
	public void settle() throws InterruptedException {
		long now = System.currentTimeMillis(), quietSince = now, end = now + 3000;
		while (now < end && now - quietSince < 300) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quietSince = now;
			}
			Thread.sleep(5);
			now = System.currentTimeMillis();
		}
	}

	/** Runs the main looper until the condition holds (loopj answers arrive on it); the clock moves 100 ms a round. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				for (int i = 0; i < 20; i++) {
					shadowOf(Looper.getMainLooper()).idle();
					if (Boolean.TRUE.equals(condition.call())) {
						return;
					}
					Thread.sleep(1);
				}
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** The next screen the app started, waited for. */
	public static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		waitFor("a started screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the screen an intent names, as the system would. */
	public static <T extends Activity> T launch(Intent intent) {
		return AppTestBase.<T>started(intent).get();
	}

	/** Starts the screen an intent names, then has the system rebuild it as when the phone is turned. */
	public static <T extends Activity> T turned(Intent intent) {
		return AppTestBase.<T>started(intent).recreate().get();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> started(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A field of the page at position that the system restored in a rebuilt screen's pager: the page's mode. */
	public static Object restoredMode(Activity screen, int pager, int position, String field) {
		Fragment page = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position);
		assertNotNull("restored page " + position, page);
		return ReflectionHelpers.getField(page, field);
	}

	/** Ends the logged-in user's token on the server, as a login elsewhere does: the app's next requests are refused. */
	public static void endToken() throws Exception {
		HttpURLConnection logout = (HttpURLConnection) new URL("http://api.example:8080/Api/User/LoginOut").openConnection();
		logout.setRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
		assertEquals("logout", 200, logout.getResponseCode());
	}

	/**
	 * Pulls a list down past its header and lets go, as the user does to refresh it. The first move lets the
	 * list take the gesture from a row that took the touch.
	 */
	public static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y : new int[] {40, 50, 440}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 440, 0));
	}

	/** Whether a pulled list still shows its refreshing header. */
	public static boolean refreshing(ListView list) {
		return ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(list, "helper"), "pullRefreshing");
	}

	/** Follows the app from the screen it starts next to that screen, started. */
	public static <T extends Activity> T follow(Class<T> expected) {
		Intent next = nextStarted();
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " but the app opened " + next.getComponent().getClassName());
		}
		return launch(next);
	}

	/**
	 * Taps on a home tab the item of that name, as the user does: on the Work tab (R.id.radio_work) the
	 * function of the school or class grid, on the Message tab (R.id.radio_msg) the row; returns the
	 * screen the app starts.
	 */
	public static Intent fromTab(MainActivity main, int tab, String name) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		if (tab == R.id.radio_msg) {
			openRow(main, messageRow(main, name));
			return nextStarted();
		}
		click(main, tab);
		waitFor(name, () -> {
			for (int pager : new int[] {R.id.school_work_viewpager, R.id.class_work_viewpager}) {
				ViewGroup grids = main.findViewById(pager);
				for (int p = 0; p < grids.getChildCount(); p++) {
					GridView grid = (GridView) grids.getChildAt(p);
					for (int i = 0; i < grid.getAdapter().getCount(); i++) {
						if (name.equals(((MenuVO) grid.getAdapter().getItem(i)).getMenuName())) {
							grid.performItemClick(null, i, i);
							return true;
						}
					}
				}
			}
			return false;
		});
		return nextStarted();
	}

	/** Opens the Message tab: its root view. */
	public static View messageTab(MainActivity main) {
		click(main, R.id.radio_msg);
		View v = main.findViewById(R.id.recent_listview);
		while (v.findViewById(R.id.tv_right_view) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Waits for the Message tab's row of a group. */
	public static NoticeVO messageRow(MainActivity main, String groupName) {
		messageTab(main);
		NoticeVO[] row = new NoticeVO[1];
		waitFor("the row " + groupName, () -> {
			for (NoticeVO n : MessageFragment.noticeList) {
				row[0] = groupName.equals(n.getGroupName()) ? n : row[0];
			}
			return row[0] != null;
		});
		return row[0];
	}

	public static void openRow(MainActivity main, NoticeVO row) {
		for (int i = 0; i < MessageFragment.noticeList.size(); i++) {
			if (row.getGroupID().equals(MessageFragment.noticeList.get(i).getGroupID())) {
				((ListView) main.findViewById(R.id.recent_listview)).performItemClick(null, i + 1, 0);
				return;
			}
		}
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
