/*
 * Shows one child's name and parents, taking the child from the "studentVO" extra or, when it is
 * absent, from the first entry the server returns. myChildrenList fetches the student list, finds
 * the entry whose SID matches, appends its parents to parentsList and posts message 0. The handler
 * then rebuilds the views, sets the result, and finishes with a CLASS_DELETE_REFRESH broadcast if
 * no parents remain. The name and invite screens return through request codes 102 and 101, and the
 * CLASS_VIEW_REFRESH broadcast also triggers a refetch, each time after parentsList has been
 * cleared, because the fetch only appends.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.MyParentsAdapter;
import com.Tortavex.iKuihua.entry.ParentVO;
import com.Tortavex.iKuihua.entry.StudentVO;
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

public class MyChildInfoActivity extends UMBaseActivity implements View.OnClickListener {
	
	RelativeLayout 	layout_back;
	private TextView tv_title;
	private TextView 	child_name;
	private TextView 	invite_my_parents;
	private ListView 	my_parents_listview;
	MyParentsAdapter	parentsAdapter;
	StudentVO 		studentvo;
	private List<ParentVO> parentsList = new ArrayList<ParentVO>();
	public String		class_id;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_child_info);
		// Without the extra, initView is not called here; the views are first bound once the fetch
		// posts message 0.
		studentvo = (StudentVO) getIntent().getSerializableExtra("studentVO");
		if (studentvo != null) {
			initView();
		} else {
			myChildrenList();
		}
		// 注册班级刷新和头像更新广播
		IntentFilter filter=new IntentFilter();
		filter.addAction("CLASS_VIEW_REFRESH");
		filter.addAction("AVATAR_UPDATE");
		// The receiver is registered here and unregistered in onDestroy, so it stays active for
		// the whole life of the activity.
		registerReceiver(myreceiver, filter);
	}


	private void initView(){
		class_id = studentvo.getClass_ID();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("孩子信息");
		
		child_name = (TextView) findViewById(R.id.child_name);
		child_name.setOnClickListener(this);
		
		invite_my_parents = (TextView) findViewById(R.id.invite_my_parents);
		invite_my_parents.setOnClickListener(this);
		
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		
		my_parents_listview = (ListView) findViewById(R.id.my_parents_listview);
		
		initData();
	}
	
	private void initData(){
		// A child counts as complete when its name is present and its SID is not "0". The same
		// test decides whether tapping the name edits it and whether inviting parents is allowed.
		if(studentvo.getTrueName() != null && !"0".equals(studentvo.getSID())){
			child_name.setText(studentvo.getTrueName());
		}else{
			child_name.setText("请完善信息");
		}
		parentsList = studentvo.getParent();
		// The adapter shows the parents list taken from the student, which the fetch sets through
		// setParent.
		parentsAdapter = new MyParentsAdapter(this,parentsList);
		my_parents_listview.setAdapter(parentsAdapter);
	}
	

	BroadcastReceiver	myreceiver	= new BroadcastReceiver() {
										@Override
										public void onReceive(Context context, Intent intent) {
											final String action = intent.getAction();
											if ("CLASS_VIEW_REFRESH".equals(action)) {
												// Cleared first because myChildrenList appends to
												// parentsList rather than replacing it.
												parentsList.clear();
												myChildrenList();
											}
											if("AVATAR_UPDATE".equals(action) && parentsAdapter != null){
												//更新adapter
												parentsAdapter.notifyDataSetChanged();
											}
										}
									};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myreceiver!=null)
			unregisterReceiver(myreceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	Handler	handler	= new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// initView runs again on each refresh, rebinding the views and creating a new
				// adapter from the updated student.
				initView();
				setResult(-1);
				// With no parents left, other screens are told to refresh their class lists and
				// this screen closes.
				if(parentsList.size()<=0){
	                  Intent intent = new Intent();
	                  intent.setAction("CLASS_DELETE_REFRESH");
	                  sendBroadcast(intent);
	                  finish();
				}
				break;
			case 1:
				setResult(-1);
				finish();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;

		case R.id.child_name:
			if(studentvo.getTrueName() != null && !"0".equals(studentvo.getSID())){
				Intent intent = new Intent(MyChildInfoActivity.this, EditMyChildNameActivity.class);
				intent.putExtra("studentVO", studentvo);
				// Request 102 expects the edit screen to return a "childName" extra, which
				// onActivityResult reads.
				startActivityForResult(intent, 102);
			}else{
				Intent intent = new Intent(MyChildInfoActivity.this, CreateClassParentBaseInfoStepActivity.class);
				intent.putExtra("studentVO", studentvo);
				intent.putExtra("fromMy", true);
				startActivity(intent);
			}
			break;

		case R.id.invite_my_parents:
			if(studentvo.getTrueName() != null && !"0".equals(studentvo.getSID())){
				Intent intent2 = new Intent(MyChildInfoActivity.this, InviteMyParentActivity.class);
				intent2.putExtra("studentVO", studentvo);
				startActivityForResult(intent2, 101);
			}else{
				LogUtil.showTost("请先完善孩子信息");
			}
			break;
		}
	}
	
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == 101 && resultCode == RESULT_OK) {
				parentsList.clear();
				myChildrenList();
			}
			if (requestCode == 102 && resultCode == RESULT_OK) {
				// The new name is stored on the student before refetching, so initData shows it
				// once the handler rebuilds the views.
				String c_name = data.getStringExtra("childName");
				studentvo.setTrueName(c_name);
				parentsList.clear();
				myChildrenList();
			}
	}


	@SuppressLint("NewApi")
	private void myChildrenList() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://app.example:8080/Api/Personal/ApiAppStudentClassList",new AsyncHttpResponseHandler() {
									@Override
									public void onFailure(Throwable arg0,String arg1) {
										super.onFailure(arg0, arg1);
										CommonUtils.cancelProgressDialog();
									}
									@Override
									public void onSuccess(int arg0, String arg1) {
										super.onSuccess(arg0, arg1);
										CommonUtils.cancelProgressDialog();
										
										try {
											JSONObject jsonObject = new JSONObject(arg1);
											if (jsonObject.getBoolean("HasError")) {
												LogUtil.showToast(MyChildInfoActivity.this,jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
											} else {
												JSONArray ja = jsonObject.getJSONArray("Data");
												List<StudentVO> myChildList = new ArrayList<StudentVO>();
												List<ParentVO> myParentsList = new ArrayList<ParentVO>();
												Gson gson = new Gson();
												// An empty Data array still posts message 0 when a child
												// is shown, so the screen is redrawn with what it already has.
												if(ja.length()==0 || ja == null || ja.isNull(0)){
													if(studentvo != null){
														handler.sendEmptyMessage(0);
													}
												}else{
												List<StudentVO> list = (List<StudentVO>) gson.fromJson(ja.toString(),new TypeToken<List<StudentVO>>() {}.getType());
												if(studentvo == null){
													// With no child passed in, the first returned entry
													// becomes the child shown.
													studentvo = gson.fromJson(ja.get(0).toString(),StudentVO.class);
												}
												for(int i=0;i<ja.length();i++){
													JSONObject obj = ja.getJSONObject(i);
													// Only the entry whose SID matches the shown child
													// adds parents; the other entries are skipped.
													if(studentvo.getSID().equals(obj.getString("SID"))){
													try {
														if(obj.has("parents")){
															JSONArray parentsArr = obj.getJSONArray("parents");
															List<ParentVO> tempparentsList = gson.fromJson(parentsArr.toString(), new TypeToken<List<ParentVO>>() {}.getType());
															parentsList.addAll(tempparentsList);
														}
																								
														// The student's parent list is set to parentsList
														// even when the entry has no "parents" key, so it
														// can end up empty and trigger the close in the
														// handler.
														studentvo.setParent(parentsList);
													} catch (Exception e) {
														e.printStackTrace();
													}
													}
												}
												handler.sendEmptyMessage(0);
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
	}
	
	
}
