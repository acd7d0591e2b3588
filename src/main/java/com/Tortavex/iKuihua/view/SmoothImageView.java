/*
 * ImageView that leaves the full-size view by shrinking. transformOut moves and scales it until
 * its top-left corner and size match the thumbnail rectangle given to setOriginalInfo. An optional
 * listener is told when the 300 ms animation starts and when it ends, both with
 * STATE_TRANSFORM_OUT. setOriginalInfo must be called first.
 */
package com.Tortavex.iKuihua.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 看大图：退出时从全屏缩回到原来缩略图所在的矩形
 */
public class SmoothImageView extends ImageView {
	public static final int STATE_TRANSFORM_OUT = 2;
	private int mOriginalWidth, mOriginalHeight, mOriginalLocationX, mOriginalLocationY;
	private TransformListener mTransformListener;

	public interface TransformListener {
		void onTransformStart(int mode);

		void onTransformComplete(int mode);
	}

	public SmoothImageView(Context context) {
		super(context);
	}

	public SmoothImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 缩略图的大小和在屏幕上的位置（左上角） */
	public void setOriginalInfo(int width, int height, int locationX, int locationY) {
		mOriginalWidth = width;
		mOriginalHeight = height;
		mOriginalLocationX = locationX;
		mOriginalLocationY = locationY;
	}

	public void setOnTransformListener(TransformListener listener) {
		mTransformListener = listener;
	}

	public void transformOut() {
		int[] location = new int[2];
		getLocationOnScreen(location);
		// With the pivot at the top-left corner, scaling keeps that corner in place, so the
		// translation alone decides where the corner lands on screen.
		setPivotX(0);
		setPivotY(0);
		if (mTransformListener != null) {
			mTransformListener.onTransformStart(STATE_TRANSFORM_OUT);
		}
		// Each scale is the thumbnail size over the current size. A 1080 px wide view going back
		// to a 270 px thumbnail gets scaleX 0.25. A zero-size view scales to 0 instead of dividing
		// by zero. The translation is the thumbnail's screen position minus the view's.
		animate().scaleX(getWidth() == 0 ? 0 : (float) mOriginalWidth / getWidth())
				.scaleY(getHeight() == 0 ? 0 : (float) mOriginalHeight / getHeight())
				.translationX(mOriginalLocationX - location[0]).translationY(mOriginalLocationY - location[1])
				.setDuration(300).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (mTransformListener != null) {
							mTransformListener.onTransformComplete(STATE_TRANSFORM_OUT);
						}
					}
				});
	}
}
