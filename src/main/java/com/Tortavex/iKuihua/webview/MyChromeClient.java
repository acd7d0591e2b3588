/*
 * Mirrors a WebView's loading in a progress bar and may give the screen a title taken from the
 * page.
 */
package com.Tortavex.iKuihua.webview;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;

/**
 * 网页加载进度显示在进度条上，加载完隐藏；界面标题为空时用网页标题
 */
public class MyChromeClient extends WebChromeClient {
	private Activity activity;
	private ProgressBar progressBar;

	public MyChromeClient(Activity activity, ProgressBar progressBar) {
		this.activity = activity;
		this.progressBar = progressBar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (progressBar != null) {
			// At 100 the bar is hidden; any lower value shows it again with that progress.
			if (newProgress >= 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		View tv = activity.findViewById(R.id.tv_title);
		// Looks up tv_title in the activity, so a title the screen already set wins. A missing
		// view or a null page title changes nothing.
		if (tv instanceof TextView && ((TextView) tv).getText().length() == 0 && title != null) {
			((TextView) tv).setText(title);
		}
	}
}
