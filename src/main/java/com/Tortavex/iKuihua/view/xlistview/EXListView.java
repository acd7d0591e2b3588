/*
 * An ExpandableListView with XListView's pull-down refresh and load-more footer. Each constructor
 * builds an XListViewHelper on this list, the setters forward to it, and every touch reaches the
 * helper.
 */
package com.Tortavex.iKuihua.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/** 下拉刷新、上拉加载更多的ExpandableListView，与XListView相同 */
public class EXListView extends ExpandableListView {
	private final XListViewHelper helper;

	/**
	 * Adds no methods; it carries the same onRefresh and onLoadMore callbacks.
	 */
	public interface IEXListViewListener extends XListView.IXListViewListener {
	}

	public EXListView(Context context) {
		super(context);
		helper = new XListViewHelper(this);
	}

	public EXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		helper = new XListViewHelper(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		helper.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		helper.setPullLoadEnable(enable);
	}

	public void setXListViewListener(IEXListViewListener l) {
		helper.listener = l;
	}

	public void stopRefresh() {
		helper.stopRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The helper goes first, then super, so the list still scrolls as usual.
		helper.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
