/*
 * Shows one class or system message in a WebView, choosing the page URL from the message's
 * fromType and the NoticeVO passed in the launching intent under "noticeVO". onCreate registers a
 * receiver for "POINT_REFRESH" broadcasts, then initView builds the URL, enables JavaScript and
 * loads the page. onDestroy unregisters that receiver. The page can call back into native code
 * through the "Android" bridge. The share button appears only for one message type and shares the
 * same URL that was loaded.
 */
package com.Tortavex.iKuihua.message;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.webview.MyChromeClient;
import com.Tortavex.iKuihua.webview.MyWebViewClient;
import com.Tortavex.iKuihua.webview.MyWebViewInterface;
import com.Tortavex.iKuihua.webview.act.OADetailActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 班级或系统消息详细
 */
@SuppressLint("SetJavaScriptEnabled")
public class IkuihuaSystemDetailActivity extends  UMBaseActivity  implements View.OnClickListener {
	private WebView webView;
	private ProgressBar progressBar;
	private TextView tv_title; //title
	private Button share_button;
	private NoticeVO noticevo;// 父类对象
	/**
	 * url is set once in initView and reused by openShare; type holds the message's fromType and
	 * selects the branch that builds url.
	 */
	private String url,type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_notice_detail);
		IntentFilter filter = new IntentFilter();
		filter.addAction("POINT_REFRESH");
		// Paired with unregisterReceiver in onDestroy; the receiver field is initialised when the
		// activity is constructed, so it already exists here.
		registerReceiver(receiver, filter);
		initView();
	}

	private void initView() {
		// The launching activity must supply a NoticeVO under "noticeVO"; every branch below reads
		// from it.
		noticevo = (NoticeVO) this.getIntent().getSerializableExtra("noticeVO");
		type = noticevo.getFromType();//消息类型
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		share_button = (Button) findViewById(R.id.share_button);
		webView = (WebView) this.findViewById(R.id.system_notice_webView);
		progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		webView.setWebChromeClient(new MyChromeClient(this, progressBar));
		webView.setWebViewClient(new MyWebViewClient(this));
		// Exposes WebViewInterface to page scripts as the global object Android, so scripts can
		// call its @JavascriptInterface methods.
		webView.addJavascriptInterface(new WebViewInterface(this), "Android");
		String baseUrl = "http://app-server.example:8080";
		// 去掉端口号
		int lastIndexOf = baseUrl.lastIndexOf(":");
		if (baseUrl.endsWith("\\d") || lastIndexOf > 4) {
			baseUrl = baseUrl.substring(0, "http://app-server.example:8080".lastIndexOf(":"));
		}
		// Each branch fixes the page: type "8" opens a fixed path with no message id, "100" and
		// the default case send the encoded main id, and "101" sends the user token and app
		// version to a full URL that keeps the port.
		if(type != null && "8".equals(type)){
			tv_title.setText(noticevo.getTitle());
			url = baseUrl + "/ParentsBook/HowScrore";
		}else if(type != null && "100".equals(type)){
			tv_title.setText(noticevo.getTitle());
			share_button.setVisibility(View.VISIBLE);
			share_button.setOnClickListener(this);
			String classId = noticevo.getMainID();
			try {
				// Base64.DEFAULT output may contain '+', '/', '=' and a trailing newline, so it is
				// URL-encoded before going into the query string; if an exception is raised the id
				// keeps the value from the last step that completed.
				classId = android.util.Base64.encodeToString(classId.getBytes("utf-8"), android.util.Base64.DEFAULT);
				classId = URLEncoder.encode(classId, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			url = baseUrl + "/ParentsBook/ParentBook?_Cn=" + classId;
		}else if(type != null && "101".equals(type)){
			tv_title.setText(noticevo.getTitle());
			String token = MyApplication.USER_INFO.getUserToken();
			url = "http://app-server.example:8080/www/message/joinSchool.html?token=" + token//拼接地址
					+ "&sgversion=" + MyApplication.getVersion();
		}else{
			String mainid = noticevo.getMainID();
			try {
				mainid = android.util.Base64.encodeToString(mainid.getBytes("utf-8"), android.util.Base64.DEFAULT);
				mainid = URLEncoder.encode(mainid, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Default case: the encoded main id goes in M and the raw user token in T.
			url = baseUrl + "/message/index/?M=" + mainid + "&T=" + MyApplication.USER_INFO.getUserToken();
		}
		// 开启javasrcipt
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		//4.4版本之前webView加载图片的时候,会关闭图片的加载
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Automatic image loading is on only for API 19 and above; on older devices it is
			// switched off.
			webView.getSettings().setLoadsImagesAutomatically(true); //  true 载入图片,否则反之
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		webView.loadUrl(url);
	}

	/**
	 * Bridge object seen by the page as Android; each annotated method starts OADetailActivity
	 * from the stored context, differing only in the TYPE extra ("HDXZ" or "HDXZ2").
	 */
	private class WebViewInterface extends MyWebViewInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebViewInterface(Context c) {
			super(c);
			mContext = c;
		}

		@JavascriptInterface
		public void api_gotoCreateClassManual() {
			Intent it = new Intent(mContext, OADetailActivity.class);
			it.putExtra("TYPE", "HDXZ");
			mContext.startActivity(it);
		}

		@JavascriptInterface
		public void api_gotoCourtesyMonthManual() {
			Intent it = new Intent(mContext, OADetailActivity.class);
			it.putExtra("TYPE", "HDXZ2");
			mContext.startActivity(it);
		}

	}


	@Override
	public void setTitle(CharSequence title) {
		tv_title.setText(title);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null!= receiver){
			unregisterReceiver(receiver);
		}

	}

	/**
	 * On a POINT_REFRESH broadcast it calls the page's own api_refreshpoint() function in the
	 * already loaded page rather than reloading the URL.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("POINT_REFRESH".equals(action)) {
				webView.loadUrl("javascript:api_refreshpoint()");
			}
		}

	};

	@Override
	public void onClick(View v) {
		// Only the back layout and, for type "100", the share button are given this listener.
		switch (v.getId()) {
			case R.id.layout_back:
				onBackPressed();
				break;
			case R.id.share_button:
				openShare();
				break;
		}
	}
	/**
	 * 功能：社会化分享
	 */
	protected void openShare() {
		// Shares the url built in initView with a fixed content text, limits the panel to QQ,
		// Qzone, WeChat and WeChat Moments, then opens it.
		String content = "告家长书";
		CommonUtils.initUMShare(this, "", content, url);
		// 设置分享平台
		MyApplication.mController.getConfig().setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		// 打开分享面板
		MyApplication.mController.openShare(this, false);
	}

}
