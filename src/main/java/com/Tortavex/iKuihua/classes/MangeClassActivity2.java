/*
 * Shows the member summary of one class and lets a teacher manage it. onCreate reads the class id
 * and name from the launching intent, starts an asynchronous request for the class's members and
 * registers a receiver for member and name changes. When the response arrives, the first class in
 * it becomes classVO and the teacher, student and flattened parent lists are built. getData then
 * derives the unactivated and manager contact lists, and only after that are the summary views
 * bound and their listeners set. Later broadcasts edit these shared lists in place, and reLoadView
 * recounts them; quitting through the more dialog sends a request and finishes the activity.
 */
package com.Tortavex.iKuihua.classes;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.ContactVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.ParentVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.member.InvitePhoneNumberActivity;
import com.Tortavex.iKuihua.message.IkuihuaSystemDetailActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most view fields stay null until the member request succeeds, because initView binds them there;
 * only layout_back is bound in onCreate.
 */
public class MangeClassActivity2 extends UMBaseActivity implements View.OnClickListener {
	private TextView tv_stu_top;
	private TextView tv_pearent_top;
	private TextView tv_teach_top;
	private TextView tv_more;
	private TextView tv_title;
	private TextView tv_tea_num;
	private TextView tv_stu_num;
	private TextView tv_parent_num;
	private TextView class_num_tv;// 班级编号
	private TextView change_classname_tv;// 修改班级名称
	private TextView manger_tv;//班级管理
	private RelativeLayout change_className_RL;// 修改班级名称
	private RelativeLayout layout_back;
	private RelativeLayout manger_RL;//班级管理
	private RelativeLayout tea_RL;
	private RelativeLayout parent_RL;
	private RelativeLayout stu_RL;
	private TextView tv_unactive_num;
	private RelativeLayout unactive_RL;
	private TextView class_name_tv;
	private Button add_teacher;
	private Button add_student;
	private Button call_parent;
	private Intent intent;
	private String class_id;
	private String className;
	private ClassVO classVO;
	/**
	 * All parents of all students, flattened in student order when the members load; broadcasts
	 * add to and remove from it so the parent count on screen follows it.
	 */
	private List<ParentVO> dbParentVO;
	private List<StudentVO> dbStudentList;
	private List<TeacherVO> dbTeachList;
	/**
	 * Unactivated teachers and parents (IsInitialize "1"), each with a Position counted separately
	 * per user type; passed as the list for type 4.
	 */
	private List<ContactVO> contactVOs = new ArrayList<ContactVO>();
	/**
	 * Members whose Role is "1", built the same way as contactVOs and passed as the list for type
	 * 5.
	 */
	private List<ContactVO> contactManger = new ArrayList<ContactVO>();
	/**
	 * Parent total summed at load time; only initView shows it, while reLoadView uses
	 * dbParentVO.size() instead.
	 */
	private int  size= 0;
	/**
	 * Manager names, each followed by a space, built by getData for initView; reLoadView rebuilds
	 * the text from contactManger instead.
	 */
	private StringBuilder manger = new StringBuilder();
	/**
	 * Unactivated count from getData; it and the lists above only grow there, so getData must run
	 * once per load.
	 */
	private int initializeNumber = 0;
	/**
	 * Every class in the member response, cleared at the start of each successful response; only
	 * its first entry becomes classVO.
	 */
	private List<ClassVO> classes = new ArrayList<ClassVO>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_mange);
		intent = getIntent();
		class_id = intent.getStringExtra("classId");
		className = intent.getStringExtra("className");
		// 根据班级id获取班级成员信息
		getUserClassList();
		// The receiver is registered before the response arrives, so its handlers can run while
		// the member lists are still null; every action except CHANGE_CLASS_NAME expects them
		// already built.
		IntentFilter intentFilter = new IntentFilter("DELETE_MEMBER");
		intentFilter.addAction("CHANGE_CLASS_NAME");
		intentFilter.addAction("ADD_PARENT_MANGER");
		intentFilter.addAction("CHANGE_PHONE_NUMBER");
		intentFilter.addAction("INVITE_PARENT_SELECT_ROLE");
		// From API 33 the receiver is registered as not exported, so only this app's broadcasts
		// reach it; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter);
		}

		// Back is wired here rather than in clickListener, so it works even when the member
		// request fails or is never sent.
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(this);
	}
	/**
	 * A teacher or parent with IsInitialize "1" goes to contactVOs and adds one to
	 * initializeNumber; one with Role "1" goes to contactManger and has its name appended to
	 * manger, so one member can land in both. Positions run from 0 separately for teachers and for
	 * parents in each list: two unactivated teachers and one unactivated parent get 0, 1 and 0.
	 */
	public void getData(){
		List<TeacherVO> teacherVOs = classVO.getClassUser();
		List<StudentVO> studentVOs = classVO.getClassStudent();
		if(teacherVOs == null)teacherVOs = new ArrayList<TeacherVO>();
		if(studentVOs == null) studentVOs = new ArrayList<StudentVO>();
		int i = 0;
		int mangerPosition = 0;
		for (TeacherVO teacherVO : teacherVOs) {
			if ("1".equals(teacherVO.getIsInitialize())) {// 1是未激活，0激活
				initializeNumber += 1;
				ContactVO contactVO = new ContactVO();
				contactVO.setName(teacherVO.getTrueName());
				contactVO.setPhoneNumber(teacherVO.getUserName());
				contactVO.setPosition(i);
				contactVO.setUrl(teacherVO.getURL());
				contactVO.setUser_type(1);//1表示老师，2表示家长，3学生
				contactVO.setIsInitialize(teacherVO.getIsInitialize());
				// Classid and User_ID must be numeric strings; a parse failure throws out to the
				// response handler's catch, which then skips initView and clickListener.
				contactVO.setClass_ID(Long.parseLong(teacherVO.getClassid()));
				contactVO.setUserID(Long.parseLong(teacherVO.getUser_ID()));
				contactVO.setType("教师");
				i += 1;
				contactVOs.add(contactVO);
			}
			if("1".equals(teacherVO.getRole())){// 0是班级成员 1为班级管理员
				manger.append(teacherVO.getTrueName()+" ");
				ContactVO contactVO = new ContactVO();
				contactVO.setName(teacherVO.getTrueName());
				contactVO.setPhoneNumber(teacherVO.getUserName());
				contactVO.setPosition(mangerPosition);
				contactVO.setUrl(teacherVO.getURL());
				contactVO.setUser_type(1);//表示老师
				contactVO.setIsInitialize(teacherVO.getIsInitialize());
				contactVO.setType("教师");
				contactVO.setClass_ID(Long.parseLong(teacherVO.getClassid()));
				contactVO.setUserID(Long.parseLong(teacherVO.getUser_ID()));
				mangerPosition++;
				contactManger.add(contactVO);
			}
		}
		// 初始化联系人
		int j = 0;
		int mangerParentPosition = 0;
		for (StudentVO studentVO : studentVOs) {
			boolean isInitialize = "1".equals(studentVO.getIsInitialize());// 1是未激活，0激活
			List<ParentVO> parentVOs = studentVO.getParent();
			for (ParentVO parentVO : parentVOs) {
				if ("1".equals(parentVO.getIsInitialize())) {// 1是未激活，0激活
					initializeNumber += 1;
					ContactVO contractInfo = new ContactVO();
					// A parent contact's display name is its Rela field, and SID ties the contact
					// to its student.
					contractInfo.setName(parentVO.getRela());
					contractInfo.setPhoneNumber(parentVO.getUserName());
					contractInfo.setPosition(j);
					contractInfo.setUrl(parentVO.getURL());
					contractInfo.setSID(Integer.parseInt(parentVO.getSID()));
					contractInfo.setIsInitialize(parentVO.getIsInitialize());
					contractInfo.setType("家长");
					contractInfo.setClass_ID(Long.parseLong(parentVO.getClassid()));
					contractInfo.setUserID(Long.parseLong(parentVO.getUser_ID()));
					contractInfo.setUser_type(2);
					j += 1;
					contactVOs.add(contractInfo);
				}
				if("1".equals(parentVO.getRole())){// 0是班级成员 1为班级管理员
					manger.append(parentVO.getRela()+" ");
					ContactVO contactVO = new ContactVO();
					contactVO.setName(parentVO.getRela());
					contactVO.setPhoneNumber(parentVO.getUserName());
					contactVO.setSID(Integer.parseInt(parentVO.getSID()));
					contactVO.setPosition(mangerParentPosition);
					contactVO.setUrl(parentVO.getURL());
					contactVO.setIsInitialize(parentVO.getIsInitialize());
					contactVO.setType("家长");
					contactVO.setUser_type(2);
					contactVO.setClass_ID(Long.parseLong(parentVO.getClassid()));
					contactVO.setUserID(Long.parseLong(parentVO.getUser_ID()));
					mangerParentPosition++;
					contactManger.add(contactVO);
				}
			}
		}

	}
	/**
	 * Needs dbStudentList, dbTeachList, size, initializeNumber, manger and classVO already set, so
	 * it runs only after getData inside the response handler.
	 */
	public void initView() {
		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_more.setOnClickListener(this);
		change_className_RL = (RelativeLayout) getView(R.id.change_className_RL);
		class_num_tv = (TextView) getView(R.id.class_num_tv);
		change_classname_tv = (TextView) getView(R.id.change_classname_tv);
		manger_tv = (TextView) getView(R.id.manger_tv);
		tv_unactive_num = (TextView) getView(R.id.tv_unactive_num);// 未激活数量
		class_name_tv = (TextView) getView(R.id.class_name_tv);// 班级名称
		tv_stu_top = (TextView) getView(R.id.tv_stu_top);
		tv_pearent_top = (TextView) getView(R.id.tv_pearent_top);
		tv_teach_top = (TextView) getView(R.id.tv_teach_top);
		tv_title = (TextView) getView(R.id.tv_title);
		tv_tea_num = (TextView) getView(R.id.tv_tea_num);
		tv_stu_num = (TextView) getView(R.id.tv_stu_num);
		tv_parent_num = (TextView) getView(R.id.tv_parent_num);
		manger_RL = (RelativeLayout) getView(R.id.manger_RL);
		tea_RL = (RelativeLayout) getView(R.id.tea_RL);
		parent_RL = (RelativeLayout) getView(R.id.parent_RL);
		stu_RL = (RelativeLayout) getView(R.id.stu_RL);
		unactive_RL = (RelativeLayout) getView(R.id.unactive_RL);
		add_teacher = (Button) getView(R.id.add_teacher);
		add_student = (Button) getView(R.id.add_student);
		call_parent = (Button) getView(R.id.call_parent);
		tv_stu_top.setText(dbStudentList.size()+"");
		tv_pearent_top.setText(size+"");
		tv_teach_top.setText(dbTeachList.size()+"");
		tv_parent_num.setText(size+"" + "人");
		tv_stu_num.setText(dbStudentList.size()+"" + "人");
		tv_tea_num.setText(dbTeachList.size()+"" + "人");
		// The class name shown comes from the launching intent, not from the response;
		// CHANGE_CLASS_NAME broadcasts update these three views later.
		tv_title.setText(intent.getCharSequenceExtra("className"));
		class_name_tv.setText(intent.getCharSequenceExtra("className"));
		change_classname_tv.setText(intent.getCharSequenceExtra("className"));
		tv_unactive_num.setText(initializeNumber + "人");
		// With no unactivated members the row is hidden, which also keeps its click target out of
		// reach.
		if(initializeNumber <= 0) unactive_RL.setVisibility(View.GONE);
		manger_tv.setText(manger.toString());
		class_num_tv.setText(classVO.getClass_NO()+"");
	}
	/**
	 * 界面刷新
	 */
	public void reLoadView(){
		// Renumbers Position from 0 per user type so removals leave no gaps: teacher, parent,
		// teacher become 0, 0, 1. Type 3 is never numbered because these lists only ever receive
		// types 1 and 2.
		int i = 0; int j=0;
		for(ContactVO contactVO:contactVOs){
			if(1==contactVO.getUser_type()){
				contactVO.setPosition(i);
				i++;
			}
			if(2==contactVO.getUser_type()){
				contactVO.setPosition(j);
				j++;
			}
		}
		i = 0; j=0;
		for(ContactVO contactVO:contactManger){
			if(1==contactVO.getUser_type()){
				contactVO.setPosition(i);
				i++;
			}
			if(2==contactVO.getUser_type()){
				contactVO.setPosition(j);
				j++;
			}
		}
		// Counts come from the live lists here, so they include additions and deletions made by
		// broadcasts.
		tv_stu_top.setText(dbStudentList.size()+"");
		tv_pearent_top.setText(dbParentVO.size()+"");
		tv_teach_top.setText(dbTeachList.size()+"");
		tv_parent_num.setText(dbParentVO.size()+"" + "人");
		tv_stu_num.setText(dbStudentList.size()+"" + "人");
		tv_tea_num.setText(dbTeachList.size()+"" + "人");
		// Unlike initView, the unactivated count is the size of contactVOs, and the row reappears
		// once the list is non-empty.
		tv_unactive_num.setText(contactVOs.size()+"" + "人");
		unactive_RL.setVisibility(contactVOs.isEmpty() ? View.GONE : View.VISIBLE);
		// Manager names are rebuilt from contactManger so deleted or renamed managers show
		// correctly.
		StringBuilder name = new StringBuilder();
		for(ContactVO i2 : contactManger){
			name.append(i2.getName()+" ");
		}
		manger_tv.setText(name.toString());
	}
	/**
	 * Attaches this activity to the rows and buttons bound by initView; called right after it
	 * because these fields are null before.
	 */
	public void clickListener() {
		manger_RL.setOnClickListener(this);
		tea_RL.setOnClickListener(this);
		parent_RL.setOnClickListener(this);
		stu_RL.setOnClickListener(this);
		unactive_RL.setOnClickListener(this);
		call_parent.setOnClickListener(this);
		add_teacher.setOnClickListener(this);
		add_student.setOnClickListener(this);
		change_className_RL.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Routes every tap by view id. The list screens get their list as a Serializable extra
		// plus a type code: 1 teachers, 2 parents, 3 students, 4 unactivated members, 5 managers.
		switch (v.getId()) {
		case R.id.layout_back:// 返回
			this.onBackPressed();
			break;
		case R.id.tv_more:
			initMoreDialog();
			break;
		case R.id.change_className_RL:
			// This local intent shadows the field holding the launching intent.
			Intent intent = new Intent(MangeClassActivity2.this, ChangeDepartmentNameActivity.class);
			intent.putExtra("Class_ID", classVO.getClass_ID());
			intent.putExtra("classVO", classVO);
			startActivity(intent);
			break;
		case R.id.unactive_RL:// 未激活
			Intent intent_initialize = new Intent(MangeClassActivity2.this,InitializeParentActivity.class);
			intent_initialize.putExtra("list", (Serializable) contactVOs);
			intent_initialize.putExtra("type", 4);
			intent_initialize.putExtra("className", className);
			startActivity(intent_initialize);
			break;
		case R.id.tea_RL:// 班级页面的老师
			Intent intent_teacher = new Intent(MangeClassActivity2.this,ShowClassTeacherActivity.class);
			intent_teacher.putExtra("list", (Serializable) dbTeachList);
			intent_teacher.putExtra("type", 1);
			intent_teacher.putExtra("className", className);
			startActivity(intent_teacher);
			break;
		case R.id.stu_RL:// 班级页面的学生
			Intent intent_stu = new Intent(MangeClassActivity2.this,ShowClassTeacherActivity.class);
			intent_stu.putExtra("list", (Serializable) dbStudentList);
			intent_stu.putExtra("type", 3);
			intent_stu.putExtra("className", className);
			startActivity(intent_stu);
			break;
		case R.id.parent_RL:// 班级页面的家长
			Intent intent_parent = new Intent(MangeClassActivity2.this,ShowClassTeacherActivity.class);
			intent_parent.putExtra("list", (Serializable) dbParentVO);
			intent_parent.putExtra("type", 2);
			intent_parent.putExtra("className", className);
			startActivity(intent_parent);
			break;
		case R.id.manger_RL:
			Intent intent_manger = new Intent(MangeClassActivity2.this,InitializeParentActivity.class);
			intent_manger.putExtra("list", (Serializable) contactManger);
			intent_manger.putExtra("type", 5);
			intent_manger.putExtra("className", className);
			startActivity(intent_manger);
			break;
		case R.id.add_teacher:// 添加老师
			Intent i1 = new Intent();
			i1.setClass(MangeClassActivity2.this,InvitePhoneNumberActivity.class);
			i1.putExtra("class_vo", classVO);
			i1.putExtra("onlyTeacher", true);
			i1.putExtra("role_str", "教师");
			startActivity(i1);
			break;
		case R.id.add_student:// 添加学生
			Intent intent_student = new Intent(MangeClassActivity2.this, AddStudentActivity.class);
			intent_student.putExtra("Class_ID", classVO.getClass_ID());
			intent_student.putExtra("type", "1");
			startActivity(intent_student);
			break;
		case R.id.call_parent:
			// A notice carrying the class id as main id, from-type "100" and a fixed title is
			// handed to the detail screen.
			NoticeVO noticeVO1 = new NoticeVO();
			noticeVO1.setMainID(classVO.getClass_ID());
			noticeVO1.setFromType("100");
			noticeVO1.setTitle("告家长书");
			// 进行跳转
			Intent intent1 = new Intent();
			intent1.putExtra("noticeVO", noticeVO1);
			intent1.setClass(MangeClassActivity2.this,IkuihuaSystemDetailActivity.class);
			startActivity(intent1);
			break;
		default:
			break;

		}
	}
	/**
	 * The bottom dialog last created; showDialog replaces it on each call, and the more-dialog
	 * buttons cancel whatever it holds.
	 */
	Dialog builder = null;
	/**
	 * 点击更多，显示对话框
	 */
	public void initMoreDialog() {

		// The confirm entry is relabelled as quitting the class. Both listeners use the builder
		// field, which showDialog assigns at the end of this method, so the dialog exists before
		// either button can be tapped.
		View more_dialog = LayoutInflater.from(this).inflate(
				R.layout.dialog_parent_more, null);
		TextView delete_confirm = (TextView) more_dialog
				.findViewById(R.id.delete_confirm);
		TextView delete_cancel = (TextView) more_dialog
				.findViewById(R.id.delete_cancel);
		delete_confirm.setText("退出班级");// 退出班级
		// 退出班级
		delete_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu closes before the confirmation dialog opens, so the two never stack.
				builder.cancel();
				tipDelete();
			}
		});
		// 取消
		delete_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		showDialog(more_dialog);
	}
	public void showDialog(View view) {
		// Each call creates a new title-less dialog anchored to the bottom, with a transparent
		// window background and full opacity.
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);

		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		// Tapping outside dismisses the menu.
		builder.setCanceledOnTouchOutside(true);

		// Width is the display's pixel width so the sheet spans the screen; FILL_PARENT sets the
		// height.
		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 窗口的宽度
		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels,
				ViewGroup.LayoutParams.FILL_PARENT));
		if (builder != null)
			builder.show();
	}
	/**
	 * 退出班级提醒
	 */
	private void tipDelete() {
		// This local Builder shadows the Dialog field of the same name; only the confirm button
		// goes on to quitClassInfo with the class id.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否确定退出班级？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				quitClassInfo(classVO.getClass_ID());

			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * 退出班级
	 * @param class_id
	 */
	private void quitClassInfo(String class_id) {
		// Shows a progress dialog, adds headers through addHearder and sends a GET with the class
		// id as query parameter; both callbacks hide the dialog first.
		CommonUtils.showProgressDialog(MangeClassActivity2.this, "");
		MyApplication.getInstance().addHearder();
		String url = "http://school.example:8080/" + "Api/Class/ApiQuitClass"
				+ "?ClassID=" + class_id;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// A network failure only hides the progress dialog; nothing else is shown.
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					boolean is_error = jsonObject.getBoolean("HasError");
					// On HasError the server's Message and ErrorCode are shown and the activity
					// stays open.
					if (is_error) {
						LogUtil.showToast(MangeClassActivity2.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						// On success a CLASS_DELETE_REFRESH broadcast is sent before this activity
						// finishes.
						Intent intent = new Intent();
						intent.setAction("CLASS_DELETE_REFRESH");
						sendBroadcast(intent);
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Malformed JSON or missing keys end here with a fixed failure toast.
					LogUtil.showTost("退出班级失败");
				}
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	protected void onDestroy() {
		// Unregistering pairs with the registration in onCreate.
		super.onDestroy();
		// 取消广播注册
		unregisterReceiver(broadcastReceiver);
	}
	/**
	 * Handles five actions by editing the shared lists in place; only ADD_PARENT_MANGER and
	 * DELETE_MEMBER call reLoadView afterwards, the others refresh no view.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CHANGE_PHONE_NUMBER".equals(action)) {
				// type picks the field: 1 sets the name, 2 sets UserName, which contacts hold as
				// their phone number. UserType picks the list: 1 teachers, 2 parents, 3 students.
				// Ids are compared as strings against the VO ids.
				long UserID = intent.getLongExtra("UserID", 0l);
				String name = intent.getStringExtra("name");
				int type = intent.getIntExtra("type", 0);
				int user_type = intent.getIntExtra("UserType", 0);
				if(user_type == 1){
					for(TeacherVO teacherVO:dbTeachList){
						if((UserID+"").equals(teacherVO.getUser_ID())){
							if(type == 1){
								teacherVO.setTrueName(name);
							}
							if(type == 2){
								teacherVO.setUserName(name);
							}
						}
					}
				}
				if(user_type == 3){
					for(StudentVO studentVO:dbStudentList){
						// For students only a rename applies, and the new SName is the given name
						// with a fixed suffix appended.
						if((UserID+"").equals(studentVO.getSID())){
							if(type == 1){
								studentVO.setSName(name+"的家长");
							}
						}
					}
				}
				if(user_type == 2){
					for(ParentVO parentVO:dbParentVO){
						if((UserID+"").equals(parentVO.getUser_ID())){
							if(type == 1){
								parentVO.setTrueName(name);
							}
							if(type == 2){
								parentVO.setUserName(name);
							}
						}
					}
				}
				// The contact lists are matched on UserID alone, whatever the UserType.
				for(ContactVO contactVO : contactVOs){
					if(UserID == contactVO.getUserID()){
						if(type == 1){
							contactVO.setName(name);
						}
						if(type == 2){
							contactVO.setPhoneNumber(name);
						}
					}
				}
				for(ContactVO contactVO : contactManger){
					if(UserID == contactVO.getUserID()){
						if(type == 1){
							contactVO.setName(name);
						}
						if(type == 2){
							contactVO.setPhoneNumber(name);
						}
					}
				}
			}
			// 添加邀请的家长
			if("ADD_PARENT_MANGER".equals(action)){
				// The invited parent arrives as a Serializable extra and is stamped with this
				// class's id. Only an unactivated one joins contactVOs, with a provisional
				// position one past the last entry's (last at 2 gives 3) that reLoadView then
				// renumbers. Every invited parent is added to dbParentVO.
				ParentVO parentVO = (ParentVO) intent.getSerializableExtra("phone");
				parentVO.setClassid(class_id);
				if("1".equals(parentVO.getIsInitialize())){
					ContactVO contractInfo = new ContactVO();
					contractInfo.setName(parentVO.getRela());
					contractInfo.setPhoneNumber(parentVO.getUserName());
					contractInfo.setSID(Integer.parseInt(parentVO.getSID()));
					contractInfo.setPosition(contactVOs.isEmpty() ? 0 : contactVOs.get(contactVOs.size()-1).getPosition() + 1);
					contractInfo.setUrl(parentVO.getURL());
					contractInfo.setIsInitialize(parentVO.getIsInitialize());
					contractInfo.setType("家长");
					contractInfo.setClass_ID(Long.parseLong(class_id));
					contractInfo.setUserID(Long.parseLong(parentVO.getUser_ID()));
					contractInfo.setUser_type(2);
					contactVOs.add(contractInfo);
				}
				dbParentVO.add(parentVO);
				reLoadView();// 刷新界面
			}
			if("CHANGE_CLASS_NAME".equals(action)){
				// Only the three name views change; className and classVO are left as they were.
				String name = intent.getStringExtra("name");
				tv_title.setText(name);
				change_classname_tv.setText(name);
				class_name_tv.setText(name);
			}
			if("DELETE_MEMBER".equals(action)){
				// Removes the first entry whose id matches from each of the five lists; the id is
				// 0 when the extra is absent. The manual index i gives remove its position, and
				// breaking straight after remove ends the for-each before its iterator would see
				// the change.
				long id = intent.getLongExtra("id", 0l);
				String ID = id + "";
				int i = 0;
				for(TeacherVO teacherVO:dbTeachList){
					if(ID.equals(teacherVO.getUser_ID())){
						dbTeachList.remove(i);
						break;
					}
					i++;
				}
				i=0;
				for(StudentVO studentVO:dbStudentList){
					// Students are matched by SID against the same id.
					if(ID.equals(studentVO.getSID())){
						dbStudentList.remove(i);
						break;
					}
					i++;
				}
				i=0;
				for(ParentVO parentVO:dbParentVO){
					if(ID.equals(parentVO.getUser_ID())){
						dbParentVO.remove(i);
						break;
					}
					i++;
				}
				i=0;
				for(ContactVO contactVO : contactVOs){
					if(id == contactVO.getUserID()){
						contactVOs.remove(i);
						break;
					}
					i++;
				}
				i = 0;
				for(ContactVO contactVO : contactManger){
					if(id == contactVO.getUserID()){
						contactManger.remove(i);
						break;
					}
					i++;
				}
				reLoadView();//刷新界面
			}
			if("INVITE_PARENT_SELECT_ROLE".equals(action)){//邀请家长选择角色
				// Changes one parent's role for one student: both User_ID and SID must match. The
				// last two characters of the name are replaced by rolestr, so "AAxx" with rolestr
				// "yy" becomes "AAyy"; a name shorter than two characters throws. User_ID must
				// parse as an int.
				String User_ID = intent.getStringExtra("User_ID");
				String SID = intent.getStringExtra("SID");
				String rolestr = intent.getStringExtra("rolestr");
				int id = Integer.parseInt(User_ID);
				for(ParentVO parentVO : dbParentVO){
					if(User_ID.equals(parentVO.getUser_ID()) && SID.equals(parentVO.getSID())){
						String name = parentVO.getRela().substring(0, parentVO.getRela().length()-2);
						parentVO.setRela(name+rolestr);
						break;
					}
				}
				for(ContactVO contactVO : contactVOs){
					// Contacts also need user type 2, so a teacher with the same id is skipped.
					if(id == contactVO.getUserID() && SID.equals(contactVO.getSID()+"") && 2 == contactVO.getUser_type() ){
						String name = contactVO.getName().substring(0, contactVO.getName().length()-2);
						contactVO.setName(name+rolestr);
						break;
					}
				}
				for(ContactVO contactVO : contactManger){
					if(id == contactVO.getUserID() && 2 == contactVO.getUser_type() && SID.equals(contactVO.getSID()+"") ){
						String name = contactVO.getName().substring(0, contactVO.getName().length()-2);
						contactVO.setName(name+rolestr);
						break;
					}
				}
			}
		}
	};
	/**
	 * 获取班级成员信息
	 */
	public void getUserClassList() {
		// 根据班级id获取老师学生信息
		if ("1".equals(MyApplication.USER_INFO.getUserType())) {// 是老师
			// Only a user of type "1" loads anything; for others no request is sent and the views
			// stay unbound. Headers are added before the request is made.
			MyApplication.getInstance().addHearder();
			CommonUtils.showProgressDialog(this, "");
			String url = "http://school.example:8080/" +"Api/Class/ApiClassOrDepartUserInfo?ClassID="+class_id + "&IsClass=1";
			MyApplication.client.get(url,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable arg0, String arg1) {
							super.onFailure(arg0, arg1);
							// On a failed request only the progress dialog is hidden; no data or
							// listeners are set up.
							CommonUtils.cancelProgressDialog();
						}
						@Override
						public void onSuccess(int arg0, String arg1) {
							super.onSuccess(arg0, arg1);
							CommonUtils.cancelProgressDialog();
							// Classes from an earlier response are discarded; the other
							// accumulating fields are not reset here.
							classes.clear();
							try {
								JSONObject jsonObject = new JSONObject(arg1);
								boolean is_error = jsonObject.getBoolean("HasError");
								if (!is_error) {
									// Only the first element of Data is read, and its Class array
									// supplies the classes.
									JSONArray jsonArray = jsonObject.getJSONArray("Data");
									// 获取班级信息
									JSONArray ja = jsonArray.getJSONObject(0).getJSONArray("Class");
									Gson gson = new Gson();
									if (ja != null) {

										for (int i = 0; i < ja.length(); i++) {
											List<Object> objs = new ArrayList<Object>();
											JSONObject obj = ja.getJSONObject(i);
											// Gson maps the flat class fields; teachers and
											// students are then rebuilt from the raw JSON so each
											// one carries its class id.
											ClassVO classvo = gson.fromJson(obj.toString(),ClassVO.class);
											try {
												boolean isHasClassUser = obj.has("ClassUser");// 是否存在"老师信息"
												if (isHasClassUser) {
													JSONArray teacherArr = obj.getJSONArray("ClassUser");
													List<TeacherVO> teachers = gson.fromJson(teacherArr.toString(),new TypeToken<List<TeacherVO>>() {}.getType());
													for (TeacherVO teacherVO : teachers) {
														String id = teacherVO.getUser_ID();
														teacherVO.setClassid(classvo.getClass_ID());
														teacherVO.setUser_ID(id+ classvo.getClass_ID());// 班级ID与UserID拼凑
														String name = teacherVO.getTrueName();
														// An empty or null TrueName is replaced by a masked
														// UserName: the first three characters, four
														// asterisks, then characters 7 to 10, so
														// "abcdefghijk" becomes "abc****hijk". A UserName
														// shorter than 11 characters throws into the catch
														// below.
														if ("".equals(name) || name == null) {
															String number = teacherVO.getUserName();
															teacherVO.setTrueName(number.substring(0, 3) + "****"+ number.substring(7, 11));
														}
														teacherVO.setUser_ID(id);// 还原userID
																					
													}
													classvo.setClassUser(teachers);
												}
												// objs gathers teachers then students into one
												// member list stored on the class.
												objs.addAll(classvo.getClassUser());
											} catch (Exception e) {
												// A failure in the teacher block is printed and
												// parsing moves on to the students.
												e.printStackTrace();
											}
											try {
												boolean isHasClassStudent = obj.has("ClassStudent");// 是否存在"学生信息"
												if (isHasClassStudent) {
													// Each student's Parent array becomes ParentVOs that
													// take the student's SID and the class id and are
													// set as that student's parents.
													JSONArray studentArr = obj.getJSONArray("ClassStudent");
													List<StudentVO> students = new ArrayList<StudentVO>();
													for (int j = 0; j < studentArr.length(); j++) {
														JSONObject studentobj = studentArr.getJSONObject(j);
														StudentVO student = gson.fromJson(studentobj.toString(),StudentVO.class);
														// getJSONArray throws when a student has no Parent
														// key, which ends the whole student block through
														// the catch below.
														JSONArray parentarr = studentobj.getJSONArray("Parent");
														List<ParentVO> parents = gson.fromJson(parentarr.toString(),new TypeToken<List<ParentVO>>() {}.getType());
														for (ParentVO parentVO : parents) {
															parentVO.setSID(student.getSID());
															parentVO.setClassid(classvo.getClass_ID());
															String id = parentVO.getUser_ID();
															parentVO.setUser_ID(id + student.getSID());// 家长ID与孩子ID拼凑
															parentVO.setUser_ID(id);
														}
														student.setParent(parents);// 每个孩子对应的家长信息
														student.setClass_ID(classvo.getClass_ID());
														String id = student.getSID();
														student.setSID(id + student.getClass_ID());// 学生ID + 班级Id拼凑
														student.setSID(id);
														students.add(student);
													}
													objs.addAll(students);
													classvo.setClassStudent(students);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											classvo.setObjs(objs);// 成员信息
											// Each class records the signed-in user's type and id.
											classvo.setUserType(MyApplication.USER_INFO.getUserType());
											classvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
											classes.add(classvo);
											String tempClass_id = classvo.getClass_ID();
											classvo.setClass_ID(tempClass_id+ MyApplication.USER_INFO.getUser_ID()+ MyApplication.USER_INFO.getUserType());
											classvo.setClass_ID(tempClass_id);
										}
									}
									// 进行成员信息管理
									classVO = classes.get(0);
									dbParentVO = new ArrayList<ParentVO>();
									dbTeachList = classVO.getClassUser();
									dbStudentList = classVO.getClassStudent();
									// Missing lists become empty so the counts below and in
									// initView read zero.
									if(dbStudentList == null) dbStudentList = new ArrayList<StudentVO>();
									if(dbTeachList == null) dbTeachList = new ArrayList<TeacherVO>();
									// Parents are flattened into dbParentVO and counted into size.
									for (StudentVO studentVO : dbStudentList) {
										List<ParentVO> ParentVO1 = studentVO.getParent();
										size = size + ParentVO1.size();
										dbParentVO.addAll(ParentVO1);
									}
									// Order matters: getData fills the counters and contact lists
									// that initView displays, and clickListener needs the views
									// that initView binds.
									getData();
									initView();
									clickListener();
								} else {
									// A server error shows its Message and ErrorCode, and nothing
									// is bound.
									LogUtil.showToast(MangeClassActivity2.this,jsonObject.getString("Message"),
													jsonObject.getString("ErrorCode"));
								}
							} catch (Exception e) {
								// Any parse failure is printed and the dialog hidden again; the
								// screen keeps only the back button working.
								e.printStackTrace();
								CommonUtils.cancelProgressDialog();
							}
						}
					});
		}
	}
}
