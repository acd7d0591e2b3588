/*
 * Hosts a web page where the user picks one or several people, then hands the pick back to the
 * calling screen as an activity result. The selectType extra chooses between the multi-select and
 * single-select page. The page reports back through the bridge registered as "Android". A pick
 * ends the activity with RESULT_OK and the chosen people in the result intent; a cancel ends it
 * with RESULT_CANCELED and no data.
 */
package com.Tortavex.iKuihua.webview.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.Tortavex.iKuihua.entry.SelectPersonVO;
import com.Tortavex.iKuihua.webview.BaseWebActivity;
import com.Tortavex.iKuihua.webview.MyWebViewInterface;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoicePersonActivity extends BaseWebActivity implements View.OnClickListener {

	private int selectType;
	private String fromType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		fromType = mIntent.getStringExtra("fromType");
		selectType = mIntent.getIntExtra("selectType", 0);
		String url = "";
		// Only 1 loads the multi-select page; 0 (the default for a missing extra) and any other
		// value load the single-select page.
		if(selectType == 1){
			url = "http://portal.example:8080/www/Archives/choseUser.html";
		}else {
			url = "http://portal.example:8080/www/Archives/choseSingleUser.html";
		}
		getBaseWebView().loadUrl(url);
		getBaseWebView().addJavascriptInterface(new WebViewInterface(this), "Android");
		tv_right.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		// There is no case of its own, so every click, tv_right included, goes to the base class
		// handler.
		switch (v.getId()) {
		default:
			super.onClick(v);
			break;
		}
	}

	/** js交互 */
	private class WebViewInterface extends MyWebViewInterface{
		Context mContext;

		/** Instantiate the interface and set the context */
		WebViewInterface(Context c) {
			super(c);
			mContext = c;
		}
		
		/**
		 * 选中了单个班级老师/家长
		 */
		@SuppressWarnings("unused")
		@android.webkit.JavascriptInterface
		public void api_SetSelectedSingleUser(String data){
			int id = 0;
			String name = "";
			// Malformed JSON or a missing Id still returns RESULT_OK with id 0 and an empty name;
			// {"Id":12,"Name":"A"} gives id 12 and name A.
			try {
				JSONObject jsonObj = new JSONObject(data);
				id = jsonObj.getInt("Id");
				name = jsonObj.getString("Name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SelectPersonVO selectPersonVO = new SelectPersonVO();
			selectPersonVO.setId(id);
			selectPersonVO.setName(name);
			Intent intent = new Intent();
			intent.putExtra("selectPerson", selectPersonVO);
			setResult(RESULT_OK, intent);
			finish();
		}
		
		/**
		 * 选中了一个多个班级老师/家长
		 */
		@SuppressWarnings("unused")
		@android.webkit.JavascriptInterface
		public void api_SetSelectedUsers(String data){
			Gson gson = new Gson();
			List<SelectPersonVO> selectPersonVOs = new ArrayList<SelectPersonVO>();
			try {
				// Non-array input throws here, and the empty list built above is returned, still
				// as RESULT_OK.
				JSONArray jsonArray =new JSONArray(data);
				selectPersonVOs = gson.fromJson(jsonArray.toString(), new TypeToken<List<SelectPersonVO>>() {}.getType());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.putExtra("selectPersons", (Serializable)selectPersonVOs);
			setResult(RESULT_OK, intent);
			finish();
		}
		
		/** 取消选中 */
		@SuppressWarnings("unused")
		@android.webkit.JavascriptInterface
		public void api_CancelSelectedSingleUser(){
			// Bridge calls arrive on a WebView background thread, so closing the screen is posted
			// to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_CANCELED, null);
					finish();
				}
			});
		}
		
		/** 取消选中 */
		@SuppressWarnings("unused")
		@android.webkit.JavascriptInterface
		public void api_CancelSelectedUsers(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_CANCELED, null);
					finish();
				}
			});
			
		}

	}
	
}
