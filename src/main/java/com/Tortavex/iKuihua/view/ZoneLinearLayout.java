/*
 * LinearLayout subclass with only the two standard constructors and no behaviour of its own, so
 * layouts can name it as a separate type.
 */
package com.Tortavex.iKuihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** 个人圈子页面的根布局 */
public class ZoneLinearLayout extends LinearLayout {

	public ZoneLinearLayout(Context context) {
		super(context);
	}

	public ZoneLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
