/*
 * Loads the parent's children from the student class list endpoint and shows them in a list, with
 * a button that opens ApplyClassActivity. onCreate binds the adapter to the shared children list,
 * registers a receiver for the class view and class delete refresh broadcasts, then loads once.
 * Each of those broadcasts, and any result for request code 101, calls getChildren again.
 * getChildren refills the same list object in place, so the adapter sees the new rows once
 * notified.
 */
package com.Tortavex.iKuihua.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.MyChildrenAdapter2;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 家长：我的孩子
 */
public class MyChildrenActivity extends UMBaseActivity {

	/**
	 * The adapter holds this exact list instance, so it must only be changed in place with clear
	 * and addAll. Assigning a new list here would leave the list view showing stale rows.
	 */
	private List<StudentVO> children = new ArrayList<StudentVO>();
	private MyChildrenAdapter2 adapter;

	/**
	 * The receiver ignores the intent's action. Either registered broadcast triggers a full reload
	 * from the server.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getChildren();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_children);
		((TextView) getView(R.id.tv_title)).setText("我的孩子");
		getView(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getView(R.id.btn_add_child).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 加入孩子所在的班级
				startActivity(new Intent(MyChildrenActivity.this, ApplyClassActivity.class));
			}
		});
		adapter = new MyChildrenAdapter2(this, children);
		((ListView) getView(R.id.children_listview)).setAdapter(adapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.CLASS_VIEW_REFRESH);
		filter.addAction(Constant.CLASS_DELETE_REFRESH);
		// This registration is paired with the unregister in onDestroy. Removing either call
		// breaks the pairing.
		registerReceiver(receiver, filter);
		getChildren();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 101 reloads. The result code is not checked, so a cancelled result
		// reloads as well.
		if (requestCode == 101) {
			getChildren();
		}
	}

	private void getChildren() {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.example:8080/Api/Personal/ApiStudentClassList", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// When HasError is true, the server's Message and ErrorCode are toasted and
					// the current rows stay as they are.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(MyChildrenActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						return;
					}
					List<StudentVO> list = new Gson().fromJson(jsonObject.getJSONArray("Data").toString(),
							new TypeToken<List<StudentVO>>() {
							}.getType());
					// The server list replaces the old rows rather than being appended. A repeated
					// refresh therefore never shows duplicates.
					children.clear();
					children.addAll(list);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
