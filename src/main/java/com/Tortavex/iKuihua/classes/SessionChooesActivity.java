/*
 * Fetches a season, grade or class list from the server and shows it in a CommTextAdapter.
 * onCreate reads citycode, fromType, SeasonID and GradeName from the Intent, and initView sets the
 * title and back button. initData then binds an empty adapter and calls getSessionList, which
 * fetches the list. fromType decides both the endpoint and the entity type that the "Data" array
 * is parsed into: SessionVO for 0, 1 and 4, GradeVo for 2 and 5, ClassVO for 3.
 */
package com.Tortavex.iKuihua.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.CommTextAdapter;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.GradeVo;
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

// 班级相关学期信息
public class SessionChooesActivity extends UMBaseActivity {

	private String cityCode;
	private ListView sessionListView;
	private int fromType = 0;// 0、1、4表示选择学期 2、5表示选择年级 3表示选择班级
	CommTextAdapter commTextAdapter;
	private TextView tv_title;
	private String SeasonID;
	private int GradeName = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cityCode = getIntent().getStringExtra("citycode");
		setContentView(R.layout.activity_choose_session);
		fromType = getIntent().getIntExtra("fromType", 0);
		SeasonID = getIntent().getStringExtra("SeasonID");
		GradeName = getIntent().getIntExtra("GradeName", 0);
		initView();

	}

	private void initView() {
		tv_title = (TextView) getView(R.id.tv_title);
		// Any other fromType keeps the layout's own title.
		if (fromType == 2 || fromType == 5) {
			tv_title.setText("选择年级");
		} else if (fromType == 3) {
			tv_title.setText("选择班级");
		}
		sessionListView = (ListView) findViewById(R.id.sessionListView);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SessionChooesActivity.this.finish();
			}
		});
		initData();

	}

	private void initData() {
		commTextAdapter = new CommTextAdapter(this, "", "");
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
		CommonUtils.showProgressDialog(SessionChooesActivity.this, "");
		// Called on the shared client before each request is sent.
		MyApplication.getInstance().addHearder();
		String url = null;
		// fromType 0 queries by city code and types 1 and 4 by the user's School_ID. Type 2 adds
		// SeasonID, type 3 adds SeasonID and GradeName, and type 5 sends only SeasonID; any other
		// value leaves url null.
		if (fromType == 0) {
			url = "http://api.example:8080/Api/Common/GetCloudSeasonList?CityCode="
					+ cityCode;
		} else if (fromType == 1) {
			url = "http://api.example:8080/API/Class/ApiGetSeasionHasClassList?School_ID="
					+ MyApplication.USER_INFO.getSchool_ID();
		} else if (fromType == 2) {
			url = "http://api.example:8080/API/Class/ApiGetGradeHasClassList?School_ID="
					+ MyApplication.USER_INFO.getSchool_ID() + "&SeasonID=" + SeasonID;
		} else if (fromType == 3) {
			url = "http://api.example:8080/API/Class/ApiGetClassHasClassList?School_ID="
					+ MyApplication.USER_INFO.getSchool_ID() + "&SeasonID=" + SeasonID + "&GradeName=" + GradeName;
		} else if (fromType == 4) {
			url = "http://api.example:8080/API/Class/ApiGetSeasionYserList?School_ID="
					+ MyApplication.USER_INFO.getSchool_ID();
		} else if (fromType == 5) {
			url = "http://api.example:8080/API/Class/ApiGetGradeNameList?SeasonID="
					+ SeasonID;
		}
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				// Every callback path dismisses the progress dialog opened above.
				CommonUtils.cancelProgressDialog();

			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					// With HasError true, the server's Message and ErrorCode are shown and the
					// list is left unchanged.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(SessionChooesActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						// getJSONArray throws when "Data" is missing or not an array, which lands
						// in the catch below.
						JSONArray joArray = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						if (fromType == 0 || fromType == 1 || fromType == 4) {// 表示选择学期
							if (joArray != null) {
								// The TypeToken gives Gson the element class to build, while the
								// result is held as List<Object> so that one adapter can take all
								// three kinds.
								List<Object> session = gson
										.fromJson(
												joArray.toString(),
												new TypeToken<List<SessionVO>>() {

												}.getType());
								commTextAdapter.setCommInfos(session);
								commTextAdapter.notifyDataSetChanged();
								CommonUtils.cancelProgressDialog();
							}
						} else if (fromType == 2 || fromType == 5) {// 选择年级
							if (joArray != null) {
								List<Object> session = gson
										.fromJson(
												joArray.toString(),
												new TypeToken<List<GradeVo>>() {

												}.getType());
								commTextAdapter.setCommInfos(session);
								commTextAdapter.notifyDataSetChanged();
								CommonUtils.cancelProgressDialog();
							}
						} else if (fromType == 3) {// 选择班级
							if (joArray != null) {
								List<Object> session = gson
										.fromJson(
												joArray.toString(),
												new TypeToken<List<ClassVO>>() {

												}.getType());
								commTextAdapter.setCommInfos(session);
								commTextAdapter.notifyDataSetChanged();
								CommonUtils.cancelProgressDialog();
							}
						}
					}
				} catch (Exception e) {
					// Any parse error is only logged, and the dialog is closed.
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}
}
