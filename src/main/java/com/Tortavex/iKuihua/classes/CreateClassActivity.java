/*
 * Lets a user create a class through one of two forms, chosen by whether the signed-in user's
 * profile has a school name. With no school, the user picks a city and a session in other screens
 * and types a name, and addClass sends them to the server. With a school, the user picks a session
 * and a grade and types a class number, and addClassInSchool sends them. The picker screens report
 * back through broadcasts caught by receiver, which fills the selection fields that onClick later
 * checks. Server replies arrive on the HTTP library's callbacks, and addClass passes its result to
 * handler, which picks the next screen by user type.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.GradeVo;
import com.Tortavex.iKuihua.entry.SessionVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateClassActivity extends UMBaseActivity implements
		View.OnClickListener {
	/**
	 * Name typed in the no-school form. Its watcher only warns past 12 characters, and the real
	 * length rule is checked on submit.
	 */
	private EditText class_name;
	/**
	 * Submit control. The no-school path makes it unclickable before checking and sending, and
	 * sets it clickable again on each failed check or server error, so a second tap cannot send a
	 * duplicate request.
	 */
	TextView tv_right;
	/**
	 * City code from the city picker broadcast or from the profile. An empty string means no city
	 * is chosen, and both submit and the session button reject that.
	 */
	private String selectCityCode;
	/**
	 * Session for the no-school form. The school form keeps its own session in the next field,
	 * because one CLASS_SELECT_SESSION broadcast fills one or the other depending on haveSchool.
	 */
	private SessionVO selectSessionVO;
	private SessionVO selectSchoolSessionVO;
	private TextView choose_city;
	private TextView choose_session, choose_sessionInSchool, grade_tv;

	/**
	 * Grade chosen in the school form. The receiver sets it back to null when a session with a
	 * different SeasonID replaces the current one.
	 */
	private GradeVo selectGradeVo = null;

	/**
	 * class_ET holds the class number, and classname_ET holds the display name built from the
	 * grade name, the number and a class suffix.
	 */
	private EditText class_ET, classname_ET;

	/**
	 * Class returned by addClass. It stays null when the reply has no Data or cannot be parsed,
	 * and handler then shows the failure toast.
	 */
	private ClassVO classVO;
	List<SessionVO> sessions;

	private TextView school_name;

	/**
	 * Decides which form is visible, which branch of the submit check runs, and which session
	 * field a session broadcast fills.
	 */
	private boolean haveSchool = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_class);

		// Registered here and unregistered in onDestroy, so selections sent by picker activities
		// arrive while this screen is behind them.
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_SELECT_CITY");
		filter.addAction("CLASS_SELECT_SESSION");
		filter.addAction("CLASS_SELECT_GRADE");
		// On API 33 and later a receiver registered at runtime must state whether it is exported.
		// RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		// Reset before initView, which may then take the city from the profile.
		selectCityCode = "";
		selectSessionVO = null;
		selectSchoolSessionVO = null;

		initView();
	}

	private LinearLayout step1;

	private LinearLayout join_classInSchool;

	@SuppressLint("NewApi")
	private void initView() {
		classname_ET = (EditText) getView(R.id.classname_ET);
		class_ET = (EditText) getView(R.id.class_ET);
		// Rebuilds the display name on every change to the class number, but only once a grade is
		// chosen and the number is not empty. For example, grade name G with number 3 gives G,
		// then 3, then the class suffix. Clearing the number leaves the previous name in place.
		class_ET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (selectGradeVo != null
						&& StringUtil.notEmpty(class_ET.getText().toString())) {
					classname_ET.setText(selectGradeVo.getGradeNameCN()
							+ class_ET.getText().toString() + "班");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		choose_sessionInSchool = (TextView) getView(R.id.choose_sessionInSchool);
		choose_sessionInSchool.setOnClickListener(this);
		grade_tv = (TextView) getView(R.id.grade_tv);
		grade_tv.setOnClickListener(this);
		step1 = (LinearLayout) getView(R.id.step1);
		join_classInSchool = (LinearLayout) getView(R.id.join_classInSchool);

		school_name = (TextView) getView(R.id.school_name);
		school_name.setOnClickListener(this);

		// Picks the starting form from the profile's school name and sets haveSchool to match, so
		// later clicks and broadcasts follow the visible form.
		if (StringUtil.empty(MyApplication.USER_INFO.getSchool_Name())) {
			step1.setVisibility(View.VISIBLE);
			join_classInSchool.setVisibility(View.GONE);
			school_name.setText("无");
			haveSchool = false;
		} else {
			step1.setVisibility(View.GONE);
			join_classInSchool.setVisibility(View.VISIBLE);
			school_name.setText(MyApplication.USER_INFO.getSchool_Name());
			haveSchool = true;
		}

		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		choose_city = (TextView) findViewById(R.id.choose_city);
		choose_city.setOnClickListener(this);
		choose_session = (TextView) findViewById(R.id.choose_session);
		choose_session.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_right);
		class_name = (EditText) findViewById(R.id.class_name);
		class_name.addTextChangedListener(textWatcher);
		tv_right.setOnClickListener(this);
		// Prefills the city from the profile, so the session picker can be opened without visiting
		// the city picker first.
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
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (builder != null) {
			builder.dismiss();
			builder = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Handles every click target registered in initView. Submit checks the fields of whichever
	 * form haveSchool selects and then starts the matching request.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			// Checks run in order: session, grade, class number, then name. Each failure shows a
			// toast and returns, so no request is sent.
			if (haveSchool) {

				if (selectSchoolSessionVO == null) {
					LogUtil.showTost("请选择学段");
					return;
				}

				if (selectGradeVo == null) {
					LogUtil.showTost("请选择年级");
					return;
				}

				if (StringUtil.empty(class_ET.getText().toString())) {
					LogUtil.showTost("请填写班级");
					return;
				}
				// Integer.parseInt only accepts an optional sign followed by decimal digits within
				// int range. The number must then be from 1 to 50 inclusive: "0" and "51" are
				// rejected, and "7" passes.
				int classID = Integer.parseInt(class_ET.getText().toString());

				if (classID < 1 || classID > 50) {
					LogUtil.showTost("请填写班级在1~50之间的数字");
					return;
				}

				if (StringUtil.empty(classname_ET.getText().toString())) {
					LogUtil.showTost("请填写班级名称");
					return;
				}

				addClassInSchool(classID, classname_ET.getText().toString());

				return;
			}

			// Disabled before the checks. Every early return below turns it back on, and
			// addClass's callbacks do the same on error.
			tv_right.setClickable(false);
			String className = class_name.getText().toString().trim();
			if (selectCityCode == null || "".equalsIgnoreCase(selectCityCode)) {
				LogUtil.showTost("请选择区域");
				tv_right.setClickable(true);
				return;
			}
			if (selectSessionVO == null) {
				LogUtil.showTost("请选择学段");
				tv_right.setClickable(true);
				return;
			}
			if (className == null || "".equalsIgnoreCase(className)) {
				LogUtil.showTost("请输入班级名称");
				tv_right.setClickable(true);
				return;
			}
			// Length is counted in UTF-16 chars after trimming. A 2-char name is rejected, 3 to 12
			// chars pass, and 13 chars are rejected.
			if (className.length() > 12 || className.length() < 3) {
				LogUtil.showTost("班级名字必须是3到12个字");
				tv_right.setClickable(true);
				return;
			}
			addClass(selectCityCode, selectSessionVO.getSeasonID(), className);
			break;

		case R.id.choose_city:

			Intent chooseCityIntent = new Intent();
			chooseCityIntent.setClass(this, CityChooesActivity.class);
			startActivity(chooseCityIntent);

			break;

		case R.id.school_name:
			initDialog();
			break;

		// The session list depends on the city, so the picker gets the chosen city code and is not
		// opened without one.
		case R.id.choose_session:
			if (selectCityCode == null || "".equalsIgnoreCase(selectCityCode)) {
				LogUtil.showTost("请先选择区域");
				return;
			}
			Intent sessionIntent = new Intent();
			sessionIntent.putExtra("citycode", selectCityCode);
			sessionIntent.setClass(this, SessionChooesActivity.class);
			startActivity(sessionIntent);
			break;

		// Opens the same picker with a fromType extra. Its choice returns as CLASS_SELECT_SESSION
		// and, with haveSchool true, lands in selectSchoolSessionVO.
		case R.id.choose_sessionInSchool:
			Intent choose_sessionInSchool_intent = new Intent(this,
					SessionChooesActivity.class);
			choose_sessionInSchool_intent.putExtra("fromType", 4);
			startActivity(choose_sessionInSchool_intent);
			break;

		// Grades are listed for a session, so the picker needs the chosen school session's
		// SeasonID.
		case R.id.grade_tv:
			if (selectSchoolSessionVO != null) {
				Intent grade_intent = new Intent(this,
						SessionChooesActivity.class);
				grade_intent.putExtra("fromType", 5);
				grade_intent.putExtra("SeasonID",
						selectSchoolSessionVO.getSeasonID());
				startActivity(grade_intent);
			} else {
				LogUtil.showTost("请选择学段");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created without a Looper, so it binds to the thread that builds the activity and
	 * handleMessage runs there. Message 0 follows addClass and message 1 follows getClassDetail.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (classVO != null) {
					// For user type "1" the class list is told to refresh and the screen closes.
					// For "2" the new class is passed to the parent base-info step. Any other type
					// leaves the screen open with no message.
					if ("1".equals(MyApplication.USER_INFO.getUserType())) {
						Intent intent = new Intent();
						intent.setAction("CLASS_VIEW_REFRESH");
						sendBroadcast(intent);
						finish();
					} else if ("2".equals(MyApplication.USER_INFO.getUserType())) {
						Intent intent = new Intent();
						intent.setClass(CreateClassActivity.this,
								CreateClassParentBaseInfoStepActivity.class);
						intent.putExtra("classVO", classVO);
						intent.putExtra("isParent", true);
						startActivity(intent);
						finish();
					}
				} else {
					LogUtil.showTost("创建班级失败，请重试");
					tv_right.setClickable(true);
				}
				break;
			case 1:
				// Reads the name and id from classVO and the member list from newClass, so both
				// must already be set when message 1 arrives.
				Intent manageIntent = new Intent(CreateClassActivity.this,
						MangeClassActivity.class);
				manageIntent.putExtra("className", classVO.getName());
				manageIntent.putExtra("classId", classVO.getClass_ID());

				// Stamps the class id onto each member before the class is passed on, so every
				// entry in the next screen carries it.
				for (TeacherVO teacherVO : newClass.getClassUser()) {
					teacherVO.setClassid(classVO.getClass_ID());
				}

				manageIntent.putExtra("classVo", newClass);
				startActivity(manageIntent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	private View chooseSchoolView;
	private TextView school_TV;
	private View line;
	private TextView wu;
	/**
	 * Static, so it is shared by all instances of this activity. onDestroy dismisses it and clears
	 * it.
	 */
	private static Dialog builder = null;

	/**
	 * Lets the user switch forms after start. When the profile has no school name, the school
	 * option and its divider are hidden, leaving only the no-school option.
	 */
	public void initDialog() {
		chooseSchoolView = LayoutInflater.from(this).inflate(
				R.layout.choose_school_dialog, null);
		school_TV = (TextView) chooseSchoolView.findViewById(R.id.school_TV);
		line = chooseSchoolView.findViewById(R.id.line);
		wu = (TextView) chooseSchoolView.findViewById(R.id.wu);

		if (StringUtil.empty(MyApplication.USER_INFO.getSchool_Name())) {
			school_TV.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		} else {
			school_TV.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			school_TV.setText(MyApplication.USER_INFO.getSchool_Name());
		}

		// Switching forms here does not clear selections already made in the other form.
		school_TV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				step1.setVisibility(View.GONE);
				join_classInSchool.setVisibility(View.VISIBLE);
				school_name
						.setText(MyApplication.USER_INFO.getSchool_Name());
				haveSchool = true;
				builder.dismiss();
			}
		});

		wu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				haveSchool = false;
				step1.setVisibility(View.VISIBLE);
				join_classInSchool.setVisibility(View.GONE);
				school_name.setText("无");
				builder.dismiss();
			}
		});
		showDialog(chooseSchoolView);
	}

	/**
	 * Each call replaces builder with a new dialog. The content view fills the dialog, because -1
	 * is MATCH_PARENT, and a touch outside closes it.
	 */
	public void showDialog(View view) {
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.CENTER);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		builder.setContentView(view, new LinearLayout.LayoutParams(-1, -1));
		if (builder != null) {
			builder.show();
		}
	}

	/**
	 * Only warns when the name grows past 12 chars. Submit enforces the 3-to-12 rule.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (class_name.getText().toString().length() > 12) {
				LogUtil.showTost("班级名称不能超过12个字");
			}
		}
	};

	private ClassVO newClass;

	/**
	 * Fetches a class's member info, stores the first entry of Data in newClass, and posts message
	 * 1. A parse failure also posts message 1, with newClass as it was.
	 */
	public void getClassDetail(String ClassID) {
		MyApplication.getInstance().addHearder();
		String url = "http://school-api.example:8080/Api/Class/ApiGetClassUserInfo?ClassID="
				+ ClassID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable throwable, String responseBody) {
				tv_right.setClickable(true);
				super.onFailure(throwable, responseBody);
			}

			@Override
			public void onSuccess(int statusCode, String responseBody) {
				super.onSuccess(statusCode, responseBody);
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showToast(CreateClassActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
						tv_right.setClickable(true);
					} else {

						if (jsonObject.has("Data")) {
							Gson gson = new Gson();
							JSONArray jo = jsonObject.getJSONArray("Data");

							// Only index 0 of the Data array is read. Any further entries are
							// ignored.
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
	 * Turns picker broadcasts into selections. The city action is matched ignoring case, and the
	 * session and grade actions are matched exactly.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("CLASS_SELECT_CITY".equalsIgnoreCase(action)) {
				choose_city.setText(intent.getStringExtra("cityName"));
				selectCityCode = intent.getStringExtra("cityCode");
			} else if ("CLASS_SELECT_SESSION".equals(action)) {
				if (haveSchool) {
					SessionVO sessionVO = (SessionVO) intent
							.getSerializableExtra("sessionvo");
					// The grade is cleared only when an existing session is replaced by one with a
					// different SeasonID. A first selection, or reselecting the same session,
					// keeps the grade.
					if (selectSchoolSessionVO != null
							&& !selectSchoolSessionVO.getSeasonID().equals(
									sessionVO.getSeasonID())) {
						selectGradeVo = null;
						grade_tv.setText("请选择");
					}

					selectSchoolSessionVO = sessionVO;

					choose_sessionInSchool.setText(selectSchoolSessionVO
							.getSeason_Name());
				} else {
					selectSessionVO = (SessionVO) intent
							.getSerializableExtra("sessionvo");
					choose_session.setText(selectSessionVO.getSeason_Name()
							+ "");
				}

			} else if ("CLASS_SELECT_GRADE".equals(action)) {
				// After a grade is picked, the display name is rebuilt at once if a class number
				// is already typed, as the class number watcher does.
				selectGradeVo = (GradeVo) intent
						.getSerializableExtra("GradeVo");

				grade_tv.setText(selectGradeVo.getGradeNameCN());

				if (StringUtil.notEmpty(class_ET.getText().toString())) {
					classname_ET.setText(selectGradeVo.getGradeNameCN()
							+ class_ET.getText().toString() + "班");
				}
			}
		}
	};

	/**
	 * Only Name is percent-encoded as UTF-8, and the other values are appended as they are. If
	 * encoding throws, the unencoded name is used.
	 */
	public void addClassInSchool(int ClassName, String Name) {
		CommonUtils.showProgressDialog(this, "");
		String encodedName = Name;
		try {
			encodedName = URLEncoder.encode(Name, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "http://school-api.example:8080/API/Class/ApiTakeOverClass?School_ID="
				+ MyApplication.USER_INFO.getSchool_ID()
				+ "&SeasonID="
				+ selectSchoolSessionVO.getSeasonID()
				+ "&GradeName="
				+ selectGradeVo.getGradeName()
				+ "&GradeNameCN="
				+ selectGradeVo.getGradeNameCN()
				+ "&ClassName=" + ClassName + "&Name=" + encodedName;
		// On success the class list is told to refresh and the screen closes. On failure only the
		// progress dialog is closed, since this path never disabled the submit control.
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable throwable, String responseBody) {
				super.onFailure(throwable, responseBody);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String responseBody) {
				super.onSuccess(statusCode, responseBody);
				CommonUtils.cancelProgressDialog();
				try {

					JSONObject jsonObject = new JSONObject(responseBody);
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showToast(CreateClassActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));

						Intent intent = new Intent();
						intent.setAction("CLASS_VIEW_REFRESH");
						sendBroadcast(intent);

						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});
	}

	/**
	 * 创建班级
	 */
	public void addClass(String CityCode, String SeasonID, String Name) {
		// The progress dialog opened here is closed in both callbacks.
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		// Starts empty, so if encoding threw, the request would carry an empty Name.
		String className = "";
		try {
			className = URLEncoder.encode(Name, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "http://school-api.example:8080/Api/Class/ApiAddClass?CityCode="
				+ CityCode + "&SeasonID=" + SeasonID + "&Name=" + className;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable throwable, String responseBody) {
				tv_right.setClickable(true);
				super.onFailure(throwable, responseBody);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String responseBody) {
				super.onSuccess(statusCode, responseBody);

				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showToast(CreateClassActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
						tv_right.setClickable(true);
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));

						// classVO is set only when the reply has Data. Otherwise it keeps its
						// earlier value, and handler shows the failure toast if that value is
						// null.
						if (jsonObject.has("Data")) {
							Gson gson = new Gson();
							JSONObject jo = jsonObject.getJSONObject("Data");
							classVO = gson.fromJson(jo.toString(),
									ClassVO.class);
						}

						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();

					// Parse errors also go to message 0, so a null classVO there shows the failure
					// toast and turns submit back on.
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	/**
	 * 获取学段列表
	 */
	public void getSessionList() {
		// Loads sessions for the profile's city, takes the first one, and broadcasts it as
		// CLASS_SELECT_SESSION. receiver then stores it in whichever session field haveSchool
		// selects and updates the label.
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		String url = "http://school-api.example:8080/Api/Common/GetCloudSeasonList?CityCode="
				+ MyApplication.USER_INFO.getCityCode();
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String responseBody) {
				super.onFailure(throwable, responseBody);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String responseBody) {
				super.onSuccess(statusCode, responseBody);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showToast(CreateClassActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						JSONArray joArray = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						if (joArray != null) {
							sessions = gson.fromJson(joArray.toString(),
									new TypeToken<List<SessionVO>>() {
									}.getType());

							// An empty or missing list leaves the current selection unchanged and
							// sends no broadcast.
							if (sessions != null && sessions.size() > 0) {
								selectSessionVO = sessions.get(0);

								Intent intent = new Intent();
								intent.putExtra("sessionvo", selectSessionVO);
								intent.setAction("CLASS_SELECT_SESSION");
								sendBroadcast(intent);
							}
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
