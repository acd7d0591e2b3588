/*
 * Runs third-party login through the social SDK for QQ and WeChat and then opens the bind screen.
 * The constructor registers the platform handlers and stores the Activity in a static field.
 * umengLogin authorizes and saves the tokens in Constant, getUmengUserInfo saves the nickname and
 * avatar, and startBindDetail opens BindDetailActivity with extras chosen by the number passed
 * along. A BindUtil must be constructed before umengLogin, because startBindDetail launches from
 * the stored Activity, not from the Context that umengLogin is given. Each path that ends the flow
 * closes the progress dialog, except a number that startBindDetail does not handle.
 */
package com.Tortavex.iKuihua.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.login.BindDetailActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

public class BindUtil {
    /**
     * Static, so it holds the Activity of the most recently constructed BindUtil and is shared by
     * all callers.
     */
    private static Activity context;
    /**
     * One shared service used for both the authorization call and the user-info call.
     */
    public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

    /**
     * Registers QQ and QZone first, then WeChat and WeChat Moments, with the social SDK.
     */
    public BindUtil(Activity context) {
        this.context = context;
        addQZoneQQPlatform();
        addWXPlatform();//微信
    }

    /**
     * 方法描述:微信平台
     */
    private void addWXPlatform() {
        String appId = "YOUR_WX_APP_ID";
        String appSecret = "YOUR_WX_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
        wxHandler.setRefreshTokenAvailable(false);
        wxHandler.addToSocialSDK();
        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(context, appId, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * 方法描述:腾讯QQ平台
     */
    private void addQZoneQQPlatform() {
        // 添加QQ支持, 并且设置QQ分享内容的target url
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context, appId, appKey);
        qqSsoHandler.setTargetUrl("http://www.umeng.com");
        qqSsoHandler.addToSocialSDK();
        // QZone uses the same app id and key as QQ.
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(context, appId, appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * hasNumber passes unchanged through getUmengUserInfo to startBindDetail, where it picks the
     * screen and extras.
     */
    public static void umengLogin(final SHARE_MEDIA platform, final int hasNumber, final Context context) {
        CommonUtils.showProgressDialog(context, "");
        mController.doOauthVerify(context, platform, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // Success is decided by uid alone; the tokens below are stored first, so Constant
                // can hold new values even when the toast reports failure.
                String uid = value.getString("uid");
                if (SHARE_MEDIA.QQ == platform) {
                    Constant.QQ_ACCESS_TOKEN = value.getString("access_token");
                    Constant.QQ_OPEN_ID = value.getString("openid");
                } else if (SHARE_MEDIA.WEIXIN == platform) {
                    Constant.WX_ACCESS_TOKEN = value.getString("access_token");
                    Constant.WX_OPEN_ID = value.getString("unionid");
                }
                if (!TextUtils.isEmpty(uid)) {
                    // Shows the progress dialog again for the user-info request.
                    getUmengUserInfo(platform, hasNumber, context);
                } else {
                    CommonUtils.cancelProgressDialog();
                    Toast.makeText(context, "授权失败...", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                CommonUtils.cancelProgressDialog();
            }

        });
    }

    /**
     * 获取第三方平台（微信/QQ）用户信息
     *
     * @param platform 登录平台
     */
    public static void getUmengUserInfo(final SHARE_MEDIA platform, final int hasNumber, final Context context) {
        // The status code is not checked; only a null info map ends the flow without opening the
        // bind screen.
        CommonUtils.showProgressDialog(context, "");
        mController.getPlatformInfo(context, platform, new SocializeListeners.UMDataListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                if (info != null) {
                    String result = info.toString();
                    if (SHARE_MEDIA.WEIXIN == platform) {
                        try {
                            // Reads the nickname and avatar URL straight from the info map.
                            Object nickName = info.get("nickname");
                            Object avatar = info.get("headimgurl");
                            // A missing key leaves the earlier value in Constant in place.
                            if (nickName != null) {
                                Constant.WX_NICK_NAME = nickName.toString().trim();
                            }
                            if (avatar != null) {
                                Constant.WX_AVATAR_SRC = avatar.toString().trim();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (SHARE_MEDIA.QQ == platform) {
                        try {
                            // The QQ map uses different key names from the WeChat map.
                            Object nickName = info.get("screen_name");
                            Object avatar = info.get("profile_image_url");
                            if (nickName != null) {
                                Constant.QQ_NICK_NAME = nickName.toString().trim();
                            }
                            if (avatar != null) {
                                Constant.QQ_AVATAR_SRC = avatar.toString().trim();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Also runs for a platform other than QQ or WeChat, in which case nothing is
                    // saved to Constant.
                    startBindDetail(hasNumber);
                } else {
                    CommonUtils.cancelProgressDialog();
                }
            }
        });
    }


    /**
     * 88 and 99 start the screen plainly; 100 and 101 add FromMy and use startActivityForResult
     * with num as the request code. Any other value launches nothing and leaves the dialog
     * showing.
     */
    private static void startBindDetail(final int num) {
        switch (num) {
            case 88: // QQ登录
                Intent intent4 = new Intent(context, BindDetailActivity.class);
                intent4.putExtra("bind_qq", true);

                context.startActivity(intent4);
                CommonUtils.cancelProgressDialog();
                break;
            case 99: // 微信登录
                Intent intent5 = new Intent(context, BindDetailActivity.class);
                intent5.putExtra("bind_weixin", true);
                context.startActivity(intent5);
                CommonUtils.cancelProgressDialog();
                break;
            case 100: // 从我的页面绑定QQ
                Intent intent6 = new Intent(context, BindDetailActivity.class);
                intent6.putExtra("bind_qq", true);
                intent6.putExtra("FromMy", true);
                context.startActivityForResult(intent6, num);
                CommonUtils.cancelProgressDialog();
                break;
            case 101: // 从我的页面绑定微信
                Intent intent7 = new Intent(context, BindDetailActivity.class);
                intent7.putExtra("bind_weixin", true);
                intent7.putExtra("FromMy", true);
                context.startActivityForResult(intent7, num);
                CommonUtils.cancelProgressDialog();
                break;
        }
    }

}
