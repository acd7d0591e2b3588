/*
 * ViewPager whose paging can be switched off from outside. While touchIntercept is false it never
 * intercepts touches, so children such as zoomed images receive drags.
 */
package com.Tortavex.iKuihua.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 看大图的ViewPager：图片放大超出屏幕两侧时不拦截触摸，让图片可以拖动 */
public class CustomViewPager extends ViewPager {
	private boolean touchIntercept = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchIntercept(boolean touchIntercept) {
		this.touchIntercept = touchIntercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The short-circuit skips the ViewPager's own interception logic entirely while
		// interception is disabled.
		return touchIntercept && super.onInterceptTouchEvent(ev);
	}
}
