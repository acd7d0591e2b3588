/*
 * Horizontal slider with rangeCount evenly spaced slots. Touches move a free position,
 * currentSlidingX, held between the first and last slot. On finger-up, updateCurrentIndex snaps it
 * to the nearest slot and notifies the listener only if the slot changed. Slot positions are
 * worked out from the current size and padding each time they are used, and onSizeChanged puts the
 * slider back on its selected slot.
 */
package com.Tortavex.iKuihua.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.Tortavex.iKuihua.R;

/**
 * 分档滑块：一条横杆上有rangeCount个档位，拖动滑块，松手后停到最近的档位并通知onSlide
 */
public class RangeSliderView extends View {
	private int rangeCount;
	private int filledColor, emptyColor;
	private float barHeightPercent, slotRadiusPercent, sliderRadiusPercent;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int currentIndex;
	private float currentSlidingX;
	private OnSlideListener listener;

	public interface OnSlideListener {
		void onSlide(int index);
	}

	public RangeSliderView(Context context) {
		this(context, null);
	}

	public RangeSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSliderView);
		// XML attributes override these defaults: 4 slots, and bar, slot and slider sizes given as
		// fractions of the view's height.
		rangeCount = a.getInt(R.styleable.RangeSliderView_rangeCount, 4);
		filledColor = a.getColor(R.styleable.RangeSliderView_filledColor, 0xFF2E9E4F);
		emptyColor = a.getColor(R.styleable.RangeSliderView_emptyColor, 0xFFDDDDDD);
		barHeightPercent = a.getFloat(R.styleable.RangeSliderView_barHeightPercent, 0.10f);
		slotRadiusPercent = a.getFloat(R.styleable.RangeSliderView_slotRadiusPercent, 0.125f);
		sliderRadiusPercent = a.getFloat(R.styleable.RangeSliderView_sliderRadiusPercent, 0.25f);
		a.recycle();
	}

	public void setOnSlideListener(OnSlideListener listener) {
		this.listener = listener;
	}

	public float getCurrentSlidingX() {
		return currentSlidingX;
	}

	public void setCurrentSlidingX(float currentSlidingX) {
		this.currentSlidingX = currentSlidingX;
		invalidate();
	}

	/** 只记下选中的档位，不移动滑块 */
	public void setIndex(int index) {
		currentIndex = index;
	}

	/** 选中档位并把滑块放到那里 */
	public void setCurrentIndex(int index) {
		currentIndex = index;
		setCurrentSlidingX(slotX(index));
	}

	/** 滑块停到离它最近的档位；档位变了就通知监听 */
	public void updateCurrentIndex() {
		int nearest = 0;
		for (int i = 1; i < rangeCount; i++) {
			// Uses a strict comparison, so a slider exactly midway between two slots snaps to the
			// lower index.
			if (Math.abs(slotX(i) - currentSlidingX) < Math.abs(slotX(nearest) - currentSlidingX)) {
				nearest = i;
			}
		}
		// The change is checked before setCurrentIndex overwrites currentIndex. Landing back on
		// the same slot does not notify.
		boolean changed = nearest != currentIndex;
		setCurrentIndex(nearest);
		if (changed && listener != null) {
			listener.onSlide(nearest);
		}
	}

	private float sliderRadius() {
		return getHeight() * sliderRadiusPercent;
	}

	private float slotX(int index) {
		float left = getPaddingLeft() + sliderRadius();
		// The slider's radius is left free at both ends so the slider circle stays inside the
		// view.
		float width = getWidth() - getPaddingRight() - sliderRadius() - left;
		// For width 400, height 100, no padding and 4 slots, the radius is 25, so the slots fall
		// at 25, about 141.7, about 258.3 and 375. A single slot sits at the left end.
		return rangeCount > 1 ? left + width * index / (rangeCount - 1) : left;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 50 dp of height, which resolveSize trims to fit an exact or at-most limit.
		int height = (int) (50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		currentSlidingX = slotX(currentIndex);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event moves the slider, clamped to the first and last slot. Returning true
		// keeps the rest of the gesture coming here.
		setCurrentSlidingX(Math.max(slotX(0), Math.min(slotX(rangeCount - 1), event.getX())));
		if (event.getAction() == MotionEvent.ACTION_UP) {
			updateCurrentIndex();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		float barHalf = getHeight() * barHeightPercent / 2;
		paint.setColor(emptyColor);
		canvas.drawRect(slotX(0), y - barHalf, slotX(rangeCount - 1), y + barHalf, paint);
		paint.setColor(filledColor);
		canvas.drawRect(slotX(0), y - barHalf, currentSlidingX, y + barHalf, paint);
		for (int i = 0; i < rangeCount; i++) {
			// Slots at or left of the slider are drawn filled, and the others empty.
			paint.setColor(slotX(i) <= currentSlidingX ? filledColor : emptyColor);
			canvas.drawCircle(slotX(i), y, getHeight() * slotRadiusPercent, paint);
		}
		paint.setColor(filledColor);
		canvas.drawCircle(currentSlidingX, y, sliderRadius(), paint);
	}
}
