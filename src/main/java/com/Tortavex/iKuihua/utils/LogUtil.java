/*
 * Shows short toasts from any thread using the application context, so callers need no Context of
 * their own. It also sends the user to the login screen for session-expired error codes and checks
 * mobile number format.
 */
package com.Tortavex.iKuihua.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.Tortavex.iKuihua.login.LoginActivity;

import java.util.regex.Pattern;

public class LogUtil {

	/**
	 * Handler bound to the main looper, used to move toast calls off background threads.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/** 提示信息（无需Context，可在子线程调用） */
	public static void showTost(final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(MyApplication.getInstance().getmContext(), msg, Toast.LENGTH_SHORT).show();
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Re-enters showTost on the main thread, where the looper check now passes and the
				// toast is shown directly.
				showTost(msg);
			}
		});
	}

	/** 接口返回错误时提示；1000、2000为登录失效 */
	public static void showToast(Context context, String msg, String errorCode) {
		if ("1000".equals(errorCode) || "2000".equals(errorCode)) {
			showTokenTip(context);
		} else {
			showTost(msg);
		}
	}

	/** 登录失效，重新登录 */
	public static void showTokenTip(Context context) {
		showTost("登录已失效，请重新登录");
		Intent intent = new Intent(context, LoginActivity.class);
		// NEW_TASK lets the start succeed from a non-activity context. CLEAR_TOP removes
		// activities above an existing login screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/** 手机号校验 */
	public static boolean isMobileNO(String mobiles) {
		if (mobiles == null) {
			return false;
		}
		// After trimming, this accepts exactly 11 digits that start with 1 followed by a digit
		// from 3 to 9. For example, "13812345678" matches and "12812345678" does not.
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles.trim());
	}
}
