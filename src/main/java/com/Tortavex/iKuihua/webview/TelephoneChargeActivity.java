/*
 * Hosts a web list page. onCreate hides the header icons, loads the page URL with the app version
 * and the user token as query parameters, and exposes a bridge to the page as "Android". It also
 * registers a receiver that reloads the page list when a refresh broadcast arrives, and builds a
 * popup that marks school info as read in the page. onDestroy removes the receiver, and Back moves
 * through the web history first.
 */
package com.Tortavex.iKuihua.webview;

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
import com.Tortavex.iKuihua.utils.MyApplication;

/**
 * 话费充值列表
 *
 */
public class TelephoneChargeActivity extends BaseWebActivity implements View.OnClickListener {
	private WebView baseWebView;
	private PopupWindow popupWindow;
	/**
	 * Both broadcast actions run the same page function. POINT_REFRESH comes from
	 * MyWebViewInterface after a successful exchange.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("POINT_REFRESH".equals(action)){
				// 刷新积分
				baseWebView.loadUrl("javascript:api_refreshList()");
			}
			if ("REFRESH_DOC_FOR_PUB".equals(action)){
				// 刷新发布
				baseWebView.loadUrl("javascript:api_refreshList()");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseWebView = getBaseWebView();
		getIntent();
		
		img_right.setVisibility(View.GONE);
		img_menu.setVisibility(View.GONE);
		tv_title.setText("活动列表");

		img_right.setVisibility(View.GONE);

		img_right.setOnClickListener(this);

		// Needs a logged-in user, because USER_INFO is read here without a null check.
		baseWebView.loadUrl("http://app.example:8080/www/Bill/Activity.html?version="+MyApplication.getVersion()
				+"&token="+MyApplication.USER_INFO.getUserToken());
		// Page script reaches this object as window.Android.
		baseWebView.addJavascriptInterface(new WebViewInterface(this),
				"Android");


		// 注册刷新广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("POINT_REFRESH");
		filter.addAction("REFRESH_DOC_FOR_PUB");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, filter);

		View contentView = LayoutInflater.from(this).inflate(R.layout.remove_red_pop, null);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				// Posted to the WebView's queue so the JavaScript call runs after this click has
				// finished being handled.
				baseWebView.post(new Runnable() {
					@Override
					public void run() {
						baseWebView.loadUrl("javascript:api_SchoolInfoAllRead()");
					}
				});
			}
		});

		// The constructor makes the popup focusable, but setFocusable(false) below overrides that.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
			
		default:
			break;
		}
	}

	/**
	 * Adds no methods, so the page sees the same bridge methods as MyWebViewInterface.
	 */
	private class WebViewInterface extends MyWebViewInterface {
		Context mContext;

		WebViewInterface(Context c) {
			super(c);
			mContext = c;
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the page's history before it closes the activity.
		if (baseWebView.canGoBack()) {
			baseWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null){
			unregisterReceiver(receiver);
		}
	}
}
