/*
 * Fetches the season list from one fixed endpoint and shows it in a SessionCommTextAdapter.
 * onCreate reads citycode and sets the layout, and initView wires the back button. initData then
 * binds an empty adapter before getSessionList requests the data. The response "Data" array is
 * parsed into SessionVO objects that replace the adapter's contents.
 */
package com.Tortavex.iKuihua.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.SessionCommTextAdapter;
import com.Tortavex.iKuihua.entry.SessionVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionCreateCourseActivity extends UMBaseActivity {
	private String cityCode;
	private ListView sessionListView;
	SessionCommTextAdapter commTextAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cityCode = getIntent().getStringExtra("citycode");
		setContentView(R.layout.activity_choose_session);
		initView();
	}

	private void initView() {
		sessionListView = (ListView) findViewById(R.id.sessionListView);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SessionCreateCourseActivity.this.finish();
			}
		});
		initData();
	}

	private void initData() {
		commTextAdapter = new SessionCommTextAdapter(this, "", "");
		sessionListView.setAdapter(commTextAdapter);
		getSessionList();
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	/**
	 * 获取学期列表
	 */
	public void getSessionList() {
		CommonUtils.showProgressDialog(SessionCreateCourseActivity.this, "");
		MyApplication.getInstance().addHearder();
		// The request carries no query parameters, so the same list is fetched on every visit.
		MyApplication.client.get(
				"http://api.example:8080/Api/AppCloudWork/ApiGetSeasonList",
				new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();

			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					// When the server reports an error, its Message and ErrorCode are shown and
					// the list stays empty.
					if(jsonObject.getBoolean("HasError")){
						LogUtil.showToast(SessionCreateCourseActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}else{
						JSONArray joArray = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						if (joArray != null) {
							// Gson builds SessionVO items from the TypeToken and stores them as
							// List<Object>, which is what setCommInfos takes.
							List<Object> session = gson.fromJson(joArray.toString(),
									new TypeToken<List<SessionVO>>() {
									}.getType());
							commTextAdapter.setCommInfos(session);
							commTextAdapter.notifyDataSetChanged();
							CommonUtils.cancelProgressDialog();
						}
					}
				} catch (Exception e) {
					// A malformed response is only logged, and the progress dialog is closed so
					// that the screen is not left blocked.
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}
}
