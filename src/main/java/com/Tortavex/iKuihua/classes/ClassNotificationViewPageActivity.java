/*
 * Shows a class-notice screen as one or two paged fragments, and picks the tabs, title and toolbar
 * buttons from the signed-in user's type and the menu permission list held in MyApplication. The
 * two header tabs and the pager drive each other: tapping a tab moves the pager and swaps the
 * header background, and swiping to a page fires that page's tab click. A drop-down popup under
 * the clear-all button asks the server to mark notices read and, on success, broadcasts a refresh.
 * The popup is shared by several click handlers and is closed by back presses and stray touches.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.SystemBarTintManager;
import com.Tortavex.iKuihua.view.MyTextView;
import com.Tortavex.iKuihua.view.MyViewPager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class ClassNotificationViewPageActivity extends FragmentActivity {
	private ImageView add_homework_image;
	private TextView tv_home_work;
	private TextView tv_circle;
	private ArrayList<Fragment> fragmentsList;
	private MyViewPager mPager;
	private ImageView remove_all_red_btn;
	private String user_type;
	/**
	 * Created at the end of onCreate; the click handlers that read it can only run after onCreate
	 * returns, so it is set by then.
	 */
	public  PopupWindow popupWindow;
	private RelativeLayout layout_back;
	private MyTextView zone_title;
	private FrameLayout tv_center;
	/**
	 * Taken from the "fromType" extra; it gates toolbar buttons below and is sent as the MainType
	 * query value in apiMarkAsRead.
	 */
	private String MainType;
	private NoticeVO noticevo;
	private LinearLayout tv_right_view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists from API 19, so the tinted status bar is only set up
		// there.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);
		}
		setContentView(R.layout.view_pager_layout);
		Intent intent  =getIntent();
		// The intent must carry a "noticeVO" extra, because the title and the fromType checks
		// below call methods on it directly.
		noticevo = (NoticeVO) intent.getSerializableExtra("noticeVO");
		
		zone_title = (MyTextView) findViewById(R.id.zone_title);
		zone_title.setText(noticevo.getGroupName());
		
		tv_circle = (TextView) findViewById(R.id.tv_circle);
		tv_home_work = (TextView) findViewById(R.id.tv_home_work);
		tv_center = (FrameLayout) findViewById(R.id.tv_center);
		mPager = (MyViewPager) findViewById(R.id.contact_viewpager);
		fragmentsList = new ArrayList<Fragment>();
		// The first page always uses argument 1; a second page with argument 2 is added only in
		// the first two branches below.
		fragmentsList.add(new ClassNotificationToPersonActivity(1));
		boolean isShow = false;
		// isShow ends true if any menu entry has id 1000 and limit status 1; the loop never sets
		// it back to false.
		for(MenuVO i : MyApplication.menuVOs){
			if(i.getMenuID() == 1000 && i.getLimitStatus() == 1){
				isShow = true;
			}
		}
		// Show the second tab only for teachers who may see it
		if("2".equals(MyApplication.USER_INFO.getUType()) && "1".equals(MyApplication.USER_INFO.getUserType())){
			fragmentsList.add(new ClassNotificationToPersonActivity(2));
			tv_center.setVisibility(View.VISIBLE);
			zone_title.setVisibility(View.GONE);
		}else if(isShow && "1".equals(MyApplication.USER_INFO.getUserType())){
			fragmentsList.add(new ClassNotificationToPersonActivity(2));
			tv_center.setVisibility(View.VISIBLE);
			zone_title.setVisibility(View.GONE);
		}
		else{
			// With one page the tab header is hidden, so the tab click handlers cannot be reached
			// and only the group title shows.
			tv_center.setVisibility(View.GONE);
			zone_title.setVisibility(View.VISIBLE);
		}
		tv_circle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The header background swap marks the active tab: topnav_title for page 0,
				// topnav_title_c for page 1.
				MyApplication.AQUERY.id(tv_center).background(R.drawable.topnav_title);
				mPager.setScrollble(true);
				mPager.setCanScroll(true);
				mPager.setCurrentItem(0);
			}
		});
		tv_home_work.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyApplication.AQUERY.id(tv_center).background(R.drawable.topnav_title_c);
				mPager.setScrollble(true);
				mPager.setCanScroll(true);
				mPager.setCurrentItem(1);
			}
		});

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The adapter is built only after fragmentsList is final, so its count is 1 or 2.
		mPager.setAdapter(new MyPagerAdapter(fragmentManager, fragmentsList));
		mPager.setCurrentItem(0);
		// Registered after the first setCurrentItem(0), so that initial selection does not fire a
		// tab click.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		add_homework_image = (ImageView) findViewById(R.id.add_homework_image);
		remove_all_red_btn = (ImageView) findViewById(R.id.remove_all_red_btn);
		MainType = intent.getStringExtra("fromType");
		// A UserType "1" user opened with fromType "5" does not get the clear-all button.
		if("5".equals(MainType) && "1".equals(MyApplication.USER_INFO.getUserType())){
			remove_all_red_btn.setVisibility(View.GONE);
		}
		tv_right_view = (LinearLayout) findViewById(R.id.tv_right_view);
		//判断班级通知是否只显示为阅读
		if("4".equals(noticevo.getFromType())){
			// The notice's own fromType is checked before the user type; INVISIBLE hides the
			// right-hand buttons but keeps their space in the layout.
			tv_right_view.setVisibility(View.INVISIBLE);
		}else if("8".equals(noticevo.getFromType())){
			tv_right_view.setVisibility(View.VISIBLE);
			add_homework_image.setVisibility(View.INVISIBLE);
		}
		else if("1".equals(MyApplication.USER_INFO.getUserType())){
			tv_right_view.setVisibility(View.VISIBLE);
		}else if("2".equals(MyApplication.USER_INFO.getUserType())){
			tv_right_view.setVisibility(View.VISIBLE);
			add_homework_image.setVisibility(View.INVISIBLE);
		}
		// This pass runs after the checks above and can only hide the add button: MainType "5"
		// checks menu 1000, "8" checks menu 1003, and status 0 hides it.
		for (MenuVO menuVO : MyApplication.menuVOs) {
			if(menuVO.getMenuID() == 1000){
				if("5".equals(MainType)){
					if(menuVO.getMenuStatus() == 0){
						add_homework_image.setVisibility(View.INVISIBLE);
					}
				}
			}
			if(menuVO.getMenuID() == 1003){
				if("8".equals(MainType)){
					if(menuVO.getMenuStatus() == 0){
						add_homework_image.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		add_homework_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the popup is open, a tap on the add button only closes it instead of
				// opening the publish screen.
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}else{
					Intent intent = new Intent();
					intent.setClass(ClassNotificationViewPageActivity.this, ZonePublishActivity.class);
					// Passes the notice's fromType, not the MainType extra, to the publish screen.
					intent.putExtra("FROM_TYPE", noticevo.getFromType());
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
		// The whole inflated popup acts as one button: tapping it closes the popup and sends the
		// mark-as-read request.
		View contentView = LayoutInflater.from(this).inflate(R.layout.remove_red_pop, null);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				apiMarkAsRead();
			}
		});
		popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		// Not focusable, so key presses such as back still reach the activity, whose onBackPressed
		// closes the popup.
		popupWindow.setFocusable(false);
		remove_all_red_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}else{
					// Toggles the popup, shown below the button and shifted down by 30 pixels.
					popupWindow.showAsDropDown(v,0, 30);
				}
			}
		});
	}

	/**
	 * Maps a swiped-to page onto its tab click so the header stays in step; the tab's
	 * setCurrentItem then targets the page already selected.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int arg0) {
			if (arg0 == 0) {
				tv_circle.performClick();
			}
			if (arg0 == 1) {
				tv_home_work.performClick();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	/**
	 * Holds the activity's own fragment list, which replaces the empty list from the field
	 * initializer.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> listFragments = new ArrayList<Fragment>();
		public MyPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> listFragments) {
			super(fragmentManager);
			this.listFragments = listFragments;
		}
		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when the FragmentManager does not already hold
			// a fragment for the position.
			return listFragments.get(position);
		}
		@Override
		public int getCount() {
			return listFragments.size();
		}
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
	
	@Override
	public void onBackPressed() {
		// Closes an open popup first, then the activity ends.
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		super.onBackPressed();
		ClassNotificationViewPageActivity.this.finish();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch no view has handled closes an open popup and is consumed; other touches go to
		// the default handling.
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Sends a GET with MainType appended as a string; a missing extra is appended as "null" by the
	 * string concatenation.
	 */
	public void apiMarkAsRead() {
		MyApplication.client.get("http://api.example:8080/Api/ClassNotice/ApiMarkAsRead?MainType="+MainType,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CommonUtils.cancelProgressDialog();
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						CommonUtils.cancelProgressDialog();
						super.onSuccess(statusCode, content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							// The JSON body reports errors in-band: HasError true shows Message
							// and ErrorCode in a toast, otherwise an AllRead=1 refresh broadcast
							// goes out.
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(
										ClassNotificationViewPageActivity.this,
										jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								Intent intent = new Intent("CLASS_CF_REFRESH_FRAM_PUBLISH");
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
