/*
 * Starts a student attendance record. The screen preselects the user's first class and today's
 * date and lets both be changed. Tapping tv_right posts them to the server. A successful reply is
 * parsed into an AttendanceVo and handed to StudentAttendanceAddStudentActivity, and this screen
 * then closes itself. selectClass and the date text view are the shared state: the dialogs write
 * it and apiAddAttendance reads it.
 */
package com.Tortavex.iKuihua.classes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 新建学生考勤：选班级和日期，建好后进入选学生（迟到/事假/病假）
 */
public class StudentAttendancePublicActivity extends UMBaseActivity implements View.OnClickListener {

	/**
	 * Classes of the logged-in user, read once in onCreate. The list may be null or empty; then no
	 * class is preselected and the class picker only shows a toast.
	 */
	private List<ClassVO> classVOs;
	/**
	 * Class to submit. It stays null while the user has no class, and the submit action refuses to
	 * post while it is null.
	 */
	private ClassVO selectClass;
	private TextView choose_class_tv;
	private TextView choose_date_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_attendance_public);
		classVOs = MyApplication.USER_INFO.getUserClass();
		choose_class_tv = (TextView) getView(R.id.choose_class_tv);
		choose_date_tv = (TextView) getView(R.id.choose_date_tv);
		// The date lives only as the text of this view, starting in yyyy-MM-dd form, and that text
		// is sent unchanged as Att_Date.
		choose_date_tv.setText(DateUtil.date2Str(new Date(), "yyyy-MM-dd"));
		if (classVOs != null && classVOs.size() > 0) {
			selectClass = classVOs.get(0);
			choose_class_tv.setText(selectClass.getName());
		}
		getView(R.id.layout_back).setOnClickListener(this);
		getView(R.id.tv_right).setOnClickListener(this);
		choose_class_tv.setOnClickListener(this);
		choose_date_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.choose_class_tv:
			if (classVOs == null || classVOs.size() == 0) {
				LogUtil.showTost("请先加入班级或创建班级");
				break;
			}
			// Dialog item i is built from classVOs.get(i), so the which index of a click maps
			// straight back to the same class.
			String[] names = new String[classVOs.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = classVOs.get(i).getName();
			}
			new AlertDialog.Builder(this).setTitle("选择班级").setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectClass = classVOs.get(which);
					choose_class_tv.setText(selectClass.getName());
				}
			}).show();
			break;
		case R.id.choose_date_tv:
			CommonUtils.api_getLocalDateWidget(this, choose_date_tv.getText().toString(), choose_date_tv, 0);
			break;
		case R.id.tv_right:
			if (selectClass == null) {
				LogUtil.showTost("请选择班级");
			} else {
				apiAddAttendance();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 新建考勤记录，返回的记录交给选学生页
	 */
	private void apiAddAttendance() {
		RequestParams params = new RequestParams();
		params.put("Class_ID", selectClass.getClass_ID());
		params.put("Att_Date", choose_date_tv.getText().toString());
		MyApplication.getInstance().addHearder();
		// The progress dialog is cancelled in both onFailure and onSuccess, so it closes whatever
		// the outcome. A failed request shows no further message.
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.post("http://school.example:8080/Api/Attendance/ApiAddAttendance", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				// Parse errors, such as a missing HasError or Data key, are only printed, leaving
				// the user on this screen with the dialog already closed.
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A server-side error is shown as a toast with the Message and ErrorCode
					// fields, and the screen stays open so the user can submit again.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(StudentAttendancePublicActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						AttendanceVo attendanceVo = new Gson().fromJson(jsonObject.getJSONObject("Data").toString(), AttendanceVo.class);
						Intent intent = new Intent(StudentAttendancePublicActivity.this, StudentAttendanceAddStudentActivity.class);
						intent.putExtra("attendanceVoDetail", attendanceVo);
						startActivity(intent);
						// finish removes this form from the back stack, so pressing back on the
						// student page does not return here.
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
