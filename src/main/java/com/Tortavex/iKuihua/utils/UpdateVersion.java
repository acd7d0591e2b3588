/*
 * Asks the server whether a newer app version is needed and, if so, shows a bottom dialog and
 * downloads the APK behind a progress notification. checkVersion sends the request on the shared
 * client after addHearder. Its success handler stores the download URL in Dizhi before calling
 * updateVersion, so dowload depends on that order. The update button closes the dialog and calls
 * dowload, which writes to a fixed file under Constant.SD_DOWNLOAD and keeps a single notification
 * up to date. The file is opened for install only when its package name and signatures match the
 * installed app.
 */
package com.Tortavex.iKuihua.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

public class UpdateVersion {

	private View version_dialog;
	private Dialog VerBuilder = null;
	private TextView cancel;
	private TextView update;
	private Activity context;

	/**
	 * Download URL, set by checkVersion's success handler and read by dowload.
	 */
	private String Dizhi = "";
	private NotificationManager manager;

	private Notification notif;

	/**
	 * Static and always 0, the same as the literal 0 used in onStart and in cancel, so every
	 * update goes to one notification.
	 */
	private static int notifyId = 0;

	public UpdateVersion(Activity context) {
		this.context = context;
	}

	public void checkVersion(final String type) {

		// The type "about" adds a progress dialog and an up-to-date message; any other value runs
		// the check silently.
		if("about".equals(type)){
			CommonUtils.showProgressDialog(context, "");
		}

		// Headers are added to the shared client before the request so it carries the user and
		// device fields.
		MyApplication.getInstance().addHearder();
        String url = "http://api.example:8080/Api/AppVersion/ApiGetAndroidVersion?sgVersionNO="+getVersionName();
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
						if("about".equals(type)){
							CommonUtils.cancelProgressDialog();
						}
                    }

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						 if("about".equals(type)){
							 CommonUtils.cancelProgressDialog();
						 }
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // A server error is shown as a toast with its message and code, and no
                            // dialog follows.
                            if (jsonObject.getBoolean("HasError")) {
                                LogUtil.showToast(context,
                                        jsonObject.getString("Message"),
                                        jsonObject.getString("ErrorCode"));
                            } else {
								try {
									JSONObject data = jsonObject
											.getJSONObject("Data");
									// IsNeed is compared with the string "1"; a numeric 1 in the
									// JSON would not equal it and would take the up-to-date
									// branch.
									if ("1".equals(data.get("IsNeed"))) {
										Dizhi = data.getString("VersionUrl");
										String currentVer = getVersionName();
										String newVer = data
												.getString("VersionNo");
										String IsEnforce = data
												.getString("IsEnforce");
										// The dialog shows the local versionName and the server's
										// VersionNo as text; no comparison is made here.
										updateVersion(currentVer, newVer,
												IsEnforce);
									}else{
										if("about".equals(type)){
											LogUtil.showTost("当前已经是最新版本");
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

                });

	}

	public void updateVersion(String currentVer, String newVer,
			final String IsEnforce) {
		version_dialog = LayoutInflater.from(context).inflate(
				R.layout.version_dialog, null);
		cancel = (TextView) version_dialog.findViewById(R.id.cancel);
		update = (TextView) version_dialog.findViewById(R.id.confirm);
		TextView current_version = (TextView) version_dialog
				.findViewById(R.id.current);
		TextView new_version = (TextView) version_dialog
				.findViewById(R.id.new_version);
		current_version.setText(currentVer);
		new_version.setText(newVer);

		// 定制Dialog
		VerBuilder = new Dialog(context, R.style.Dialog);
		VerBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = VerBuilder.getWindow();
		// Bottom gravity and a transparent background let the inflated layout show its own shape.
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f;
		win.setAttributes(wlp);
		VerBuilder.getWindow().setAttributes(wlp);
		VerBuilder.setCanceledOnTouchOutside(false);
		// The content view gets the full display width read from these metrics.
		DisplayMetrics dm = new DisplayMetrics();  
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		VerBuilder.setContentView(version_dialog, new ViewGroup.LayoutParams(dm.widthPixels,
				ViewGroup.LayoutParams.FILL_PARENT));

		// IsEnforce "1" blocks the back key, and the cancel button only acts on "0", so a forced
		// update can be closed only through the update button.
		if ("1".equals(IsEnforce)) {
			VerBuilder.setCancelable(false);
		} else {
			VerBuilder.setCancelable(true);
		}

		if (VerBuilder != null) {
			VerBuilder.show();
		}

		// 取消（非强制更新时）
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if ("0".equals(IsEnforce)) {
					VerBuilder.cancel();
				}
			}
		});

		// 下载更新
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog closes before the download starts, so progress shows only in the
				// notification.
				if (VerBuilder != null) {
					VerBuilder.cancel();
				}
				dowload();
			}
		});

	}

	/**
	 * Returns null when the package lookup throws.
	 */
	private String getVersionName() {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		String versionName = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
		}

		return versionName;
	}

	/**
	 * Accepts the file only if it parses as a package with at least one signature, has this app's
	 * package name and has a signature array equal, element by element, to the installed one. Any
	 * exception counts as a mismatch.
	 */
	private boolean matchesInstalledSigner(File apk) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || installed == null
					|| archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			return context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	public void dowload() {
		LogUtil.showTost("更新中...");
		HttpUtils http = new HttpUtils();
		// The same file name is reused each time, so an older download is deleted first.
		File path = new File(Constant.SD_DOWNLOAD + "/sunflower.apk");

		if (path.exists()) {
			path.delete();
		}

		http.download(Dizhi, path.toString(), true, false,
				new RequestCallBack<File>() {

					private int process = 0;
					@Override
					public void onStart() {
						Intent intent = new Intent();
						PendingIntent pIntent = PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_CANCEL_CURRENT);
						manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						notif = new Notification();
						notif.icon = R.drawable.sunflower;
						notif.tickerText = "正在下载...";
						notif.contentView = new RemoteViews("com.Tortavex.iKuihua", R.layout.notify_download_progress);
						notif.contentView.setTextViewText(R.id.notify_top, "正在下载...");
						notif.contentView.setTextViewText(R.id.notify_file_name, "sunflower.apk");
						notif.flags|= Notification.FLAG_AUTO_CANCEL;
						notif.contentIntent = pIntent;
						manager.notify(0, notif);

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Integer percent on longs: 512 of 2048 bytes gives 51200 / 2048 = 25.
						process = (int) (current*100/total);
						notif.contentView.setTextViewText(R.id.notify_top, "正在下载..." + process+ "%");
						notif.contentView.setProgressBar(R.id.content_view_progress,100,process,false);
						manager.notify(notifyId, notif);

					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// Only a matching package is passed to FilePreviewUtil to open, and the
						// notification is removed. Otherwise the file is deleted and the
						// notification shows the failure text.
						if (matchesInstalledSigner(path)) {
							context.startActivity(FilePreviewUtil.openFile(path.toString()));
							manager.cancel(0);
						} else {
							path.delete();
							notif.contentView.setTextViewText(R.id.notify_top, "下载失败");
							manager.notify(notifyId, notif);
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("test-onFailure", msg, error);
						// On failure only the title line changes, and the progress bar stays where
						// it was.
						notif.contentView.setTextViewText(R.id.notify_top, "下载失败");
						manager.notify(notifyId, notif);

					}
				});
	}

}
