/*
 * Lists the classes a teacher teaches, grouped by season, with a total count above the list.
 * getClassList fetches the classes and stores the unsorted list in the shared user info. It then
 * sorts a copy by season and hands that copy to the adapter. The load runs once in onCreate and
 * again for any result with request code 101.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.MyClassAdapter;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 老师：所教班级
 */
public class MyClassesActivity extends UMBaseActivity {

	private MyClassAdapter adapter;
	private TextView class_avatar_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_classes);
		((TextView) getView(R.id.tv_title)).setText("所教班级");
		getView(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		class_avatar_number = getView(R.id.class_avatar_number);
		// The adapter starts empty. Rows arrive only through setClassInfos after a successful
		// load.
		adapter = new MyClassAdapter(this, new ArrayList<ClassVO>());
		((ListView) getView(R.id.classes_listview)).setAdapter(adapter);
		getClassList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101) {
			getClassList();
		}
	}

	private void getClassList() {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.example:8080/Api/Class/ApiGetUserClassList", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(MyClassesActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						return;
					}
					List<ClassVO> classes = new Gson().fromJson(jsonObject.getJSONArray("Data").toString(),
							new TypeToken<List<ClassVO>>() {
							}.getType());
					// The server order is kept in USER_INFO. Sorting a separate copy leaves that
					// stored list untouched.
					MyApplication.USER_INFO.setUserClass(classes);
					List<ClassVO> sorted = new ArrayList<ClassVO>(classes);
					// 同一届的班级排在一起(列表按届分组显示)
					Collections.sort(sorted, new Comparator<ClassVO>() {
						@Override
						public int compare(ClassVO a, ClassVO b) {
							// Season IDs are compared as strings in descending order, so "9" sorts
							// before "12". Collections.sort is stable, so classes of one season
							// keep their server order.
							return String.valueOf(b.getSeasonID()).compareTo(String.valueOf(a.getSeasonID()));
						}
					});
					adapter.setClassInfos(sorted);
					adapter.notifyDataSetChanged();
					// The count reflects every class returned, for example "共3个班级" for three
					// classes.
					class_avatar_number.setText("共" + sorted.size() + "个班级");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
