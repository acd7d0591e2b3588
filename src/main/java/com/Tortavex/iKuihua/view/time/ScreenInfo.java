/*
 * Reads the height in pixels of the default display of the activity it wraps.
 */
package com.Tortavex.iKuihua.view.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen size of an activity, in pixels.
 */
public class ScreenInfo {

	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	public int getHeight() {
		// A new DisplayMetrics is filled on every call, so the value follows a rotation or a
		// display change.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
