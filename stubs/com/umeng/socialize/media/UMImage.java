// Stand-in for the Umeng social SDK (not served by any registry): a picture attached to the share
// content.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }
}
