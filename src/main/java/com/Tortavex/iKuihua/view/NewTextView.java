/*
 * A TextView that scales its text by a global factor, draws bracketed tokens such as [smile] as
 * inline images, and listens for pinch gestures. Each constructor runs setSize and then initView,
 * which creates the gesture detectors. setTextString builds a SpannableString in which
 * dealExpression puts a bitmap span over every token found in the application's face map. Touches
 * pass from onTouchEvent into onInterceptTouchEvent, which feeds the detectors and, on finger-up,
 * posts the pending zoom code to mUiHandler, which invalidates the view.
 */
package com.Tortavex.iKuihua.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.TextView;

import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.utils.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 自定义textview **/
@SuppressLint("NewApi")
public class NewTextView extends TextView {

	TextView textView;
	/**
	 * Matches the shortest run of non-whitespace characters between square brackets; the whole
	 * match, brackets included, is the key looked up in the face map.
	 */
	public static String zhengze = "\\[(\\S+?)\\]";

	public NewTextView(Context context) {
		super(context);
		setSize();
		initView(context);
	}

	public NewTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSize();
		initView(context);
	}

	public NewTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSize();
		initView(context);
	}

	/**
	 * Field initializers run after the superclass constructor, so this keeps the size the TextView
	 * got from its attributes; setSize always multiplies this saved value, so repeated calls do
	 * not compound the factor.
	 */
	private float firstSize = getTextSize();

	public void setSize() {
		setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (float) (firstSize * Constant.TEXT_SIZE));
	}

	private void initView(Context context) {

		textView = this;
		textView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		if (Build.VERSION.SDK_INT >= 11)
			textView.setTextIsSelectable(true);

		mScaleDetector = new ScaleGestureDetector(context, new MyScaleListener());
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
		});
		mGestureDetector.setOnDoubleTapListener(null);

	}

	/** 处理表情 **/
	public void setTextString(String inputStr) {
		parseImageText(inputStr);
	}

	private void parseImageText(String inputStr) {
		SpannableString spannableString = new SpannableString(inputStr);
		Pattern mPattern = Pattern.compile(zhengze);
		dealExpression(spannableString, mPattern, 0);
		setText(spannableString);
	}

	/**
	 * 功能： 动态加载表情到TextView中，实现图文混排 <br>
	 * 
	 * @param spannableString
	 * @param mPattern
	 * @param start
	 */
	private void dealExpression(SpannableString spannableString, Pattern mPattern, int start) {
		Matcher mMatcher = mPattern.matcher(spannableString);
		while (mMatcher.find()) {
			String key = mMatcher.group();
			// Each recursive call rescans from index 0, so matches before start, already handled
			// by an outer call, are skipped here.
			if (mMatcher.start() < start)
				continue;
			Integer gifId = MyApplication.getInstance().getmFaceMap().get(key);
			if (gifId != null) {

				Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), gifId);
				// Scales the icon to a square a few pixels larger than the text, so a 40 px text
				// size gives a 45 x 45 bitmap.
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) getTextSize() + 5, (int) getTextSize() + 5, true);
				ImageSpan imageSpan = new ImageSpan(getContext(), bitmap);
				int end = mMatcher.start() + key.length();
				spannableString.setSpan(imageSpan, mMatcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (end < spannableString.length()) {
					// Recurses on the rest of the text and the break then ends this loop, so each
					// recognised token adds one level of recursion while unknown keys only
					// continue the loop. For "a[x][y]" with both keys known, this call spans [x]
					// at 1 to 4 and the nested call, starting at 4, spans [y] at 4 to 7.
					dealExpression(spannableString, mPattern, end);
				}
				break;
			}
		}
	}

	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private static final int ZOOM_IN = 4;
	private static final int ZOOM_OUT = 5;
	private float mScaleFactor = 1.0f;

	/**
	 * Code to post on the next ACTION_UP; onScaleEnd sets it to ZOOM_IN and each ACTION_UP resets
	 * it to -1, which the handler ignores.
	 */
	private int mZoomMsg = -1;

	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean consumed = false;
		mScaleDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mGestureDetector.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			mGestureDetector.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			mGestureDetector.onTouchEvent(event);
			Message msg = Message.obtain();
			msg.what = mZoomMsg;
			mUiHandler.sendMessage(msg);
			mZoomMsg = -1;
			break;
		default:
			consumed = true;
			break;
		}
		return consumed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the side effects on the detectors and the handler matter here; the result comes
		// from TextView's own handling, not from onInterceptTouchEvent.
		onInterceptTouchEvent(event);
		return super.onTouchEvent(event);
	}

	private Handler mUiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case ZOOM_IN:
				textView.invalidate();
				break;
			case ZOOM_OUT:

				textView.invalidate();
				break;
			default:
				break;
			}
		}
	};

	private class MyScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = detector.getScaleFactor();
			// A factor within about 0.00001 of 1 leaves the stored factor unchanged.
			if (scale < 0.999999 || scale > 1.00001) {
				mScaleFactor = scale;
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			mZoomMsg = ZOOM_IN;
		}
	}

}
