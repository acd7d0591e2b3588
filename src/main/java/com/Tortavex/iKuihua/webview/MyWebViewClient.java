/*
 * Decides for each link whether the WebView loads it or the system opens it.
 */
package com.Tortavex.iKuihua.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * http/https链接在本WebView里打开，其它链接（tel:、mailto:等）交给系统
 */
public class MyWebViewClient extends WebViewClient {
	private Activity activity;

	public MyWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			// false lets the WebView load the page itself.
			return false;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
