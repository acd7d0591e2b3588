// Stand-in for the Umeng social SDK (not served by any registry): the QQ platform handler. No
// platform is available here, so registering it does nothing.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }

    public void setTargetUrl(String url) {
    }

    public void addToSocialSDK() {
    }
}
