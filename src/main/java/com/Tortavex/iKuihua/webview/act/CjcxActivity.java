/*
 * Shows a web page whose address comes from the WebURL extra, but only when TYPE is CJFX; any
 * other TYPE loads an empty address. The left title button closes the screen. The back key first
 * walks back through the page's own history.
 */
package com.Tortavex.iKuihua.webview.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.webview.BaseWebActivity;
import com.Tortavex.iKuihua.webview.MyWebViewInterface;

/**
 * 成绩查询
 */
public class CjcxActivity extends BaseWebActivity implements View.OnClickListener{

	private String type;
	private WebView baseWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseWebView = getBaseWebView();
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setOnClickListener(this);
		Intent mIntent = getIntent();
		String loadurl = "";
		type = mIntent.getStringExtra("TYPE");
		if ("CJFX".equals(type)) {
			loadurl = mIntent.getStringExtra("WebURL");
		}
		baseWebView.loadUrl(loadurl);
		baseWebView.addJavascriptInterface(new WebViewInterface(this), "Android");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first for every click, and then tv_left finishes the activity.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
			
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves the activity only once the WebView has no earlier page to return to.
		if(baseWebView.canGoBack()){
			baseWebView.goBack();
		} else {
			super.onBackPressed();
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
		
	}
	
}
