/*
 * Shows the guide pages in a ViewPager. All four views are inflated up front, and the same View
 * objects are handed to the pager. Tapping either the start button on the last page or gotomain
 * stores isFirstIn as false, opens LoginActivity and closes the guide.
 */
package com.Tortavex.iKuihua.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.login.LoginActivity;
import com.Tortavex.iKuihua.utils.UMBaseActivity;

/**
 * 首次启动的引导页，看完后进入登录
 */
public class GuideActivity extends UMBaseActivity implements View.OnClickListener {

	private static final int[] PAGES = { R.layout.what_new_one, R.layout.what_new_two, R.layout.what_new_three,
			R.layout.what_new_four };
	/**
	 * views[i] holds the inflated layout PAGES[i], so the two arrays always have the same length
	 * and order.
	 */
	private View[] views = new View[PAGES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		for (int i = 0; i < PAGES.length; i++) {
			// The views are inflated with no parent because the pager attaches them in
			// instantiateItem.
			views[i] = getLayoutInflater().inflate(PAGES[i], null);
		}
		views[PAGES.length - 1].findViewById(R.id.btn_start_home).setOnClickListener(this);
		getView(R.id.gotomain).setOnClickListener(this);
		ViewPager pager = getView(R.id.guide_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page view is returned as its own key, so comparing by identity is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views[position]);
				return views[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view lets the same instance be added again when the pager comes
				// back to that page.
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// commit writes the flag synchronously before LoginActivity starts.
		getSharedPreferences(Constant.PREFS_NAME, MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
