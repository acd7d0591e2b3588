/*
 * Scales the button's text size by the global factor Constant.TEXT_SIZE each time it is
 * constructed.
 */
package com.Tortavex.iKuihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

import com.Tortavex.iKuihua.comm.Constant;

/**
 * 字体大小可变的RadioButton
 * 
 */

public class SizeRadioButton extends RadioButton{
	/**
	 * The initializer runs after the super constructor, so this holds the size from XML or the
	 * style. Because setSize always scales from this base, repeated calls don't compound: 30 px ×
	 * 1.2 stays 36 px.
	 */
	private float firstSize = getTextSize();
	
	public SizeRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSize();
	}
	
	public SizeRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSize();
	}
	
	public SizeRadioButton(Context context) {
		super(context);
		setSize();
	}

	public void setSize() {
		if(this != null) {
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(firstSize*Constant.TEXT_SIZE));
		}
	}

}
