/*
 * Forwards pull-to-refresh and load-more to an XListViewHelper. Each constructor builds it on this
 * list, and it holds all the state.
 */
package com.Tortavex.iKuihua.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的ListView。列表头占第0个位置，条目位置要减1
 */
public class XListView extends ListView {
	private final XListViewHelper helper;

	/**
	 * onRefresh follows a header pulled past its content height and released. onLoadMore follows a
	 * footer pulled more than 50 pixels, or a tap on it. The caller ends them with stopRefresh and
	 * stopLoadMore.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		helper = new XListViewHelper(this);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		helper = new XListViewHelper(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		helper.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		helper.setPullLoadEnable(enable);
	}

	public void setXListViewListener(IXListViewListener l) {
		helper.listener = l;
	}

	public void stopRefresh() {
		helper.stopRefresh();
	}

	public void stopLoadMore() {
		helper.stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		helper.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
