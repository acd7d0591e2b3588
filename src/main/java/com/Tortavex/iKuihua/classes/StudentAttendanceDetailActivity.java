/*
 * Shows one attendance record's student list for a class, with seven tabs that filter it by
 * attendance, lateness, personal leave, sick leave and card swipe state, and lets the user delete
 * the record or add students to it. onResume requests the record by its Att_ID. The HTTP callback
 * stores the detail and the student list, then posts message 0 to the handler. The handler's
 * completeView splits the list into the filtered lists, replays the last chosen tab and fills in
 * the counts. The adapter holds the same handler and can post message 1, which fetches the record
 * again.
 */
package com.Tortavex.iKuihua.classes;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.StudentAttendanceDetailAdapter;
import com.Tortavex.iKuihua.entry.AttStuVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentAttendanceDetailActivity extends UMBaseActivity implements View.OnClickListener {

	ListView scoreListView;
	TextView all_student_tv;
	TextView attendance_student_tv;
	TextView late_student_tv;
	TextView leave_student_tv;
	TextView sick_leave_student_tv;
	TextView unswiping_card_tv;
	TextView swiping_card_tv;
	TextView score_child;
	TextView score_class;
	TextView score_title;
	TextView tv_right;
	private ImageButton delete_IM;

	TextView textView1;
	TextView textView3;
	String className;
	String childName;
	String uType;
	/**
	 * Full student list from the last successful fetch. The fetch replaces this object rather than
	 * filling it, so the adapter only sees new data when completeView hands it over with
	 * setScoreVOList.
	 */
	private List<AttStuVo> all_attStuVos = new ArrayList<AttStuVo>();
	private List<AttStuVo> attStuVos = new ArrayList<AttStuVo>();
	private List<AttStuVo> late_attStuVos = new ArrayList<AttStuVo>();
	private List<AttStuVo> stuff_attStuVos = new ArrayList<AttStuVo>();
	private List<AttStuVo> sick_attStuVos = new ArrayList<AttStuVo>();
	private List<AttStuVo> uncardattStuVos = new ArrayList<AttStuVo>();
	private List<AttStuVo> cardattStuVos = new ArrayList<AttStuVo>();
	private StudentAttendanceDetailAdapter studentAttendanceDetailAdapter;
	/**
	 * Record passed in by the caller. Only its Att_ID is used, for fetching and deleting, so it
	 * must be present in the launching intent.
	 */
	private AttendanceVo attendanceVo;
	
	/**
	 * Record as returned by the server. It is null until the first fetch succeeds, and
	 * completeView reads it for the title, the time and most of the counts.
	 */
	private AttendanceVo attendanceVoDetail;
	
	/**
	 * Chosen tab, from 1 for all students to 7 for swiped cards, in the order of the onClick
	 * cases. completeView uses it to restore the filter after each refresh.
	 */
	private int location=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_attendance_detail);
		initView();
	}

	private void initView() {
		delete_IM = (ImageButton) getView(R.id.delete_IM);
		delete_IM.setOnClickListener(this);
		Intent intent = getIntent();
		attendanceVo = (AttendanceVo) intent.getSerializableExtra("attendanceVo");
		className = intent.getStringExtra("className");
		
		RelativeLayout layout_back=(RelativeLayout)findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		tv_right = (TextView) getView(R.id.tv_right);
		tv_right.setOnClickListener(this);
		
		textView3 = (TextView) getView(R.id.textView3);
		textView1 = (TextView) getView(R.id.textView1);
		
		all_student_tv = (TextView) getView(R.id.all_student_tv);
		attendance_student_tv = (TextView) getView(R.id.attendance_student_tv);
		late_student_tv = (TextView) getView(R.id.late_student_tv);
		leave_student_tv = (TextView) getView(R.id.leave_student_tv);
		sick_leave_student_tv = (TextView) getView(R.id.sick_leave_student_tv);
		unswiping_card_tv = (TextView) getView(R.id.unswiping_card_tv);
		swiping_card_tv = (TextView) getView(R.id.swiping_card_tv);
		
		all_student_tv.setOnClickListener(this);
		attendance_student_tv.setOnClickListener(this);
		late_student_tv.setOnClickListener(this);
		leave_student_tv.setOnClickListener(this);
		sick_leave_student_tv.setOnClickListener(this);
		unswiping_card_tv.setOnClickListener(this);
		swiping_card_tv.setOnClickListener(this);

		// These look up the same view ids as textView1 and textView3, so two fields refer to each
		// of those views.
		score_title = (TextView) findViewById(R.id.textView1);
		score_class = (TextView) findViewById(R.id.textView2);
		score_child = (TextView) findViewById(R.id.textView3);

		scoreListView = (ListView) findViewById(R.id.lv_score);

		// The adapter starts on the empty initial list with type 0 and is given the handler so it
		// can ask for a refresh.
		studentAttendanceDetailAdapter = new StudentAttendanceDetailAdapter(StudentAttendanceDetailActivity.this, all_attStuVos, 0);
		studentAttendanceDetailAdapter.setAtt_ID(attendanceVo.getAtt_ID());
		studentAttendanceDetailAdapter.setHandler(handler);
		scoreListView.setAdapter(studentAttendanceDetailAdapter);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * The record is fetched on every resume, so after returning from the add-student screen the
	 * list shows the server's current state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		apiGetClassAttenndance(attendanceVo.getAtt_ID() + "");
	}

	/**
	 * The handler is created on the main thread with the activity, so completeView runs there even
	 * though the HTTP callback posts the message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				CommonUtils.cancelProgressDialog();
				completeView();
				break;

			// Re-requests the same record. The adapter is the only other code given this handler.
			case 1:
				apiGetClassAttenndance(attendanceVo.getAtt_ID() + "");
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Rebuilds the six filtered lists from all_attStuVos, so it must run after a fetch has set
	 * both that list and attendanceVoDetail. The flags are checked one by one, so a student can
	 * land in several lists, for example both attended and late.
	 */
	protected void completeView() {
		attStuVos.clear();
		late_attStuVos.clear();
		sick_attStuVos.clear();
		stuff_attStuVos.clear();
		cardattStuVos.clear();
		uncardattStuVos.clear();
		for (AttStuVo attStuVo : all_attStuVos) {
			if (attStuVo.getIsAtt() == 1) {
				attStuVos.add(attStuVo);
			}
			if (attStuVo.getIsLate() == 1) {
				late_attStuVos.add(attStuVo);
			}
			if (attStuVo.getIsSick() == 1) {
				sick_attStuVos.add(attStuVo);
			}
			if (attStuVo.getIsStuff() == 1) {
				stuff_attStuVos.add(attStuVo);
			}
			// Card state splits the students only for IsCardAtt values 1 and 0. Any other value
			// puts the student in neither card list.
			if (attStuVo.getIsCardAtt() == 1) {
				cardattStuVos.add(attStuVo);
			}
			if (attStuVo.getIsCardAtt() == 0) {
				uncardattStuVos.add(attStuVo);
			}

		}
		
		studentAttendanceDetailAdapter.setType(0);// 0 出勤 1迟到 2 请假 3 病假
		studentAttendanceDetailAdapter.setScoreVOList(all_attStuVos);
		
		// Replays the saved tab through performClick so the same onClick branch sets the
		// highlight, type and list. For example, with location 3, the refreshed late list is shown
		// with type 1, replacing the all-students list set just above.
		switch (location) {
		case 1:
			all_student_tv.performClick();
			break;
		case 2:
			attendance_student_tv.performClick();
			break;
		case 3:
			late_student_tv.performClick();
			break;
		case 4:
			leave_student_tv.performClick();
			break;
		case 5:
			sick_leave_student_tv.performClick();
			break;
		case 6:
			unswiping_card_tv.performClick();
			break;
		case 7:
			swiping_card_tv.performClick();
			break;
		default:
			break;
		}

		textView1.setText(attendanceVoDetail.getClassName());
		// The time log is turned into text and parsed as a long, so it must be a decimal number
		// string. Otherwise parseLong throws here, outside any try block.
		textView3.setText( DateUtil.timestampt2Date(Long.parseLong((attendanceVoDetail.getAtt_TimeLog()+""))).toString());
		// Most counts come from the server's totals. The unswiped count is the only one taken from
		// the local list size.
		attendance_student_tv.setText("已出勤" + attendanceVoDetail.getAttdanceCount() + "人");
		late_student_tv.setText("迟到" + attendanceVoDetail.getLateCount() + "人");
		leave_student_tv.setText("事假" + attendanceVoDetail.getStuffCount() + "人");
		sick_leave_student_tv.setText("病假" + attendanceVoDetail.getSickCount() + "人");
		unswiping_card_tv.setText("未刷卡" + uncardattStuVos.size() + "人");
		swiping_card_tv.setText("已刷卡" + attendanceVoDetail.getAttCount() + "人");
	}

	/**
	 * Shows the progress dialog, then sends a GET with the record id. Every callback path closes
	 * the dialog before or after its work.
	 */
	public void apiGetClassAttenndance(String MainID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(StudentAttendanceDetailActivity.this, "");
		MyApplication.client.get("http://api.example:8080/api/Attendance/ApiGetTeacherAttendanceInfo?Att_ID=" + MainID, new AsyncHttpResponseHandler() {

			// A failed request leaves the lists and counts as they were and posts no message.
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String response) {
				super.onSuccess(arg0, response);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(response);
					Gson gson = new Gson();
					// getBoolean throws if HasError is missing. That case and any other parse
					// error fall to the catch below, which shows a load-failure toast.
					Boolean HasError = jsonObject.getBoolean("HasError");
					if (HasError == true) {
						String MessageCN = jsonObject.getString("Message");
						String ErrorCode = jsonObject.getString("ErrorCode");
						LogUtil.showToast(StudentAttendanceDetailActivity.this, MessageCN, ErrorCode);
					} else {

						JSONObject Data = jsonObject.getJSONObject("Data");
						attendanceVoDetail = gson.fromJson(Data.toString(), AttendanceVo.class);
						// If the data has no AttStus array, the previous student list is kept and
						// completeView reuses it.
						if (Data != null && Data.has("AttStus")) {
							all_attStuVos.clear();
							JSONArray AttStus = Data.getJSONArray("AttStus");
							all_attStuVos = gson.fromJson(AttStus.toString(), new TypeToken<List<AttStuVo>>() {}.getType());
						}
						// Posting to the handler, rather than calling completeView directly, keeps
						// the view work on the handler's thread.
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showTost("数据加载失败");
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}
	
	/**
	 * Resets all seven tabs to the unselected drawable and text color. Each tab click calls this
	 * before setBgOrange so that only one tab stays highlighted.
	 */
	public void setBgWhite(){
		all_student_tv.setBackgroundResource(R.drawable.text_bg_grid_black);
		all_student_tv.setTextColor(Color.parseColor("#AEAEAE"));
		
		attendance_student_tv.setBackgroundResource(R.drawable.text_bg_grid_black);
		attendance_student_tv.setTextColor(Color.parseColor("#AEAEAE"));
		
		late_student_tv.setBackgroundResource(R.drawable.text_bg_grid_black);
		late_student_tv.setTextColor(Color.parseColor("#AEAEAE"));
		
		leave_student_tv.setBackgroundResource(R.drawable.text_bg_grid_black);
		leave_student_tv.setTextColor(Color.parseColor("#AEAEAE"));
		
		sick_leave_student_tv.setBackgroundResource(R.drawable.text_bg_grid_black);
		sick_leave_student_tv.setTextColor(Color.parseColor("#AEAEAE"));
		
		unswiping_card_tv.setBackgroundResource(R.drawable.text_bg_grid_black);
		unswiping_card_tv.setTextColor(Color.parseColor("#AEAEAE"));
		
		swiping_card_tv.setBackgroundResource(R.drawable.text_bg_grid_black);
		swiping_card_tv.setTextColor(Color.parseColor("#AEAEAE"));
	}
	public void setBgOrange(TextView textView){
		textView.setBackgroundResource(R.drawable.text_bg_grid_orange);
		textView.setTextColor(Color.parseColor("#ff7e05"));
	}

	/**
	 * Each tab branch follows the same steps: reset the highlights, highlight the clicked view,
	 * save its location, and give the adapter a type and list. The views' ids and the order of the
	 * location numbers must match the switch in completeView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passes the server-side record to the add screen. Before the first successful fetch this
		// extra is null.
		case R.id.tv_right:
			Intent intent= new Intent(this, StudentAttendanceAddStudentActivity.class);
			intent.putExtra("attendanceVoDetail", attendanceVoDetail);
			startActivity(intent);
			break;
		case R.id.delete_IM:
			tipSaveEdit();
			break;
		case R.id.all_student_tv:
			

			setBgWhite();
			setBgOrange((TextView) v);

			location = 1;

			studentAttendanceDetailAdapter.setType(0);// 0 出勤 1迟到 2 请假 3 病假
			studentAttendanceDetailAdapter.setScoreVOList(all_attStuVos);

			break;
		case R.id.attendance_student_tv:
			setBgWhite();
			setBgOrange((TextView) v);
			
			location = 2;
			studentAttendanceDetailAdapter.setType(0);// 0 出勤 1迟到 2 请假 3 病假
			studentAttendanceDetailAdapter.setScoreVOList(attStuVos);
			break;
		case R.id.late_student_tv:
			
			setBgWhite();
			setBgOrange((TextView) v);

			location = 3;

			studentAttendanceDetailAdapter.setType(1);// 0 出勤 1迟到 2 请假 3 病假
			studentAttendanceDetailAdapter.setScoreVOList(late_attStuVos);

			break;
		case R.id.leave_student_tv:
			
			setBgWhite();
			setBgOrange((TextView) v);

			location = 4;

			studentAttendanceDetailAdapter.setType(2);// 0 出勤 1迟到 2 请假 3 病假
			studentAttendanceDetailAdapter.setScoreVOList(stuff_attStuVos);

			break;
		case R.id.sick_leave_student_tv:
			setBgWhite();
			setBgOrange((TextView) v);

			location = 5;
			studentAttendanceDetailAdapter.setType(3);// 0 出勤 1迟到 2 请假 3 病假
			studentAttendanceDetailAdapter.setScoreVOList(sick_attStuVos);
			break;

		case R.id.unswiping_card_tv:
			setBgWhite();
			setBgOrange((TextView) v);

			location = 6;
			studentAttendanceDetailAdapter.setType(0);// 0 出勤 1迟到 2 请假 3 病假
			studentAttendanceDetailAdapter.setScoreVOList(uncardattStuVos);
			break;
		case R.id.swiping_card_tv:
			setBgWhite();
			setBgOrange((TextView) v);

			location = 7;
			studentAttendanceDetailAdapter.setType(0);// 0 出勤 1迟到 2 请假 3 病假
			studentAttendanceDetailAdapter.setScoreVOList(cardattStuVos);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Deletes the record through a GET request. On success the screen closes; on a server error it
	 * shows a toast with the message and code and stays open.
	 */
	public void apiDelClassAttenndance(String Att_ID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(StudentAttendanceDetailActivity.this, "");
		MyApplication.client.get("http://api.example:8080/Api/Attendance/ApiDelAttendance?Att_ID=" + Att_ID, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String response) {
				super.onSuccess(arg0, response);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(response);
					new Gson();
					Boolean HasError = jsonObject.getBoolean("HasError");
					if (HasError == true) {
						String MessageCN = jsonObject.getString("Message");
						String ErrorCode = jsonObject.getString("ErrorCode");
						LogUtil.showToast(StudentAttendanceDetailActivity.this, MessageCN, ErrorCode);
					} else {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	/**
	 * Asks for confirmation first. Only the positive button sends the delete, using the Att_ID
	 * from the intent record, while the negative button just closes the dialog.
	 */
	private void tipSaveEdit() {
		CustomDialog.Builder builder1 = new CustomDialog.Builder(this);
		builder1.setTitle("提示");
		builder1.setMessage("是否删除？");
		builder1.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				apiDelClassAttenndance(attendanceVo.getAtt_ID() + "");
			}
		});
		builder1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder1.create().show();
	}

}
