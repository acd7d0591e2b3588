package com.Tortavex.iKuihua;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.Tortavex.iKuihua.comm.Constant;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
	}

	/**
	 * Runs the main looper until the condition holds. loopj answers arrive on it through a handler that
	 * holds the app's callback only weakly, so the queue is run every millisecond (as a device's main
	 * thread would, before a garbage collection can drop the callback); the clock moves 100 ms a round.
	 */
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
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Follows the app from the screen it starts next to that screen, started. */
	public static <T extends Activity> T follow(Class<T> expected) {
		Intent next = nextStarted();
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " but the app opened " + next.getComponent().getClassName());
		}
		return launch(next);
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
