/*
 * Fetches a bitmap from a URL through the shared AQuery instance and, when the async callback
 * delivers it, sets it as the view's background. A null view, an empty URL or a failed download
 * leaves the background unchanged.
 */
package com.Tortavex.iKuihua.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

/** 下载主题图片作为布局背景 */
public class DownloadIMGService {

	public static void setLayoutBack(final View layout, String url) {
		if (layout == null || StringUtil.empty(url)) {
			return;
		}
		MyApplication.AQUERY.ajax(url, Bitmap.class, new AjaxCallback<Bitmap>() {
			@Override
			public void callback(String url, Bitmap bitmap, AjaxStatus status) {
				if (bitmap != null) {
					layout.setBackgroundDrawable(new BitmapDrawable(layout.getResources(), bitmap));
				}
			}
		});
	}
}
