/*
 * Shows a detail screen with a back button, three text views and a list view. apiGetClassMessage
 * requests a record by MainID and shows a progress dialog while it waits. A successful response
 * without HasError sends message 0, and the handler then dismisses the dialog and calls
 * completeView.
 */
package com.Tortavex.iKuihua.classes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.StudentAttendanceDetailAdapter;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class StudentAttendanceParentDetailActivity extends UMBaseActivity {
	String className, childName, uType;
	TextView score_title, score_class, score_child;
	ListView scoreListView;
	private StudentAttendanceDetailAdapter studentAttendanceDetailAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_attendance_parent_detail);
		initView();
	}

	private void initView() {
		getIntent();
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);

		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Views bound here for completeView to fill once data arrives.
		score_title = (TextView) findViewById(R.id.textView1);
		score_class = (TextView) findViewById(R.id.textView2);
		score_child = (TextView) findViewById(R.id.textView3);
		scoreListView = (ListView) findViewById(R.id.lv_score);
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		finish();		
	}

	/**
	 * Called from the handler after a successful load; its body is empty, so that path only
	 * dismisses the dialog.
	 */
	protected void completeView() {
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The dialog is dismissed before completeView runs.
				CommonUtils.cancelProgressDialog();
				completeView();
				break;
			}
		}

	};

	/**
	 * 获取通知和新闻详情内容接口
	 * 
	 * @param MainID
	 */
	public void apiGetClassMessage(String MainID) {

		// Sets headers on the shared client before the request goes out, so the call order
		// matters.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://school.example:8080/Api/ClassNotice/ApiNoticeDetail?MainID=" + MainID, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				// On failure the dialog is dismissed here; on success the handler or the catch
				// block below dismisses it.
				CommonUtils.cancelProgressDialog();
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String response) {
				super.onSuccess(statusCode, response);
				Log.i("test", "获取成绩详情" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					Gson gson = new Gson();
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(StudentAttendanceParentDetailActivity.this,jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						// Throws if Data is missing or empty, which goes to the catch block and
						// skips message 0.
						JSONObject data = jsonObject.getJSONArray("Data").getJSONObject(0);
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Dismisses the dialog when the response cannot be parsed, so it does not stay
					// open.
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}
}
