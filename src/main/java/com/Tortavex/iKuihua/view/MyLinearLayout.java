/*
 * LinearLayout subclass with only the two standard constructors and no behaviour of its own, so
 * layouts can name it as a separate type.
 */
package com.Tortavex.iKuihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** 动态条目里放评论行的容器 */
public class MyLinearLayout extends LinearLayout {

	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
