/*
 * ViewPager whose touch paging can be switched off. It also holds a page's comment bar, EditText
 * and FaceViewPage so other code can reach them through the pager. Those three fields are only
 * stored and returned here.
 */
package com.Tortavex.iKuihua.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 可禁止滑动的ViewPager；圈子页面把评论栏、输入框和表情面板存在这里，翻页时由调用者关闭
 */
public class MyViewPager extends ViewPager {
	/**
	 * Starts true. setScrollble and setCanScroll both write this same flag.
	 */
	private boolean scrollble = true;
	private LinearLayout mBottomView;
	private EditText mEditText;
	private FaceViewPage faceViewPage;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollble(boolean scrollble) {
		this.scrollble = scrollble;
	}

	/** 点击标签切换页面前调用，与setScrollble相同 */
	public void setCanScroll(boolean canScroll) {
		this.scrollble = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When scrolling is off, both intercept and touch return false. Touches then go to the
		// children and the pager does not page by hand, though setCurrentItem still changes pages.
		return scrollble && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollble && super.onTouchEvent(ev);
	}

	public LinearLayout getmBottomView() {
		return mBottomView;
	}

	public void setmBottomView(LinearLayout mBottomView) {
		this.mBottomView = mBottomView;
	}

	public EditText getmEditText() {
		return mEditText;
	}

	public void setmEditText(EditText mEditText) {
		this.mEditText = mEditText;
	}

	public FaceViewPage getFaceViewPage() {
		return faceViewPage;
	}

	public void setFaceViewPage(FaceViewPage faceViewPage) {
		this.faceViewPage = faceViewPage;
	}
}
