/*
 * Lists cities from the server and, when the user's profile has a city code, offers the user's
 * current city as a shortcut. Both the shortcut and a list tap go through select, which broadcasts
 * Constant.CLASS_SELECT_CITY with the name and code and closes the screen. The choice therefore
 * reaches listeners by broadcast, not through setResult. names and codes are parallel lists, and a
 * list position indexes both.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择城市：发送CLASS_SELECT_CITY(cityName, cityCode)后关闭
 */
public class CityChooesActivity extends UMBaseActivity {

	/**
	 * Parallel to codes: index i here and index i in codes describe the same city; both are filled
	 * together in getCityList.
	 */
	private List<String> names = new ArrayList<String>();
	private List<String> codes = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);
		((TextView) getView(R.id.tv_title)).setText("选择城市");
		getView(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView current_city = getView(R.id.current_city);
		// The current-city row appears only when USER_INFO exists and has a non-empty city code;
		// otherwise both the tip and the city are hidden.
		if (MyApplication.USER_INFO != null && StringUtil.notEmpty(MyApplication.USER_INFO.getCityCode())) {
			// The values are copied into finals once, so a tap sends the city as it was when the
			// screen opened.
			final String name = MyApplication.USER_INFO.getCityName();
			final String code = MyApplication.USER_INFO.getCityCode();
			current_city.setText(name);
			current_city.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(name, code);
				}
			});
		} else {
			getView(R.id.current_tip).setVisibility(View.GONE);
			current_city.setVisibility(View.GONE);
		}
		ListView city_list = getView(R.id.city_list);
		// The adapter wraps the names list itself, so adding to names and then calling
		// notifyDataSetChanged shows the new rows.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		city_list.setAdapter(adapter);
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes both parallel lists to get the matching name and
				// code.
				select(names.get(position), codes.get(position));
			}
		});
		getCityList();
	}

	private void select(String name, String code) {
		// Any receiver registered for CLASS_SELECT_CITY gets cityName and cityCode; this screen
		// keeps no reference to it.
		Intent intent = new Intent(Constant.CLASS_SELECT_CITY);
		intent.putExtra("cityName", name);
		intent.putExtra("cityCode", code);
		sendBroadcast(intent);
		finish();
	}

	private void getCityList() {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.example:8080/Api/Common/ApiGetCityList", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(CityChooesActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						return;
					}
					JSONArray ja = jsonObject.getJSONArray("Data");
					// Each Data entry adds its CityName and CityCode at the same index; the lists
					// are appended to and never cleared, and only onCreate starts this load.
					for (int i = 0; i < ja.length(); i++) {
						names.add(ja.getJSONObject(i).getString("CityName"));
						codes.add(ja.getJSONObject(i).getString("CityCode"));
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
