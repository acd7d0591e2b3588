/*
 * Shows one attendance record passed in the intent, loads the students of its class, and posts the
 * students the user picks together with a chosen attendance type back to the server. initView
 * reads the intent's AttendanceVo, fills the header views and starts the student-list GET; the
 * response replaces studentVos and binds it to the list. Tapping confirm joins the selected SIDs,
 * wraps them with the record's Att_ID and the current stuff code into form fields, and sends them
 * as a multipart POST on an AsyncTask. The activity finishes when the server reports no error.
 * genderDialog and showDialog share the builder field and change stuff.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.StudentAttendanceDetailAdapter;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.AttStuVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StreamTool;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentAttendanceAddStudentActivity extends UMBaseActivity {
	/**
	 * Holds the submit task so it is reachable after execute; a new task is created on every
	 * confirm tap.
	 */
	AsyncTask<Void, Void, String> addVotingTask ;
	private TextView confirm;
	private RelativeLayout layout_back;
	private TextView date_TV;
	private TextView class_name;
	private TextView stuff_TV;
	private ListView lv_score;
	/**
	 * Replaced with the server's list on a successful load, so until then confirm sees an empty
	 * list and only shows the selection toast.
	 */
	private List<AttStuVo> studentVos = new ArrayList<AttStuVo>();
	private StudentAttendanceDetailAdapter studentAdapter;
	private static final String CHARSET = "utf-8"; // 设置编码
	private static final int TIME_OUT = 30 * 1000; // 超时时间
	private Dialog builder = null;// 对话框
	/**
	 * Attendance type code sent as AttType; it starts as "1", the same code the late_tv option
	 * writes, so a submit without opening the dialog uses that type.
	 */
	private String stuff ="1";
	AttendanceVo attendanceVoDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_attendance_add_student);
		initView();
	}
	private void initView(){
		lv_score = (ListView) getView(R.id.lv_score);
		confirm = (TextView) getView(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each selected SID is followed by a comma; selecting SIDs 12 and 15 gives
				// "12,15,", and the subSequence call drops the last character to send "12,15".
				StringBuffer stringBuffer=new StringBuffer();
				if(studentVos.size()!=0){
					for(AttStuVo studentVo : studentVos){
						if(studentVo.isSelete()){
						stringBuffer.append(studentVo.getSID()+ ",");
						}
					}
					String sids = stringBuffer.toString();
					if(sids.length()==0){
						LogUtil.showTost("请选择学生");
						return;
					}
					Map<String,Object> params = buildVotingParams(sids.subSequence(0, sids.length()-1).toString(),attendanceVoDetail.getAtt_ID()+"",stuff);
					// Empty map, so addClassThread writes no file parts and the body holds only
					// the three text fields and the closing boundary.
					Map<String, File> files = new LinkedHashMap<String, File>();
					addAttendance(params, files);	
				}else{
					LogUtil.showTost("请选择学生");
				}
			}
		});
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The intent must carry this extra; its date, class name, Class_ID and Att_ID are all read
		// from it, and it is set here before any click can reach confirm.
		attendanceVoDetail = (AttendanceVo) getIntent().getSerializableExtra("attendanceVoDetail");
		date_TV = (TextView) getView(R.id.date_TV);
		// Att_TimeLog is turned into a string and parsed as a long, so it must hold a plain
		// numeric value.
		date_TV.setText(DateUtil.getDay(Long.parseLong(attendanceVoDetail.getAtt_TimeLog()+"")).toString());
		class_name = (TextView) getView(R.id.class_name);
		class_name.setText(attendanceVoDetail.getClassName());
		stuff_TV = (TextView) getView(R.id.stuff_TV);
		stuff_TV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				genderDialog();
			}
		});
		// Starts the list load as the last step of setup, once lv_score exists to receive the
		// adapter.
		apiDelClassAttenndance(attendanceVoDetail.getClass_ID()+"");
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	/**
	 * A HashMap keeps no insertion order, so the form parts may reach the server in any order.
	 */
	private  HashMap<String,Object> buildVotingParams(String SIDS,String Att_ID,String AttType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("SIDS", SIDS);
		params.put("Att_ID", Att_ID);
		params.put("AttType", AttType);
		return (HashMap<String, Object>) params;
	}
	private void addAttendance(final Map<String,Object> params,final Map<String, File> files) {
		addVotingTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... paramVarArgs) {
				return addClassThread(params, files);
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A reply with HasError true shows its Message and ErrorCode and keeps the
					// screen open so the user can resubmit.
					if(jsonObject.getBoolean("HasError")==true){
						LogUtil.showToast(StudentAttendanceAddStudentActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}else{
						finish();
					}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.showTost("提交失败，请重试");
					}
			}
		};
		// doInBackground ignores its arguments, so the three nulls only fill the varargs array.
		addVotingTask.execute(new Void[] { null, null, null });
	}
	/**
	 * Blocking upload meant for the worker thread; any exception is caught and logged, leaving
	 * result as "" for the caller.
	 */
	public String addClassThread(Map<String, Object> params, Map<String, File> files) {
		String result = "";
		// A fresh random boundary per request, written both into the Content-Type header and
		// between parts, so the two must stay the same string.
		final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		try {
			String PREFIX = "--", LINEND = "\r\n";
			String MULTIPART_FROM_DATA = "multipart/form-data";
			String url = "http://school.example:8080/Api/Attendance/ApiAddStuAttendanceInfo";
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("connection", "keep-alive");// 保持连接状态
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			// 获取token、Phone、Version、System、Key

			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", android.os.Build.BRAND + " " + android.os.Build.MODEL);
			conn.addRequestProperty("sgVersion", MyApplication.getVersion());
			conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc", "");
			
			// Each field becomes one part: "--" plus the boundary, CRLF, three header lines, a
			// blank line, the value and a CRLF; for SIDS the value line reads "12,15".
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
				sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}
			outStream = new DataOutputStream(conn.getOutputStream());
			Log.i("test", "sb:" + sb);
			outStream.write(sb.toString().getBytes());
			// Each file becomes a part named SourceFile whose bytes are copied in 1024-byte
			// chunks; the finally closes the file even when a write fails.
			if(files!=null){
			for (Map.Entry<String, File> file : files.entrySet()) {
				StringBuilder sbFile = new StringBuilder();
				sbFile.append(PREFIX);
				sbFile.append(BOUNDARY);
				sbFile.append(LINEND);
				sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + file.getValue().getName() + "\"" + LINEND);
				Log.i("test", "文件名" + file.getValue().getName());
				sbFile.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
				sbFile.append(LINEND);
				outStream.write(sbFile.toString().getBytes());
				InputStream is = new FileInputStream(file.getValue());
				try {
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
				} finally {
					is.close();
				}
				// The CRLF ends the file's content so the next boundary line starts on its own
				// line.
				outStream.write(LINEND.getBytes());
			}
			}
			// The closing delimiter is the boundary with "--" on both sides, which tells the
			// server the body has ended.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();
			// Reading the status completes the request; the code is only logged, and
			// getInputStream throws an IOException for error statuses, which leaves result empty.
			int res = conn.getResponseCode();
			Log.i("test", "getResponseCode:" + res);
			InputStream in = conn.getInputStream();
			result = StreamTool.convertStreamToString(in);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Stream and connection are released in finally so both are closed on success and on
			// every caught failure.
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
	/**
	 * Fetches the student list for one class with the shared async client after the common headers
	 * are added; the progress dialog shown here is dismissed in every callback path.
	 */
	public void apiDelClassAttenndance(String Class_ID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://school.example:8080/api/Attendance/ApiGetAttendanceStuList?Class_ID="+Class_ID, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable throwable, String string) {
				CommonUtils.cancelProgressDialog();
				super.onFailure(throwable, string);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();			
				try {
					JSONObject jsonObject = new JSONObject(content);
					Gson gson= new Gson();
					if (!jsonObject.getBoolean("HasError")) {				
						JSONArray ja = jsonObject.getJSONArray("Data");
						// The field is then pointed at the newly parsed list, and confirm later
						// reads isSelete from these same objects.
						studentVos.clear();
						studentVos= gson.fromJson(ja.toString(), new TypeToken<List<AttStuVo>>(){}.getType());
						for(AttStuVo attStuVo : studentVos){
							// Copies TrueName into Stu_Name on every student before the adapter is
							// built.
							attStuVo.setStu_Name(attStuVo.getTrueName());
						}
						studentAdapter = new StudentAttendanceDetailAdapter(StudentAttendanceAddStudentActivity.this, studentVos,-1);
						lv_score.setAdapter(studentAdapter);
					} else {
						LogUtil.showToast(StudentAttendanceAddStudentActivity.this,jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On a parse failure the dialog is dismissed and studentVos keeps whatever it
					// held before.
					CommonUtils.cancelProgressDialog();
				}
				}
		});
	}
	/**
	 * 考勤类型选择对话框
	 */
	@SuppressLint("InflateParams")
	public void genderDialog(){
		// Each option cancels builder, which showDialog assigns before the dialog appears, then
		// writes its label into stuff_TV and its code into stuff: late_tv "1", stuff_tv "2",
		// sick_tv "3".
		View gender_dialog=LayoutInflater.from(this).inflate(R.layout.dialog_selete_stuff, null);
		TextView late_tv = (TextView)gender_dialog.findViewById(R.id.late_tv);
		TextView stuff_tv = (TextView)gender_dialog.findViewById(R.id.stuff_tv);
		TextView gender_cancel=(TextView)gender_dialog.findViewById(R.id.delete_cancel);
		TextView sick_tv=(TextView)gender_dialog.findViewById(R.id.sick_tv);
		stuff_tv.setText("事假");
		gender_cancel.setText("取消");
		late_tv.setText("迟到");
		sick_tv.setText("病假");
		late_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.cancel();
				stuff_TV.setText("迟到");
				stuff ="1";
			}
		});
		sick_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.cancel();
				stuff_TV.setText("病假");
				stuff ="3";
			}
		});
		stuff_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.cancel();
				stuff_TV.setText("事假");
				stuff ="2";
			}
		});
		gender_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.cancel();
				
			}
		});
		showDialog(gender_dialog);
	}
	public void showDialog(View view) {
	
		// A new Dialog is built on every call and replaces the previous one in builder, so the
		// option listeners cancel the one currently shown.
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win =builder.getWindow(); 
		// Anchors the dialog to the bottom of the screen over a transparent background.
		win.setGravity(Gravity.BOTTOM); 
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes(); 
		wlp.alpha = 1.0f;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		// 点击对话框外部可取消
		builder.setCanceledOnTouchOutside(true);
		// The content view is given the screen's pixel width, so the dialog spans the full display
		// width.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		builder.setContentView(view, new RelativeLayout.LayoutParams(dm.widthPixels, RelativeLayout.LayoutParams.FILL_PARENT));
		if (builder != null) {
			builder.show();
		}
	}
}
