/*
 * Button whose text size is the size it got from its attributes, multiplied by the app-wide
 * Constant.TEXT_SIZE factor.
 */
package com.Tortavex.iKuihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.Tortavex.iKuihua.comm.Constant;

public class MyButton extends Button {

	/**
	 * Field initializers run after the superclass constructor, so this captures the size set from
	 * XML or the theme.
	 */
	private float firstSize = getTextSize();

	public MyButton(Context context) {
		super(context);
		setSize();
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSize();
	}

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSize();
	}

	/**
	 * Scales from the stored size rather than the current one, so repeated calls do not compound.
	 */
	public void setSize() {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (firstSize * Constant.TEXT_SIZE));
	}

}
