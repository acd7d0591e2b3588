/*
 * Lists the user's relatives as ParentVO rows in a pull-to-refresh list, loading them from the
 * server when the screen opens. Each successful load refills childrenList in place and posts
 * message 0, which hands the list to the adapter and toggles the empty view. A reload is also
 * started by a pull, by a CLASS_VIEW_REFRESH broadcast, or by an OK result from the add screen
 * opened with request code 101, while AVATAR_UPDATE only redraws the rows. The broadcast receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.MyRelationsAdapter;
import com.Tortavex.iKuihua.entry.ParentVO;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 亲属关系列表
 * 
 */

public class MyRelationsActivity extends UMBaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private List<ParentVO> childrenList = new ArrayList<ParentVO>();
	MyRelationsAdapter myAdapter;

	private XListView mMyRelationsListView;

	private RelativeLayout sad_image;
	private ImageButton add_my_relation;

	private TextView tv_title;

	RelativeLayout layout_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_relations);
		//班级列表刷新广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_VIEW_REFRESH");
		filter.addAction("AVATAR_UPDATE");
		// Paired with unregisterReceiver in onDestroy, so the receiver does not outlive the
		// activity.
		registerReceiver(myreceiver, filter); //注册广播
		initView();
	}

	private void initView() {
		add_my_relation = (ImageButton) getView(R.id.add_my_relation);
		add_my_relation.setOnClickListener(this);
		sad_image = (RelativeLayout) findViewById(R.id.sad_image);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的家属");

		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		mMyRelationsListView = (XListView) findViewById(R.id.relations_listview);
		// Only pull-to-refresh is enabled and load-more is off, which is why onLoadMore can stay
		// empty.
		mMyRelationsListView.setPullLoadEnable(false);
		mMyRelationsListView.setPullRefreshEnable(true);
		mMyRelationsListView.setXListViewListener(this);

		// This list is later cleared and refilled, never replaced, so the adapter keeps working on
		// the same object.
		childrenList = new ArrayList<ParentVO>();
		myAdapter = new MyRelationsAdapter(MyRelationsActivity.this, childrenList);

		mMyRelationsListView.setAdapter(myAdapter);

		// 获取我的家属列表
		myChildrenList();
	}
	//刷新广播
	BroadcastReceiver myreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action= intent.getAction();
			// A refresh broadcast reloads from the server, while an avatar update only redraws
			// with the data already held.
			if("CLASS_VIEW_REFRESH".equals(action)){
				onRefresh();
			}
			if("AVATAR_UPDATE".equals(action)) {
				myAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (myreceiver != null) {
			unregisterReceiver(myreceiver);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.layout_back: // 返回
			finish();
			break;
		case R.id.add_my_relation: // 添加
			Intent intent = new Intent(MyRelationsActivity.this, AddOrEditRelationActivity.class);
			intent.putExtra("TYPE", "ADD");
			// Request code 101 is matched in onActivityResult to reload after a relative is added.
			startActivityForResult(intent, 101);
			break;
		}
	}

	/**
	 * 获取家属信息
	 */
	@SuppressLint("NewApi")
	private void myChildrenList() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(MyRelationsActivity.this, "");
		String url = "http://school-app.example:8080/Api/Personal/ApiGetOtherParentsInfo";
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				// A failed request also ends the pull-refresh state.
				mMyRelationsListView.stopRefresh();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						mMyRelationsListView.stopRefresh();
						LogUtil.showToast(MyRelationsActivity.this,jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						JSONArray ja = jsonObject.getJSONArray("Data");
						List<ParentVO> tempchildrenList = new ArrayList<ParentVO>();
						Gson gson = new Gson();
						// isNull(0) is true for an empty array as well as for a null first
						// element, so an empty Data clears the list and shows the empty view.
						if ((ja != null) && (!ja.isNull(0))) {
							tempchildrenList = gson.fromJson(ja.toString(), new TypeToken<List<ParentVO>>() {
							}.getType());
							// Clearing and adding keeps childrenList the same object the adapter
							// holds.
							childrenList.clear();
							childrenList.addAll(tempchildrenList);
							handler.sendEmptyMessage(0);
						} else {
							childrenList.clear();
							handler.sendEmptyMessage(0);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 刷新家属列表显示
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 家属
				// Ends the refresh, pushes the list to the adapter and shows the empty view when
				// no relatives remain.
				mMyRelationsListView.stopRefresh();
				myAdapter.setChildrenList(childrenList);
				myAdapter.notifyDataSetChanged();
				if (childrenList.size() > 0) {
					sad_image.setVisibility(View.GONE);
				} else {
					sad_image.setVisibility(View.VISIBLE);
				}
				break;
			case 1: // 家属
				mMyRelationsListView.stopRefresh();
				if (childrenList.size() > 0) {
					sad_image.setVisibility(View.GONE);
				} else {
					sad_image.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		myChildrenList();
	}

	@Override
	public void onLoadMore() {
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the add screen reloads; a cancelled add leaves the list as it is.
		if(requestCode == 101 && resultCode == Activity.RESULT_OK) {
			childrenList.clear();
			myChildrenList();
		}
	}
}
