// Stand-in for the Umeng social SDK (not served by any registry): the share configuration of a
// UMSocialService (which platforms the share panel lists).
package com.umeng.socialize.bean;

public class SocializeConfig {
    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
    }
}
