/*
 * Shows and edits the users who hold one menu permission, taken from the AuthorityVO passed in as
 * the "Auth" extra. Its user list feeds the adapter, and every change here is followed by
 * notifyDataSetChanged so the rows redraw. The right title button toggles the adapter's delete
 * mode. The add row opens AuthorityAddManager with the menu ID, and new users come back through
 * the "auth_person_add" broadcast, filtered by that menu ID. removeAuthUser drops a user and
 * broadcasts "auth_person_remove" with the menu ID and the user. The receiver is registered in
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.AuthorityUserAdapter;
import com.Tortavex.iKuihua.entry.AuthorityUserVO;
import com.Tortavex.iKuihua.entry.AuthorityVO;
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

public class AuthorityManagerActivity extends UMBaseActivity implements XListView.IXListViewListener{
	private XListView mSwipeListView;
	/**
	 * Replaced in onCreate by the user list of auth; this is the list handed to the adapter in
	 * initView and changed by the receiver and by the add and remove methods.
	 */
	private List<AuthorityUserVO> authUserList = new ArrayList<AuthorityUserVO>();
	private AuthorityUserAdapter authorityAdapter;
	private TextView tv_title;
	/**
	 * Starts false; true while the adapter shows delete controls and the right button reads
	 * "Cancel".
	 */
	private boolean isEdit;
	private TextView tv_right;
	private RelativeLayout add_account;
	private PopupWindow popupWindow;
	private AuthorityVO auth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authority_manager);	
		// The "Auth" extra must be present: auth is dereferenced on the next line and again in
		// initView, so a missing extra throws NullPointerException.
		auth = (AuthorityVO) getIntent().getSerializableExtra("Auth");
		authUserList= auth.getUserList();
		IntentFilter filter = new IntentFilter();
		filter.addAction("auth_person_add");
		// Broadcasts to this receiver arrive on the main thread, so onReceive cannot run before
		// initView below has created the adapter it notifies.
		registerReceiver(receiver,filter);
		initView();
	}
	
	private void initView() {
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		authorityAdapter = new AuthorityUserAdapter(authUserList, this);
		// Gives the adapter the menu ID, alongside the list it shows.
		authorityAdapter.setMenu_id(auth.getMenuID());
		tv_title = (TextView) getView(R.id.tv_title);
		tv_title.setText(auth.getMenuName());
		tv_right = (TextView) getView(R.id.tv_right);
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles delete mode: the first tap shows delete controls and labels the button
				// "Cancel", the next hides them and restores "Edit". notifyDataSetChanged makes
				// the visible rows redraw with the new mode.
				if (isEdit) {
					authorityAdapter.setShowDel(false);
					authorityAdapter.notifyDataSetChanged();
					tv_right.setText("编辑");
					isEdit = false;
				} else {
					authorityAdapter.setShowDel(true);
					authorityAdapter.notifyDataSetChanged();
					tv_right.setText("取消");
					isEdit = true;
				}
			}
		});
		add_account = (RelativeLayout) findViewById(R.id.add_account);
		add_account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AuthorityManagerActivity.this,
						AuthorityAddManager.class);
				intent.putExtra("MENUID", auth.getMenuID());
				// Request code 100; the chosen user reaches this list through the auth_person_add
				// broadcast handled by receiver.
				startActivityForResult(intent,100);
			}
		});
		mSwipeListView = (XListView) findViewById(R.id.recent_listview);
		// Both pull gestures are off, so the list itself does not call the empty onRefresh and
		// onLoadMore below.
		mSwipeListView.setPullLoadEnable(false);
		mSwipeListView.setPullRefreshEnable(false);
		mSwipeListView.setXListViewListener(this);
		mSwipeListView.setAdapter(authorityAdapter);
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity first closes the popup if it is showing, then gets the
		// default handling.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		return super.onTouchEvent(event);
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what == 0 is handled: it stops the list's refresh indicator and redraws the
			// rows; other codes are ignored.
			switch (msg.what) {
			case 0:
				mSwipeListView.stopRefresh();
				authorityAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/* ------------接口------------ */
	public void apiAuthorityList(String School_ID) {
		// The progress dialog is cancelled on both failure and success, so it never outlives the
		// request.
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://app.example:8080/Api/AppMenu/ApiGetMenuLimitList?School_ID=" + School_ID,
						new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(Throwable arg0, String arg1) {
								super.onFailure(arg0, arg1);
								CommonUtils.cancelProgressDialog();
							}

							@Override
							public void onSuccess(int arg0, String arg1) {
								CommonUtils.cancelProgressDialog();
								super.onSuccess(arg0, arg1);
								try {
									JSONObject jsonObject = new JSONObject(arg1);
									// The response is a JSON object with HasError, Message,
									// ErrorCode and Data; a missing HasError makes getBoolean
									// throw, which the outer catch handles.
									if (jsonObject.getBoolean("HasError"))
										LogUtil.showToast(AuthorityManagerActivity.this,jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
									else {
										Gson gson = new Gson();
										List<AuthorityVO> List = new ArrayList<AuthorityVO>();
										if (jsonObject.has("Data")) {
											JSONArray ja = jsonObject.getJSONArray("Data");
											// Inner catch keeps a Gson failure from reaching the
											// outer handler, so the list stays empty and the next
											// line still runs.
											try {
												List = gson.fromJson(ja.toString(),new TypeToken<List<AuthorityVO>>() {}.getType());
											} catch (Exception e) {
												e.printStackTrace();
											}
											mSwipeListView.setPullLoadEnable(false);
										}
									}
								} catch (Exception e) {
									CommonUtils.cancelProgressDialog();
									e.printStackTrace();
								}
							}
						});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action =  intent.getAction();
			// MenuId defaults to 0 when absent; a user is added only when the broadcast's menu ID
			// equals this screen's, but the adapter is notified either way.
			int menu_id = intent.getIntExtra("MenuId", 0);
			AuthorityUserVO authUser = (AuthorityUserVO) intent.getSerializableExtra("AuthUser");
			if("auth_person_add".equals(action)){
				if(auth != null && authUserList != null){
					if(auth.getMenuID() == menu_id){
						// No duplicate check: a user broadcast twice is added twice.
						authUserList.add(authUser);
					}
				}
				authorityAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * List.remove(Object) drops the first entry equal to the argument and does nothing if none
	 * matches; the remove broadcast below is sent in every case.
	 */
	public void removeAuthUser(AuthorityUserVO authorityUserVO){
		if(authUserList != null){
			authUserList.remove(authorityUserVO);
			authorityAdapter.notifyDataSetChanged();
		}
		Intent intent = new Intent();
		intent.setAction("auth_person_remove");
		intent.putExtra("MenuId", auth.getMenuID());
		intent.putExtra("AuthUser", authorityUserVO);
		sendBroadcast(intent);
	}
	
	/**
	 * Unlike removeAuthUser, adding sends no broadcast.
	 */
	public void addAuthUser(AuthorityUserVO authorityUserVO){
		if(authUserList != null){
			authUserList.add(authorityUserVO);
			authorityAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		if(receiver!=null){
			unregisterReceiver(receiver);	
		}
	}
	
	
	
}
