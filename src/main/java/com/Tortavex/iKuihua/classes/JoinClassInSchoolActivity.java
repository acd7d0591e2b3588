/*
 * Lets the user join a class in their own school by picking a session (学段), then a grade, then a
 * class, and sending that class to the server. Each pick opens the same chooser,
 * SessionChooesActivity, with a different fromType, and the result comes back as a broadcast that
 * the receiver stores in the select* fields. The picks form a chain: each later step refuses to
 * open until the earlier ones are set, and picking a different session or grade clears the levels
 * below it. joinClass sends the chosen class ID and finishes on success, while the handler and
 * getClassDetail choose the next screen after joining from the user type.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.GradeVo;
import com.Tortavex.iKuihua.entry.SessionVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 加入本校班级
 * */
public class JoinClassInSchoolActivity extends UMBaseActivity implements
		View.OnClickListener {

	private Button join_btn;
	private TextView school_name, choose_session;
	private TextView class_tv, grade_tv;

	// 学段数组
	List<SessionVO> sessions;
	private TextView choose_city;
	/**
	 * Starts empty, then takes the user's own city in initView or a CLASS_SELECT_CITY broadcast;
	 * it is sent to the chooser as "citycode".
	 */
	private String selectCityCode;// 选择的城市

	/**
	 * Session, grade and class are filled in that order; joining needs all three to be non-null.
	 */
	private SessionVO selectSessionVO;// 选择的学段
	private GradeVo selectGrade = null;// 选择的年级
	private ClassVO selectClass = null;// 选择的班级

	/**
	 * newClass holds the class parsed by getClassDetail; the handler reads classVO for the class
	 * ID and name.
	 */
	private ClassVO newClass, classVO;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_class_inschool);

		// 接收城市、学段、年级、班级的选择结果
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_SELECT_CITY");
		filter.addAction("CLASS_SELECT_SESSION");
		filter.addAction("CLASS_SELECT_GRADE");
		filter.addAction("CLASS_SELECT_CLASS");
		registerReceiver(receiver, filter);

		// Reset before initView so that a user without a city code sends an empty "citycode"
		// rather than null.
		selectCityCode = ""; // 初始城市，清空为空
		selectSessionVO = null;
		initView();
	}

	
	@SuppressLint("NewApi") private void initView() {
		join_btn = (Button) getView(R.id.join_btn);
		join_btn.setOnClickListener(this);

		class_tv = (TextView) getView(R.id.class_tv);
		class_tv.setOnClickListener(this);
		grade_tv = (TextView) getView(R.id.grade_tv);
		grade_tv.setOnClickListener(this);

		school_name = (TextView) getView(R.id.school_name);
		school_name.setText(MyApplication.USER_INFO.getSchool_Name());

		RelativeLayout layout_back = (RelativeLayout) JoinClassInSchoolActivity.this
				.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				JoinClassInSchoolActivity.this.onBackPressed();

			}
		});

		choose_city = (TextView) findViewById(R.id.choose_city);
		choose_session = (TextView) findViewById(R.id.choose_session);
		choose_session.setOnClickListener(this);

		if (MyApplication.USER_INFO != null
				&& MyApplication.USER_INFO.getCityCode() != null
				&& !MyApplication.USER_INFO.getCityCode().isEmpty()) {
			selectCityCode = MyApplication.USER_INFO.getCityCode();
			choose_city.setText(MyApplication.USER_INFO.getCityName());
		}
		initDate();

	}

	private void initDate() {
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The three chooser launches differ by fromType: 1 carries the city code, 2 the session's
		// SeasonID, 3 the SeasonID plus GradeName.
		case R.id.choose_session:
			// 选择的城市参数
			Intent i2 = new Intent();
			i2.putExtra("citycode", selectCityCode);
			i2.putExtra("fromType", 1);
			i2.setClass(this, SessionChooesActivity.class);
			startActivity(i2);

			break;
		case R.id.grade_tv:
			// The grade launch needs the session's SeasonID, so with no session it only shows a
			// toast and breaks before building the intent.
			if (selectSessionVO == null) {
				LogUtil.showTost("请选择学段！");
				break;
			}

			Intent intent = new Intent();
			intent.putExtra("fromType", 2);
			intent.putExtra("SeasonID", selectSessionVO.getSeasonID());
			intent.setClass(this, SessionChooesActivity.class);

			startActivity(intent);
			break;
		case R.id.class_tv:
			if (selectSessionVO == null) {
				LogUtil.showTost("请选择学段！");
				break;
			}
			if (selectGrade == null) {
				LogUtil.showTost("请选择年级！");
				break;
			}
			
			Intent class_intent = new Intent();
			class_intent.putExtra("fromType", 3);
			class_intent.putExtra("SeasonID", selectSessionVO.getSeasonID());
			class_intent.putExtra("GradeName", selectGrade.getGradeName());
			class_intent.setClass(this, SessionChooesActivity.class);

			startActivity(class_intent);
			break;
		case R.id.join_btn:
			// Checked in chain order, so the toast names the first missing level, e.g. session set
			// but no grade gives "请选择年级！".
			if (selectSessionVO == null) {
				LogUtil.showTost("请选择学段！");
				break;
			}
			if (selectGrade == null) {
				LogUtil.showTost("请选择年级！");
				break;
			}
			if (selectClass == null) {
				LogUtil.showTost("请选择班级！");
				break;
			}
			joinClass();
	
			break;
		default:
			break;
		}

	}

	
	/**
	 * Message 0 follows a join and branches on user type; message 1 follows getClassDetail and
	 * opens class management.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (classVO != null) {
					// User type "1" broadcasts a refresh and fetches the class detail, whose reply
					// posts message 1; type "2" opens the parent info step with classVO and
					// finishes; other types do nothing.
					if ("1".equals(MyApplication.USER_INFO.getUserType())) {
						// 广播，通知刷新我加入成功
						Intent intent = new Intent();
						intent.setAction("CLASS_VIEW_REFRESH");
						sendBroadcast(intent);
						getClassDetail(classVO.getClass_ID());
					} else if ("2".equals(MyApplication.USER_INFO.getUserType())) {
						Intent intent = new Intent();
						intent.setClass(
								JoinClassInSchoolActivity.this,
								CreateClassParentBaseInfoStepActivity.class);
						intent.putExtra("classVO", classVO);
						intent.putExtra("isParent", true);
						startActivity(intent);

						JoinClassInSchoolActivity.this.finish();
					}
				}

				break;
			case 1:
				Intent intent = new Intent(JoinClassInSchoolActivity.this,
						MangeClassActivity.class);
				intent.putExtra("className", classVO.getName());
				intent.putExtra("classId", classVO.getClass_ID());

				// Each member of the fetched class is stamped with the class ID before newClass is
				// passed on.
				for (TeacherVO teacherVO : newClass.getClassUser()) {
					teacherVO.setClassid(classVO.getClass_ID());

				}
				intent.putExtra("classVo", newClass);
				startActivity(intent);

				JoinClassInSchoolActivity.this.finish();

				break;
			default:
				break;
			}
		};

	};

	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if ("CLASS_SELECT_CITY".equalsIgnoreCase(action)) {
				choose_city.setText(intent.getStringExtra("cityName"));
				selectCityCode = intent.getStringExtra("cityCode");
			} else if ("CLASS_SELECT_SESSION".equals(action)) {
				SessionVO selectSessionVO1 = (SessionVO) intent
						.getSerializableExtra("sessionvo");
				// A session with a different SeasonID makes the old grade and class invalid, so
				// both are cleared and their labels reset, e.g. switching from session A with a
				// grade and class picked to session B shows "请选择" twice. The first pick, when
				// nothing is set yet, clears nothing.
				if(selectSessionVO!= null && !selectSessionVO.getSeasonID().equals(selectSessionVO1.getSeasonID())){
					selectClass = null;
					selectGrade = null;
					class_tv.setText("请选择");
					grade_tv.setText("请选择");
				}
				selectSessionVO = selectSessionVO1;

				choose_session.setText(selectSessionVO.getSeason_Name() + "");
			} else if ("CLASS_SELECT_GRADE".equals(action)) {
				GradeVo selectGrade1 = (GradeVo) intent
						.getSerializableExtra("GradeVo");
				// A different grade name clears only the class, since the session is unchanged.
				if(selectGrade!= null && selectGrade.getGradeName() != selectGrade1.getGradeName()){
					selectClass = null;
					class_tv.setText("请选择");
				}
				selectGrade = selectGrade1;
				grade_tv.setText(selectGrade.getGradeNameCN());
			}
			else if("CLASS_SELECT_CLASS".equals(action)){
				selectClass = (ClassVO)intent.getSerializableExtra("ClassVO");
				class_tv.setText(selectClass.getClassNameCN());
			}

		}
	};

	/**
	 * Fetches the class's user info. On success without HasError it parses the first element of
	 * Data into newClass and posts message 1, which a parse exception also posts. HasError shows
	 * the server's message and code and posts nothing.
	 */
	public void getClassDetail(String ClassID) {
		MyApplication.getInstance().addHearder();
		String url = "http://school-api.example:8080/Api/Class/ApiGetClassUserInfo?ClassID="
				+ ClassID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(JoinClassInSchoolActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {

						if (jsonObject.has("Data")) {
							Gson gson = new Gson();
							JSONArray jo = jsonObject.getJSONArray("Data");
							newClass = gson.fromJson(jo.get(0).toString(),
									ClassVO.class);
						}
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}

		});
	}

	/**
	 * Relies on onClick having confirmed selectClass is non-null. On success it toasts the server
	 * message and finishes without using the handler; HasError shows the message and code and
	 * keeps the screen open.
	 */
	public void joinClass() {
		MyApplication.getInstance().addHearder();
		String url = "http://school-api.example:8080/API/Class/ApiAddSchoolClassUser?Class_ID="
				+ selectClass.getClass_ID();

		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(JoinClassInSchoolActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {

						LogUtil.showTost(jsonObject.getString("Message"));
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

}
