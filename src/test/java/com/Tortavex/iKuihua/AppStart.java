/*
 * Follows the app's chain of started screens until none starts within three seconds, then reports
 * the last one. launch builds each started intent into its activity. With app.phone set, the loop
 * taps through the guide and fills in and submits the login form once. After a final settling
 * round, it prints the visible texts of the last screen depth first and renders its decor view
 * into a PNG.
 */
package com.Tortavex.iKuihua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Tortavex.iKuihua.guide.GuideActivity;
import com.Tortavex.iKuihua.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README): runs the stand-in servers, launches HomeActivity, follows the
 * app to the screen it reaches, prints that screen's texts and saves it as target/screen.png.
 * With -Dapp.phone and -Dapp.password it goes past the guide and logs in as that user.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		String phone = System.getProperty("app.phone"), password = System.getProperty("app.password");
		Robolectric.buildActivity(HomeActivity.class).setup();
		Activity screen = null;
		Intent next;
		while ((next = nextStartedWithin(3000)) != null) {
			screen = launch(next);
			// Without app.phone, the guide and login screens are only launched, not acted on.
			if (screen instanceof GuideActivity && phone != null) {
				click(screen, R.id.gotomain);
			} else if (screen instanceof LoginActivity && phone != null) {
				type(screen, R.id.et_username, phone);
				type(screen, R.id.et_passwor, password);
				click(screen, R.id.btn_login);
				// Cleared so that a later login screen is not filled in again.
				phone = null;
			}
		}
		// The condition is already true, so this runs the main looper once.
		waitFor("the screen to settle", () -> true);
		System.out.println("== The app reached " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
		View root = screen.getWindow().getDecorView();
		// createBitmap rejects zero sizes, so a view not yet laid out still gets a 1 by 1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Saved " + png.getAbsolutePath());
	}

	private static Intent nextStartedWithin(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Each round moves the main looper's clock forward 100 ms, while real time bounds the
			// wait.
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Intent i = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
					.getNextStartedActivity();
			if (i != null) {
				return i;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as if nothing had started.
				return null;
			}
		}
		return null;
	}

	private static void print(View v) {
		// Skips the whole subtree of a hidden view.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
