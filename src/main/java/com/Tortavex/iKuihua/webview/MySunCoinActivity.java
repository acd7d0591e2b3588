/*
 * Web page screen built on BaseWebActivity; it keeps the WebView the base class supplies, and its
 * click handler does nothing.
 */
package com.Tortavex.iKuihua.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * 我的阳光币
 */
public class MySunCoinActivity extends BaseWebActivity implements View.OnClickListener{
	private WebView baseWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseWebView = getBaseWebView();
	}
	@Override
	public void onClick(View v) {
		
	}
	
	
}
