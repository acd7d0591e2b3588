/*
 * Shows the detail of one homework item in a list, fetched by the work ID alone from the HomewokVO
 * passed in the launching intent. The list setup, the MediaPlayer shared with a CourseAdapter, the
 * reload on either broadcast action, and the player handling on focus loss, back and destroy work
 * as in HomeWorkDetailActivity. This class reads a different endpoint, where "Data" is a single
 * object. That object yields at most one detail entry plus the two reader lists.
 */
package com.Tortavex.iKuihua.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.CourseAdapter;
import com.Tortavex.iKuihua.entry.HomewokDetailVO;
import com.Tortavex.iKuihua.entry.HomewokVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.WorkSFVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeWorkDetailActivity2 extends UMBaseActivity implements View.OnClickListener {

	private XListView listView;
	private List<HomewokDetailVO> workDetails=new ArrayList<HomewokDetailVO>();
	private HomewokVO homeworkvo;
	private List<StudentVO> workYReader=new ArrayList<StudentVO>();
	private List<StudentVO> workNReader=new ArrayList<StudentVO>();	 
	private MediaPlayer mediaPlayer;
	private CourseAdapter courseAdapter;
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_detail);
		initView();
		
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("CLASS_HOMEWORK_REFRESH_DETAIL"); 
		filter.addAction("CLASS_HOMEWORK_TEACHER_EVALUATE");
		// Registered after initView, so homeworkvo is set before onReceive reads its work ID.
		registerReceiver(receiver, filter);

	}
    BroadcastReceiver receiver = new BroadcastReceiver() { 
		public void onReceive(Context context, Intent intent) { 
			String action = intent.getAction(); 
			// Both actions repeat the fetch for the same work ID.
			if ("CLASS_HOMEWORK_REFRESH_DETAIL".equals(action)){     
				getCloudWorkDetail(homeworkvo.getWorkMain_ID()); 
			}
			if ("CLASS_HOMEWORK_TEACHER_EVALUATE".equals(action)){     
				getCloudWorkDetail(homeworkvo.getWorkMain_ID()); 
			}
		}
	}; 
	
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Stops playback when the window loses focus and notifies the adapter so the rows are
		// rebuilt.
		if (!hasFocus && mediaPlayer!=null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			courseAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initView() { 
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}); 
		homeworkvo=(HomewokVO)getIntent().getSerializableExtra("homeworkvo");
		listView=(XListView)findViewById(R.id.course_list); 
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		mediaPlayer=new MediaPlayer();
		// Shares the player with the adapter; true is passed where HomeWorkDetailActivity passes
		// false.
		courseAdapter=new CourseAdapter(this,mediaPlayer,true);
		listView.setAdapter(courseAdapter);	
		getCloudWorkDetail(homeworkvo.getWorkMain_ID());
	}
 
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		 
		default:
			break;
		}

	}
	@Override
	protected void onResume() {
		super.onResume(); 
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (receiver != null)
			unregisterReceiver(receiver);
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed(); 
		if(mediaPlayer.isPlaying())
			mediaPlayer.stop();
		this.finish();
	}
	
	/**
	 * Sends a GET request for one work ID and refreshes the adapter with the parsed result. The
	 * progress dialog shown here is cancelled on failure, on success, and again in the catch
	 * block.
	 */
	public void getCloudWorkDetail(String WorkMain_ID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		String url = "http://homework.example:8080/Api/CloudWork/ApiGetWebWorkDetailbySubmit?WorkID="+WorkMain_ID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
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
					Boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						String message = jsonObject.getString("Message");
						String errorCode = jsonObject.getString("ErrorCode");
						LogUtil.showToast(HomeWorkDetailActivity2.this,
								message, errorCode);
					} else {
						workDetails.clear();
						workYReader.clear();
						workNReader.clear();
						Gson gson = new Gson();
						// "Data" must be a JSON object here. If it is missing or is an array,
						// getJSONObject throws after the clears.
						JSONObject jo = jsonObject.getJSONObject("Data");
						HomewokDetailVO homewokDetailVO=gson.fromJson(jo.toString(), HomewokDetailVO.class);	
					    // The detail is added only when "WorkSF" is present, so a reply without it
					    // leaves workDetails empty.
					    if(jo.has("WorkSF")) {
						List<WorkSFVO> workSources=gson.fromJson(jo.getJSONArray("WorkSF").toString(), new TypeToken<List<WorkSFVO>>(){}.getType()); 
						homewokDetailVO.setWorkSF(workSources);
						workDetails.add(homewokDetailVO);
					    } 
						// Each reader list is replaced by its parsed array when the key is
						// present; otherwise it stays empty after the clear.
						if (jo.has("WorkYReader")) {
							workYReader = gson.fromJson(jo.getJSONArray("WorkYReader").toString(), new TypeToken<List<StudentVO>>() {	}.getType());
						} 
						if (jo.has("WorkNReader")) {
							workNReader =gson.fromJson(jo.getJSONArray("WorkNReader").toString(), new TypeToken<List<StudentVO>>() {	}.getType());
						}
						courseAdapter.setWorkDetails(workDetails);
						courseAdapter.setWorkYReader(workYReader);
						courseAdapter.setWorkNReader(workNReader);
						courseAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
					courseAdapter.notifyDataSetChanged();
				}
			}
		});
	}
 

}
