package com.Tortavex.iKuihua.view.time;

/**
 * Wheel scrolled listener interface.
 * <p>onScrollStarts method() is called when the wheel is about to be scrolled upon
 * a user interaction.</p>
 * <p>And onScrollingFinished method() is called when the wheel is scrolled to a new current
 * item.</p>
 * <p>Also these two methods are called in pairs. The startScrolling() method of the listener
 * is invoked just before the finishScrolling() method. Also there are no
 * change method calls of the OnWheelChangedListener listener between them</p>
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling is started
	 * @param wheel the wheel view whose state has changed
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling is finished
	 * @param wheel the wheel view whose state has changed
	 */
	void onScrollingFinished(WheelView wheel);
}
