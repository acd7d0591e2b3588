/*
 * Frame layout that drops every touch while the flag is set. dispatchTouchEvent then returns false
 * without reaching this view or its children, so a refused down event loses the rest of that
 * gesture.
 */
package com.Tortavex.iKuihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class VoiceRL extends FrameLayout {
	
	private boolean isVoiceing = false;

	public VoiceRL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(isVoiceing){
			return false;
		}else{
			return super.dispatchTouchEvent(ev);
		}
	}

	public boolean isVoiceing() {
		return isVoiceing;
	}

	public void setVoiceing(boolean isVoiceing) {
		this.isVoiceing = isVoiceing;
	}

	

}
