/*
 * Shows homework in a swipeable pager with one or two pages, chosen from the signed-in user's
 * school, user type and menu permissions. It also offers buttons to publish homework and to mark
 * all homework as read. onCreate does all the setup: it picks the pages from
 * MyApplication.USER_INFO and MyApplication.menuVOs. It links the two tab labels and the page
 * listener so each follows the other, and builds a popup whose tap calls apiMarkAsRead. The popup
 * sits in a static field, so onDestroy checks that the popup was created by this instance before
 * dismissing it.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.fragment.HomeworkFragment;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.SystemBarTintManager;
import com.Tortavex.iKuihua.view.MyTextView;
import com.Tortavex.iKuihua.view.MyViewPager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeWorkActivity extends FragmentActivity {

	private MyTextView zone_title;
	private TextView tv_circle, tv_home_work;
	private FrameLayout tv_center;
	private ArrayList<Fragment> fragmentsList;
	private MyViewPager mPager;
	private RelativeLayout layout_back;
	private ImageView add_homework_image, remove_all_red_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);// 通知栏所需颜色
		}
		setContentView(R.layout.home_work_layout);
		zone_title = (MyTextView) findViewById(R.id.zone_title);
		tv_circle = (TextView) findViewById(R.id.tv_circle);
		tv_home_work = (TextView) findViewById(R.id.tv_home_work);
		tv_center = (FrameLayout) findViewById(R.id.tv_center);
		mPager = (MyViewPager) findViewById(R.id.contact_viewpager);

		fragmentsList = new ArrayList<Fragment>();
		// Page 0 is always present; the second page is added only in the cases below.
		fragmentsList.add(new HomeworkFragment(1));

		boolean isShow = false;
		// isShow becomes true if any menu entry has ID 1001 and limit status 1.
		for (MenuVO i : MyApplication.menuVOs) {
			if (i.getMenuID() == 1001 && i.getLimitStatus() == 1)
				isShow = true;
		}
		// With an empty or null school ID there is one page, the tab header is hidden and the
		// plain title is shown. "".equals tolerates null, so the order of the two checks does not
		// matter.
		if ("".equals(MyApplication.USER_INFO.getSchool_ID())
				|| MyApplication.USER_INFO.getSchool_ID() == null) {
			tv_center.setVisibility(View.GONE);
			zone_title.setVisibility(View.VISIBLE);

		} else {

			// The second page is added when UserType is "1" and either UType is "2" or isShow is
			// true; in every other case there is one page and no tabs.
			if ("2".equals(MyApplication.USER_INFO.getUType())
					&& "1".equals(MyApplication.USER_INFO.getUserType())) {
				fragmentsList.add(new HomeworkFragment(2));
				tv_center.setVisibility(View.VISIBLE);
				zone_title.setVisibility(View.GONE);

			} else if (isShow && "1".equals(MyApplication.USER_INFO.getUserType())) {
				fragmentsList.add(new HomeworkFragment(2));
				tv_center.setVisibility(View.VISIBLE);
				zone_title.setVisibility(View.GONE);

			} else {
				tv_center.setVisibility(View.GONE);
				zone_title.setVisibility(View.VISIBLE);
			}

		}

		tv_circle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected tab is shown by swapping tv_center's background: topnav_title for
				// the first tab and topnav_title_c for the second.
				MyApplication.AQUERY.id(tv_center)
						.background(R.drawable.topnav_title);
				mPager.setScrollble(true);
				mPager.setCanScroll(true);
				mPager.setCurrentItem(0);
			}
		});

		tv_home_work.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyApplication.AQUERY.id(tv_center)
						.background(R.drawable.topnav_title_c);
				mPager.setScrollble(true);
				mPager.setCanScroll(true);
				// With only one page, ViewPager clamps index 1 to page 0; the tabs are hidden in
				// that case anyway.
				mPager.setCurrentItem(1);
			}
		});
		FragmentManager fragmentManager = getSupportFragmentManager();
		mPager.setAdapter(new MyPagerAdapter(fragmentManager, fragmentsList));
		mPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so the first selection does not
		// trigger a tab click.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		add_homework_image = (ImageView) findViewById(R.id.add_homework_image);
		if (MyApplication.USER_INFO.getUserType() != null
				&& "2".equals(MyApplication.USER_INFO.getUserType())) {
			add_homework_image.setVisibility(View.GONE);
		}

		remove_all_red_btn = (ImageView) findViewById(R.id.remove_all_red_btn);
		// The mark-all-read button is hidden only for UserType "1"; any other value, null
		// included, shows it.
		if (MyApplication.USER_INFO.getUserType() != null
				&& "1".equals(MyApplication.USER_INFO.getUserType())) {
			remove_all_red_btn.setVisibility(View.GONE);
		} else {
			remove_all_red_btn.setVisibility(View.VISIBLE);
		}

		// Menu 1001 with MenuStatus 0 makes the publish button INVISIBLE even when it was shown
		// above. It then still takes its layout space.
		for (MenuVO menuVO : MyApplication.menuVOs ) {
			if (menuVO.getMenuID() == 1001 && menuVO.getMenuStatus() == 0) {
				add_homework_image.setVisibility(View.INVISIBLE);
			}
		}

		add_homework_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeWorkActivity.this,
						ZonePublishActivity.class);
				intent.putExtra("FROM_TYPE", "3"); // 作业布置
				startActivity(intent);
			}
		});

		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeWorkActivity.this.onBackPressed();
			}
		});

		View contentView = LayoutInflater.from(HomeWorkActivity.this).inflate(
				R.layout.remove_red_pop, null);
		// A tap on the popup's content closes the popup first and then sends the mark-read
		// request.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				apiMarkAsRead();
			}
		});

		// Created focusable and then made non-focusable while outside-touchable. Touches outside
		// it still reach the activity, where onTouchEvent closes it.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
		remove_all_red_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					// Toggles the popup, which opens 30 px below the button's bottom edge with no
					// horizontal offset.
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

	/**
	 * Static, so all instances share it, and each onCreate replaces it with a new popup.
	 */
	public static PopupWindow popupWindow;

	/**
	 * ViewPager适配器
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

	/**
	 * Swipes are routed through the tab labels' clicks, so the header background follows the page;
	 * the click then selects the page already shown.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				tv_circle.performClick();
			}
			if (position == 1) {
				tv_home_work.performClick();
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Dismissed and cleared only when the popup's content view was inflated with this activity
		// as its context. A popup built by another instance is left alone.
		if (popupWindow != null && popupWindow.getContentView() != null
				&& popupWindow.getContentView().getContext() == this) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch reaching the activity while the popup is open only closes the popup, and the
		// event is consumed.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/*
	 * 全部标为已读
	 */
	public void apiMarkAsRead() {
		String Url = "http://school-app.example:8080/Api/AppCloudWork/ApiWorkAsRead";
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String responseString) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(arg0, responseString);
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showToast(HomeWorkActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						// On success it broadcasts this action with AllRead set to 1 for any
						// registered receiver; this activity's own views are not changed here.
						Intent intent = new Intent("CLASS_HOMEWORK_REFRESH_NOTICE");
						intent.putExtra("AllRead", 1);
						sendBroadcast(intent);
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		};
		MyApplication.client.get(Url, handler);
	}
}
