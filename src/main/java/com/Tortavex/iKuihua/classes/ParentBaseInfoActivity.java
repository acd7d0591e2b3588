/*
 * Lets a parent pick a child for each class they have joined and one relationship role, then
 * submits all of it to the server. initView copies the user's classes from MyApplication.USER_INFO
 * into the static classList and builds a parallel static paramsList at the same indexes, holding
 * each class ID and an empty SID. Child picks arrive by the CREATE_MEMBER_SELECT_CHILD broadcast
 * or by onActivityResult with request code 100, and both write the row at clickClassIndex. The
 * role arrives by the CREATE_CLASS_SELECT_ROLE broadcast. The next button refuses to continue
 * while any SID is empty, then addUserParent posts one JSON array and opens MainActivity on
 * success.
 */
package com.Tortavex.iKuihua.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.MainActivity;
import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ClassAdapter;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.ParamsVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.login.LoginActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 家长信息完善界面
 */
public class ParentBaseInfoActivity extends BaseInfoActivity implements
		android.view.View.OnClickListener {

	private ListView class_list_view;
	private TextView child_name;
	/**
	 * Static and shared, so its contents outlive this activity; index i here must always describe
	 * the same class as index i in paramsList, which is why removals below touch both lists.
	 */
	public static List<ClassVO> classList = new ArrayList<ClassVO>();
	public static List<ParamsVO> paramsList = new ArrayList<ParamsVO>(); // 需要传给后台的用户角色信息集合
	private TextView choose_role;
	private Button nextStep;
	private String Identity = "";
	private String rolestr;
	/**
	 * True only when the starter set the FROMLOGIN extra; it changes back navigation to return to
	 * LoginActivity.
	 */
	private boolean FROMLOGIN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_base_info);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CREATE_CLASS_SELECT_ROLE");
		intentFilter.addAction("CREATE_MEMBER_SELECT_CHILD");
		// API 33 and later take an export flag; RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
		FROMLOGIN = getIntent().getBooleanExtra("FROMLOGIN", false);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// When the user has no class list, classList keeps whatever the static field already held.
		if (MyApplication.USER_INFO != null
				&& MyApplication.USER_INFO.getUserClass() != null) {
			classList = MyApplication.USER_INFO.getUserClass();
		}

		//生成paramsList
		paramsList.clear();
		if (classList != null) {
			// paramsList was just cleared, so add(i, ...) appends; for three classes this yields
			// entries 0, 1 and 2, each with that class's ID and an empty SID.
			for (int i = 0; i < classList.size(); i++) {
				ParamsVO paramsVO = new ParamsVO(classList.get(i).getClass_ID(),
						"", "");
				paramsList.add(i, paramsVO);
			}
		}

		choose_role = (TextView) findViewById(R.id.choose_role);
		choose_role.setOnClickListener(this);

		// Starts as the label's layout text, so if no role is ever chosen that text is what gets
		// sent as Rela.
		rolestr = choose_role.getText().toString();

		nextStep = (Button) findViewById(R.id.next_step);
		nextStep.setOnClickListener(this);

		class_list_view = (ListView) findViewById(R.id.class_list_view);
		// The adapter gets the same list object, so changes made to classList later show up after
		// notifyDataSetChanged.
		classAdapter = new ClassAdapter(classList, ParentBaseInfoActivity.this,
				"");
		class_list_view.setAdapter(classAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_role:
			Intent i1 = new Intent();
			i1.setClass(ParentBaseInfoActivity.this,
					RoleChooesActivity.class);
			// The chosen role comes back through the receiver below, which rewrites both rolestr
			// and this label.
			i1.putExtra("fromType", "Invitation");
			startActivity(i1);
			break;
		case R.id.next_step:
			//检测一遍SID，若paramList中有SID为空，则提示对应班级先完善孩子信息
			boolean isFinish = true;
			for (int j = 0; j < paramsList.size(); j++) {
				// An empty SID means no child was picked for that class; if the second class is
				// unfilled, the toast names classList.get(1) and no request is sent, which relies
				// on both lists staying aligned.
				if ("".equals(paramsList.get(j).getSID())) {
					LogUtil.showTost("请先完善" + classList.get(j).getName() + "班级孩子信息");
					return;
				}
			}
			if (isFinish) {
				addUserParent(paramsList);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Pairs with the registration in onCreate.
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onBackPressed() {
		// Coming from login, back reopens LoginActivity and closes this screen instead of popping
		// the stack.
		if (FROMLOGIN) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Static row index that both child-result paths write to; it has to point at the tapped class
	 * before a pick arrives.
	 */
	public static int clickClassIndex;
	ClassAdapter classAdapter;
	// 接收广播
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CREATE_CLASS_SELECT_ROLE".equalsIgnoreCase(action)) {
				rolestr = intent.getStringExtra("rolestr");
				choose_role.setText(rolestr);
			} else if ("CREATE_MEMBER_SELECT_CHILD".equalsIgnoreCase(action)) {
				StudentVO studentVO = (StudentVO) intent
						.getSerializableExtra("studentVO");
				// The child's SID goes to the request data, and its name replaces the class
				// nickname shown in the list.
				paramsList.get(clickClassIndex).setSID(studentVO.getSID());
				classList.get(clickClassIndex).setClass_NickName(
						studentVO.getTrueName());
				classAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 with RESULT_OK carries the picked studentVO; with 110, which
		// ParentClassMemberActivity returns for "Invitation" in its case 2, the class at
		// clickClassIndex is dropped from both lists and the shorter list is stored back on
		// USER_INFO.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			StudentVO sVO = (StudentVO) data.getSerializableExtra("studentVO");
			paramsList.get(clickClassIndex).setSID(sVO.getSID());
			classList.get(clickClassIndex).setClass_NickName(sVO.getTrueName());
			classAdapter.notifyDataSetChanged();
		} else if (requestCode == 100 && resultCode == 110) {
			paramsList.remove(clickClassIndex);
			classList.remove(clickClassIndex);
			classAdapter.notifyDataSetChanged();
			//将被删掉的classlist存回去
			MyApplication.USER_INFO.setUserClass(classList);

			//若没有班级加入，返回首页
			if (classList.size() == 0 || classList == null) {
				// Removing the last class leaves nothing to fill in, so the user is sent to
				// MainActivity.
				Intent i = new Intent();
				i.setClass(this, MainActivity.class);
				startActivity(i);
				finish();
			}
		}
	}

	// 添加用户班级与角色信息（根据提供的Class_ID和角色）
	public void addUserParent(final List<ParamsVO> paramsList) {
		// The progress dialog shown here is dismissed in both the failure and the success
		// callback.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		JSONArray jsonArray = new JSONArray();
		try {
			// Builds one object per class, for example
			// [{"Class_ID":"a","Rela":rolestr,"SID":"s1"}, ...]; every entry carries the same
			// rolestr.
			for (int i = 0; i < paramsList.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Class_ID", paramsList.get(i).getClass_ID());
				jsonObject.put("Rela", rolestr);
				jsonObject.put("SID", paramsList.get(i).getSID());
				jsonArray.put(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity he = null;
		try {
			he = new StringEntity(jsonArray.toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		MyApplication.client.post(ParentBaseInfoActivity.this,
				"http://api.example:8080/Api/Class/ApiAddUserParent", he,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(content);
							// HasError true shows the server's message and code and leaves the
							// user on this screen; false goes on to MainActivity.
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(
										ParentBaseInfoActivity.this,
										jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								// 成功，直接进入首页
								Intent i = new Intent();
								i.setClass(ParentBaseInfoActivity.this,
										MainActivity.class);
								startActivity(i);
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}
}
