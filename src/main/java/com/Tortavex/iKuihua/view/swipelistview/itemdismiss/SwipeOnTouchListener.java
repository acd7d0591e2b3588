package com.Tortavex.iKuihua.view.swipelistview.itemdismiss;

import android.view.View;

/**
 * TouchListener which responds right and left swipe gestures, mainly used for
 * dismiss items out of a {@link android.widget.ListView}.
 * 
 * 
 */
public interface SwipeOnTouchListener extends View.OnTouchListener {
	public boolean isSwiping();
}
