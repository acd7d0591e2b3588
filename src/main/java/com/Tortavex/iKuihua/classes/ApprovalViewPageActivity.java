/*
 * Shows approval lists in a ViewPager with a personal tab and a whole-school tab, and offers a
 * popup that asks the server to mark items as read. initView chooses the pages from the user type
 * and the flags of menu entry 1014, and builds the pager adapter over the shared fragments list.
 * It then picks the opening page from the "read" extra. Tab taps go through onClick and swipes go
 * through onPageSelected; both call setDepart or setParent, so the highlight and the page agree. A
 * successful mark-as-read request reaches the handler, which sends the REMOVE_ALL_RED broadcast.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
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
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ApprovalViewPageActivity extends FragmentActivity implements OnClickListener{
	private TextView tv_title;
	private ViewPager vpPages;
	private ImageView add_notification_image;
	private ColorStateList zone_green_color, grey_black;
	/**
	 * Copied from the "read" extra; when true, the screen opens on page 1 (whole school) instead
	 * of page 0.
	 */
	private boolean isRead = false;
	private PopupWindow popupWindow;
	private RelativeLayout top_view;
	private int group_size = 0;
	private TextView department_tv,parent_tv;
	private View department_view,parent_view;
	private NoticeVO noticevo;
	/**
	 * Taken from the "fromType" extra and passed unchanged as the MainType query parameter of the
	 * mark-as-read request.
	 */
	private String MainType;
	private ImageView remove_all_red_btn;
	/**
	 * Pages in order: index 0 is the personal list and index 1, when present, is the whole-school
	 * list. It is declared as an ArrayList so the cast in initView succeeds, and the adapter reads
	 * this same list.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private LinearLayout tab_LL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists from API 19. The status bar is made translucent and then
		// tinted with top_bar_color.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);// 通知栏所需颜色
		}
		setContentView(R.layout.school_notice_layout);
		Intent intent = getIntent();
		MainType = intent.getStringExtra("fromType");
		noticevo = (NoticeVO) intent.getSerializableExtra("noticeVO");
		initView();
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = this.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initView() {
		tab_LL = (LinearLayout) findViewById(R.id.tab_LL);
		add_notification_image = (ImageView) findViewById(R.id.add_notification_image);

		remove_all_red_btn = (ImageView) findViewById(R.id.remove_all_red_btn);
		remove_all_red_btn.setVisibility(View.GONE);
		// A tap on the popup content closes the popup first, then sends the mark-as-read request
		// for MainType.
		View contentView = LayoutInflater.from(ApprovalViewPageActivity.this).inflate(R.layout.remove_red_pop, null);
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				apiMarkAsRead(MainType);
			}
		});
		popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		// Outside touches close the popup. It is made unfocusable after the constructor set it
		// focusable.
		popupWindow.setFocusable(false);
		remove_all_red_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					// Shown 30 pixels below the button; a second tap closes it.
					popupWindow.showAsDropDown(v, 0, 30);
				}
			}
		});
		add_notification_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the popup is open, a tap only closes it. Otherwise the tap opens the
				// publish screen with TYPE "DOCUMENT" and repairType 1.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					startActivity(new Intent(ApprovalViewPageActivity.this, OAPublishActivity.class)
							.putExtra("TYPE", "DOCUMENT").putExtra("repairType", 1));
				}
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("批文列表");

		Resources resource = getBaseContext().getResources();
		zone_green_color = resource.getColorStateList(R.color.zone_green_color);

		grey_black = resource.getColorStateList(R.color.grey_black);

		// 我的、全校
		parent_tv = (TextView) findViewById(R.id.parent_tv);
		parent_tv.setText("全校批文");
		parent_tv.setOnClickListener(this);

		department_tv = (TextView) findViewById(R.id.department_tv);
		department_tv.setText("我的批文");
		department_tv.setOnClickListener(this);
		department_view = findViewById(R.id.department_view);
		parent_view = findViewById(R.id.parent_view);

		// Only the first entry with ID 1014 and a status of 1 or 0 counts: 1 shows the publish
		// button and 0 hides it. Without such an entry, the visibility from the layout stays.
		for (MenuVO i : MyApplication.menuVOs) {
			if (i.getMenuID() == 1014 && 1 == i.getMenuStatus()) {
				add_notification_image.setVisibility(View.VISIBLE);
				break;
			} else if (i.getMenuID() == 1014 && 0 == i.getMenuStatus()) {
				add_notification_image.setVisibility(View.GONE);
				break;
			}
		}

		// User type "1" gets the whole-school page only when the 1014 entry's limit status is 1.
		// Limit status 0 gives one personal page with the tab bar hidden. If no 1014 entry matches
		// either case, no page is added and the pager stays empty.
		if ("1".equals(MyApplication.USER_INFO.getUserType())) {
			tab_LL.setVisibility(View.VISIBLE);
			for (MenuVO i : MyApplication.menuVOs) {
				if (i.getMenuID() == 1014 && 1 == i.getLimitStatus()) {
					tab_LL.setVisibility(View.VISIBLE);
					fragments.add(new ApprovalListActivity(1));
					fragments.add(new ApprovalListActivity(2));
					break;
				} else if (i.getMenuID() == 1014 && 0 == i.getLimitStatus()) {
					tab_LL.setVisibility(View.GONE);
					fragments.add(new ApprovalListActivity(1));// 本人的
					break;
				}
			}
		} else {
			// Every other user type gets one personal page, no tab bar and no publish button.
			tab_LL.setVisibility(View.GONE);
			add_notification_image.setVisibility(View.GONE);
			fragments.add(new ApprovalListActivity(1));// 本人的
		}

		vpPages = (ViewPager) findViewById(R.id.vp_infodetial_pages);
		
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The adapter holds this same list, so the page count is fixed by what was added above.
		vpPages.setAdapter(new MyPagerAdapter(fragmentManager, (ArrayList<Fragment>) fragments));
		
		// This runs before the page listener is registered, so these setCurrentItem calls do not
		// reach onPageSelected. performClick goes through onClick to highlight the whole-school
		// tab.
		isRead = getIntent().getBooleanExtra("read", false);
		if (isRead) {
			vpPages.setCurrentItem(1);
			parent_tv.performClick();
			
		} else {
			vpPages.setCurrentItem(0);
		}

		// Keeps the tab highlight in step with swipes: page 0 highlights the personal tab and page
		// 1 the whole-school tab.
		vpPages.setOnPageChangeListener(new OnPageChangeListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					setDepart();
				}
				if (position == 1) {
					setParent();
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumed close the popup before normal handling.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		return super.onTouchEvent(event);
	}

	public void apiMarkAsRead(String MainType) {
		// On failure the progress dialog is cancelled and nothing else happens.
		MyApplication.client.get("http://school-portal.example:8080/Api/ClassNotice/ApiMarkAsRead?MainType="+MainType, new AsyncHttpResponseHandler(){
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
					// When HasError is true, the toast shows the server's Message and ErrorCode. A
					// missing key or bad JSON lands in the catch and is only printed.
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showToast(ApprovalViewPageActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else{
						// The broadcast is sent from the handler, not directly from this callback.
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Message 0 is the only one handled; it sends the REMOVE_ALL_RED broadcast after a request
	 * that reported no error.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				sendBroadcast(new Intent("REMOVE_ALL_RED"));
				break;
			}
		}
	};

	/**
	 * Gives the personal tab green text and a visible underline, and greys the whole-school tab;
	 * setParent is the mirror image.
	 */
	public void setDepart() {
		department_tv.setTextColor(zone_green_color);
		department_view.setBackgroundResource(R.color.zone_green_color);
		department_view.setVisibility(View.VISIBLE);

		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);
	}

	public void setParent() {
		department_tv.setTextColor(grey_black);
		department_view.setVisibility(View.GONE);

		parent_tv.setTextColor(zone_green_color);
		parent_view.setBackgroundResource(R.color.zone_green_color);
		parent_view.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the prebuilt fragments by position instead of creating new ones.
	 * FragmentPagerAdapter keeps a page's fragment in the manager once it has been added.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm, 
				ArrayList<Fragment> framlist) {
			super(fm);
			listFragments = framlist;
		}

		@Override
		public Fragment getItem(int position) {
			return listFragments.get(position);
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen when an activity started with request code 101 returns RESULT_OK.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Sets the highlight first, then the page. When the page actually changes, onPageSelected
		// applies the same highlight again.
		switch (v.getId()) {

		case R.id.department_tv:
			setDepart();
			vpPages.setCurrentItem(0);
			break;
		case R.id.parent_tv:
			setParent();
			vpPages.setCurrentItem(1);
			break;
		default:
			break;
		}

	}

}
