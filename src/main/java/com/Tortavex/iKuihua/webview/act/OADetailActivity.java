/*
 * Shows one detail web page chosen by the TYPE extra and links it to native screens through the
 * "Android" bridge. For PBGW it keeps the record id in i_id and shows the tv_right button when
 * isShow is set; that button asks the page to open its action sheet. The bridge opens point
 * history in OAListActivity or a reply form in OAPublishActivity. A REFRESH_DOC_FOR_REPLY
 * broadcast tells the page to reload its detail. initDialog and showDialog build a bottom sheet
 * with reply, delete and cancel rows, and delete leads to a confirmation dialog.
 */
package com.Tortavex.iKuihua.webview.act;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.OAPublishActivity;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.Tortavex.iKuihua.webview.BaseWebActivity;
import com.Tortavex.iKuihua.webview.MyWebViewInterface;

/**
 * 活动详情、兑换详情
 */
public class OADetailActivity extends BaseWebActivity implements View.OnClickListener{

	private String type;
	private int i_id;
	private WebView baseWebView;
	private View avatar_dialog;
	/**
	 * Holds the most recent sheet; showDialog replaces it on each call, and the row listeners
	 * cancel whatever it holds at that moment.
	 */
	private Dialog builder = null;
	private TextView avatar_tip, avatar_confirm, avatar_cancel; // 头像对话框
	private View lineDialog;
	private int doc_type, doc_id;// 资讯id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseWebView = getBaseWebView();
		tv_right.setText("操作");
		// Hidden by default; only the PBGW branch shows it and attaches the click listener.
		tv_right.setVisibility(View.GONE);
		Intent mIntent = getIntent();
		// An unknown or missing TYPE leaves this empty, and the empty string is what gets loaded.
		String loadurl = "";
		type = mIntent.getStringExtra("TYPE");
		if ("HDXZ".equals(type)) {
			loadurl = "http://portal.example:8080/www/Activity/CreateClassManual.html";
		}else if ("HDXZ2".equals(type)) {
			loadurl = "http://portal.example:8080/www/Activity/CourtesyMonthManual.html";
		}else if ("DH".equals(type)) {
			int id = mIntent.getIntExtra("id", 0);
			// The gift id goes into the page's hash route; a missing id extra gives Gift_ID=0.
			loadurl = "http://portal.example:8080/www/Activity/ExchangeDetail.html#/?Gift_ID=" +id;
		}else if ("JFXQ".equals(type)) {
			loadurl = "http://portal.example:8080/www/Activity/PointDetail.html";
		}else if ("SYYL".equals(type)) {
			loadurl = "http://portal.example:8080/www/Activity/CourtesyMonth.html";
		}else if ("JBYL".equals(type)) {
			loadurl = "http://portal.example:8080/www/Activity/CreateClass.html";
		}else if ("PBGW".equals(type)) {
			// The id arrives as a long, which is how OAListActivity puts it. i_id keeps an int
			// copy for replies, and status carries isShow as true or false.
			long id = mIntent.getLongExtra("id", 0);
			i_id = (int) id;
			boolean isShow = mIntent.getBooleanExtra("isShow", false);
			if(isShow){
				tv_right.setVisibility(View.VISIBLE);
				tv_right.setOnClickListener(this);
			}
			loadurl = "http://portal.example:8080/www/Archives/ApprovalDetail.html#/?id=" + id + "&status=" + isShow;
		}else if ("CJFX".equals(type)) {
			loadurl = mIntent.getStringExtra("WebURL");
		}
		baseWebView.loadUrl(loadurl);
		baseWebView.addJavascriptInterface(new WebViewInterface(this), "Android");
		// Registered here and unregistered in onDestroy, so reloads only happen while the activity
		// exists.
		IntentFilter filter=new IntentFilter();  
		filter.addAction("REFRESH_DOC_FOR_REPLY"); 
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null)
		unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right:
			try {
				// Asks the page to open its own action sheet; nothing native is shown.
				baseWebView.loadUrl("javascript:api_showActionSheet()");
			} catch (Exception e) {
				e.printStackTrace();
			}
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
		  * 展示某个用户的积分明细
		  * @param uid 用户Id
		  */
		 @SuppressWarnings({ "static-access", "unused" })
		@android.webkit.JavascriptInterface
			public void api_gotoGetPointDetail(long uid) {
			// Opens OAListActivity in its GetPointDetail mode; uid is put as a long to match the
			// getLongExtra read there.
			Intent mIntent = new Intent(mContext, OAListActivity.class);
			mIntent.putExtra("TYPE", "GetPointDetail");
			mIntent.putExtra("UID", uid);
			mContext.startActivity(mIntent);
		}
		
		@SuppressWarnings({ "static-access", "unused" })
		@android.webkit.JavascriptInterface
		public void api_gotoApprovalReply(int id, int type){
			Intent mIntent = new Intent(OADetailActivity.this, OAPublishActivity.class);
			mIntent.putExtra("TYPE", "DOCUMENT");
			// An id of 0 from the page falls back to the id this screen was opened with.
			if(id==0){
				mIntent.putExtra("i_id", i_id);
			}else{
				mIntent.putExtra("i_id", id);
			}
			// The page's type is shifted by 3, so type 1 is sent as repairType 4; the list
			// screen's publish button sends repairType 1.
			mIntent.putExtra("repairType", (type + 3));
			startActivity(mIntent);
		}
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	public void initDialog(int type) {
		avatar_dialog = LayoutInflater.from(OADetailActivity.this).inflate(R.layout.dialog_add_avatar, null);

		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		avatar_tip.setText("回复");
		avatar_confirm.setText("删除");
		avatar_cancel.setText("取消");

		// Type 0 shows the reply row and its divider; any other value leaves only delete and
		// cancel.
		if (type == 0) {
			avatar_tip.setVisibility(View.VISIBLE);
			lineDialog.setVisibility(View.VISIBLE);
		} else {
			avatar_tip.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);
		}

		avatar_tip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
				Log.i("test", "--" + doc_id + "--" + doc_type);
			}
		});

		avatar_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sheet is closed before the confirmation opens, so only one dialog is on
				// screen.
				builder.cancel();
				tipDelete();
			}
		});

		avatar_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});

		showDialog(avatar_dialog);
	}

	public void showDialog(View view) {
		builder = new Dialog(OADetailActivity.this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1f;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		// The width is the full screen width in pixels. With bottom gravity and a transparent
		// background, this sits as a sheet along the lower edge of the screen.
		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
		if(builder!=null)
		   builder.show();
	}
	
	private void tipDelete() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否确定删除？");
		// Both buttons just dismiss the confirmation.
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("REFRESH_DOC_FOR_REPLY".equals(action)){
				// Runs the page's own api_reloadDetail function to refresh the shown detail.
				baseWebView.loadUrl("javascript:api_reloadDetail()");
			}
		}
	};
}
