/*
 * Native side of a JavaScript bridge: once an instance is passed to addJavascriptInterface, page
 * script can call the methods marked @JavascriptInterface. Several methods cast mContext to
 * Activity, so the context must be an Activity. Sharing runs api_share, then getShareInfo (an HTTP
 * GET behind a progress dialog), then openShare, which is reached only if the JSON reply reports
 * no error. A successful exchange sends the POINT_REFRESH broadcast that TelephoneChargeActivity
 * listens for to reload its list.
 */
package com.Tortavex.iKuihua.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.login.LoginActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.webview.act.OAListActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

public class MyWebViewInterface {
    private static String TAG = "MyWebViewInterface";
    Context mContext;
    Dialog builder;
    
    public MyWebViewInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public String api_getLoginInfo() {
        // Stays an empty string when no user is logged in, so the page gets "" instead of JSON.
        String json = "";
        Gson g = new Gson();
        if(MyApplication.USER_INFO!=null){
            json = g.toJson(MyApplication.USER_INFO);
        }
        // the login info carries the user token, so only its size is logged
        Log.i("test", "json length:" + json.length());
        return json;
    }

    @JavascriptInterface
    public void api_AuthFailed() {
        // CLEAR_TOP drops any activities above an existing LoginActivity, and this screen then
        // finishes itself so the user cannot come back to it.
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }
    @JavascriptInterface
    public void api_AuthFailed(String json){
    	LogUtil.showTokenTip(mContext);
    }
    @JavascriptInterface
    public void api_share(long id){//分享
    	getShareInfo(id);
    }

    @JavascriptInterface
    public void api_recommend(long id) {//推荐
    }
    @JavascriptInterface
    public void api_gotoGiftList(){//兑换记录
        // Opens the list screen with the TYPE extra set to the value shown.
        Intent intent = new Intent(mContext, OAListActivity.class);
        intent.putExtra("TYPE", "JFDH");
        mContext.startActivity(intent);
    }
    @JavascriptInterface
    public void api_IsExchangeSuccess(boolean operation, int point) {//兑换是否成功
        Log.d(TAG, "api_IsExchangeSuccess: " + operation);
        // Nothing happens on a failed exchange; on success the broadcast goes out before this
        // activity finishes, and a context that is not an Activity fails the cast, which is caught
        // and logged.
        if (operation) {
            try {
                //  通知刷新积分
                Intent intent = new Intent();
                intent.setAction("POINT_REFRESH");
                mContext.sendBroadcast(intent);
                ((Activity) mContext).finish();
            } catch (Exception e) {
                Log.e(TAG, "Failed from web view data");
            }
        }
    }
    /**
     * 显示dialog
     */
    public  void showDialog(View view ){
        // Each call makes a new dialog and replaces the builder field. The dialog sits at the
        // bottom of the screen on a transparent background, is as wide as the display, and closes
        // when the user taps outside it.
        builder = new Dialog(mContext, R.style.Dialog);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = builder.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.alpha = 1f;
        win.setAttributes(wlp);

        builder.getWindow().setAttributes(wlp);
        builder.setCanceledOnTouchOutside(true);
        DisplayMetrics dm =  new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm); 
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dm.widthPixels, WindowManager.LayoutParams.MATCH_PARENT);
        builder.setContentView(view, lp );
        if (builder != null) {
            builder.show();
        }
    }

    //获取分享的数据
    public void getShareInfo(long id){
    	// Adds the header to the shared client before the request goes out.
    	MyApplication.getInstance().addHearder();
    	// Both the failure and the success callback close this progress dialog, so it does not
    	// stay on screen after the request ends.
    	CommonUtils.showProgressDialog(mContext, "");
        // The id is appended as the ActiveCode query value, for example 42 gives
        // ...?ActiveCode=42.
        MyApplication.client.get("http://app.example:8080/Api/AppCommon/ApiGetShare?ActiveCode="+id, new AsyncHttpResponseHandler() {
        	@Override
        	public void onFailure(Throwable arg0, String arg1) {
        		super.onFailure(arg0, arg1);
        		CommonUtils.cancelProgressDialog();
        	}
        	@Override
        	public void onSuccess(int arg0, String arg1) {
        		super.onSuccess(arg0, arg1);
        		CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					// The reply is expected to look like
					// {"HasError":false,"Data":{"Msg":...,"Url":...}}. When HasError is true
					// nothing is shown, and parse errors are only printed.
					boolean hasError = jsonObject.getBoolean("HasError");
					if(!hasError){
						JSONObject jsonData = jsonObject.getJSONObject("Data");
						String shareContent = jsonData.getString("Msg");
						String shareUrl = jsonData.getString("Url");
						// No image URL is passed, so only the text and the link are shared.
						openShare("",shareContent,shareUrl);
					
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        });
    }

	/**
	 * 打开分享的dialog
	 */
    protected void openShare(String imgUrl,String shareContent,String shareUrl) {
		CommonUtils.initUMShare(mContext, imgUrl, shareContent, shareUrl);
		// Limits the share panel to QQ and WEIXIN before it opens.
		MyApplication.mController.getConfig().setPlatforms(SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN);
		MyApplication.mController.openShare((Activity)mContext, false);
	}

}
