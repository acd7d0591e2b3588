package com.Tortavex.iKuihua.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per view of the list: the face grids of the input panels, the menu grids of
 * WorkFragment, the photos of ImageViewPagerActivity.
 */
public class FacePageAdeapter extends PagerAdapter {

	protected List<View> mListViews;

	public FacePageAdeapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity comparison works because instantiateItem returns the page view itself as
		// the key.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		container.addView(view);
		return view;
	}

	/**
	 * Removes the page itself, not mListViews.get(position): WorkFragment clears and refills the
	 * list before it sets a new adapter, and the old one then removes its pages.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
