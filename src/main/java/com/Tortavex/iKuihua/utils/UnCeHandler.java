/*
 * Uncaught-exception handler that saves whichever default handler is installed when it is
 * constructed and forwards to it. handleException starts a thread that prepares a Looper and logs
 * a restart message, then returns false. As a result, every exception, null included, still
 * reaches the saved handler whenever one exists.
 */
package com.Tortavex.iKuihua.utils;

import android.os.Looper;
import android.util.Log;

public class UnCeHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CatchExcep";
	MyApplication application;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public UnCeHandler(MyApplication application) {
		this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.application = application;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		new Thread() {
			public void run() {
				Looper.prepare();
				Log.e(TAG, "程序出现异常,即将重启?");
				Looper.loop();
			}
		}.start();

		return false;
	}
}
