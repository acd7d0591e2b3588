/*
 * Shows a QR code image and opens a social share panel for it. onCreate first starts getShareInfo,
 * an asynchronous request that fills shareContent and shareUrl, and then runs initView, which
 * loads the image. Until the response arrives, or if it fails or reports an error, both fields
 * stay null and openShare passes them on as null. The share button hands the image URL, text and
 * link to CommonUtils.initUMShare and offers QQ, QZone, WeChat, WeChat moments and SMS.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.ShadowImageView;
import com.androidquery.callback.BitmapAjaxCallback;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONObject;

/**
 * 分享二维码页面
 * 
 * 
 */
public class ShareIkuihuaActivity extends UMBaseActivity implements
		OnClickListener {
	String imgUrl = "http://develop.api.example:8080/sourcefile/qrcode/qr.jpg";
	RelativeLayout layout_back;
	private ShadowImageView QRCode;
	private Button btn_share;
	CustomPlatform mCustomPlatform;
	private String shareContent;
	private String shareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shareikuihua);
		// 获取分享内容
		getShareInfo();
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		QRCode = (ShadowImageView) findViewById(R.id.imageView_QRCode);
		BitmapAjaxCallback ajaxCallback = new BitmapAjaxCallback();
		ajaxCallback.animation(-2);
		// Loads the image through AQuery with the project's memory and file cache flags, a target
		// width of 150, and Constant.defPicId as the fallback image.
		MyApplication.AQUERY.id(QRCode).image(imgUrl, Constant.MEMCACHE,
				Constant.FILECACHE, 150, Constant.defPicId, ajaxCallback);
		QRCode.setPadding(0, 0, 20, 20);
		btn_share = (Button) findViewById(R.id.btn_oneKeyshare);
		btn_share.setOnClickListener(this);
	}

	/**
	 * 初始化短信分享
	 */
	private void initPlatform() {
		// Builds an "SMS" entry whose click sends the current shareContent through sendSMS. The
		// text sent is whatever getShareInfo has stored by the time of the click.
		mCustomPlatform = new CustomPlatform("SMS", "短信",
				R.drawable.icon_message);
		mCustomPlatform.mGrayIcon = R.drawable.icon_message;
		mCustomPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {

			@Override
			public void onClick(Context context, SocializeEntity arg1,
					SocializeListeners.SnsPostListener arg2) {

				sendSMS(shareContent);

			}
		};
	}

	public void getShareInfo() {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(
				"http://api.example:8080/Api/AppCommon/ApiGetShare",
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							boolean hasError = jsonObject
									.getBoolean("HasError");
							// When HasError is true, or parsing throws, shareContent and shareUrl
							// keep their previous values.
							if (!hasError) {
								jsonObject = jsonObject.getJSONObject("Data");
								shareContent = jsonObject.getString("Msg");
								shareUrl = jsonObject.getString("Url");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 调用系统短信分享
	 * 
	 * @param smsBody
	 */
	private void sendSMS(String smsBody) {
		// An smsto: URI with no number opens a messaging compose screen with no recipient, and the
		// sms_body extra prefills the message text.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", smsBody);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.btn_oneKeyshare:
			openShare();
			break;

		default:
			break;
		}
	}

	/**
	 * 打开分享列表
	 */
	protected void openShare() {
		// Reads shareContent and shareUrl at click time. A click made before getShareInfo
		// completes shares null text and a null link.
		CommonUtils.initUMShare(this, imgUrl, shareContent, shareUrl);
		MyApplication.mController.getConfig().setPlatforms(SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SMS);
		MyApplication.mController.openShare(this, false);
	}

}
