/*
 * Lists the per-menu permission entries for the current user's school, fetched from the server,
 * and opens a detail screen for a tapped entry. initView builds the adapter over authList and
 * starts the request. A successful response replaces authList and signals the handler, which drops
 * menu 1007 entries and refreshes the adapter. A receiver registered in onCreate before initView,
 * and unregistered in onDestroy, adds or removes users in the matching cached entries on
 * auth_person_add and auth_person_remove broadcasts. This shows those changes without a new
 * request.
 */
package com.Tortavex.iKuihua.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.AuthorityAdapter;
import com.Tortavex.iKuihua.entry.AuthorityUserVO;
import com.Tortavex.iKuihua.entry.AuthorityVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.Tortavex.iKuihua.view.xlistview.XListView.IXListViewListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 权限管理
 */
public class AuthorityManagementActivity extends UMBaseActivity implements IXListViewListener {

	private XListView mSwipeListView;
	private PopupWindow popupWindow;
	private AuthorityAdapter authorityAdapter;
	/**
	 * Shared with the adapter and read by the click handler and the receiver. It is refilled in
	 * place (clear, then addAll) rather than reassigned.
	 */
	private List<AuthorityVO> authList = new ArrayList<AuthorityVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authority_management);
		IntentFilter filter = new IntentFilter();
		filter.addAction("auth_person_remove");
		filter.addAction("auth_person_add");
		registerReceiver(receiver, filter);
		initView();
	}

	private void initView() {
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		authorityAdapter = new AuthorityAdapter(authList, this);
		mSwipeListView = (XListView) findViewById(R.id.recent_listview);
		// Both pull gestures are off; the list is filled by the request and the receiver, not by
		// pulling.
		mSwipeListView.setPullLoadEnable(false);
		mSwipeListView.setPullRefreshEnable(false);
		mSwipeListView.setXListViewListener(this);
		mSwipeListView.setAdapter(authorityAdapter);
		mSwipeListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AuthorityManagementActivity.this, AuthorityManagerActivity.class);
				// List positions run one ahead of authList, so position - 1 picks the tapped
				// entry. The entry is cast to Serializable for the extra.
				intent.putExtra("Auth", (Serializable) authList.get(position - 1));
				startActivity(intent);
			}
		});

		apiAuthorityList(MyApplication.USER_INFO.getSchool_ID());

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		return super.onTouchEvent(event);
	}

	public void apiAuthorityList(String school_id) {
		// The dialog is cancelled on failure, on success before parsing, and again if parsing
		// throws.
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://school-portal.example:8080/Api/AppMenu/ApiGetMenuLimitList?School_ID=" + school_id, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			};

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showToast(AuthorityManagementActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<AuthorityVO> temp_noticeList = new ArrayList<AuthorityVO>();
						// Without a Data key, the list and the view are left unchanged. If Gson
						// fails, temp_noticeList stays empty, so the list is cleared and shown
						// empty.
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<AuthorityVO>>() {
								}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
							mSwipeListView.setPullLoadEnable(false);
							authList.clear();
							authList.addAll(temp_noticeList);
							// View updates happen in the handler.
							handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mSwipeListView.stopRefresh();
				// Walks backwards so that removing index i does not shift entries not yet visited.
				// For example, with 1007 entries at indexes 0 and 1, a forward loop would remove
				// index 0, move the second entry to 0, and then skip it.
				for(int i=authList.size()-1;i>=0;i--){
					if(authList.get(i).getMenuID() == 1007)
					authList.remove(i);
				}
				authorityAdapter.setAuthList(authList);
				authorityAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A missing MenuId extra reads as 0. Every entry with the matching menu ID is updated,
			// not just the first one.
			int menu_id = intent.getIntExtra("MenuId", 0);
			AuthorityUserVO authUser = (AuthorityUserVO) intent.getSerializableExtra("AuthUser");
			if ("auth_person_remove".equals(action)) {
				if (authList != null) {
					for (int i = 0; i < authList.size(); i++) {
						if (authList.get(i).getMenuID() == menu_id) {
							// List.remove(Object) drops the first user equal to authUser and does
							// nothing if no user is equal.
							authList.get(i).getUserList().remove(authUser);
						}
					}
				}
				authorityAdapter.notifyDataSetChanged();
			}
			if ("auth_person_add".equals(action)) {
				if (authList != null) {
					for (int i = 0; i < authList.size(); i++) {
						if (authList.get(i).getMenuID() == menu_id) {
							// Appends without checking whether an equal user is already present.
							authList.get(i).getUserList().add(authUser);
						}
					}
				}
				authorityAdapter.notifyDataSetChanged();
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

}
