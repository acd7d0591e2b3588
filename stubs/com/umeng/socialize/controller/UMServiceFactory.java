// Stand-in for the Umeng social SDK (not served by any registry): no share or login platform is
// available here. Login and user-info requests answer through the app's listeners that the platform
// is not available (no token, no user data); openShare shows a toast saying sharing is not available.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;

public class UMServiceFactory {

    /** Status given to UMDataListener when no platform answers (Umeng's success is 200). */
    private static final int ST_PLATFORM_NOT_AVAILABLE = 40000;

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UnavailableService();
    }

    private static class UnavailableService implements UMSocialService {
        private final SocializeConfig config = new SocializeConfig();

        public SocializeConfig getConfig() {
            return config;
        }

        public void setShareContent(String content) {
        }

        public void setShareMedia(UMImage image) {
        }

        public void openShare(Activity activity, boolean forceRefresh) {
            Toast.makeText(activity, "分享功能暂不可用", Toast.LENGTH_SHORT).show();
        }

        public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
            listener.onStart(platform);
            listener.onError(new SocializeException(platform + " login is not available"), platform);
        }

        public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
            listener.onStart();
            listener.onComplete(ST_PLATFORM_NOT_AVAILABLE, null);
        }
    }
}
