/*
 * Wraps a scrolling child that implements Pullable. Dragging it down past the header's height and
 * releasing starts a refresh; dragging it up past the footer's height starts a load.
 * dispatchTouchEvent adds half of the finger's movement to pullDownY or pullUpY and steps a state
 * machine. onLayout stacks header, content and footer shifted by those offsets. After release, the
 * header or footer stays shown until refreshFinish or loadmoreFinish shows the result and animates
 * it away a second later. Header and footer are added in onFinishInflate when the layout does not
 * provide them.
 */
package com.Tortavex.iKuihua.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;

/**
 * 包着一个Pullable内容的布局：内容在顶部时下拉过头部高度松手刷新，在底部时上拉过底部高度松手加载更多。
 * 头部(refresh_head)和底部(load_more)没有写在布局里时由这里加上。
 */
public class PullToRefreshLayout extends RelativeLayout {
	/**
	 * Result codes passed to refreshFinish and loadmoreFinish. Any value other than SUCCEED shows
	 * the failure text and image.
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;
	private static final int INIT = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2, RELEASE_TO_LOAD = 3, LOADING = 4,
			DONE = 5;
	private int state = INIT;
	private OnRefreshListener mListener;
	/**
	 * pullDownY is kept at 0 or above and pullUpY at 0 or below. Touch moves only start one of
	 * them while the other is zero, and lastY is the previous event's y.
	 */
	private float pullDownY, pullUpY, lastY;
	private View refreshView, loadmoreView, pullableView;
	private Bar head, foot;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/** 头部或底部的图标和文字 */
	private static class Bar {
		final View arrow, busy;
		final ImageView stateIv;
		final TextView stateTv;
		final int pullText, releaseText, busyText, succeedText, failText, succeedImg, failImg;

		/**
		 * res must hold at least seven ids, in this order: pull, release, busy, succeed and fail
		 * texts, then succeed and fail images.
		 */
		Bar(View v, int arrow, int busy, int stateIv, int stateTv, int... res) {
			this.arrow = v.findViewById(arrow);
			this.busy = v.findViewById(busy);
			this.stateIv = (ImageView) v.findViewById(stateIv);
			this.stateTv = (TextView) v.findViewById(stateTv);
			pullText = res[0];
			releaseText = res[1];
			busyText = res[2];
			succeedText = res[3];
			failText = res[4];
			succeedImg = res[5];
			failImg = res[6];
		}

		void show(boolean release, boolean isBusy) {
			arrow.setVisibility(isBusy ? View.GONE : View.VISIBLE);
			// In the release state the arrow is rotated 180 degrees to show that letting go will
			// act.
			arrow.setRotation(release ? 180 : 0);
			busy.setVisibility(isBusy ? View.VISIBLE : View.GONE);
			stateIv.setVisibility(View.GONE);
			stateTv.setText(isBusy ? busyText : release ? releaseText : pullText);
		}

		void result(int result) {
			arrow.setVisibility(View.GONE);
			busy.setVisibility(View.GONE);
			stateIv.setVisibility(View.VISIBLE);
			stateIv.setImageResource(result == SUCCEED ? succeedImg : failImg);
			stateTv.setText(result == SUCCEED ? succeedText : failText);
		}
	}

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If several children implement Pullable, the last one becomes the content.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				pullableView = getChildAt(i);
			}
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		refreshView = findViewById(R.id.head_view);
		if (refreshView == null) {
			// Inflated without attaching and then added, so it comes after the children from the
			// layout. onLayout positions it explicitly anyway.
			refreshView = inflater.inflate(R.layout.refresh_head, this, false);
			addView(refreshView);
		}
		loadmoreView = findViewById(R.id.loadmore_view);
		if (loadmoreView == null) {
			loadmoreView = inflater.inflate(R.layout.load_more, this, false);
			addView(loadmoreView);
		}
		head = new Bar(refreshView, R.id.pull_icon, R.id.refreshing_icon, R.id.state_iv, R.id.state_tv,
				R.string.pull_to_refresh, R.string.release_to_refresh, R.string.refreshing, R.string.refresh_succeed,
				R.string.refresh_fail, R.drawable.refresh_succeed, R.drawable.refresh_failed);
		foot = new Bar(loadmoreView, R.id.pullup_icon, R.id.loading_icon, R.id.loadstate_iv, R.id.loadstate_tv,
				R.string.pullup_to_load, R.string.release_to_load, R.string.loading, R.string.load_succeed,
				R.string.load_fail, R.drawable.load_succeed, R.drawable.load_failed);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	private void changeState(int to) {
		state = to;
		// In DONE the bars keep the result that refreshFinish or loadmoreFinish set, instead of
		// being redrawn by show.
		if (to != DONE) {
			head.show(to == RELEASE_TO_REFRESH, to == REFRESHING);
			foot.show(to == RELEASE_TO_LOAD, to == LOADING);
		}
	}

	/** 刷新结束：显示结果，一秒后收起头部 */
	public void refreshFinish(int refreshResult) {
		head.result(refreshResult);
		finish();
	}

	/** 加载结束：显示结果，一秒后收起底部 */
	public void loadmoreFinish(int refreshResult) {
		foot.result(refreshResult);
		finish();
	}

	private void finish() {
		changeState(DONE);
		// The result stays visible for 1000 ms. At that point the state is DONE, so hide moves
		// both offsets back to 0.
		postDelayed(new Runnable() {
			public void run() {
				hide();
			}
		}, 1000);
	}

	/** 头部、底部移回：刷新或加载中时停在其高度，否则收起 */
	private void hide() {
		final float fromDown = pullDownY, fromUp = pullUpY;
		// While refreshing, the header rests at its own height, or lower if it is pulled less.
		// With a 150 px header released at 240, it animates from 240 to 150. The footer target
		// does the same with negative values.
		final float toDown = state == REFRESHING ? Math.min(pullDownY, refreshView.getMeasuredHeight()) : 0;
		final float toUp = state == LOADING ? Math.max(pullUpY, -loadmoreView.getMeasuredHeight()) : 0;
		// If nothing needs to move, a finished state still returns to INIT so that the next pull
		// can start.
		if (fromDown == toDown && fromUp == toUp) {
			if (state == DONE) {
				changeState(INIT);
			}
			return;
		}
		// 200 ms animation that moves both offsets linearly by fraction. On the last frame, DONE
		// becomes INIT.
		ValueAnimator anim = ValueAnimator.ofFloat(0, 1).setDuration(200);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = animation.getAnimatedFraction();
				pullDownY = fromDown + (toDown - fromDown) * f;
				pullUpY = fromUp + (toUp - fromUp) * f;
				if (f == 1 && state == DONE) {
					changeState(INIT);
				}
				requestLayout();
			}
		});
		anim.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Content follows at half the finger's speed, so a 100 px drag moves it 50 px.
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			Pullable pullable = (Pullable) pullableView;
			// A pull already under way continues. A new downward pull starts only when the finger
			// moves down, no load is running, nothing is pulled up and the content is at its top.
			if (pullDownY > 0 || (dy > 0 && state != LOADING && pullUpY == 0 && pullable.canPullDown())) {
				pullDownY = Math.max(0, pullDownY + dy);
			} else if (pullUpY < 0 || (dy < 0 && state != REFRESHING && pullable.canPullUp())) {
				pullUpY = Math.min(0, pullUpY + dy);
			} else {
				// When nothing is being pulled, the event passes through unchanged and the content
				// scrolls normally.
				break;
			}
			// While refreshing, loading or done, dragging still moves the views, but the state and
			// the bar texts stay as they are.
			if (state == INIT || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
				// With a 150 px header, pullDownY 160 means release-to-refresh and pullDownY 140
				// means INIT.
				changeState(pullDownY >= refreshView.getMeasuredHeight() ? RELEASE_TO_REFRESH
						: -pullUpY >= loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
			}
			requestLayout();
			// 拉动时内容不跟着滚动或点击
			ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release past the threshold starts the action and calls the listener, if one is
			// set. Any other release just lets hide collapse the pull.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			hide();
			break;
		}
		super.dispatchTouchEvent(ev);
		// Returns true in every case, so this layout keeps receiving the whole gesture after the
		// child has seen it.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The header sits directly above the content and the footer directly below it. With
		// pullUpY at −80, the content moves up 80 px and the footer appears in the gap left at the
		// bottom.
		int top = (int) (pullDownY + pullUpY);
		refreshView.layout(0, top - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), top);
		pullableView.layout(0, top, pullableView.getMeasuredWidth(), top + pullableView.getMeasuredHeight());
		int bottom = top + pullableView.getMeasuredHeight();
		loadmoreView.layout(0, bottom, loadmoreView.getMeasuredWidth(), bottom + loadmoreView.getMeasuredHeight());
	}
}
