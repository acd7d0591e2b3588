/*
 * Fragment that lists attendance records from the ApiGetTAttendanceList endpoint, twenty per
 * request. IsMine 1 selects Operation=0 and IsMine 2 selects Operation=1. onResume, onRefresh and
 * onLoadMore all call apiGetAttendanceList, whose response handler merges the page into
 * attendanceVos and posts message 0. The handler sorts by Att_TimeLog, numbers records within date
 * groups, toggles the empty-state view and redraws. A tapped row opens
 * StudentAttendanceDetailActivity, and the last record's Att_TimeLog is the cursor for the next
 * page.
 */
package com.Tortavex.iKuihua.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.StudentAttendanceAdapter;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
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

public class StudentAttendanceActivity extends Fragment implements
		XListView.IXListViewListener {

	private XListView mSwipeListView;
	private List<AttendanceVo> attendanceVos = new ArrayList<AttendanceVo>();
	private boolean isInit = true;
	private StudentAttendanceAdapter studentAttendanceAdapter;
	private PopupWindow popupWindow;
	private TextView tv_title;
	private ImageView add_notification_image;
	private String CreateTimelog;
	private String MainType;
	private String user_type;
	private RelativeLayout title_rl;
	private View view;
	private RelativeLayout nodata_RL;
	/**
	 * onCreate reads this from the arguments, so the value survives the framework re-creating the
	 * fragment.
	 */
	private int IsMine; // 1 -> Operation=0, 2 -> Operation=1

	/**
	 * Used by the framework when it re-creates the fragment; IsMine then comes from the saved
	 * arguments.
	 */
	public StudentAttendanceActivity() {
	}

	/**
	 * Stores IsMine in the argument Bundle as well as the field, because onCreate overwrites the
	 * field from the arguments.
	 */
	public StudentAttendanceActivity(int IsMine) {
		this.IsMine = IsMine;
		Bundle args = new Bundle();
		args.putInt("IsMine", IsMine);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IsMine = getArguments().getInt("IsMine");
		IntentFilter intentFilter = new IntentFilter();
		// The filter has no actions and onReceive is empty. This registration is paired with
		// unregisterReceiver in onDestroy.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_student_attendance_layout,
				container, false);
		initView();
		return view;
	}

	/**
	 * initView 初始化运行以及相关操作
	 */
	private void initView() {
		nodata_RL = (RelativeLayout) view.findViewById(R.id.nodata_RL);
		add_notification_image = (ImageView) view
				.findViewById(R.id.add_notification_image);
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.remove_red_pop, null);
		// While this popup is showing, a tap on the image or a row only dismisses it.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
		// Paging cursor, starting at "0" and later replaced by the last record's Att_TimeLog.
		CreateTimelog = "0";
		user_type = MyApplication.USER_INFO.getUserType();
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		studentAttendanceAdapter = new StudentAttendanceAdapter(
				attendanceVos, getActivity());
		mSwipeListView = (XListView) view.findViewById(R.id.recent_listview);
		mSwipeListView.setPullLoadEnable(false);
		mSwipeListView.setPullRefreshEnable(true);
		mSwipeListView.setXListViewListener(this);
		mSwipeListView.setAdapter(studentAttendanceAdapter);

		add_notification_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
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
							// Rows are offset by one against attendanceVos, so position 1 opens
							// the first record.
							AttendanceVo attendanceVo = attendanceVos
									.get(position - 1);
							Intent intent = new Intent(getActivity(),
									StudentAttendanceDetailActivity.class);
							intent.putExtra("attendanceVo", attendanceVo);
							startActivity(intent);
						}
					}
				});

	}

	/**
	 * 考勤列表
	 * 
	 * @param MainType
	 * @param Timelog
	 * @param isRefre
	 */
	public void apiGetAttendanceList(String MainType, String Timelog,
			final boolean isRefre) {
		if (isInit) {
			CommonUtils.showProgressDialog(getActivity(), "");
			isInit = false;
		}
		String url = null;
		// Any IsMine value other than 1 or 2 leaves url null.
		if (IsMine == 1) {
			url = "http://app.example:8080"
					+ "/api/Attendance/ApiGetTAttendanceList?" + "Timelog="
					+ Timelog + "&Top=20&Operation=0";
		} else if (IsMine == 2) {
			url = "http://app.example:8080"
					+ "/api/Attendance/ApiGetTAttendanceList?" + "Timelog="
					+ Timelog + "&Top=20&Operation=1";
		}

		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// Failure only hides the dialog; the list and the cursor are unchanged.
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(),
								jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<AttendanceVo> temp_noticeList = new ArrayList<AttendanceVo>();
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								temp_noticeList = gson.fromJson(ja.toString(),
										new TypeToken<List<AttendanceVo>>() {
										}.getType());
								// The last record's Att_TimeLog becomes the cursor. An empty Data
								// array makes get(-1) throw; the catch keeps the old cursor and
								// lets the empty page continue.
								CreateTimelog = temp_noticeList.get(
										temp_noticeList.size() - 1)
										.getAtt_TimeLog();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Matches Top=20 in the query. For example, 20 records enable
							// load-more, while 7 or 0 disable it.
							if (temp_noticeList.size() != 0
									&& temp_noticeList.size() % 20 == 0) {
								mSwipeListView.setPullLoadEnable(true);
							} else {
								mSwipeListView.setPullLoadEnable(false);
							}

							// A refresh replaces the list; a load-more appends the new page.
							if (isRefre) {
								attendanceVos.clear();
							}
							attendanceVos.addAll(temp_noticeList);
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

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mSwipeListView.stopRefresh();
				// Sorting happens before numbering, so the per-group counts follow newest-first
				// order.
				Collections.sort(attendanceVos, new NVOComparator());
				// i, j, n and m count today, the "昨天" label from DateUtil.getWeekOfDay,
				// DateUtil.isSameDate returning true, and the rest. setTime gives each record its
				// running number within its group, and the counts restart at 0 on every message.
				int i = 0;
				int j = 0;
				int m = 0;
				int n = 0;
				for (AttendanceVo attendanceVo : attendanceVos) {
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
					String date = sdf1.format(new Date());
					try {
						// Today's yyyy-MM-dd string is compared with the first ten characters of
						// the record's converted date. If an Att_TimeLog is not a number, the
						// catch skips that record.
						if (date.equals(DateUtil
								.timestampt2Date(
										Long.parseLong(attendanceVo
												.getAtt_TimeLog())).toString()
								.subSequence(0, 10))) {
							i++;
							attendanceVo.setTime(i);
						} else {
							Calendar c = Calendar.getInstance();
							Date now = sdf1.parse(date);
							String week = DateUtil.getWeekOfDay(now,
									Long.parseLong(attendanceVo
											.getAtt_TimeLog()));
							if (("昨天").equals(week)) {
								j++;
								attendanceVo.setTime(j);
							} else {
								boolean isSameWeek = DateUtil
										.isSameDate(
												date,
												DateUtil.timestampt2Date(Long
														.parseLong(attendanceVo
																.getAtt_TimeLog())));
								if (isSameWeek) {
									n++;
									attendanceVo.setTime(n);
								} else {
									m++;
									attendanceVo.setTime(m);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// nodata_RL shows only when no records are loaded, for example after a refresh
				// that returned an empty Data array.
				if (attendanceVos.size() > 0) {
					nodata_RL.setVisibility(View.GONE);
				} else {
					nodata_RL.setVisibility(View.VISIBLE);
				}
				studentAttendanceAdapter.setNoticeList(attendanceVos);
				studentAttendanceAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads the first page and replaces the list.
		apiGetAttendanceList(MainType, "0", true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onRefresh() {
		apiGetAttendanceList(MainType, "0", true);
	}

	@Override
	public void onLoadMore() {
		// Continues from the cursor saved from the last parsed page.
		apiGetAttendanceList(MainType, CreateTimelog, false);
	}

	/**
	 * 广播接受者
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	// 按考勤时间倒序排列
	class NVOComparator implements Comparator<AttendanceVo> {
		/**
		 * Att_TimeLog values are compared as strings with the arguments swapped, so larger values
		 * come first. For timestamps with the same number of digits, "1700" sorts before "1600".
		 */
		@Override
		public int compare(AttendanceVo nvo1, AttendanceVo nvo2) {
			return nvo2.getAtt_TimeLog().compareTo(nvo1.getAtt_TimeLog());
		}
	}
}
