/*
 * RelativeLayout used as a comment row; it only passes both constructors through and adds no touch
 * handling of its own.
 */
package com.Tortavex.iKuihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 一条评论。点在评论内容上算点这一行；点在人名上的触摸由里面的ClickedSpanTextView处理
 */
public class ClickedRelativeLayout extends RelativeLayout {

	public ClickedRelativeLayout(Context context) {
		super(context);
	}

	public ClickedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
