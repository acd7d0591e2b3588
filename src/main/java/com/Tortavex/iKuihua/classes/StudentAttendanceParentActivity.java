/*
 * Shows a parent's list of student attendance records, fetched from the server a page of 20 at a
 * time using a time-log cursor. onResume and pull-to-refresh request from cursor "0" and replace
 * the list. Load-more requests from the time log of the last record received and appends to the
 * list. The HTTP success callback fills the shared attParentVos list and sends message 0 to the
 * handler. The handler sorts the list newest first, numbers each record within its day group,
 * toggles the empty view and refreshes the adapter.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.StudentAttendanceParentAdapter;
import com.Tortavex.iKuihua.entry.AttParentVo;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentAttendanceParentActivity extends UMBaseActivity implements XListView.IXListViewListener {

	@SuppressWarnings("unused")
	private String user_type, MainType, CreateTimelog;
	private RelativeLayout title_rl, nodata_RL;
	private PopupWindow popupWindow;
	private XListView mSwipeListView;
	private StudentAttendanceParentAdapter studentAttendanceAdapter;
	/**
	 * Shared with the adapter: the success callback adds to this list and the handler sorts and
	 * numbers it in place.
	 */
	private List<AttParentVo> attParentVos = new ArrayList<AttParentVo>();
	private TextView tv_title;
	private ImageView remove_all_red_btn, add_notification_image;
	/**
	 * Only the first request shows the progress dialog; later loads rely on the list's own refresh
	 * header.
	 */
	private boolean isInit = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_attendance_layout);
		IntentFilter intentFilter = new IntentFilter();
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(broadcastReceiver, intentFilter);
		title_rl = (RelativeLayout) getView(R.id.title_rl);
		title_rl.setVisibility(View.VISIBLE);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		initView();
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		finish();		
	}
	
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("学生考勤");
		nodata_RL = (RelativeLayout) getView(R.id.nodata_RL);
		remove_all_red_btn = (ImageView) getView(R.id.remove_all_red_btn);

		add_notification_image = (ImageView) findViewById(R.id.add_notification_image);
		add_notification_image.setVisibility(View.GONE);
		View contentView = LayoutInflater.from(this).inflate(R.layout.remove_red_pop, null);
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
		// "0" asks the server for the first page; after each successful load this holds the time
		// log of the last record received.
		CreateTimelog = "0";
		user_type = MyApplication.USER_INFO.getUserType();
		studentAttendanceAdapter = new StudentAttendanceParentAdapter(attParentVos, this);
		mSwipeListView = (XListView) findViewById(R.id.recent_listview);
		// Load-more starts off and is turned on only after a full page of 20 arrives.
		mSwipeListView.setPullLoadEnable(false);
		mSwipeListView.setPullRefreshEnable(true);
		mSwipeListView.setXListViewListener(this);
		mSwipeListView.setAdapter(studentAttendanceAdapter);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dismisses the popup on any touch that reaches the activity.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 获取学生考勤列表接口
	 * @param MainType
	 * @param CreateTimelog
	 * @param isRefre
	 */
	public void apiGetAttendanceList(String MainType, final String CreateTimelog, final boolean isRefre) {
		if (isInit) {
			CommonUtils.showProgressDialog(this, "");
			isInit = false;
		}
		 // Timelog is the paging cursor and Top=20 is the page size that the multiple-of-20 check
		 // below relies on.
		 MyApplication.client.get("http://school.example:8080/api/Attendance/ApiGetPAttendanceList?Timelog=" + CreateTimelog + "&Top=20", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
				// Failure and success both stop the refresh header, so the pull gesture never
				// stays spinning.
				mSwipeListView.stopRefresh();
			}

			@Override
			public void onSuccess(int statusCode, String response) {
				CommonUtils.cancelProgressDialog();
				mSwipeListView.stopRefresh();
				super.onSuccess(statusCode, response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(StudentAttendanceParentActivity.this,jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<AttParentVo> temp_noticeList = new ArrayList<AttParentVo>();
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<AttParentVo>>() {}.getType());
								// If Data is an empty array, get(-1) throws and is caught here, so
								// the cursor keeps its previous value.
								StudentAttendanceParentActivity.this.CreateTimelog = temp_noticeList.get(temp_noticeList.size() - 1).getAtt_TimeLog();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A page of 20 (or 40) turns load-more on, since more records may
							// follow; 13 or 0 records turn it off.
							if (temp_noticeList.size() != 0 && temp_noticeList.size() % 20 == 0) {
								mSwipeListView.setPullLoadEnable(true);
							} else {
								mSwipeListView.setPullLoadEnable(false);
							}
							// Refresh replaces the list and load-more appends to it; when Data is
							// absent the list is left unchanged.
							if (isRefre) {
								attParentVos.clear();
							}
							attParentVos.addAll(temp_noticeList);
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

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the activity comes to the foreground and reloads the first page from
		// cursor "0", replacing the list.
		apiGetAttendanceList(MainType, "0", true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onRefresh() {
		apiGetAttendanceList(MainType, "0", true);
	}

	@Override
	public void onLoadMore() {
		// Continues from the cursor saved by the last successful load, with isRefre false so
		// results are appended.
		apiGetAttendanceList(MainType, CreateTimelog, false);
	}

	/**
	 * 自定义消息广播接收实例
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mSwipeListView.stopRefresh();
				// Compares time-log strings lexicographically, so newest-first ordering holds when
				// the strings have equal length.
				Collections.sort(attParentVos, new NVOComparator());
				// 按日期分组（今天、昨天等），为每条记录在所属分组内编号
				int i = 0, j = 0, m = 0, n = 0;
				// Each group counter starts at 0, so numbers are 1-based: three records from today
				// get 1, 2 and 3, and the first record from yesterday gets 1.
				for (AttParentVo attParentVo : attParentVos) {
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
					String today = sdf1.format(new Date());
					try {
						// Long.parseLong throws on a non-numeric time log; the catch below then
						// leaves that record's number unchanged and no counter advances.
						if(today.equals(DateUtil.timestampt2Date(Long.parseLong(attParentVo.getAtt_TimeLog())).toString().subSequence(0, 10))){
							i++;
							attParentVo.setTime(i);
							continue;
						}
						Calendar calendar = Calendar.getInstance();
						Date now = sdf1.parse(today);
						String week = DateUtil.getWeekOfDay(now, Long.parseLong(attParentVo.getAtt_TimeLog()));
						// DateUtil.getWeekOfDay gives a day label relative to today's midnight,
						// and the label "昨天" (yesterday) forms its own group.
						if ("昨天".equals(week)) {
							j++;
							attParentVo.setTime(j);
							continue;
						} else if (DateUtil.isSameDate(today, DateUtil.timestampt2Date(Long.parseLong(attParentVo.getAtt_TimeLog())))) {
							n++;
							attParentVo.setTime(n);
							continue;
						} else {
							// Every remaining record shares counter m, which is not reset between
							// different older days.
							m++;
							attParentVo.setTime(m);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Shows the no-data layout only when the list is empty after a load.
				if (attParentVos.size() > 0) {
					nodata_RL.setVisibility(View.GONE);
				} else {
					nodata_RL.setVisibility(View.VISIBLE);
				}
				studentAttendanceAdapter.setNoticeList(attParentVos);
				studentAttendanceAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	class NVOComparator implements Comparator<AttParentVo> {
		@Override
		public int compare(AttParentVo lhs, AttParentVo rhs) {
			// Arguments are swapped (rhs before lhs) to give descending order.
			return rhs.getAtt_TimeLog().compareTo(lhs.getAtt_TimeLog());
		}
	}
}
