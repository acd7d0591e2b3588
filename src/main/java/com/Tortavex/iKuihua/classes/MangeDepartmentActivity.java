/*
 * Shows one department's teacher roster and lets the user rename the department, invite teachers,
 * open a member's page or move on to the list of teachers whose IsInitialize flag is "1". onCreate
 * registers a broadcast receiver and starts a GET request. A good response is parsed into a
 * DepartVO; getData turns its teachers into list rows, initView fills the counters, and
 * clickListener sets up the adapter and buttons. Three lists are kept in step: dbTeachList,
 * SourceDateList (every teacher, shown by the adapter) and contactVOs (only teachers with
 * IsInitialize "1"). Broadcasts from other screens edit these lists in place and then call
 * reLoadView.
 */
package com.Tortavex.iKuihua.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.OrderByAttributeAdapter;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.ContactVO;
import com.Tortavex.iKuihua.entry.DepartVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.member.InvitePhoneNumberActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MangeDepartmentActivity extends UMBaseActivity implements View.OnClickListener{
	private OrderByAttributeAdapter adapter;
	private RelativeLayout layout_back;
	private TextView tv_sub;//邀请老师
	private SharedPreferences preference;
	private String className;
	private ClassVO classVO;
	private RelativeLayout change_className_RL;//修改部门名称
	private ListView sortListView;
	/**
	 * Adapter data: one ContactVO per teacher, in server order; row clicks index into it directly.
	 */
	private List<ContactVO> SourceDateList;
	/**
	 * Count of teachers with IsInitialize "1", reset by each getData; initView hides the
	 * un-activated row when it is zero.
	 */
	private int initializeNumber=0;
	private String classId;
	
	private TextView change_classname_tv,tv_unactive_num,tv_stu_top,tv_pearent_top,tv_teach_top,tv_title;
	private Intent intent;
	private RelativeLayout unactive_RL;//未激活初始化
	private TextView classname_Im;//部门名称
	private DepartVO departVO;
	/**
	 * Same list object as departVO's DepartUserInfo, so removals here also change departVO.
	 */
	private List<TeacherVO> dbTeachList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_department_mange);
		IntentFilter filter = new IntentFilter("DELETE_MEMBER");
		filter.addAction("CHANGE_DEPARTMENT_NAME");
		filter.addAction("ADD_TEACHER");
		filter.addAction("CHANGE_PHONE_NUMBER");
		registerReceiver(broadcastReceiver, filter);
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(this);
		classId = getIntent().getStringExtra("classId");
		apiGetUserMsgClass();
	}
	
	
	/**
	 * Builds both row lists from departVO in a single pass and numbers each list's positions from
	 * 0 on its own. With teachers A, B, C where only B has "1", SourceDateList gets A0, B1, C2 and
	 * contactVOs gets B0. Long.parseLong throws on a non-numeric class or user id; the catch in
	 * getDepartmentJsonDate absorbs that, and the screen is then left unfilled.
	 */
	public void getData(){
		SourceDateList = new ArrayList<ContactVO>();
		contactVOs = new ArrayList<ContactVO>();
		initializeNumber = 0;
		List<TeacherVO> teacherVOs = departVO.getDepartUserInfo();
		int position = 0;
		int otherPosition = 0;
		for (TeacherVO  teacherVO: teacherVOs) {
			ContactVO contactVO = new ContactVO();
			contactVO.setName(teacherVO.getTrueName());
			contactVO.setPhoneNumber(teacherVO.getUserName());
			contactVO.setPosition(otherPosition);
			contactVO.setUrl(teacherVO.getURL());
			contactVO.setUser_type(1);
			contactVO.setIsInitialize(teacherVO.getIsInitialize());
			contactVO.setClass_ID(Long.parseLong(teacherVO.getClassid()));
			contactVO.setUserID(Long.parseLong(teacherVO.getUser_ID()));
			contactVO.setType("教师");
			otherPosition++;
			SourceDateList.add(contactVO);
			// Rows for this list are separate objects, so later renames must update both lists.
			if("1".equals(teacherVO.getIsInitialize())){
				initializeNumber++ ;
				ContactVO contactVO_ = new ContactVO();
				contactVO_.setName(teacherVO.getTrueName());
				contactVO_.setPhoneNumber(teacherVO.getUserName());
				contactVO_.setPosition(position);
				contactVO_.setUrl(teacherVO.getURL());
				contactVO_.setUser_type(1);
				contactVO_.setIsInitialize(teacherVO.getIsInitialize());
				contactVO_.setClass_ID(Long.parseLong(teacherVO.getClassid()));
				contactVO_.setUserID(Long.parseLong(teacherVO.getUser_ID()));
				contactVO_.setType("教师");
				position++;
				contactVOs.add(contactVO_);
			}
		}
	}
	
	
	/**
	 * Must run after getData, because the counters read contactVOs and dbTeachList.
	 */
	public void initView(){
		tv_sub = (TextView) getView(R.id.tv_sub);
		change_className_RL = (RelativeLayout) getView(R.id.change_className_RL);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		change_classname_tv = (TextView) getView(R.id.change_classname_tv);
		tv_unactive_num = (TextView) getView(R.id.tv_unactive_num);
		tv_stu_top = (TextView) getView(R.id.tv_stu_top);
		tv_pearent_top = (TextView) getView(R.id.tv_pearent_top);
		tv_teach_top = (TextView) getView(R.id.tv_teach_top);
		tv_title = (TextView) getView(R.id.tv_title);
		unactive_RL = (RelativeLayout) getView(R.id.unactive_RL);
		classname_Im = (TextView) getView(R.id.classname_Im);
		
		// tv_stu_top and tv_unactive_num both show the IsInitialize "1" count, and tv_pearent_top
		// shows the rest. With 5 teachers, 2 of them flagged, these read 2, 2, 3 and 5.
		tv_stu_top.setText(contactVOs.size()+"");
		tv_unactive_num.setText(contactVOs.size()+"");
		classname_Im.setText(departVO.getName());
		change_classname_tv.setText(departVO.getName());
		tv_title.setText(departVO.getName());
		tv_pearent_top.setText((dbTeachList.size()-contactVOs.size())+"");
		tv_teach_top.setText(dbTeachList.size()+"");
		
		if(initializeNumber <=0){
			unactive_RL.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Needs the adapter that clickListener creates, so it only works after a load has finished.
	 * Positions are renumbered so they stay 0..n-1 after a deletion. Visibility of unactive_RL is
	 * not changed here.
	 */
	public void reLoadView(){
		int position = 0;
		for (ContactVO contactVO : SourceDateList) {
			if(1==contactVO.getUser_type()){
				contactVO.setPosition(position);
				position++;
			}
		}
		adapter.updateListView(SourceDateList);
		tv_stu_top.setText(contactVOs.size()+"");
		tv_unactive_num.setText(contactVOs.size()+"");
		classname_Im.setText(departVO.getName());
		change_classname_tv.setText(departVO.getName());
		tv_title.setText(departVO.getName());
		tv_pearent_top.setText((dbTeachList.size()-contactVOs.size())+"");
		tv_teach_top.setText(dbTeachList.size()+"");
	}
	
	/**
	 * Starts empty so the field is non-null before the first response; getData replaces it.
	 */
	private List<ContactVO> contactVOs = new ArrayList<ContactVO>();
	private StringBuilder manger = new StringBuilder();
	/**
	 * Called again on each parse, and each call builds a new adapter over the current
	 * SourceDateList.
	 */
	public void clickListener() {
		tv_sub.setOnClickListener(this);
		change_className_RL.setOnClickListener(this);
		unactive_RL.setOnClickListener(this);
		adapter = new OrderByAttributeAdapter(this, SourceDateList, preference,1);
		sortListView.setAdapter(adapter);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MangeDepartmentActivity.this,ClassMemberActivity.class);
				// The row position indexes SourceDateList directly, which matches the adapter's
				// order.
				intent.putExtra("user_type", SourceDateList.get(position).getUser_type());
				intent.putExtra("UserID", SourceDateList.get(position).getUserID());
				intent.putExtra("Class_ID", SourceDateList.get(position).getClass_ID());
				intent.putExtra("className", className);
				intent.putExtra("isDepart", 1);
				startActivity(intent);
				
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		// The department is handed on as a ClassVO holding only its ID and name; "depart" set to 1
		// and the role "教师" go with it.
		case R.id.tv_sub://邀请老师
			Intent intent_ = new Intent();
			intent_.setClass(this, InvitePhoneNumberActivity.class);
			classVO = new ClassVO();
    		classVO.setClass_ID(departVO.getClass_ID());
    		classVO.setName(departVO.getName());
    		
    		intent_.putExtra("depart", 1);
    		intent_.putExtra("class_vo", classVO);
			intent_.putExtra("role_str", "教师");
			startActivity(intent_);
			
			break;
		case R.id.change_className_RL:					
			Intent intent = new Intent(this, ChangeDepartmentNameActivity.class);
			intent.putExtra("Class_ID", departVO.getClass_ID());
			intent.putExtra("depart", departVO);
			startActivity(intent);			
			break;
		case R.id.unactive_RL:
			Intent intent_initialize = new Intent(this, InitializeParentActivity.class);
			// contactVOs is an ArrayList, so it can be passed as a Serializable extra.
			intent_initialize.putExtra("list", (Serializable) contactVOs);
			intent_initialize.putExtra("type", 4);
			intent_initialize.putExtra("className", className);
			startActivity(intent_initialize);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/*
	 * 广播接受者，接收删除成员，修改部门名称，修改成员姓名消息
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();//得到action
			if("CHANGE_DEPARTMENT_NAME".equals(action)){
				String name = intent.getStringExtra("name");
				departVO.setName(name);
				tv_title.setText(name);
				classname_Im.setText(name);
				change_classname_tv.setText(name);
			}
			if("ADD_TEACHER".equals(action)){
				
			}
			// Despite the action name, this renames a member. It appends "老师" to the new name in
			// all three lists. The user id is read as a long with default 0; teachers store it as
			// a String, so it is compared in string form.
			if("CHANGE_PHONE_NUMBER".equals(action)){
				String name = intent.getStringExtra("name");
				long UserID = intent.getLongExtra("UserID", 0);
				String id = UserID+"";
				for (TeacherVO teacherVO : dbTeachList) {
					if(id.equals(teacherVO.getUser_ID())){
						teacherVO.setTrueName(name + "老师");
					}
				}
				for (ContactVO c : contactVOs) {
					if(UserID ==c.getUserID()){
						c.setName(name + "老师");
					}
				}
				for (ContactVO contactVO : SourceDateList) {
					if(UserID == contactVO.getUserID()){
						contactVO.setName(name + "老师");
					}
				}
				reLoadView();
			}
			// Removes the first match from each list. The break right after each remove is needed:
			// carrying on the for-each loop after a removal would throw
			// ConcurrentModificationException. Each counter tracks the index of the current
			// element so remove(int) deletes that element.
			if("DELETE_MEMBER".equals(action)){
				long id = intent.getLongExtra("id", 0);
				String ID = id + "";
				int i = 0;
				for (TeacherVO  teacherVO: dbTeachList) {
					if(ID.equals(teacherVO.getUser_ID())){
						dbTeachList.remove(i);
						break;
					}
					i++;
				}
				int n = 0;
				for (ContactVO c : contactVOs) {
					if(id ==c.getUserID()){
						contactVOs.remove(n);
						break;
					}
					n++;
				}
				int k = 0;
				for (ContactVO contactVO : SourceDateList) {
					if(id == contactVO.getUserID()){
						SourceDateList.remove(k);
						break;
					}
					k++;
				}
				reLoadView();
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * Headers are set on the shared client before the request. The request asks for the
	 * department's members by classId with IsClass=2. Either way the progress dialog is cancelled.
	 */
	public void apiGetUserMsgClass(){
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.school-portal.example:8080/Api/Class/ApiClassOrDepartUserInfo?ClassID="
				+ classId + "&IsClass=2",
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error,
							String content) {
						super.onFailure(error, content);
						CommonUtils.cancelProgressDialog();
					}
					
					@Override
					public void onSuccess(int statusCode,
							String content) {
						super.onSuccess(statusCode, content);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(
									content);
							// When HasError is true, the server's Message and ErrorCode are shown
							// as a toast and nothing is parsed.
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(
										MangeDepartmentActivity.this,
										jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								getDepartmentJsonDate(jsonObject);
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}
	
	/**
	 * 解析部门数据
	 * @param jsonObject
	 * @throws JSONException 
	 */
	private void getDepartmentJsonDate(JSONObject jsonObject) throws JSONException {
		
		//获取部门列表
		JSONArray jsonArray = jsonObject.getJSONArray("Data");
		// Only the first Data entry is read; its Depart array holds the departments.
		JSONObject object = jsonArray.getJSONObject(0);
		JSONArray ja = object.getJSONArray("Depart");
		Gson gson = new Gson();
		if (ja != null) {
			Log.i("msg", "size:"+ja.length());
			// Every department entry that has DepartUserInfo rebuilds the whole screen, so the
			// last such entry is the one left showing.
			for (int i = 0; i < ja.length(); i++) {
				List<TeacherVO> teachers = new ArrayList<TeacherVO>();
				JSONObject obj = ja.getJSONObject(i);
				DepartVO cList = gson.fromJson(obj.toString(), DepartVO.class);
				
				try {
					//部门成员
					if(obj.has("DepartUserInfo")){
						JSONArray teacherArr = obj.getJSONArray("DepartUserInfo");
						teachers = gson.fromJson(teacherArr.toString(), new TypeToken<List<TeacherVO>>(){}.getType());
						
						// 无姓名时用打码的手机号代替
						for (TeacherVO s : teachers) {
							// The department's Class_ID is copied onto each teacher, and getData
							// later parses it back as a long.
							s.setClassid(cList.getClass_ID());
							String name = s.getTrueName();
							if("".equals(name)||null == name){
								String number = s.getUserName();
								// A blank or null name becomes a masked phone number made of the
								// first three characters, "****" and characters 7 to 10. A user
								// name shorter than 11 characters throws here, and that department
								// is skipped by the catch below.
								s.setTrueName(number.substring(0, 3)+"****"+number.substring(7, 11)); 
							}
						}
						cList.setDepartUserInfo(teachers);
						// departVO and dbTeachList are assigned before getData, initView and
						// clickListener run, because all three read them.
						departVO = cList;
						dbTeachList = departVO.getDepartUserInfo();
						getData();
						initView();
						clickListener();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
}
