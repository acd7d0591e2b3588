/*
 * Clickable span for a name inside like or comment text. It keeps the name and a context for
 * subclasses, leaves onClick abstract and gives long press an empty default that subclasses may
 * override. The name is drawn in the paint's link color.
 */
package com.Tortavex.iKuihua.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 点赞、评论里人名的可点击区域。点击由子类处理；长按由ClickedSpanTextView分发到onLongClick
 */
public abstract class ClickedSpanListener extends ClickableSpan {
	protected String nameString;
	protected Context context;

	public ClickedSpanListener(String nameString, Context context) {
		this.nameString = nameString;
		this.context = context;
	}

	@Override
	public abstract void onClick(View widget);

	/** 长按人名：默认不做处理 */
	public void onLongClick(View view) {
	}

	/** 人名用链接色，不加下划线 */
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false);
	}
}
