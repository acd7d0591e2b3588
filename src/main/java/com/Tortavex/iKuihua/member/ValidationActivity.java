/*
 * Shows pending requests to join classes and reloads them whenever ValidationAdapter reports a
 * handled request. getClassUserCheckList fetches the list and refills VVOList in place. The
 * adapter was built with that same list object, so notifyDataSetChanged is enough to redraw it.
 * The handler is the link from adapter to activity: message 1 broadcasts CLASS_VIEW_REFRESH and
 * fetches again.
 */
package com.Tortavex.iKuihua.member;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ValidationAdapter;
import com.Tortavex.iKuihua.entry.ValidationVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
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
 * 验证消息：申请加入我管理的班级的请求，同意或拒绝
 */
public class ValidationActivity extends UMBaseActivity {

	private List<ValidationVO> VVOList = new ArrayList<ValidationVO>();
	private ValidationAdapter validationAdapter;
	private TextView no_data_text;

	/** ValidationAdapter处理完一条申请后发消息1：重新加载；班级成员和申请数随之刷新 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages with any other `what` are ignored.
			if (msg.what == 1) {
				sendBroadcast(new Intent("CLASS_VIEW_REFRESH"));
				getClassUserCheckList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validation);
		getView(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		no_data_text = (TextView) getView(R.id.no_data_text);
		// The adapter keeps this list and the handler, so the list is cleared and refilled rather
		// than replaced.
		validationAdapter = new ValidationAdapter(this, VVOList, handler);
		((ListView) getView(R.id.validation_listview)).setAdapter(validationAdapter);
		getClassUserCheckList();
	}

	private void getClassUserCheckList() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://app.example:8080/Api/Class/ApiGetClassUserCheckList", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String response) {
				super.onSuccess(statusCode, response);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(response);
					// On HasError the old rows stay on screen and only the message is shown.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ValidationActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						List<ValidationVO> list = new Gson().fromJson(jsonObject.getJSONArray("Data").toString(),
								new TypeToken<List<ValidationVO>>() {
								}.getType());
						// Clearing before addAll keeps the same list object the adapter holds, so
						// handled requests disappear from it.
						VVOList.clear();
						VVOList.addAll(list);
						// The empty hint follows each successful reload, so handling the last
						// request shows it.
						no_data_text.setVisibility(VVOList.size() == 0 ? View.VISIBLE : View.GONE);
						validationAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// A parse failure leaves the previous rows and hint unchanged.
					e.printStackTrace();
				}
			}
		});
	}
}
