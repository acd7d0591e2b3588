/*
 * Decides for each gesture whether it began on a clickable span. If it did not, ACTION_DOWN
 * returns false and the rest of the gesture goes to the parent. For a span hit, the view claims
 * the gesture and schedules a long-press runnable after the system timeout. On release it fires
 * onClick only if no long press ran and the finger lifts over the same span. pressedSpan and
 * longPressed carry this state between events.
 */
package com.Tortavex.iKuihua.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 显示带可点击人名的点赞、评论行。只有按在人名上的触摸由本控件处理（点击、长按），
 * 其余触摸交给父控件（评论行ClickedRelativeLayout的点击）。
 */
public class ClickedSpanTextView extends MyTextView {
	private ClickableSpan pressedSpan;
	private boolean longPressed;
	/**
	 * Runs after the long-press timeout while the span is still pressed. Setting longPressed stops
	 * the later up event from also clicking.
	 */
	private final Runnable longPress = new Runnable() {
		public void run() {
			longPressed = true;
			if (pressedSpan instanceof ClickedSpanListener) {
				((ClickedSpanListener) pressedSpan).onLongClick(ClickedSpanTextView.this);
			}
		}
	};

	public ClickedSpanTextView(Context context) {
		super(context);
	}

	public ClickedSpanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 按设置的字体倍数缩放后显示 */
	public void setTextAndSize(CharSequence text) {
		setSize();
		setText(text);
	}

	private ClickableSpan spanAt(MotionEvent event) {
		Layout layout = getLayout();
		if (layout == null || !(getText() instanceof Spanned)) {
			return null;
		}
		// Converts the touch point into layout coordinates by removing padding and adding scroll.
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		// Without this check, a touch past the end of a short line would map to its last character
		// and could hit a trailing span.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		Spanned text = (Spanned) getText();
		for (ClickableSpan span : text.getSpans(offset, offset, ClickableSpan.class)) {
			// 没有名字的空区域不算
			if (text.getSpanStart(span) < text.getSpanEnd(span)) {
				return span;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressedSpan = spanAt(event);
			if (pressedSpan == null) {
				// Returning false on down means this view gets no further events of the gesture,
				// so the parent row handles it.
				return false;
			}
			longPressed = false;
			postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPress);
			// Requiring the same span at release cancels the click when the finger slides onto
			// other text.
			if (pressedSpan != null && !longPressed && pressedSpan == spanAt(event)) {
				pressedSpan.onClick(this);
			}
			pressedSpan = null;
			return true;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			pressedSpan = null;
			return true;
		default:
			// Move events are consumed only while a span is pressed.
			return pressedSpan != null;
		}
	}
}
