/*
 * ImageSpan that centres its image vertically between the line's top and bottom instead of sitting
 * it on the baseline.
 */
package com.Tortavex.iKuihua.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** 表情图片，在行内垂直居中 */
public class MyImageSpan extends ImageSpan {

	public MyImageSpan(Context context, Bitmap b) {
		super(context, b);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		Drawable d = getDrawable();
		canvas.save();
		// For a 60 px line and a 40 px image, the image is shifted 10 px below the line top.
		// Saving and restoring the canvas keeps this shift from affecting the text drawn
		// afterwards.
		canvas.translate(x, top + (bottom - top - d.getBounds().height()) / 2);
		d.draw(canvas);
		canvas.restore();
	}
}
