/*
 * Hosts a two-page blog screen: page 0 is OABlogFragmentAll and page 1 is OABlogFragment. A
 * title-right button opens OAPublishActivity in blog mode. Taps on the two tab labels move the
 * pager. Every page change, whether from a swipe or a tap, goes through onPageSelected to setTab.
 * setTab is the only place that colours the labels and shows the underlines.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.fragment.OABlogFragment;
import com.Tortavex.iKuihua.fragment.OABlogFragmentAll;

import java.util.ArrayList;
import java.util.List;

/**
 * 博客：全部（全校博文）和我的两页，右上角写博文
 */
public class OABlogActivity extends FragmentActivity implements View.OnClickListener {

	private ViewPager vpPages;
	private TextView department_tv, parent_tv;
	private View department_view, parent_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oa_blog);
		((TextView) findViewById(R.id.tv_title)).setText("博客");
		findViewById(R.id.layout_back).setOnClickListener(this);
		findViewById(R.id.title_right_tv).setOnClickListener(this);
		department_tv = (TextView) findViewById(R.id.department_tv);
		parent_tv = (TextView) findViewById(R.id.parent_tv);
		department_view = findViewById(R.id.department_view);
		parent_view = findViewById(R.id.parent_view);
		department_tv.setOnClickListener(this);
		parent_tv.setOnClickListener(this);

		vpPages = (ViewPager) findViewById(R.id.vp_infodetial_pages);
		final List<Fragment> fragments = new ArrayList<Fragment>();
		// Each fragment is built with the pager and its own page index, and the index matches its
		// position in this list.
		fragments.add(new OABlogFragmentAll(vpPages, 0));
		fragments.add(new OABlogFragment(vpPages, 1));
		// getItem returns the pre-built instances rather than new ones, and getCount is always 2.
		vpPages.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTab(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The initial page is highlighted here because no page-change callback fires for it.
		setTab(0);
	}

	/**
	 * Position 0 turns the left label green and shows its underline. Position 1 does the same for
	 * the right. Any other value would grey both labels and hide both underlines.
	 */
	private void setTab(int position) {
		Resources res = getResources();
		department_tv.setTextColor(res.getColorStateList(position == 0 ? R.color.zone_green_color : R.color.grey_black));
		parent_tv.setTextColor(res.getColorStateList(position == 1 ? R.color.zone_green_color : R.color.grey_black));
		department_view.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
		parent_view.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.title_right_tv:
			// 发布后OAPublishActivity发OA_REFRESH_FRAM_PUBLISH，两页各自刷新
			startActivity(new Intent(this, OAPublishActivity.class).putExtra("TYPE", "BLOG"));
			break;
		case R.id.department_tv:
			// setCurrentItem leads to onPageSelected, which updates the tabs, so the tabs are not
			// set directly here.
			vpPages.setCurrentItem(0);
			break;
		case R.id.parent_tv:
			vpPages.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
}
