/*
 * Application subclass that keeps process-wide state in statics: the shared HTTP client, the
 * current user, an image loader, a thread pool and a stack of open activities. onCreate installs
 * an uncaught-exception handler that restarts the app, creates the client, starts the push SDK and
 * publishes this instance through getInstance. Activities register through addActivity so that
 * exit and popActivityToOne can finish them from the top down. addHearder copies user and device
 * details onto the shared client as request headers, so it has to run after onCreate and before
 * any request that needs them.
 */
package com.Tortavex.iKuihua.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.Tortavex.iKuihua.HomeActivity;
import com.Tortavex.iKuihua.SplashActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.entry.UserInfo;
import com.Tortavex.iKuihua.service.PullService;
import com.Tortavex.iKuihua.service.ReConnectService;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication extends Application {

	/**
	 * Set in onCreate and null until then; the static helpers below read it through getInstance.
	 */
	private static MyApplication mApplication ;
	private static Context mContext;
	private TelephonyManager mTm;
	/**
	 * Fixed pool of five threads shared by the whole process, created when the class loads.
	 */
	public static ExecutorService exec = Executors.newFixedThreadPool(5);
	public static UserInfo USER_INFO;
	public static AQuery AQUERY;
	/**
	 * Created in onCreate with a 10000 ms timeout and set back to null in onTerminate; headers
	 * added by addHearder stay on it for later requests.
	 */
	public static AsyncHttpClient client;

	public final int NUM_PAGE = 6;
	public int NUM = 20;
	public int FACE_NUM = 105;

	private Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
	private Map<String, Integer> mFaceGifMap = new LinkedHashMap<String, Integer>();
	/**
	 * Created lazily by addActivity; popActivityToOne and popActivity() read it without a null
	 * check, so they need at least one earlier addActivity call.
	 */
	private static Stack<Activity> activityStack;
	public static UMSocialService mController = null;
	public static List<MenuVO> menuVOs = new ArrayList<MenuVO>();
	public static HashMap<Integer, MenuVO> menuVOMaps = new HashMap<Integer, MenuVO>();

	public static MyApplication getInstance() {
		return mApplication;
	}

	public Map<String, Integer> getmFaceMap() {
		return mFaceMap;
	}

	public Map<String, Integer> getmFaceGifMap() {
		return mFaceGifMap;
	}

	/**
	 * Only resets the shared login flag; USER_INFO and the client headers are not touched.
	 */
	public void clean() {
		Constant.isLogin = false;
	}

	/**
	 * Installed as the process default in onCreate, so an uncaught throwable on any thread leads
	 * to restartApp2 and is not passed on.
	 */
	private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler()
	{
		public void uncaughtException(Thread thread, Throwable ex)
		{
			restartApp2();
		}
	};

	/**
	 * Stops both background services before starting the splash screen and killing its own
	 * process. NEW_TASK is needed because the start comes from the application context rather than
	 * from an activity.
	 */
	public void restartApp2()
	{
		Intent intent1 = new Intent(getApplicationContext(), ReConnectService.class);
		Intent intent_pull = new Intent(getApplicationContext(), PullService.class);
		getApplicationContext().stopService(intent1);
		getApplicationContext().stopService(intent_pull);
		Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Installed first, so a failure in the rest of setup also triggers a restart.
		Thread.setDefaultUncaughtExceptionHandler(restartHandler);
		mApplication = this;
		mContext = getApplicationContext();
		AQUERY = new AQuery(mContext);
		mTm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// A client is only built when none exists, and onTerminate sets it back to null.
		if (client == null) {
			client = new AsyncHttpClient();
			client.setTimeout(10000);
		}

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		init();
	} 
	
	//init params
	public void init(){
		
	}
	public Context getmContext() {
		return mContext;
	}
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
	/**
	 * add activity
	 * 
	 * @名称 addActivity
	 * @参数 @param activity
	 * @返回值 void
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		Log.v("add-", activity.getLocalClassName() + "!");
		activityStack.add(activity);
	}

	/**
	 * Re-start Application
	 * 
	 * @param context
	 */
	public void restartApp(Context context) {

		Intent intent = new Intent();

		intent.setClass(getApplicationContext(), HomeActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		getApplicationContext().startActivity(intent);

		System.exit(0);

	}

	/**
	 * Re-start Application
	 */
	public void restartApp() {

		Intent intent = new Intent();

		intent.setClass(getApplicationContext(), SplashActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		getApplicationContext().startActivity(intent);

		System.exit(0);

	}

	/**
	 * Pop all activity
	 */
	public void exit() {
		try {
			// Pops from the top until the stack is empty, and each pass finishes and removes one
			// activity. An exception ends the loop and leaves the remaining activities open.
			while (activityStack != null) {
				Log.v("pop-", activityStack.size() + "!");
				if (activityStack.isEmpty()) {
					return;
				}
				Activity activity = currentActivity();
			if(activity!=null){
				popActivity(activity);
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void popActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);

		}
	}

	/**
	 * pop to one
	 * 
	 */
	public void popActivityToOne(Activity one) {

		// Finishes activities from the top down and stops when the top equals one, leaving it and
		// everything below it open. If one is not in the stack, every activity is finished. For
		// example, with stack [A, B, C] and one = B, only C is finished.
		while (!activityStack.isEmpty()) {
			Activity activity = currentActivity();
			if (null != activity) {
				Log.v("pop-", activity.getLocalClassName() + "!");
			} else {
				break;
			}
			if (activity.equals(one)) {
				break;
			} else {
				popActivity(activity);
			}
		}

	}

	/**
	 * get current Activity
	 * 
	 * @名称 currentActivity
	 * @参数 @return
	 * @返回值 Activity
	 */
	public Activity currentActivity() {
		Activity activity = null;
		try {
			// lastElement throws on an empty stack and the catch turns that into a null return; a
			// null stack ends the same way through the caught exception.
			activity = activityStack.lastElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return activity;
	}

	public void popActivity() {
		// Unlike currentActivity, there is no catch here, so an empty or null stack sends the
		// exception to the caller.
		Activity activity = activityStack.lastElement();
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	public void onTerminate() {
		super.onTerminate();

		// Cancels in-flight requests tied to the application context before dropping the static
		// client.
		if (client != null) {
			client.cancelRequests(getApplicationContext(), true);
			client = null;
		}
	}

	public void addHearder() {
		try {
			// Without a user, the token header is set to null rather than left out.
			if(USER_INFO!=null){
				client.addHeader("sgToken", USER_INFO.getUserToken());
				Log.i("addHearder", "sgToken set");
			} else {
				Log.i("addHearder", "USER_INFO === null" );
				client.addHeader("sgToken", null);
			}
			// The remaining headers come from the phone lookup, Build, the package version and
			// Constant.DEVICE_ID; sgDeviceType and sgDesc are fixed values.
			client.addHeader("sgPhone", getPhoneNumber());
			client.addHeader("sgDeviceType", "3");
			client.addHeader("sgDevice", Build.BRAND+" "+Build.MODEL);
			client.addHeader("sgVersion", getVersion());
			client.addHeader("sgSystem", Build.VERSION.RELEASE);
			client.addHeader("sgKey", Constant.DEVICE_ID);
			client.addHeader("sgDesc", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads versionName through the singleton, so onCreate must have run. Any failure yields an
	 * empty string.
	 */
	public static String getVersion() {
		try {
			PackageManager manager = MyApplication.getInstance()
					.getPackageManager();
			PackageInfo info = manager.getPackageInfo(MyApplication.getInstance()
					.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Falls back to the device id when the line number is null or empty. If the telephony calls
	 * throw, the initial empty string is returned. It uses the static mContext, so onCreate must
	 * have run.
	 */
	public static String getPhoneNumber() {
		String phone = "";
		try {
			TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			phone = tm.getLine1Number(); // 手机号码
			String imei = tm.getDeviceId(); // 设备号码
			if (phone == null || phone.isEmpty()) {
				phone = imei;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return phone;
	}

	@Override
	public void onLowMemory() {
		// Clears only the image loader's bitmap cache.
		BitmapAjaxCallback.clearCache();
	}

	/**
	 * Compares the package of the top activity in the most recent task with this app's package.
	 */
	public static boolean isRunningForeground(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if(!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName()))
			return true;
		return false;
	}

	/**
	 * True when the top and base activity of the most recent task are the same component, as when
	 * the task's root activity is also on top.
	 */
	public static boolean isLastActivity(Context context)
	{ ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		ComponentName cn2 = am.getRunningTasks(1).get(0).baseActivity;
		if (cn.equals(cn2)) {
			return true;
		}
		return false;
	}
	/**
	 * Walks the running processes for one named after this package with foreground importance; if
	 * none matches, it returns false.
	 */
	public static boolean isAppInForeground(Context context){
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

}
