/*
 * Shows repair records from the AppRepair list endpoint in a pull-to-refresh XListView. A tapped
 * row opens RepairDetailActivity and the header image opens RepairPublicActivity. onRefresh and
 * onLoadMore both call apiGetRepairList, whose response handler merges the page into repairList
 * and posts message 0 to handler. The handler numbers each record within its date group and then
 * redraws the adapter. Every onResume and every CLASS_CF_REFRESH_FRAM_PUBLISH broadcast reloads
 * from timelog "0"; paging sends the last record's CreateTimelog as the cursor.
 */
package com.Tortavex.iKuihua.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.RepairAdapter;
import com.Tortavex.iKuihua.entry.RepairVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsActivity extends UMBaseActivity implements
		XListView.IXListViewListener {

	private XListView mSwipeListView;
	/**
	 * Backing list shared by the adapter, the response handler and the item click listener. A
	 * refresh clears it and a load-more appends to it.
	 */
	private List<RepairVo> repairList = new ArrayList<RepairVo>();
	/**
	 * True until the first request, so the progress dialog appears for that request only.
	 */
	private boolean isInit = true;
	private RepairAdapter repairAdapter;
	private PopupWindow popupWindow;
	private TextView tv_title;
	private ImageView add_notification_image;
	/**
	 * Paging cursor. It starts at "0" in initView, is replaced by the last record's CreateTimelog
	 * after each parsed page, and is sent by onLoadMore.
	 */
	private String CreateTimelog;
	private String MainType;
	private String user_type;
	private LinearLayout tv_right_view;
	private RelativeLayout title_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics_layout);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLASS_CF_REFRESH_FRAM_PUBLISH");// 自定义广播
		// Paired with unregisterReceiver in onDestroy. The receiver reloads the first page when
		// this action arrives.
		registerReceiver(broadcastReceiver, intentFilter);
		initView();
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsActivity.this.onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		StatisticsActivity.this.finish();
	}

	/**
	 * initView 初始化运行以及相关操作
	 */
	private void initView() {

		add_notification_image = (ImageView) findViewById(R.id.add_notification_image);
		View contentView = LayoutInflater.from(StatisticsActivity.this)
				.inflate(R.layout.remove_red_pop, null);
		// While this popup is showing, a tap on the image or a list row, or any touch reaching the
		// activity, only dismisses it and does nothing else.
		popupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
		CreateTimelog = "0";
		user_type = MyApplication.USER_INFO.getUserType();
		tv_title = (TextView) findViewById(R.id.tv_title);
		repairAdapter = new RepairAdapter(repairList, StatisticsActivity.this);
		mSwipeListView = (XListView) findViewById(R.id.recent_listview);
		mSwipeListView.setPullLoadEnable(false);
		mSwipeListView.setPullRefreshEnable(true);
		mSwipeListView.setXListViewListener(this);
		mSwipeListView.setAdapter(repairAdapter);

		tv_right_view = (LinearLayout) findViewById(R.id.tv_right_view);
		add_notification_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						} else {
							Intent class_repair_layout = new Intent();
							class_repair_layout.setClass(StatisticsActivity.this,
									RepairPublicActivity.class);
							class_repair_layout.putExtra("repairType", 1);
							startActivity(class_repair_layout);
						}
					}
				});
		mSwipeListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						} else {
							// Rows are offset by one against repairList, so position 1 opens the
							// first record. RepairVo travels as an Intent extra, so it must fit a
							// putExtra overload (Serializable or Parcelable).
							RepairVo repairVo = repairList.get(position - 1);
							Intent intent = new Intent(StatisticsActivity.this,
									RepairDetailActivity.class);
							intent.putExtra("repairVo", repairVo);
							startActivity(intent);
						}
					}
				});

	}

	/**
	 * 利用onTouchEvent实现点击空白处，取消popwindow显示
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is still passed on to the default handling after the dismiss.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 获取报修列表
	 * 
	 * @param MainType
	 * @param Timelog
	 * @param isRefre
	 */
	public void apiGetRepairList(String MainType, String Timelog,
			final boolean isRefre) {
		if (isInit) {
			CommonUtils.showProgressDialog(StatisticsActivity.this, "");
			isInit = false;
		}
		// Only Timelog goes into the query: onRefresh passes "0" and onLoadMore passes the stored
		// cursor.
		String url = "http://app.example:8080/Api/AppRepair/ApiGetRepairList?"
				+ "CreateTimelog=" + Timelog;
		MyApplication.client.get(url,
				new AsyncHttpResponseHandler() {
					// On failure the list and cursor stay as they were; only the dialog and the
					// refresh and load-more indicators are stopped.
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						CommonUtils.cancelProgressDialog();
						mSwipeListView.stopRefresh();
						mSwipeListView.stopLoadMore();
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						CommonUtils.cancelProgressDialog();
						mSwipeListView.stopRefresh();
						mSwipeListView.stopLoadMore();
						super.onSuccess(arg0, arg1);
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							// A HasError response becomes a toast with its Message and ErrorCode,
							// and the list is left untouched.
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(StatisticsActivity.this,
										jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
							} else {
								Gson gson = new Gson();
								List<RepairVo> temp_noticeList = new ArrayList<RepairVo>();
								if (jsonObject.has("Data")) {
									JSONArray ja = jsonObject
											.getJSONArray("Data");
									try {
										temp_noticeList = gson
												.fromJson(
														ja.toString(),
														new TypeToken<List<RepairVo>>() {
														}.getType());
										// The last record's CreateTimelog becomes the next cursor.
										// An empty Data array makes get(-1) throw; the catch keeps
										// the old cursor and lets the empty page continue.
										CreateTimelog = temp_noticeList.get(
												temp_noticeList.size() - 1)
												.getCreateTimelog();
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Load-more stays on only for a full page. For example, 20 or
									// 40 records enable it, while 13 or 0 disable it.
									if (temp_noticeList.size() != 0
											&& temp_noticeList.size() % 20 == 0) {
										mSwipeListView.setPullLoadEnable(true);
									} else {
										mSwipeListView.setPullLoadEnable(false);
									}

									// A refresh replaces the list; a load-more appends the new
									// page after the records already shown.
									if (isRefre) {
										repairList.clear();
									}
									repairList.addAll(temp_noticeList);
									handler.sendEmptyMessage(0);
								}
							}
						} catch (Exception e) {
							CommonUtils.cancelProgressDialog();
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Built during field initialisation on the UI thread, so it binds to that looper and message 0
	 * is handled there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mSwipeListView.stopRefresh();
				// i, j, n and m count records in four date groups: today, the "昨天" label from
				// DateUtil.getWeekOfDay, DateUtil.isSameDate returning true, and everything else.
				// Walking the list in server order, setTime gives each record its running number
				// within its group. The counts restart at 0 on every message and cover all loaded
				// pages.
				int i = 0;
				int j = 0;
				int m = 0;
				int n = 0;
				for (RepairVo repairVo : repairList) {
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
					String date = sdf1.format(new Date());
					try {
						// Today's yyyy-MM-dd string is compared with the first ten characters of
						// the record's converted date. If a CreateTimelog is not a number, the
						// catch skips that record and setTime is not called for it.
						if (date.equals(DateUtil
								.timestampt2Date(
										Long.parseLong(repairVo
												.getCreateTimelog())).toString()
								.subSequence(0, 10))) {
							i++;
							repairVo.setTime(i);
						} else {
							Calendar c = Calendar.getInstance();
							Date now = sdf1.parse(date);
							String week = DateUtil
									.getWeekOfDay(
											now,
											Long.parseLong(repairVo
													.getCreateTimelog()));
							if (("昨天").equals(week)) {
								j++;
								repairVo.setTime(j);
							} else {
								boolean isSameWeek = DateUtil
										.isSameDate(
												date,
												DateUtil.timestampt2Date(Long
														.parseLong(repairVo
																.getCreateTimelog())));
								if (isSameWeek) {
									n++;
									repairVo.setTime(n);
								} else {
									m++;
									repairVo.setTime(m);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The same list goes back to the adapter, followed by a redraw.
				repairAdapter.setNoticeList(repairList);
				repairAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the first one after onCreate and each return from the
		// detail or publish screen.
		onRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onRefresh() {
		// Always restarts from timelog "0" and replaces the list.
		apiGetRepairList(MainType, "0", true);
	}

	@Override
	public void onLoadMore() {
		// Continues from the cursor saved from the last parsed page.
		apiGetRepairList(MainType, CreateTimelog, false);
	}

	/**
	 * 广播接受者
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("CLASS_CF_REFRESH_FRAM_PUBLISH".equals(intent.getAction())) {
				onRefresh();
			}
		}
	};

}
