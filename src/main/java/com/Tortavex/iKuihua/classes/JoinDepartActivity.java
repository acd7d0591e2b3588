/*
 * Loads the department list from the server and shows it in a searchable list. A successful
 * response is parsed into departmentVos, and the UI thread Handler is signalled. The Handler turns
 * that list into SourceDateList with pinyin and group letters through filledData, then gives it to
 * the adapter. Each keystroke in the search box filters SourceDateList into the adapter without
 * changing it. A "JOIN_DEPARTMENT" broadcast runs getData again; the receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.Tortavex.iKuihua.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.JoinDepartAdapter;
import com.Tortavex.iKuihua.entry.DepartmentVo;
import com.Tortavex.iKuihua.utils.CharacterParser;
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

public class JoinDepartActivity extends UMBaseActivity {
	private RelativeLayout layout_back;
	private ListView depart_listview;
	private EditText search_depart_et;
	private JoinDepartAdapter adapter;
	private CharacterParser characterParser;

	/**
	 * departmentVos holds the raw list parsed from the last successful response. SourceDateList is
	 * the enriched copy that filterData searches and that an empty search restores.
	 */
	private List<DepartmentVo> departmentVos = new ArrayList<DepartmentVo>();
	private List<DepartmentVo> SourceDateList = new ArrayList<DepartmentVo>();
	/** 处理线程 */
	private Handler Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//数据获取成功实例化界面
			SourceDateList = filledData(departmentVos);
			adapter.setReadList(SourceDateList);
			adapter.notifyDataSetChanged();
		}
	};
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("JOIN_DEPARTMENT".equals(action)) {
				getData();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_depart);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("JOIN_DEPARTMENT");
		// Registered before the first load so a broadcast arriving during it still triggers a
		// reload; paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, intentFilter);
		// initView creates the adapter that Handler writes to, so it runs before the request is
		// started.
		initView();
		getData();
	}

	private void initView() {
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {          

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});


		characterParser = CharacterParser.getInstance();
		search_depart_et = (EditText) getView(R.id.search_depart_et);

		depart_listview= (ListView) getView(R.id.depart_listview);
		
		adapter = new JoinDepartAdapter(this);
		depart_listview.setAdapter(adapter);
		search_depart_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtering always starts again from SourceDateList, so deleting characters widens
				// the result again.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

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
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * 根据筛选内容更新界面
	 */
	private void filterData(String filterStr) {
		List<DepartmentVo> filterDateList = new ArrayList<DepartmentVo>();
		if (TextUtils.isEmpty(filterStr)) {
			// An empty query shows the full enriched list itself rather than a copy.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (DepartmentVo sortModel : SourceDateList) {
				String name = sortModel.getName();
				String allpinyin = sortModel.getAllPinyin();
				String fistpinyin = sortModel.getFirstPinyin();
				// An entry matches if its name contains the text anywhere, or its full pinyin or
				// initials start with the text as typed or lowercased. Typing "Ab" tests both "Ab"
				// and "ab" as prefixes.
				if (name.indexOf(filterStr.toString()) != -1
						|| allpinyin.startsWith(filterStr.toString())
						|| allpinyin.startsWith(filterStr.toString().toLowerCase())
						|| fistpinyin.startsWith(filterStr.toString())
						|| fistpinyin.startsWith(filterStr.toString()
								.toLowerCase())) {
					filterDateList.add(sortModel);
				}
			}
		}
		adapter.setReadList(filterDateList);
		adapter.notifyDataSetChanged();
	}
	/** 复制部门数据并补充拼音和首字母分组 */
	private List<DepartmentVo> filledData(List<DepartmentVo> date) {
		// Builds new objects, so the parsed server entries are left as they were.
		List<DepartmentVo> mSortList = new ArrayList<DepartmentVo>();
		for (int i = 0; i < date.size(); i++) {
			DepartmentVo sortModel = new DepartmentVo();
			sortModel.setName(date.get(i).getName());
			sortModel.setPhoneNumber(date.get(i).getPhoneNumber());
			sortModel.setAllPinyin(characterParser.getSelling(date.get(i).getName()));
			sortModel.setFirstPinyin(characterParser.getFistSpelling(date.get(i).getName()));
			sortModel.setClassID(date.get(i).getClassID());
			sortModel.setClassOrder(date.get(i).getClassOrder());
			sortModel.setIsjoin(date.get(i).getIsjoin());
			sortModel.setCount(date.get(i).getCount());
			// The group letter is the first character of the full pinyin, upper-cased. A pinyin
			// starting with "s" gives "S"; one starting with a digit or other symbol falls to "#".
			String sortString = characterParser.getSelling(sortModel.getName()).substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());

			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		} 
		return mSortList;
	}
	private void getData() {
		MyApplication.getInstance().addHearder();
		// Every outcome closes this dialog: failure, success and the parse exception handler.
		CommonUtils.showProgressDialog(this,"");
		String url = "http://app-server.example:8080/Api/Department/ApiAppDepartmentList";
		MyApplication.client.get(url,new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				// The raw list is emptied before parsing. On an error response the Handler is not
				// signalled, so the screen keeps its previous list.
				departmentVos.clear();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					// The response envelope carries HasError. When it is true, Message and
					// ErrorCode go to a toast. Otherwise the Data array is parsed with Gson into
					// DepartmentVo objects.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(JoinDepartActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						Gson gson=new Gson(); 	
						JSONArray jarray = jsonObject.getJSONArray("Data");
						departmentVos =  gson.fromJson( jarray.toString(), new  TypeToken<List<DepartmentVo>>(){}.getType());
						// The pinyin work and the adapter update are left to Handler.
						Handler.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					// Malformed JSON or a missing key lands here; it is logged and the dialog is
					// closed again.
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}

			}

		});
	}

}
