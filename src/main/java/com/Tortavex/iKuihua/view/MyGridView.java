/*
 * GridView that grows to the height of all its rows instead of scrolling, and tells an optional
 * listener when a tap lands on empty space rather than on an item.
 */
package com.Tortavex.iKuihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/** 放在ScrollView或列表条目里的GridView，展开到全部高度；点到空白处时通知监听 */
public class MyGridView extends GridView {
	private OnTouchBlankPositionListener mTouchBlankListener;

	public interface OnTouchBlankPositionListener {
		boolean onTouchBlankPosition();
	}

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
		mTouchBlankListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST height this large lets every row be measured. Shifting by 2 keeps the size
		// within MeasureSpec's size bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This only fires on finger-up outside any item. If the listener returns true the tap is
		// consumed; otherwise the grid handles it as usual.
		if (mTouchBlankListener != null && event.getAction() == MotionEvent.ACTION_UP
				&& pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION
				&& mTouchBlankListener.onTouchBlankPosition()) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
