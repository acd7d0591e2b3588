// Stand-in for the Umeng social SDK (not served by any registry): the QZone platform handler. No
// platform is available here, so registering it does nothing.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }

    public void addToSocialSDK() {
    }
}
