/*
 * Adds a collapsible header and a load-more footer to a ListView and turns pulls on them into
 * refresh and load requests. The owning list hands every touch to onTouchEvent first. A move
 * resizes the header's height or the footer's bottom margin. A release starts a refresh or a load
 * once the pull passes its threshold, then scrollBack animates the size back. pullRefreshing and
 * pullLoading keep a request open until the caller ends it with stopRefresh or stopLoadMore.
 */
package com.Tortavex.iKuihua.view.xlistview;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;

/**
 * XListView和EXListView共用的下拉刷新、上拉加载更多：列表头是"下拉刷新"，列表尾是"加载更多"
 */
class XListViewHelper {
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/**
	 * Length, in milliseconds, of the animation that returns the header or the footer.
	 */
	private static final int SCROLL_DURATION = 400;
	/**
	 * Footer bottom margin, in pixels, past which a release loads more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger movement is divided by this, so a 90-pixel drag opens the header by 50.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private final ListView list;
	private final LinearLayout headerContainer;
	private final View headerContent, headerArrow, headerProgress;
	private final TextView headerHint, headerTime;
	private final View footerContent, footerProgress;
	private final TextView footerHint;
	XListView.IXListViewListener listener;

	/**
	 * -1 means no position is recorded, and the next move then counts as no movement.
	 */
	private float lastY = -1;
	private boolean enablePullRefresh = true, pullRefreshing;
	private boolean enablePullLoad, pullLoading;

	XListViewHelper(ListView list) {
		this.list = list;
		Context context = list.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		headerContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		headerContent = headerContainer.findViewById(R.id.xlistview_header_content);
		headerArrow = headerContainer.findViewById(R.id.xlistview_header_arrow);
		headerProgress = headerContainer.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerContainer.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerContainer.findViewById(R.id.xlistview_header_time);
		LinearLayout header = new LinearLayout(context);
		// The header starts at height 0, collapsed, and a pull changes this layout height. Because
		// it is added here as a header view, it takes list position 0.
		header.addView(headerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		list.addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		list.addFooterView(footer, null, false);
		// The footer stays hidden until the caller enables loading.
		setPullLoadEnable(false);
	}

	void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// INVISIBLE still takes layout space, unlike GONE. The pull itself is blocked by
		// enablePullRefresh in onTouchEvent.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** 设置底部是否显示"加载更多" */
	void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// Also forgets a load in progress, so a later stopLoadMore finds nothing to stop.
		pullLoading = false;
		setFooterState(STATE_NORMAL);
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// Marks when the refresh finished. With pullRefreshing already false, the reset
			// collapses the header to 0.
			headerTime.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
			resetHeaderHeight();
		}
	}

	void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private int headerHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private int headerContentHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// A pull back up cannot make the height negative; it stops at 0.
		headerContainer.getLayoutParams().height = Math.max(height, 0);
		headerContainer.requestLayout();
	}

	private LinearLayout.LayoutParams footerParams() {
		return (LinearLayout.LayoutParams) footerContent.getLayoutParams();
	}

	private void setFooterMargin(int margin) {
		footerParams().bottomMargin = Math.max(margin, 0);
		footerContent.requestLayout();
	}

	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		headerArrow.setRotation(state == STATE_READY ? 180 : 0);
		headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		headerHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
				: state == STATE_LOADING ? R.string.xlistview_header_hint_loading : R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		footerHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		footerHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// A load already running ignores further taps and releases, so onLoadMore comes once per
		// stopLoadMore.
		if (enablePullLoad && !pullLoading) {
			pullLoading = true;
			setFooterState(STATE_LOADING);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	private void resetHeaderHeight() {
		int height = headerHeight();
		// A refreshing header at or below its content height is left where it is.
		if (pullRefreshing && height <= headerContentHeight()) {
			return;
		}
		// 正在刷新时停在刷新行的高度，否则收起
		int finalHeight = pullRefreshing ? headerContentHeight() : 0;
		scrollBack(true, height, finalHeight);
	}

	private void resetFooterHeight() {
		int margin = footerParams().bottomMargin;
		if (margin > 0) {
			scrollBack(false, margin, 0);
		}
	}

	/** 列表的onTouchEvent先调用这里，然后照常交给ListView */
	void onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates. With no down recorded, the first move counts as 0.
			float deltaY = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Acts only at the top of the list, and only while the header is open or the finger
			// moves down. An upward move with a closed header scrolls the list as usual.
			if (enablePullRefresh && list.getFirstVisiblePosition() == 0 && (headerHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(headerHeight() + (int) (deltaY / OFFSET_RADIO));
				if (!pullRefreshing) {
					// Past the content height the header shows its release hint, unless a refresh
					// is running.
					setHeaderState(headerHeight() > headerContentHeight() ? STATE_READY : STATE_NORMAL);
				}
				// Keeps the header row in view while it grows.
				list.setSelection(0);
			} else if (enablePullLoad && list.getLastVisiblePosition() == list.getCount() - 1
					&& (footerParams().bottomMargin > 0 || deltaY < 0)) {
				// Moving the finger up grows the bottom margin: a deltaY of -90 adds 50. getCount
				// includes the header and footer, so the branch needs the footer in view.
				setFooterMargin(footerParams().bottomMargin - (int) (deltaY / OFFSET_RADIO));
				if (!pullLoading) {
					setFooterState(footerParams().bottomMargin > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
				}
			}
			break;
		default:
			// Any other action, UP and CANCEL included, ends the gesture. The header or footer in
			// view may start its request and then springs back.
			lastY = -1;
			if (list.getFirstVisiblePosition() == 0) {
				// A refresh starts only from a header pulled past its content height, and not
				// while one is already running.
				if (enablePullRefresh && !pullRefreshing && headerHeight() > headerContentHeight()) {
					pullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (list.getLastVisiblePosition() == list.getCount() - 1) {
				if (footerParams().bottomMargin > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
		}
	}

	/** 列表头的高度或列表尾的下边距动画地回到to */
	private void scrollBack(final boolean header, int from, int to) {
		// Each frame writes the animated value through the same clamping setters the pull uses.
		ValueAnimator anim = ValueAnimator.ofInt(from, to).setDuration(SCROLL_DURATION);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				if (header) {
					setHeaderHeight(value);
				} else {
					setFooterMargin(value);
				}
			}
		});
		anim.start();
	}
}
