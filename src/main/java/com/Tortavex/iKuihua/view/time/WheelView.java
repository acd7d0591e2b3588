/*
 * Draws the adapter's items as a column and turns vertical drags into changes of the current
 * index. The index stays in range on every path: setCurrentItem wraps it when the wheel is cyclic
 * and clamps it otherwise, and setAdapter pulls it back under a shorter adapter. onTouchEvent
 * keeps any drag smaller than one item in scrollingOffset, which onDraw adds to every row's
 * position. Whole items of a drag go through setCurrentItem, which calls each changing listener.
 */
package com.Tortavex.iKuihua.view.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * A picker wheel: the items of its adapter in a column, the current one in the middle band.
 * Dragging moves the items; on release the nearest one becomes current. Listeners hear of each
 * change of the current item and of the start and end of a drag.
 */
public class WheelView extends View {

	/**
	 * Rows the measured height holds; onDraw paints one more row above and below, so rows sliding
	 * in during a drag are already drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private int textSize;
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private float lastY;
	/**
	 * Pixels dragged but not yet turned into a whole item; after each move its size stays under
	 * one item height, and a release resets it to 0.
	 */
	private int scrollingOffset;
	private boolean isScrolling;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(0xFFDDEEFF);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Lowers the index without calling listeners: a day wheel at index 30 (the 31st) that gets
		// a 30-item adapter moves to 29. An empty adapter leaves 0.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	/** Text size in pixels. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// Negative indexes wrap as well: count 12 and index -1 give ((-1 % 12) + 12) % 12 =
			// 11.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemHeight() {
		return textSize * 2;
	}

	private String getItemText(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
		// With textSize 40 and a four-digit adapter, width is (4 + 2) * 40 = 240 and height is 5 *
		// 80 = 400, both plus padding and then fitted to the parent's spec.
		int width = getPaddingLeft() + getPaddingRight() + (maxLength + 2) * textSize;
		int height = getPaddingTop() + getPaddingBottom() + VISIBLE_ITEMS * getItemHeight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		itemPaint.setTextSize(textSize);
		valuePaint.setTextSize(textSize);
		// ascent is negative, so subtracting this average moves the baseline down and centres the
		// text on each row's y.
		float baseline = (valuePaint.descent() + valuePaint.ascent()) / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		// With 5 visible items half is 3, so the seven rows from -3 to 3 are tried.
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset - baseline;
			if (i == 0) {
				canvas.drawText(label == null ? text : text + label, x, y, valuePaint);
			} else {
				canvas.drawText(text, x, y, itemPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrolling) {
				isScrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			scrollingOffset += (int) (event.getY() - lastY);
			lastY = event.getY();
			// Division truncates toward zero: item height 80 and offset 170 give 2 steps and leave
			// 10. Dragging down lowers the index, which shows earlier items.
			int steps = scrollingOffset / itemHeight;
			scrollingOffset -= steps * itemHeight;
			setCurrentItem(currentItem - steps);
			// At either end of a non-cyclic wheel the offset past that end is dropped, so the
			// column cannot be pulled beyond it.
			if (!cyclic) {
				if (currentItem == 0 && scrollingOffset > 0) {
					scrollingOffset = 0;
				}
				if (currentItem == adapter.getItemsCount() - 1 && scrollingOffset < 0) {
					scrollingOffset = 0;
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps to the neighbour once more than half an item was dragged: an offset of 50 with
			// item height 80 passes 40 and moves back one item.
			if (Math.abs(scrollingOffset) > itemHeight / 2) {
				setCurrentItem(scrollingOffset > 0 ? currentItem - 1 : currentItem + 1);
			}
			scrollingOffset = 0;
			if (isScrolling) {
				isScrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			invalidate();
			break;
		}
		return true;
	}
}
