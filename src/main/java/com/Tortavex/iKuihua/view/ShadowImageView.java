/*
 * Draws the image as usual, then a gray border around the padded content area and light-gray lines
 * past its right and bottom edges as a drop shadow.
 */
package com.Tortavex.iKuihua.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 *图片有阴影效果的ImageView
 * */
public class ShadowImageView extends ImageView {
	// 构造函数
	public ShadowImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public ShadowImageView(Context context) {
		super(context);
	}

	// 覆写父类的onDraw方法，在图片外绘制边框和阴影效果
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 绘制矩形框，用于绘制阴影
		final Rect rect1 = getRect(canvas);

		final Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rect1, paint);

		// 在矩形右侧、下侧绘制阴影
		paint.setColor(0xFFCCCCCC);
		// The inner pair of lines sits 2 px outside the border and the outer pair 4 px. Each line
		// is shifted down or right so the shadow trails toward the lower right.
		canvas.drawLine(rect1.right + 2, rect1.top + 4, rect1.right + 2,
				rect1.bottom + 4, paint);
		canvas.drawLine(rect1.left + 4, rect1.bottom + 2, rect1.right + 4,
				rect1.bottom + 2, paint);

		canvas.drawLine(rect1.right + 4, rect1.top + 6, rect1.right + 4,
				rect1.bottom + 3, paint);
		canvas.drawLine(rect1.left + 6, rect1.bottom + 4, rect1.right + 6,
				rect1.bottom + 4, paint);
	}

	/**
	 * Shrinks the clip bounds by the padding. A clip of 0,0,100,100 with padding 5 gives
	 * 5,5,95,95, so the shadow lines at 97 and 99 land in the padding. With zero padding they fall
	 * outside the clip and are not drawn.
	 */
	Rect getRect(Canvas canvas) {
		Rect rect = canvas.getClipBounds();
		rect.bottom -= this.getPaddingBottom();
		rect.right -= this.getPaddingRight();
		rect.left += this.getPaddingLeft();
		rect.top += this.getPaddingTop();
		return rect;
	}
}
