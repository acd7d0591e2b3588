/*
 * Base for tab fragments that start activities, adding a shared slide transition to play right
 * after startActivity.
 */
package com.Tortavex.iKuihua.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.Tortavex.iKuihua.R;

/**
 * 主界面各个标签页的基类
 */
public class BaseFragment extends Fragment {

	/**
	 * 在startActivity之后调用：新界面从右边滑入，当前界面向左滑出
	 */
	protected void startAnimation() {
		Activity activity = getActivity();
		// After the fragment is detached, getActivity returns null and the transition is skipped.
		if (activity != null) {
			activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}
}
