/*
 * Runs the screen where a student or parent creates a class by choosing an area, a stage and a
 * role, and typing a class name and a child name. Picker screens report their choices back through
 * broadcasts, and the receiver writes them into the fields. Submitting checks the fields in a
 * fixed order and then sends a GET request to create the class. The handler then reacts in two
 * steps: message 0 asks for the new class's details, and message 1 opens the class management
 * screen. The submit button is disabled on tap and re-enabled on every path that stops short of
 * leaving the screen, so the user can retry.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.ParentVO;
import com.Tortavex.iKuihua.entry.SessionVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生和家长创班
 */
public class CreateClassByParentActivity extends UMBaseActivity implements View.OnClickListener {

	/**
	 * Kept so the role chooser can be started from the click handler.
	 */
	private Context mContext;
	private TextView choose_city;
	private TextView choose_session;
	private EditText class_name;
	private TextView choose_role;
	private TextView child_name;
	TextView tv_right;

	/**
	 * Set by the role broadcast, but submit reads the role from the choose_role text instead.
	 */
	private String rolestr;
	List<SessionVO> sessions;
	private SessionVO selectSessionVO;
	/**
	 * An empty string means no area is chosen; both submit and the stage picker check it.
	 */
	private String selectCityCode;
	/**
	 * Used by onTouchEvent to hide the soft keyboard.
	 */
	InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_class_by_parent);
		mContext = this;
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// These action strings must match exactly what the picker screens broadcast. The receiver
		// is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_SELECT_CITY");
		filter.addAction("CLASS_SELECT_SESSION");
		filter.addAction("CREATE_CLASS_SELECT_ROLE");
		registerReceiver(receiver, filter);

		// Reset before initView, which may replace it with the logged-in user's city.
		selectCityCode = "";
		selectSessionVO = null;
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CreateClassByParentActivity.this.onBackPressed();
			}
		});

		choose_city = (TextView) findViewById(R.id.choose_city);
		choose_city.setOnClickListener(this);
		choose_session = (TextView) findViewById(R.id.choose_session);
		choose_session.setOnClickListener(this);
		choose_role = (TextView) findViewById(R.id.choose_role);
		child_name = (TextView) findViewById(R.id.child_name);
		choose_role.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_right);
		class_name = (EditText) findViewById(R.id.class_name);
		class_name.addTextChangedListener(textWatcher);
		tv_right.setOnClickListener(this);

		// Prefills the area only when the user has a non-empty city code; otherwise the user must
		// pick one.
		if (MyApplication.USER_INFO != null && (MyApplication.USER_INFO.getCityCode() != null) && !MyApplication.USER_INFO.getCityCode().isEmpty()) {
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
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch that reaches the activity itself closes the keyboard. Focus and window token
			// are both checked because either can be null.
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The city and role actions are matched ignoring case, the stage action exactly. The stage
	 * sender must put a SessionVO under "sessionvo", since its name is read straight away.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CLASS_SELECT_CITY".equalsIgnoreCase(action)) {
				choose_city.setText(intent.getStringExtra("cityName"));
				selectCityCode = intent.getStringExtra("cityCode");
			} else if ("CLASS_SELECT_SESSION".equals(action)) {
				selectSessionVO = (SessionVO) intent.getSerializableExtra("sessionvo");
				choose_session.setText(selectSessionVO.getSeason_Name() + "");
			} else if ("CREATE_CLASS_SELECT_ROLE".equalsIgnoreCase(action)) {
				rolestr = intent.getStringExtra("rolestr");
				choose_role.setText(rolestr);
			}

		}
	};
	/**
	 * Holds the class returned by the create call; handler message 0 reads it and message 1 reuses
	 * its name and ID.
	 */
	private ClassVO classVO;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			// Blocks a second submit while one is in flight; every rejection below turns it back
			// on.
			tv_right.setClickable(false);
			String role = choose_role.getText().toString().trim();
			String childName = child_name.getText().toString().trim();
			String className = class_name.getText().toString().trim();
			// Checks run in order: area, stage, name present, role, child name, then name length.
			// For example, "AB" passes the empty check but fails the 3-to-12 length check.
			// length() counts UTF-16 chars, so a five-character Chinese name such as 三年级一班 counts
			// as 5 and passes.
			if (selectCityCode == null || "".equalsIgnoreCase(selectCityCode)) {
				LogUtil.showTost("请选择区域");
				tv_right.setClickable(true);
			} else {
				if (selectSessionVO == null) {
					LogUtil.showTost("请选择学段");
					tv_right.setClickable(true);
				} else {
					if (className == null || "".equalsIgnoreCase(className)) {
						LogUtil.showTost("请输入班级名称");
						tv_right.setClickable(true);
					} else {
						if (choose_role.getText() == null || "".equals(role)) {
							LogUtil.showTost("请选择身份");
							tv_right.setClickable(true);
						} else {
							if (child_name.getText() == null || "".equals(childName)) {
								LogUtil.showTost("请输入孩子姓名");
								tv_right.setClickable(true);
							} else {
								if (className.length() > 12 || className.length() < 3) {
									LogUtil.showTost("班级名字必须是3到12个字");
									tv_right.setClickable(true);
								} else {
									// The button stays disabled until the network callbacks decide
									// the outcome.
									parentAddClass(selectCityCode, selectSessionVO.getSeasonID(), className, childName, role);
								}
							}
						}
					}
				}
			}
			break;
		case R.id.choose_city:
			Intent intent = new Intent();
			intent.setClass(this, CityChooesActivity.class);
			startActivity(intent);
			break;
		case R.id.choose_session:
			// The stage list depends on the area, so the chosen city code goes to the chooser as
			// an extra.
			if (selectCityCode == null || "".equalsIgnoreCase(selectCityCode)) {
				LogUtil.showTost("请先选择区域");
			} else {
				Intent intentSession = new Intent();
				intentSession.putExtra("citycode", selectCityCode);
				intentSession.setClass(this, SessionChooesActivity.class);
				startActivity(intentSession);
			}
			break;
		case R.id.choose_role:
			Intent intent2 = new Intent();
			intent2.setClass(mContext, RoleChooesActivity.class);
			// Tells the shared role chooser it was opened from class creation.
			intent2.putExtra("fromType", "Create");
			mContext.startActivity(intent2);
			break;

		}
	}

	/**
	 * Only warns while the user types past 12 characters; it does not cut the text, and submit
	 * enforces the limit.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (class_name.getText().toString().length() > 12) {
				LogUtil.showTost("班级名称不能超过12个字");
			}
		}
	};

	/**
	 * 学生和家长创建班级
	 */
	public void parentAddClass(String cityCode, String seasonID, String className, String childName, String role) {
		// Called before each request in this class.
		MyApplication.getInstance().addHearder();
		String class_name = "";
		String child_name = "";
		try {
			// Encodes user text so Chinese characters and characters such as & or = do not break
			// the query string. If encoding throws, the name fields stay empty.
			class_name = URLEncoder.encode(className, "utf8");
			child_name = URLEncoder.encode(childName, "utf8");
			role = URLEncoder.encode(role, "utf8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		// City code and stage ID are appended without encoding.
		String url = "http://classapp.example:8080/Api/Class/ApiParentAddClass?CityCode=" + cityCode + "&SeasonID=" + seasonID + "&Name=" + class_name
				+ "&StudentName=" + child_name + "&Rela=" + role;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				tv_right.setClickable(true);
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Every response here uses the envelope HasError / Message / ErrorCode / Data.
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showToast(CreateClassByParentActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						tv_right.setClickable(true);
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						// When Data is absent, classVO keeps its previous value, which is null on
						// the first try. Message 0 then reports failure.
						if (jsonObject.has("Data")) {
							Gson gson = new Gson();
							JSONObject jo = jsonObject.getJSONObject("Data");
							classVO = gson.fromJson(jo.toString(), ClassVO.class);
						}
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					// A parse error still sends message 0, so the handler decides the result from
					// classVO alone.
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	/**
	 * Full class details from the second request; message 1 sends it on to the management screen.
	 */
	private ClassVO newClass;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Broadcasting CLASS_VIEW_REFRESH tells listening screens to reload. Only after that
			// are the details fetched.
			case 0:// 创建班级成功后 获取班级详细信息用于界面跳转
				if (classVO != null) {
					Intent intent = new Intent();
					intent.setAction("CLASS_VIEW_REFRESH");
					sendBroadcast(intent);
					getClassDetail(classVO.getClass_ID());
				} else {
					LogUtil.showTost("创建班级失败，请重试");
					tv_right.setClickable(true);
				}
				break;
			case 1:
				// No details arrived, so the user stays on the form with the button enabled again.
				if (newClass == null) {
					tv_right.setClickable(true);
					break;
				}
				Intent intent = new Intent(CreateClassByParentActivity.this, MangeClassActivity.class);
				intent.putExtra("className", classVO.getName());
				intent.putExtra("classId", classVO.getClass_ID());
				// Copies the new class ID into every student and each of their parents before the
				// class is passed on.
				for (StudentVO student : newClass.getClassStudent()) {
					student.setClass_ID(classVO.getClass_ID());
					for (ParentVO parent : student.getParent()) {
						parent.setClassid(classVO.getClass_ID());
					}
				}
				intent.putExtra("classVo", newClass);
				startActivity(intent);
				// Closes the form so Back does not return to a class that has already been
				// submitted.
				finish();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 获取班级详细信息
	 * 
	 * @param ClassID
	 */
	public void getClassDetail(String ClassID) {

		MyApplication.getInstance().addHearder();
		// The class ID goes into the query without encoding.
		String url = "http://classapp.example:8080/Api/Class/ApiGetClassUserInfo?ClassID=" + ClassID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				tv_right.setClickable(true);
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showToast(CreateClassByParentActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						tv_right.setClickable(true);
					} else {
						if (jsonObject.has("Data")) {
							Gson gson = new Gson();
							JSONArray jo = jsonObject.getJSONArray("Data");
							// Only the first element of Data is used. An empty array throws, the
							// exception is caught, and message 1 then runs with newClass
							// unchanged.
							newClass = gson.fromJson(jo.get(0).toString(), ClassVO.class);
						}
						// Message 1 is sent whenever the server reports no error, even if Data is
						// missing.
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
	 * 获取云执教学段列表
	 */
	public void getSessionList() {
		// Uses the logged-in user's city code, not selectCityCode. Every exit path closes the
		// progress dialog.
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://classapp.example:8080/Api/Common/GetCloudSeasonList?CityCode=" + MyApplication.USER_INFO.getCityCode(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(content);
							JSONArray joArray;
							boolean hasError = jsonObject.getBoolean("HasError");
							if (hasError) {
								LogUtil.showToast(CreateClassByParentActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
							} else {
								joArray = jsonObject.getJSONArray("Data");
								Gson gson = new Gson();
								if (joArray != null) {
									// TypeToken carries the generic List<SessionVO> type that Gson
									// needs to build typed elements.
									sessions = gson.fromJson(joArray.toString(), new TypeToken<List<SessionVO>>() {
									}.getType());
									if (sessions != null && sessions.size() > 0) {
										// Picks the first stage by default. It is broadcast as
										// CLASS_SELECT_SESSION, so this activity's own receiver
										// fills the stage field just as the picker would.
										selectSessionVO = sessions.get(0);
										Intent intent = new Intent();
										intent.putExtra("sessionvo", selectSessionVO);
										intent.setAction("CLASS_SELECT_SESSION");
										sendBroadcast(intent);
									}
									// The dialog was already cancelled at the top of onSuccess;
									// this repeat follows the same pattern.
									CommonUtils.cancelProgressDialog();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}

}
