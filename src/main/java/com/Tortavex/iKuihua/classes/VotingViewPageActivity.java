/*
 * Hosts the voting lists in a pager: a type 1 VotingListActivity always, and a type 2 one only for
 * user type "1" with UType "2" or a menu entry 1004 whose limit status is 1. When the second page
 * exists, a two-tab switcher replaces the title. Tab clicks set the switcher background and the
 * page, and swipes call the matching tab's performClick, so the highlight and the page stay in
 * step. A publish button opens ZonePublishActivity, and a popup behind the clear-unread button
 * calls apiMarkAsRead, which broadcasts an all-read notice on success.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.SystemBarTintManager;
import com.Tortavex.iKuihua.view.MyTextView;
import com.Tortavex.iKuihua.view.MyViewPager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class VotingViewPageActivity extends FragmentActivity{

	private MyViewPager mPager;

	private ArrayList<Fragment> fragmentsList;

	private TextView tv_circle, tv_home_work;
	private MyTextView zone_title;

	private RelativeLayout layout_back;

	private ImageView add_homework_image;
	private FrameLayout tv_center;
	private ImageView remove_all_red_btn;
	
	public PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tinted translucent status bar is applied only from API 19, where
		// FLAG_TRANSLUCENT_STATUS exists.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);
		}
		setContentView(R.layout.home_work_layout);

		zone_title = (MyTextView) findViewById(R.id.zone_title);
		zone_title.setText("投票调查");
		
		tv_circle = (TextView) findViewById(R.id.tv_circle);
		tv_home_work = (TextView) findViewById(R.id.tv_home_work);
		tv_center = (FrameLayout) findViewById(R.id.tv_center);
		mPager = (MyViewPager) findViewById(R.id.contact_viewpager);

		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(new VotingListActivity(1));
		
		// Set when any menu entry 1004 has limit status 1; the loop checks every entry.
		boolean isShow = false;
		for (MenuVO menuVO : MyApplication.menuVOs) {
			if (menuVO.getMenuID() == 1004 && menuVO.getLimitStatus() == 1) {
				isShow = true;
			}
		}
		
		// Both branches add the same type 2 page and show the tab switcher; otherwise only the
		// title shows and the pager holds one page.
		if("2".equals(MyApplication.USER_INFO.getUType()) && "1".equals(MyApplication.USER_INFO.getUserType())){
			fragmentsList.add(new VotingListActivity(2));
			tv_center.setVisibility(View.VISIBLE);
			zone_title.setVisibility(View.GONE);
		}else if (isShow && "1".equals(MyApplication.USER_INFO.getUserType())) {
			fragmentsList.add(new VotingListActivity(2));
			tv_center.setVisibility(View.VISIBLE);
			zone_title.setVisibility(View.GONE);
		} else {
			tv_center.setVisibility(View.GONE);
			zone_title.setVisibility(View.VISIBLE);
		}

		tv_circle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Drawable topnav_title marks the first tab as selected, and topnav_title_c marks
				// the second.
				MyApplication.AQUERY.id(tv_center)
						.background(R.drawable.topnav_title);
				mPager.setScrollble(true);
				mPager.setCanScroll(true);
				mPager.setCurrentItem(0);
			}

		});

		tv_home_work.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyApplication.AQUERY.id(tv_center)
						.background(R.drawable.topnav_title_c);
				mPager.setScrollble(true);
				mPager.setCanScroll(true);
				mPager.setCurrentItem(1);
			}

		});

		FragmentManager fragmentManager = getSupportFragmentManager();
		mPager.setAdapter(new MyPagerAdapter(fragmentManager, fragmentsList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		add_homework_image = (ImageView) findViewById(R.id.add_homework_image);// 添加按钮
		
		// Users of type "2" never see the publish button.
		if(MyApplication.USER_INFO.getUserType() != null&&"2".equals(MyApplication.USER_INFO.getUserType())){
			add_homework_image.setVisibility(View.GONE);
		}
		
		remove_all_red_btn = (ImageView) findViewById(R.id.remove_all_red_btn);//清除未读的按钮

		if(MyApplication.USER_INFO.getUserType() != null&&"1".equals(MyApplication.USER_INFO.getUserType())){
			remove_all_red_btn.setVisibility(View.GONE);
		}else{
			remove_all_red_btn.setVisibility(View.GONE);//不显示清除未读按钮
		}

		// A menu entry 1004 with menu status 0 hides the button but keeps its layout space.
		for (MenuVO menuVO : MyApplication.menuVOs) {
			if (menuVO.getMenuID() == 1004 && menuVO.getMenuStatus() == 0) {
				add_homework_image.setVisibility(View.INVISIBLE);
			}
		}
		// popupWindow is created further down in onCreate, before any click can arrive. A tap
		// while the popup is open only closes it; otherwise the publish screen opens with
		// FROM_TYPE "11".
		add_homework_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					Intent intent = new Intent();
					intent.setClass(VotingViewPageActivity.this, ZonePublishActivity.class);
					intent.putExtra("FROM_TYPE", "11");
					startActivity(intent);
				}
						
			}
		});
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
		// Tapping the popup content closes the popup and marks everything read on the server.
		View contentView = LayoutInflater.from(this).inflate(R.layout.remove_red_pop, null);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				apiMarkAsRead();
			}
		});
		// With focus off, the activity keeps receiving touches, so onTouchEvent can close the
		// popup on the next one.
		popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);	
		popupWindow.setFocusable(false);
		
		remove_all_red_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					// Drops the popup below the button, shifted 30 pixels down.
					popupWindow.showAsDropDown(v, 0, 30);
				}
			}
		});
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Swipes reuse the tab click handlers, so the tab background always follows the
			// visible page.
			if (arg0 == 0) {
				tv_circle.performClick();
			}
			if (arg0 == 1) {
				tv_home_work.performClick();
			}
		}
	}

	/**
	 * Serves the fragments in list order; getCount is 1 or 2, depending on how onCreate built the
	 * list.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> framlist) {
			super(fm);
			listFragments = framlist;
		}

		@Override
		public Fragment getItem(int arg0) {
			return listFragments.get(arg0);
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch that closes an open popup is consumed and goes no further.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}
	
	
	/**
	 * On success, broadcasts CLASS_HOMEWORK_REFRESH_NOTICE with AllRead set to 1 to any receiver
	 * registered for that action; on HasError it shows the server message and code instead.
	 */
	public void apiMarkAsRead() {
		String url = "http://api.example:8080/Api/AppCloudWork/ApiWorkAsRead";
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(VotingViewPageActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						Intent intent = new Intent("CLASS_HOMEWORK_REFRESH_NOTICE");
						intent.putExtra("AllRead", 1);
						sendBroadcast(intent);
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}
}
