/*
 * Gathers static helpers that the screens call directly: one shared progress dialog, avatar
 * loading, a network check, posting a favorite, share setup, dialogs for long-press actions, dates
 * and leave days, file-type checks, loading the emoji map, a shake animation and saving images.
 * Avatar loading takes a handle from getAvtarDb, reads the stored update time by user ID or by
 * address, and passes it to loadAvatar, which appends it to the image address. The progress dialog
 * and the last click time are static fields shared by every caller. saveImageToGallery copies on
 * MyApplication.exec, and globalCollect answers through the async HTTP callbacks; the other
 * helpers run on the calling thread.
 */
package com.Tortavex.iKuihua.utils;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.UserDetailActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.CollectParamsVO;
import com.Tortavex.iKuihua.entry.UserAvatarUpdateVo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.media.UMImage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class CommonUtils {

	/**
	 * Holds the one dialog shown by showProgressDialog; it is null when nothing is showing or
	 * after a failed show.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Time of the last click accepted by isFastDoubleClick, in elapsedRealtime milliseconds; it
	 * stays zero until the first click.
	 */
	private static long lastClickTime;

	/** 显示加载框（全局只有一个） */
	public static void showProgressDialog(Context context, String msg) {
		// Any earlier dialog is dismissed first, so a second call replaces the first dialog
		// instead of leaving it on screen with no reference to it.
		cancelProgressDialog();
		try {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(StringUtil.empty(msg) ? "加载中..." : msg);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the field after a failed create or show keeps cancelProgressDialog from
			// touching a dialog that never appeared.
			progressDialog = null;
		}
	}

	/** 关闭加载框，没有显示时不做任何事 */
	public static void cancelProgressDialog() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The field is cleared even when dismiss throws, so the next call starts fresh.
			progressDialog = null;
		}
	}

	/** 头像更新记录库 */
	public static DbUtils getAvtarDb(Context context) {
		// Using the application context keeps the database from holding on to the calling
		// activity.
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(context.getApplicationContext());
		config.setDbName("UserAvatarDB");
		config.setDbVersion(1);
		DbUtils db = DbUtils.create(config);
		try {
			// The table is created up front so the lookups below can query it on first use; a
			// failure is only printed, and the handle is still returned.
			db.createTableIfNotExist(UserAvatarUpdateVo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}

	/** 该用户头像最后更新的时间戳，没有记录时为"" */
	public static String getAvatarTimelogByUserId(DbUtils db, String userId) {
		try {
			// The user ID is the primary key of the record.
			UserAvatarUpdateVo vo = db.findById(UserAvatarUpdateVo.class, userId);
			if (vo != null && vo.getTime() != null) {
				return vo.getTime();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 按用户ID加载头像，头像更新过时带上时间戳避开缓存 */
	public static void changeAvatarByByUserId(DbUtils db, String url, String userId, ImageView imageView) {
		loadAvatar(url, getAvatarTimelogByUserId(db, userId), imageView);
	}

	/** 按头像地址加载头像 */
	public static void changeAvatarByByUserUrl(DbUtils db, String url, ImageView imageView) {
		String timelog = "";
		try {
			// The lookup tries the URL column first and, when nothing matches, the URL2 column, so
			// either stored address finds the same update time; only the first match is read.
			List<UserAvatarUpdateVo> list = db.findAll(Selector.from(UserAvatarUpdateVo.class).where(WhereBuilder.b("URL", "=", url)));
			if (list == null || list.size() == 0) {
				list = db.findAll(Selector.from(UserAvatarUpdateVo.class).where(WhereBuilder.b("URL2", "=", url)));
			}
			if (list != null && list.size() > 0 && list.get(0).getTime() != null) {
				timelog = list.get(0).getTime();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadAvatar(url, timelog, imageView);
	}

	private static void loadAvatar(String url, String timelog, ImageView imageView) {
		if (StringUtil.empty(url)) {
			// Without an address, the default picture is shown and nothing is fetched.
			imageView.setImageResource(Constant.defPicId);
			return;
		}
		if (StringUtil.notEmpty(timelog)) {
			// The update time becomes a query parameter, so after an avatar change the address
			// differs and a cached copy of the old picture is not reused; for example, "a.jpg"
			// with "1700" becomes "a.jpg?timelog=1700".
			url = url + "?timelog=" + timelog;
		}
		// The image loads through AQuery with memory and file caching, at a target width of 128
		// pixels, with the default picture as the fallback.
		MyApplication.AQUERY.id(imageView).image(url, true, true, 128, Constant.defPicId);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when the system gives no connectivity service.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as unavailable.
		return info != null && info.isConnected();
	}

	/** 检查网络，无网络时提示 */
	public static boolean validateInternet(Context context) {
		if (isNetworkAvailable(context)) {
			return true;
		}
		// A message appears only in the failing case, so callers can simply return on false
		// without showing their own toast.
		LogUtil.showTost("网络不可用，请检查网络设置");
		return false;
	}

	/** 收藏 */
	public static void globalCollect(final Context context, final View v, CollectParamsVO vo) {
		RequestParams params = new RequestParams();
		// Number fields get + "" so they are sent as strings; all eleven Fa_ values go out as form
		// fields.
		params.put("Fa_Type", vo.getFa_Type() + "");
		params.put("Fa_Content", vo.getFa_Content());
		params.put("Fa_Desc", vo.getFa_Desc());
		params.put("Fa_MiniURL", vo.getFa_MiniURL());
		params.put("Fa_URL", vo.getFa_URL());
		params.put("Fa_SingleSourceType", vo.getFa_SingleSourceType() + "");
		params.put("Fa_ContentLength", vo.getFa_ContentLength());
		params.put("Fa_Source_ID", vo.getFa_Source_ID() + "");
		params.put("Fa_SourceUserID", vo.getFa_SourceUserID() + "");
		params.put("Fa_SourceType", vo.getFa_SourceType() + "");
		params.put("Fa_SourceTrueName", vo.getFa_SourceTrueName());
		if (v != null) {
			// The view stays disabled for the length of the request so it cannot send a duplicate;
			// onFinish enables it again.
			v.setEnabled(false);
		}
		MyApplication.getInstance().addHearder();
		MyApplication.client.post("http://api.example:8080/Api/AppCloudFavorite/ApiAddFavorite", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject json = new JSONObject(content);
					// The reply is JSON holding HasError and Message; on an error, the message is
					// shown together with the optional ErrorCode, otherwise the message is shown
					// alone. A body that is not such JSON is only printed.
					if (json.getBoolean("HasError")) {
						LogUtil.showToast(context, json.getString("Message"), json.optString("ErrorCode"));
					} else {
						LogUtil.showTost(json.getString("Message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.showTost("收藏失败");
			}

			@Override
			public void onFinish() {
				// onFinish runs after success and after failure alike, so the view is re-enabled
				// either way.
				super.onFinish();
				if (v != null) {
					v.setEnabled(true);
				}
			}
		});
	}

	/** 设置分享内容（QQ、QQ空间、微信、朋友圈、短信） */
	public static void initUMShare(Context context, String imgUrl, String content, String url) {
		// A null or empty content becomes "", so the shared text is then just a space followed by
		// the link.
		String text = StringUtil.empty(content) ? "" : content;
		MyApplication.mController.setShareContent(text + " " + url);
		// An image is attached only when an address is given.
		if (StringUtil.notEmpty(imgUrl)) {
			MyApplication.mController.setShareMedia(new UMImage(context, imgUrl));
		}
	}

	/** 长按功能框：复制、转发、收藏、举报、删除、置顶、取消置顶 */
	public static void showFunctionDialog(Context context, OnClickListener listener, final Dialog builder, boolean copy, boolean forword,
			boolean collect, boolean report, boolean delete, boolean up, boolean down) {
		// The layout is set on the caller's dialog before the items are looked up, because
		// findViewById on the dialog searches only its content.
		builder.setContentView(R.layout.dialog_more_function);
		builder.setCanceledOnTouchOutside(true);
		// ids and shows are parallel arrays in parameter order (copy, forward, collect, report,
		// delete, up, down), so adding an option needs an entry in both at the same index.
		int[] ids = { R.id.copy_text, R.id.forword_text, R.id.collect_text, R.id.jubao, R.id.delete_text, R.id.up_text, R.id.down_text };
		boolean[] shows = { copy, forword, collect, report, delete, up, down };
		for (int i = 0; i < ids.length; i++) {
			View item = builder.findViewById(ids[i]);
			item.setVisibility(shows[i] ? View.VISIBLE : View.GONE);
			// Every item gets the same listener, hidden or not, so the listener tells the options
			// apart by view ID.
			item.setOnClickListener(listener);
		}
		builder.show();
	}

	/** 防止连续点击 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		// A click less than 800 ms after the last accepted one counts as fast and does not move
		// lastClickTime; for example, after a click accepted at 1000, a click at 1500 is fast and
		// one at 1900 is accepted.
		if (time - lastClickTime < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** 点击头像进入个人详情 */
	public static void goToDetile(final Context context, View view, final String userId, final String userType, final String classId) {
		// Only the listener is set here; tapping the view opens the detail screen with userId,
		// userType and classId as extras.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserDetailActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("userType", userType);
				intent.putExtra("classId", classId);
				context.startActivity(intent);
			}
		});
	}

	/** 学段标签 */
	public static void setClassImage(ImageView imageView, String seasonName) {
		// Names must match exactly; any other name, null included, leaves the background as it
		// was.
		if ("幼儿园".equals(seasonName)) {
			imageView.setBackgroundResource(R.drawable.icon_tag_you);
		} else if ("小学".equals(seasonName)) {
			imageView.setBackgroundResource(R.drawable.icon_tag_xiao);
		} else if ("初中".equals(seasonName)) {
			imageView.setBackgroundResource(R.drawable.icon_tag_chu);
		} else if ("高中".equals(seasonName)) {
			imageView.setBackgroundResource(R.drawable.icon_tag_gao);
		} else if ("职校".equals(seasonName)) {
			imageView.setBackgroundResource(R.drawable.icon_tag_zhi);
		} else if ("院校".equals(seasonName)) {
			imageView.setBackgroundResource(R.drawable.icon_tag_yuan);
		} else if ("培训机构".equals(seasonName)) {
			imageView.setBackgroundResource(R.drawable.icon_tag_pei);
		} else if ("其他".equals(seasonName)) {
			imageView.setBackgroundResource(R.drawable.icon_tag_qi_);
		}
	}

	/**
	 * Extensions include the leading dot and are lowercase, to match the lowercased type.
	 */
	private static final List<String> DOCUMENTS = Arrays.asList(".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".txt",
			".zip", ".rar");
	private static final List<String> MEDIA = Arrays.asList(".mp3", ".wav", ".amr", ".aac", ".m4a", ".mp4", ".3gp", ".avi", ".rmvb",
			".mkv", ".wmv");

	/** 聊天可发送的文件：文档、音频、视频 */
	public static boolean legalDocument(String type) {
		// Documents, audio and video all pass, and case is ignored, so ".PDF" passes but "pdf"
		// without the dot does not.
		return legalDocument2(type) || (type != null && MEDIA.contains(type.toLowerCase()));
	}

	/** 文档 */
	public static boolean legalDocument2(String type) {
		return type != null && DOCUMENTS.contains(type.toLowerCase());
	}

	/** 表情：关键字按emoji.json的顺序对应f_0、f_1...（跳过缺号） */
	public static void initFaceMap(Context context) {
		Map<String, Integer> faceMap = MyApplication.getInstance().getmFaceMap();
		// The map is loaded only once; a map that already has entries is left as it is.
		if (faceMap.size() > 0) {
			return;
		}
		try {
			InputStream is = context.getAssets().open("emoji.json");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			// Only the first inner array under "emoji" is read, and its order decides which key
			// gets which picture.
			JSONArray keys = new JSONObject(new String(bos.toByteArray(), "UTF-8")).getJSONArray("emoji").getJSONArray(0);
			int n = 0;
			for (int i = 0; i < keys.length(); i++) {
				int resId = 0;
				// n carries over between keys and skips missing drawables; for example, with f_0,
				// f_1 and f_3 present, the first three keys get f_0, f_1 and f_3. The search stops
				// after f_199.
				while (resId == 0 && n < 200) {
					resId = context.getResources().getIdentifier("f_" + n, "drawable", context.getPackageName());
					n++;
				}
				// When no further drawable exists, the remaining keys get no picture.
				if (resId == 0) {
					break;
				}
				faceMap.put(keys.getString(i), resId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 左右抖动提示 */
	public static ObjectAnimator nope(View view) {
		// The shake moves 8 dp each way, converted to pixels for the device.
		int delta = dip2px(view.getContext(), 8);
		// The keyframe fractions spread six swings evenly over the run, starting and ending at
		// rest.
		PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
				Keyframe.ofFloat(0f, 0), Keyframe.ofFloat(.10f, -delta), Keyframe.ofFloat(.26f, delta),
				Keyframe.ofFloat(.42f, -delta), Keyframe.ofFloat(.58f, delta), Keyframe.ofFloat(.74f, -delta),
				Keyframe.ofFloat(.90f, delta), Keyframe.ofFloat(1f, 0f));
		// The animator is returned without being started; the caller must call start().
		return ObjectAnimator.ofPropertyValuesHolder(view, holder).setDuration(500);
	}

	/** 保存图片到相册 */
	public static void saveImageToGallery(final Context context, final String url) {
		// Only the application context reaches the background task, so the calling activity is not
		// held.
		final Context appContext = context.getApplicationContext();
		MyApplication.exec.execute(new Runnable() {
			@Override
			public void run() {
				try {
					File dir = new File(Constant.SD_DATA_PIC);
					dir.mkdirs();
					// Adding the current time in milliseconds gives each save its own file name.
					File file = new File(dir, "ikuihua_" + System.currentTimeMillis() + ".jpg");
					// Addresses starting with http are downloaded; anything else is read as a
					// local file path.
					InputStream in = url.startsWith("http") ? new URL(url).openStream() : new FileInputStream(url);
					try {
						FileOutputStream out = new FileOutputStream(file);
						try {
							byte[] buffer = new byte[4096];
							int len;
							while ((len = in.read(buffer)) != -1) {
								out.write(buffer, 0, len);
							}
						} finally {
							// Output is closed before input, each in its own finally block, so
							// both close even when the copy fails.
							out.close();
						}
					} finally {
						in.close();
					}
					// Scanning the new file lets the media store, and so the gallery, list it.
					MediaScannerConnection.scanFile(appContext, new String[] { file.getAbsolutePath() }, null, null);
					LogUtil.showTost("图片已保存到" + file.getParent());
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showTost("保存失败");
				}
			}
		});
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; for example, 3 dp at density 1.5 gives 4.5 + 0.5
		// = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 选择日期，mode为1时再选上午/下午，结果如"2015-06-01 上午" */
	public static void api_getLocalDateWidget(final Context context, String cur, final TextView textView, final int mode) {
		final Calendar calendar = Calendar.getInstance();
		// Only the part before the first space is parsed, so a value with 上午 or 下午 still starts
		// the picker on its day; when str2Date gives null, the picker opens on today.
		java.util.Date date = DateUtil.str2Date(cur == null ? "" : cur.split(" ")[0]);
		if (date != null) {
			calendar.setTime(date);
		}
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The picker's month starts at 0, as Calendar's does, so it is set directly.
				calendar.set(year, month, day);
				final String day_str = DateUtil.date2Str(calendar.getTime(), "yyyy-MM-dd");
				// Any mode other than 1 shows the date alone.
				if (mode != 1) {
					textView.setText(day_str);
					return;
				}
				final String[] apm = { "上午", "下午" };
				new android.app.AlertDialog.Builder(context).setItems(apm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row: 0 for 上午, 1 for 下午.
						textView.setText(day_str + " " + apm[which]);
					}
				}).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** 选择天数（0.5天为单位） */
	public static void api_getLocalNumberWidget(Context context, String cur, final TextView textView) {
		final List<String> items = new ArrayList<String>();
		// Builds sixty entries in half-day steps: i = 1 gives "0.5", 2 gives "1", 3 gives "1.5",
		// and so on up to 60, which gives "30".
		for (int i = 1; i <= 60; i++) {
			items.add(i % 2 == 0 ? String.valueOf(i / 2) : (i / 2) + ".5");
		}
		new android.app.AlertDialog.Builder(context).setTitle("请假天数")
				.setSingleChoiceItems(items.toArray(new String[0]), items.indexOf(cur), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						textView.setText(items.get(which));
						dialog.dismiss();
					}
				}).show();
	}

	/** 按菜单ID设置图标 */
	public static void OAsetIcon(ImageView imageView, String url, int menuId) {
		int resId;
		switch (menuId) {
		// Menu IDs 1000 to 1019 each pick a built-in icon; any other ID uses the default picture.
		case 1000: resId = R.drawable.icon_workclass; break;
		case 1001: resId = R.drawable.icon_workhw; break;
		case 1002: resId = R.drawable.icon_workcircle; break;
		case 1003: resId = R.drawable.icon_workscore; break;
		case 1004: resId = R.drawable.icon_workvote; break;
		case 1005: resId = R.drawable.icon_workcheck; break;
		case 1006: resId = R.drawable.icon_workchw; break;
		case 1007: resId = R.drawable.icon_workbells; break;
		case 1008: resId = R.drawable.icon_workrepairs; break;
		case 1009: resId = R.drawable.icon_workleave; break;
		case 1010: resId = R.drawable.icon_workblolg; break;
		case 1011: resId = R.drawable.icon_worklimits; break;
		case 1012: resId = R.drawable.icon_workstatistics; break;
		case 1013: resId = R.drawable.icon_worknotice; break;
		case 1014: resId = R.drawable.icon_workpbgw; break;
		case 1015: resId = R.drawable.icon_workwc; break;
		case 1016: resId = R.drawable.icon_workyc; break;
		case 1017: resId = R.drawable.icon_workmzsp; break;
		case 1018: resId = R.drawable.icon_workbj; break;
		case 1019: resId = R.drawable.icon_workbm; break;
		default: resId = Constant.defPicId; break;
		}
		if (StringUtil.notEmpty(url)) {
			// With an address, the icon serves only as the fallback for a failed load, and width 0
			// loads the picture without downsizing.
			MyApplication.AQUERY.id(imageView).image(url, true, true, 0, resId);
		} else {
			imageView.setImageResource(resId);
		}
	}
}
