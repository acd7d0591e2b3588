/*
 * Shows one list web page chosen by the TYPE extra and opens native screens when the page calls
 * the "Android" bridge. Each TYPE supplies a path that is joined to a fixed server prefix;
 * GetPointDetail adds the UID extra. PBGW also shows img_right, which opens OAPublishActivity for
 * a new document. Bridge methods open OADetailActivity with the TYPE code and extras that its
 * onCreate reads. The broadcasts POINT_REFRESH and REFRESH_DOC_FOR_PUB both make the page refresh
 * its list, and back steps through page history before leaving.
 */
package com.Tortavex.iKuihua.webview.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.OAPublishActivity;
import com.Tortavex.iKuihua.webview.BaseWebActivity;
import com.Tortavex.iKuihua.webview.MyWebViewInterface;

/**
 * 积分兑换、活动列表
 */
public class OAListActivity extends BaseWebActivity implements View.OnClickListener{

	private String type;
	private String url = "";
	private WebView baseWebView;
	private int AreaOrSchool;
	private long uid;
	private PopupWindow popupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseWebView = getBaseWebView();
		Intent mIntent = getIntent();
		type = mIntent.getStringExtra("TYPE");
		// Only GetPointDetail uses uid; it defaults to 0 when the extra is missing.
		uid = mIntent.getLongExtra("UID", 0);
		// Both title icons start hidden; only PBGW shows img_right again.
		img_right.setVisibility(View.GONE);
		img_menu.setVisibility(View.GONE);
		
		if ("JFDH".equals(type)) {
			url = "/www/Activity/GiftList.html";
			
		}else if ("HB".equals(type)) {
			url = "/www/Activity/ActivityList.html";
			
		}else if ("GetPointDetail".equals(type)) {
			url = "/www/Activity/GetPointDetail.html#/?User_ID=" + uid;
			
		}else if ("PBGW".equals(type)) {
			url = "/www/archives/Approvalindex.html";
			img_right.setVisibility(View.VISIBLE);
			img_right.setOnClickListener(this);
		}
		// An unknown TYPE leaves url empty, so only the server prefix is loaded.
		baseWebView.loadUrl("http://portal.example:8080" + url);
		baseWebView.addJavascriptInterface(new WebViewInterface(this), "Android");
		IntentFilter filter=new IntentFilter();  
		filter.addAction("POINT_REFRESH"); 
		filter.addAction("REFRESH_DOC_FOR_PUB"); 
		registerReceiver(receiver, filter);  
		
		// The popup's whole content is the click target. A tap closes it, then posts
		// api_SchoolInfoAllRead to the page so the script runs on the UI thread after the dismiss.
		View contentView = LayoutInflater.from(this).inflate(R.layout.remove_red_pop, null);
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				baseWebView.post(new Runnable() {
					
					@Override
					public void run() {
						baseWebView.loadUrl("javascript:api_SchoolInfoAllRead()");
					}
				});
			}
		});
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_right:
			// Opens the publish screen for a new document with repairType 1; replies from the
			// detail screen send type + 3 instead.
			startActivity(new Intent(this, OAPublishActivity.class)
			.putExtra("TYPE", "DOCUMENT")
			.putExtra("repairType", 1));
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
		 * 活动兑换详情
		 * id Int
		 */
		@SuppressWarnings({ "static-access", "unused" })
		@android.webkit.JavascriptInterface
		public void api_gotoExchangeDetail(int id){
			Intent mIntent = new Intent(mContext, OADetailActivity.class);
			// OADetailActivity reads this id with getIntExtra, so it stays an int here.
			mIntent.putExtra("TYPE", "DH");
			mIntent.putExtra("id", id);
			mContext.startActivity(mIntent);
			
		}
		
		/** 
		 * 积分明细
		 */
		@SuppressWarnings({ "static-access", "unused" })
		@android.webkit.JavascriptInterface
		public void api_gotoPointDetail(){
			Intent mIntent = new Intent(mContext, OADetailActivity.class);
			mIntent.putExtra("TYPE", "JFXQ");
			mContext.startActivity(mIntent);
			
		}
		
		@SuppressWarnings({ "static-access", "unused" })
		@android.webkit.JavascriptInterface
		public void api_gotoApprovalDetail(long id, boolean isShow){
			// The id stays a long and isShow a boolean, to match the getLongExtra and
			// getBooleanExtra reads in OADetailActivity's PBGW branch.
			Intent mIntent = new Intent(mContext, OADetailActivity.class);
			mIntent.putExtra("TYPE", "PBGW");
			mIntent.putExtra("id", id);
			mIntent.putExtra("isShow", isShow);
			mContext.startActivity(mIntent);
		}
		
		@SuppressWarnings({ "static-access", "unused" })
		@android.webkit.JavascriptInterface
		public void api_gotoCourtesyMonth(){
			Intent mIntent = new Intent(mContext, OADetailActivity.class);
			mIntent.putExtra("TYPE", "SYYL");
			mContext.startActivity(mIntent);
		}
		
		@SuppressWarnings({ "static-access", "unused" })
		@android.webkit.JavascriptInterface
		public void api_gotoCreateClass(){
			Intent mIntent = new Intent(mContext, OADetailActivity.class);
			mIntent.putExtra("TYPE", "JBYL");
			mContext.startActivity(mIntent);
		}
		
	}

	@Override
	public void onBackPressed() {
		if(baseWebView.canGoBack()){
			baseWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		if (receiver != null)
		unregisterReceiver(receiver);  
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions run the same page refresh. An intent carries one action, so each
			// broadcast triggers at most one refresh.
			if("POINT_REFRESH".equals(action)){
				baseWebView.loadUrl("javascript:api_refreshList()");
			}
			if("REFRESH_DOC_FOR_PUB".equals(action)){
				baseWebView.loadUrl("javascript:api_refreshList()");
			}
		}
	};
	
}
