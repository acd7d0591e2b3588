/*
 * Lists a class's teachers and students so a parent can pick their child, and passes the pick back
 * in a way that depends on fromType. initView reads the classVO and fromType extras, sets up the
 * ClassMemberAdapter and requests the member list. The HTTP callback parses the Student and
 * Teacher arrays with Gson and sends message 1 to the handler, which merges and displays them.
 * Handler message 0 returns studentVO, by broadcast for "Create" and "Improve" or as an activity
 * result for "Invitation". Message 2 reports the class as removed.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ClassMemberAdapter;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentClassMemberActivity extends UMBaseActivity implements
		android.view.View.OnClickListener {

	private RelativeLayout no_child_layout;
	/**
	 * Read from the required classVO extra; initView dereferences it right away.
	 */
	ClassVO classVO = null;
	private ListView class_member_list_view;
	private EditText child_name;
	ClassMemberAdapter classMemberAdapter;
	private ImageView add_child;
	private TextView title;
	String class_ID = "";
	private StudentVO studentVO;
	/**
	 * Each successful fetch replaces this whole list rather than adding to it.
	 */
	private List<StudentVO> students = new ArrayList<StudentVO>();// 此班级学生
	private List<TeacherVO> tearchers = new ArrayList<TeacherVO>();// 此班级老师
	private String fromType;
	private String roleStr;

	/**
	 * Created on the activity's thread, so the view updates in handleMessage run there even though
	 * the HTTP callback sends the messages.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// "Create" and "Improve" both broadcast CREATE_MEMBER_SELECT_CHILD, which
					// ParentBaseInfoActivity's receiver uses to fill the SID at its
					// clickClassIndex; "Invitation" instead answers the caller with RESULT_OK.
					if ("Create".equals(fromType)) {
						Intent intent = new Intent();
						intent.putExtra("studentVO", studentVO);
						intent.setAction("CREATE_MEMBER_SELECT_CHILD");
						sendBroadcast(intent);
						finish();
					} else if ("Improve".equals(fromType)) {
						Intent intent = new Intent();
						intent.putExtra("studentVO", studentVO);
						intent.setAction("CREATE_MEMBER_SELECT_CHILD");
						sendBroadcast(intent);
						finish();
					} else if ("Invitation".equals(fromType)) {
						Intent intent = new Intent();
						intent.putExtra("studentVO", studentVO);
						ParentClassMemberActivity.this.setResult(RESULT_OK,
								intent);
						finish();
					}
					break;

				case 1:
					// Teachers come first, then students, so with 2 teachers and 30 students the
					// list has 32 rows and teachers fill positions 0 and 1; an empty result shows
					// the no-child layout.
					List<Object> objs = new ArrayList<Object>();
					objs.addAll(tearchers);
					objs.addAll(students);
					classMemberAdapter.setClassMembers(objs);
					classMemberAdapter.notifyDataSetChanged();

					if (objs.size() > 0) {
						no_child_layout.setVisibility(View.GONE);
					} else {
						no_child_layout.setVisibility(View.VISIBLE);
					}
					break;

				case 2:
					// "Invitation" returns result 110, which ParentBaseInfoActivity treats as
					// removing this class; "Improve" sends two broadcasts; any other fromType just
					// closes the screen.
					if ("Invitation".equals(fromType)) {
						Intent intent = new Intent();
						ParentClassMemberActivity.this.setResult(110, intent);
					} else if ("Improve".equals(fromType)) {
						Intent intent = new Intent();
						intent.setAction("IMPROVE_JOIN_CLASS");
						sendBroadcast(intent);
						Intent intent1 = new Intent();
						intent1.setAction("CLASS_DELETE_REFRESH");
						sendBroadcast(intent1);

					}
					finish();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_class_member);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		no_child_layout = (RelativeLayout) getView(R.id.no_child_layout);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		title = (TextView) findViewById(R.id.tv_title);

		Intent intent = getIntent();
		classVO = (ClassVO) intent.getSerializableExtra("classVO");
		class_ID = classVO.getClass_ID();
		title.setText(classVO.getName());

		fromType = intent.getStringExtra("fromType");

		class_member_list_view = (ListView) findViewById(R.id.class_member_list_view);
		// The adapter starts with null member lists and is filled when message 1 arrives.
		classMemberAdapter = new ClassMemberAdapter(null, null,
				ParentClassMemberActivity.this, "", fromType);
		class_member_list_view.setAdapter(classMemberAdapter);

		add_child = (ImageView) findViewById(R.id.add_child);
		add_child.setOnClickListener(this);

		child_name = (EditText) findViewById(R.id.child_name);
		child_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				child_name.setHint("");
			}
		});

		child_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Every text change filters the adapter by the whole current field text.
				classMemberAdapter.getFilter().filter(
						child_name.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Chooses between the list and the empty-state layout from the adapter's current
				// member list.
				if (classMemberAdapter.classMembers != null
						&& classMemberAdapter.classMembers.size() > 0) {
					no_child_layout.setVisibility(View.GONE);
					class_member_list_view.setVisibility(View.VISIBLE);
				} else {
					no_child_layout.setVisibility(View.VISIBLE);
					class_member_list_view.setVisibility(View.GONE);
				}
			}
		});

		if (classVO != null) {
			getClassStudentList(class_ID);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// The intent is built for every click, but only add_child launches it, with type "2", the
		// class ID and name, under request code 101.
		Intent intent_student = new Intent(
				ParentClassMemberActivity.this, AddStudentActivity.class);
		intent_student.putExtra("Class_ID",
				class_ID);
		intent_student.putExtra("type", "2");
		intent_student.putExtra("Class_Name",
				classVO.getName());
		switch (v.getId()) {

			case R.id.add_child:
				startActivityForResult(intent_student, 101);
				break;

			default:
				break;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch that reaches the activity without being handled by a
		// view.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void getClassStudentList(String ClassID) {
		MyApplication.getInstance().addHearder();
		// The class ID is appended to the query string as is.
		String url = "http://api.example:8080/Api/Class/ApiGetClassStudentList?ClassID=" + ClassID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// On success the Data object may hold Student and Teacher arrays; each is
					// parsed in its own try, so a bad Teacher array does not stop the students
					// from showing, and a missing key keeps the previous list.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ParentClassMemberActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						JSONObject jo = jsonObject.getJSONObject("Data");

						if (jo.has("Student")) {
							try {
								JSONArray ja = jo.getJSONArray("Student");
								students = gson.fromJson(
										ja.toString(),
										new TypeToken<List<StudentVO>>() {
										}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						try {
							if (jo.has("Teacher")) {
								JSONArray ja = jo.getJSONArray("Teacher");
								tearchers = gson.fromJson(
										ja.toString(),
										new TypeToken<List<TeacherVO>>() {
										}.getType());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Sent whenever HasError is false, even if neither array was present.
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Once a student has been added successfully, this picker closes too.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * Shows the empty-state layout without changing the list's visibility.
	 */
	public void showNoChildTip() {
		no_child_layout.setVisibility(View.VISIBLE);
	}

}
