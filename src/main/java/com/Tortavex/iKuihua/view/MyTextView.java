/*
 * TextView that scales its text by Constant.TEXT_SIZE and replaces bracketed tokens with face
 * images. setSpanText with a Handler parses the tokens into SpanInfo frame lists, and a
 * TextRunnable posted on that handler redraws the text, advancing each animated frame and
 * reposting itself while any span has more than one frame. setSpanText with only a String is a
 * one-shot static replacement through dealExpression. Attaching to a window restarts the runnable
 * and detaching stops it.
 */
package com.Tortavex.iKuihua.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.utils.GifHelper;
import com.Tortavex.iKuihua.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyTextView extends TextView {
	private ArrayList<SpanInfo> spanInfoList = null;
	/**
	 * Matches "[" followed by one or more non-space characters, taken lazily up to the first "]",
	 * e.g. "[smile]"; the whole match is the key looked up in the face maps.
	 */
	public static String zhengze = "\\[(\\S+?)\\]";
	private String myText;
	private Handler handler;
	TextRunnable r;
	/**
	 * Text size at construction, before scaling; setSize always scales from this value.
	 */
	private float firstSize;

	public MyTextView(Context context) {
		super(context);
		spanInfoList = new ArrayList<SpanInfo>();
		firstSize = getTextSize();
		setSize();
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spanInfoList = new ArrayList<SpanInfo>();
		firstSize = getTextSize();
		setSize();
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		spanInfoList = new ArrayList<SpanInfo>();
		firstSize = getTextSize();
		setSize();
	}

	/**
	 * One face token: its frames, the frame delay, the next frame to draw, and the token's
	 * character range in myText.
	 */
	private class SpanInfo {
		ArrayList<Bitmap> mapList = new ArrayList<Bitmap>();
		int delay = 0;// 帧时长
		int currentFrameIndex = 0;
		int frameCount = 0;
		int end = 0;
		int start = 0;
	}

	public class TextRunnable implements Runnable {
		boolean destory = false;

		public void setDestory(boolean destory) {
			this.destory = destory;
		}

		public TextRunnable() {
		}

		@Override
		public void run() {
			// Rebuilt from myText on every tick, so each span is set on fresh text.
			SpannableString sb = new SpannableString("" + myText);
			int gifCount = 0;
			SpanInfo info = null;
			for (int i = 0; i < spanInfoList.size(); i++) {
				info = spanInfoList.get(i);
				if (info.mapList.size() > 1) {
					gifCount++;
				}
				Bitmap bitmap = info.mapList.get(info.currentFrameIndex);
				// Advances cyclically; with 3 frames the index runs 0, 1, 2, 0. A static image has
				// frameCount 1 and stays at index 0.
				info.currentFrameIndex = (info.currentFrameIndex + 1) % info.frameCount;
				if (gifCount != 0) {// 有gif的话
					// Each frame is scaled to a square of the text size plus 5 px, e.g. 40 px text
					// gives a 45×45 bitmap.
					bitmap = Bitmap.createScaledBitmap(bitmap, (int) getTextSize() + 5,
							(int) getTextSize() + 5, true);
				} else {
					bitmap = Bitmap.createScaledBitmap(bitmap, (int) getTextSize() + 5,
							(int) getTextSize() + 5, true);
				}
				ImageSpan imageSpan = new ImageSpan(getContext(), bitmap);
				sb.setSpan(imageSpan, info.start, info.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			setText(sb);
			// Reposts only while at least one span has more than one frame, using the delay of the
			// last span in the list; setDestory(true) stops further posts.
			if (gifCount != 0) {
				if (!destory)
					handler.postDelayed(this, info.delay);
			}
		}
	}

	public void setSize() {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (firstSize * Constant.TEXT_SIZE));
	}

	public void setTextAndSize(String str) {
		setSize();
		setText(str);
	}

	/**
	 * 解析带表情的字符串
	 * 
	 * @param inputStr
	 */
	private void parseText(String inputStr) {
		// Spans from any earlier text are cleared before the new ones are appended.
		spanInfoList.clear();
		// Kept so TextRunnable can rebuild the spannable from the same text on each tick.
		myText = inputStr;
		Pattern pattern = Pattern.compile(MyTextView.zhengze);
		Matcher matcher = pattern.matcher(inputStr);
		while (matcher.find()) {
			String key = matcher.group();
			// The GIF map is checked first; a key found in neither map stays as plain text.
			Integer gifId = MyApplication.getInstance().getmFaceGifMap().get(key);
			if (gifId != null) {// gif
				parseGif(gifId, matcher.start(), matcher.end());

			} else {
				Integer resId = MyApplication.getInstance().getmFaceMap().get(key);
				if (resId != null) {
					parseBmp(resId, matcher.start(), matcher.end());
				}
			}
		}
	}

	/**
	 * 添加图片
	 * 
	 * @param imgId
	 * @param start
	 * @param end
	 */
	private void parseBmp(int imgId, int start, int end) {
		Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), imgId);
		ImageSpan imageSpan = new ImageSpan(getContext(), bitmap);
		SpanInfo spanInfo = new SpanInfo();
		spanInfo.currentFrameIndex = 0;
		spanInfo.frameCount = 1;
		spanInfo.start = start;
		spanInfo.end = end;
		spanInfo.delay = 100;
		spanInfo.mapList.add(bitmap);
		spanInfoList.add(spanInfo);
	}

	/**
	 * 添加GIF
	 * 
	 * @param imgId
	 * @param start
	 * @param end
	 */
	private void parseGif(int imgId, int start, int end) {
		GifHelper gifHelper = new GifHelper();
		// Frame 0 comes from getImage and the remaining frameCount - 1 frames come from
		// nextBitmap.
		gifHelper.read(getContext().getResources().openRawResource(imgId));
		SpanInfo spanInfo = new SpanInfo();
		spanInfo.currentFrameIndex = 0;
		spanInfo.frameCount = gifHelper.getFrameCount();
		Log.v("gif", gifHelper.getFrameCount() + "");
		if (gifHelper.getFrameCount() != 0) {
			spanInfo.start = start;
			spanInfo.end = end;
			spanInfo.mapList.add(gifHelper.getImage());

			for (int i = 1; i < gifHelper.getFrameCount(); i++) {
				spanInfo.mapList.add(gifHelper.nextBitmap());
			}
			// If nextDelay throws, the span is not added and the token stays as plain text.
			try {
				spanInfo.delay = gifHelper.nextDelay();
				Log.v("gif", "delay " + spanInfo.delay);
				spanInfoList.add(spanInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A resource with no frames is decoded once as a single static bitmap.
			Log.v("gif", "静态图");
			parseBmp(imgId, start, end);
		}
	}

	public void setSpanText(Handler handler, String text, HashMap<String, TextRunnable> mTmMap) {
		// Queued ticks are removed from the old handler before the new one is stored, so the old
		// handler does not keep running r.
		if (r != null && this.handler != null) {
			this.handler.removeCallbacks(r);
		}
		this.handler = handler;
		parseText(text);
		// Every call reparses and posts the runnable again, so the new text is shown.
		if (r == null) {
			Log.v("run", text);
			r = new TextRunnable();
		}
		handler.post(r);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the animation after a detach, which nulled r, but only if a handler and parsed
		// spans exist.
		if (r == null && handler != null && !spanInfoList.isEmpty()) {
			r = new TextRunnable();
			handler.post(r);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (r != null) {
			// The flag stops a run already in progress from reposting, and removeCallbacks drops
			// any run still queued.
			r.setDestory(true);
			if (handler != null) {
				handler.removeCallbacks(r);
			}
			r = null;
		}
		super.onDetachedFromWindow();
	}

	public void setSpanText(String text) {
		setSize();
		parseImageText(text);
	}

	/** 处理表情 **/
	private void parseImageText(String text) {
		// One-shot path: it uses only the static face map, with no handler and no animation.
		SpannableString spannableString = new SpannableString(text);
		myText = text;
		Pattern pattern = Pattern.compile(MyTextView.zhengze);
		dealExpression(spannableString, pattern, 0);
		setText(spannableString);
	}

	/**
	 * 从start位置起把表情文字替换为图片
	 * 
	 * @param spannableString
	 * @param pattern
	 * @param start
	 */
	private void dealExpression(SpannableString spannableString, Pattern pattern, int start) {
		String key;
		Matcher matcher = pattern.matcher(spannableString);
		while (matcher.find()) {
			key = matcher.group();
			// Each recursive call rescans from index 0 and skips the matches that lie before
			// start.
			if (matcher.start() < start) {
				continue;
			}
			Integer resId = MyApplication.getInstance().getmFaceMap().get(key);
			if (resId != null) {
				Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), resId);
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) getTextSize() + 5, (int) getTextSize() + 5,
						true);
				MyImageSpan span = new MyImageSpan(getContext(), bitmap);
				// Example: in "[a]x[b]" the first span covers 0–3, then the recursive call from 3
				// handles "[b]" at 4–7; the break ends this loop because the recursion covers the
				// rest, and unknown keys are passed over.
				int end = matcher.start() + key.length();
				spannableString.setSpan(span, matcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (end < spannableString.length()) {
					// 如果整个字符串还未验证完，则继续
					dealExpression(spannableString, pattern, end);
				}
				break;
			}
		}
	}
}
