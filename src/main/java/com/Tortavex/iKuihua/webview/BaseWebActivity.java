/*
 * Sets up a web screen from activity_base_web. It keeps the title bar's views in fields for
 * subclasses and sends taps on the back area to onBackPressed. It gives the WebView JavaScript,
 * script-opened windows, DOM storage and two clients.
 */
package com.Tortavex.iKuihua.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;

/**
 * 网页界面的基类：标题栏（返回、tv_left关闭、标题、tv_right操作、img_menu菜单、img_right发布，默认都隐藏）、
 * 进度条和开了JavaScript的WebView。子类的onClick要调super.onClick(v)，返回键在这里处理。
 */
public class BaseWebActivity extends Activity implements View.OnClickListener {
	protected TextView tv_title;
	protected TextView tv_left;
	protected TextView tv_right;
	/** 没有图标，用文字按钮 */
	protected TextView img_right;
	protected TextView img_menu;
	private WebView baseWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_web);
		findViewById(R.id.layout_back).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		img_right = (TextView) findViewById(R.id.img_right);
		img_menu = (TextView) findViewById(R.id.img_menu);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.base_web_progress);
		baseWebView = (WebView) findViewById(R.id.base_webView);
		WebSettings settings = baseWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		// The chrome client gets the progress bar and this screen, whose tv_title it may fill in.
		// The view client sends non-web links to the system.
		baseWebView.setWebChromeClient(new MyChromeClient(this, progressBar));
		baseWebView.setWebViewClient(new MyWebViewClient(this));
	}

	/**
	 * Subclasses load their pages through this view once super.onCreate has set it.
	 */
	protected WebView getBaseWebView() {
		return baseWebView;
	}

	@Override
	public void onClick(View v) {
		// Only the back area is handled here; subclasses handle their own ids after calling super.
		if (v.getId() == R.id.layout_back) {
			onBackPressed();
		}
	}
}
